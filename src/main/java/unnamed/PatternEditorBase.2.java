package unnamed;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.audio.view.WaveformDetailVisualizer;
import com.jalvilix.audio.view.WaveformMarkers;
import com.jalvilix.audio.view.WaveformVisualizer;

public abstract class PatternEditorBase extends BaseActivity2 {

    /**
     * Unlocked exactly when capture is off.
     */
    public boolean isUnlocked() {
        return !captureEnabled;
    }

    /**
     * This builds a WaveformEditor bound to the views in rootView. Views ending in 0 or Left use
     * channel 0 and the others use channel 1, and mode becomes the initial selectedIndex. Every
     * looked-up id must exist in rootView, because each result is cast and used without a null
     * check.
     */
    public WaveformEditor bindWaveformViews(View rootView, SampleExport.ExportSettings newSampleInfo,
                                            StatusPanel pad, int defaultFadeTime, int mode) {
        final WaveformEditor editor = new WaveformEditor();
        editor.fadeTime = defaultFadeTime;
        editor.selectedIndex = mode;
        editor.toolbar = pad;
        editor.playback = Engine.Output.sampleConsumer;
        editor.newSampleInfo = newSampleInfo;
        editor.projectName = context.getPackageName();

        // b is the side padding and c the thin vertical padding, shared by the info label and the
        // info panel.
        final float b = Listeners.toPx(5.5f);
        final float c = Listeners.toPx(1.0f);
        editor.infoLabel = (DynamicSolidTextView) rootView.findViewById(ResourceIds.infoText);
        editor.infoLabel.setTypeface(AppSettings.typeface, AppSettings.style);
        editor.infoLabel.setTextColor(ThemeColors.textColor());
        Listeners.setPadding(editor.infoLabel, b, c, b, 0);
        editor.startLabel = (DynamicSolidTextView) rootView.findViewById(ResourceIds.startText);
        editor.startLabel.setTypeface(AppSettings.typeface, AppSettings.style);
        editor.startLabel.setTextColor(ThemeColors.textColor());
        editor.endLabel = (DynamicSolidTextView) rootView.findViewById(ResourceIds.endText);
        editor.endLabel.setTypeface(AppSettings.typeface, AppSettings.style);
        editor.endLabel.setTextColor(ThemeColors.textColor());
        editor.lengthLabel = (DynamicSolidTextView) rootView.findViewById(ResourceIds.lengthText);
        editor.lengthLabel.setTypeface(AppSettings.typeface, AppSettings.style);
        editor.lengthLabel.setTextColor(ThemeColors.textColor());
        final View leftPanel = rootView.findViewById(ResourceIds.infoPanel);
        Listeners.setPadding(leftPanel, b, 0, b, c);
        HorizontalSeekBar startSeek = (HorizontalSeekBar) rootView.findViewById(ResourceIds.startSeekBar);
        editor.startSeekBar = startSeek;
        styleSeekBar(startSeek);
        HorizontalSeekBar middleSeek = (HorizontalSeekBar) rootView.findViewById(ResourceIds.middleSeekBar);
        editor.middleSeekBar = middleSeek;
        styleSeekBar(middleSeek);
        HorizontalSeekBar endSeek = (HorizontalSeekBar) rootView.findViewById(ResourceIds.endSeekBar);
        editor.endSeekBar = endSeek;
        styleSeekBar(endSeek);
        final WaveformMarkers markers = (WaveformMarkers) rootView.findViewById(ResourceIds.waveformMarkers);
        editor.markers = markers;
        final WaveformVisualizer topLeftVisualizer = (WaveformVisualizer) rootView.findViewById(ResourceIds.waveformCh0);
        editor.topVisualizer = topLeftVisualizer;
        final WaveformVisualizer topRightVisualizer = (WaveformVisualizer) rootView.findViewById(ResourceIds.waveformCh1);
        editor.secondVisualizer = topRightVisualizer;
        final WaveformDetailVisualizer detailLeftVisualizer = (WaveformDetailVisualizer) rootView.findViewById(ResourceIds.waveformDetailCh0);
        editor.detailView = detailLeftVisualizer;
        final WaveformDetailVisualizer detailRightVisualizer = (WaveformDetailVisualizer) rootView.findViewById(ResourceIds.waveformDetailCh1);
        editor.secondDetailView = detailRightVisualizer;
        Listeners.setPadding(rootView.findViewById(ResourceIds.waveformFrame), ViewUtils.SPACE_SMALL, ViewUtils.SPACE_LARGE, ViewUtils.SPACE_SMALL, ViewUtils.SPACE_LARGE);
        Listeners.setPadding(rootView.findViewById(ResourceIds.waveformDetailFrame), ViewUtils.SPACE_SMALL, ViewUtils.SPACE_LARGE, ViewUtils.SPACE_LARGE, ViewUtils.SPACE_LARGE);
        // The dirty flag is cleared right after reload, so a freshly bound editor has no pending
        // change.
        editor.reload();
        editor.clearDirty();
        topLeftVisualizer.setScaleColor(AppSettings.palette[2]);
        topLeftVisualizer.setSecondaryScaleColor(ThemeColors.secondaryScale());
        topLeftVisualizer.setWaveformColor(ThemeColors.waveformColor());
        topLeftVisualizer.setOverlayMask(DrawableNames.getDrawable("generic_glow_mask.9.png", true));
        topLeftVisualizer.setBackgroundColor(ThemeColors.backgroundColor());
        topLeftVisualizer.setCurrentCh(0);
        detailLeftVisualizer.setWaveSegmentSize(120);
        detailLeftVisualizer.setScaleColor(AppSettings.palette[2]);
        detailLeftVisualizer.setSecondaryScaleColor(ThemeColors.secondaryScale());
        detailLeftVisualizer.setOverlayMask(DrawableNames.getDrawable("generic_glow_mask.9.png", true));
        detailLeftVisualizer.setBackgroundColor(ThemeColors.backgroundColor());
        detailLeftVisualizer.setCurrentCh(0);
        detailLeftVisualizer.setSeekable(true);
        // keeps both detail views centered on the same position
        detailLeftVisualizer.setOnCenterPosChangeListener(new WaveformDetailVisualizer.OnCenterPosChangeListener() {
            public void onCenterPosChanged(WaveformDetailVisualizer detailLeftVisualizer, float pos) {
                // While playing, dragging this view changes neither the editor nor the other
                // channel's view.
                if (editor.isPlaying()) {
                    return;
                }
                // The float position is cut to an int before clamping, and the check on the next
                // line compares that int with the float. A drag to 10.4 becomes 10, so the view is
                // reset to 10 even when the clamp changed nothing.
                int p2 = editor.clampForMode((int) pos);
                if (p2 != pos) detailLeftVisualizer.setCenterPos(p2);
                editor.setPositionForMode(p2);
                editor.snapMiddle();
                editor.refreshPositionForMode();
                detailRightVisualizer.setCenterPos(p2);
            }
        });
        detailLeftVisualizer.setOnDoubleClickListener(new WaveformDetailVisualizer.OnDoubleClickListener() {
            public void onDoubleClick(WaveformDetailVisualizer c) {
                editor.cycleMode();
                editor.refreshUi();
            }
        });
        topRightVisualizer.setScaleColor(AppSettings.palette[2]);
        topRightVisualizer.setSecondaryScaleColor(ThemeColors.secondaryScale());
        topRightVisualizer.setWaveformColor(ThemeColors.waveformColor());
        topRightVisualizer.setOverlayMask(DrawableNames.getDrawable("generic_glow_mask.9.png", true));
        topRightVisualizer.setBackgroundColor(ThemeColors.backgroundColor());
        topRightVisualizer.setCurrentCh(1);
        detailRightVisualizer.setWaveSegmentSize(120);
        detailRightVisualizer.setSecondaryScaleColor(ThemeColors.secondaryScale());
        detailRightVisualizer.setScaleColor(AppSettings.palette[2]);
        detailRightVisualizer.setOverlayMask(DrawableNames.getDrawable("generic_glow_mask.9.png", true));
        detailRightVisualizer.setBackgroundColor(ThemeColors.backgroundColor());
        detailRightVisualizer.setCurrentCh(1);
        detailRightVisualizer.setSeekable(true);
        detailRightVisualizer.setOnCenterPosChangeListener(new WaveformDetailVisualizer.OnCenterPosChangeListener() {
            public void onCenterPosChanged(WaveformDetailVisualizer detailRightVisualizer, float pos) {
                if (editor.isPlaying()) return;
                int p2 = editor.clampForMode((int) pos);
                if (p2 != pos) detailRightVisualizer.setCenterPos(p2);
                editor.setPositionForMode(p2);
                editor.snapMiddle();
                editor.refreshPositionForMode();
                // This mirrors the left-view handler, so both views end on the same clamped
                // position whichever one is dragged.
                detailLeftVisualizer.setCenterPos(p2);
            }
        });
        detailRightVisualizer.setOnDoubleClickListener(new WaveformDetailVisualizer.OnDoubleClickListener() {
            public void onDoubleClick(WaveformDetailVisualizer c) {
                editor.cycleMode();
                editor.refreshUi();
            }
        });
        markers.setStartColor(ThemeColors.startColor());
        markers.setEndColor(ThemeColors.endColor());
        markers.setMiddleThumbColor(AppSettings.palette[2]);
        markers.setMiddleLineColor(ThemeColors.middleLineColor());
        markers.setDrawMiddleMarker(true);
        markers.setDrawShadowOutside(true);
        markers.setShadowColor(AppSettings.palette[2]);
        markers.setAlpha(0.5f);
        markers.setThumbHeightFactor(0.15f);
        startSeek.setOnSeekBarChangeListener(new HorizontalSeekListener() {
            public void onSeekEnd(HorizontalSeekBar seekBar) {
                // This only runs with autoScroll on. On release, if the editor's start time
                // differs from the bar, the bar is moved to the editor's value through the same
                // path as a user drag. For example, with the bar at 1000 and a start time of 980,
                // the bar goes to 980.
                if (WaveformEditor.autoScroll) {
                    int o = seekBar.getProgress();
                    int w = (int) editor.getStartTime();
                    if (w != o) {
                        onProgressChanged(seekBar, w, true);
                        // The middle marker only follows when nothing is playing and it sat
                        // exactly on the bar's released value. A middle marker placed anywhere
                        // else stays where it is.
                        if (!editor.isPlaying() && editor.getMiddlePos() == o) {
                            editor.setMiddlePos(w);
                            editor.updateMiddlePosition();
                        }
                    }
                    // This runs on every release while autoScroll is on, even when the bar already
                    // matched the start time.
                    editor.setPlaybackSpeed(w);
                }
            }

            public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int p2 = editor.clampEnd(progress);
                    // When the clamp moves the value, the listener is run again with the clamped
                    // value and the bar is moved to it. The return stops the out-of-range value
                    // from reaching the editor or the markers.
                    if (p2 != progress) {
                        seekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, p2, fromUser);
                        seekBar.setProgress(p2);
                        return;
                    }
                    // while playing, the mode is only remembered and applied later
                    boolean playing = editor.isPlaying();
                    // While playing, mode 0 is only stored in savedMode, and the middle snap and
                    // UI refresh below are skipped. The end bar does the same with mode 1.
                    if (playing) editor.savedMode = 0;
                    else editor.setMode(0);
                    editor.setStartPos(progress);
                    markers.setStartPos(progress);
                    if (!playing) {
                        editor.snapMiddle();
                        editor.refreshUi();
                    }
                }
            }
        });
        endSeek.setOnSeekBarChangeListener(new HorizontalSeekListener() {
            public void onSeekEnd(HorizontalSeekBar seekBar) {
                if (WaveformEditor.autoScroll) {
                    int o = seekBar.getProgress();
                    int w = (int) editor.getEndTime();
                    if (w != o) {
                        onProgressChanged(seekBar, w, true);
                        // This follows the same rule as the start bar: the middle marker moves
                        // only if it sat on the old end value and nothing is playing.
                        if (!editor.isPlaying() && editor.getMiddlePos() == o) {
                            editor.setMiddlePos(w);
                            editor.updateMiddlePosition();
                        }
                    }
                    // This runs on every autoScroll release, whether or not the bar was corrected.
                    editor.setPlaybackPosition(w);
                }
            }

            public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The end bar is clamped with clampMinStart, the counterpart of the start
                    // bar's clampEnd. Both use the same run-again-and-return pattern.
                    int p2 = editor.clampMinStart(progress);
                    if (p2 != progress) {
                        seekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, p2, fromUser);
                        seekBar.setProgress(p2);
                        return;
                    }
                    boolean playing = editor.isPlaying();
                    if (playing) editor.savedMode = 1;
                    else editor.setMode(1);
                    editor.setEndPos(progress);
                    markers.setEndPos(progress);
                    if (!playing) {
                        editor.snapMiddle();
                        editor.refreshUi();
                    }
                }
            }
        });
        middleSeek.setOnSeekBarChangeListener(new HorizontalSeekListener() {
            public void onSeekEnd(HorizontalSeekBar seekBar) {
                // The final middle position reaches playback only on release, not on each progress
                // step.
                editor.setPlaybackMiddle(seekBar.getProgress());
                editor.followCursor = true;
            }

            public void onSeekStart(HorizontalSeekBar seekBar) {
                // followCursor is false only between seek start and seek end of the middle bar.
                editor.followCursor = false;
            }

            public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int p2 = editor.clampToRange(progress);
                    if (p2 != progress) {
                        seekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, p2, fromUser);
                        seekBar.setProgress(p2);
                        return;
                    }
                    // The middle bar sets mode 2 directly even during playback. The start and end
                    // bars instead defer their mode through savedMode.
                    editor.setMode(2);
                    editor.setMiddlePos(progress);
                    markers.setMiddlePos(progress);
                    editor.refreshUi();
                }
            }
        });
        // This final refresh runs after every listener is attached.
        editor.refreshAll();
        return editor;
    }

    public abstract void handleSelection(int first, int second);

    public void confirmThenApply(final int target, final boolean newSample) {
        // When hasPermission is true, the dialog opens only from onGranted of the request with
        // code 3. When it is false, the dialog opens at once.
        if (PermissionHelper.hasPermission(context)) {
            PermissionHelper.requestPermission(context, 3, ViewUtils.describeTarget(target) + ": ",
                    new Callback() {
                        public void onGranted() {
                            renamePresetDialog(target, newSample);
                        }
                    });
        } else {
            renamePresetDialog(target, newSample);
        }
    }

    public void showRenameDialog(int target, String align, String targetPath) {
        showRenameDialog(target, align, targetPath, false);
    }

    public void showOptionsDialog() {
        // Only one options dialog is shown at a time. dialogPending is set before show and cleared
        // on dismiss.
        if (dialogPending != null) {
            return;
        }
        final Resources r = getAppResources();
        View v = LayoutInflater.from(context).inflate(LayoutIds.optionsDialog, null);
        ViewUtils.prepareLayout(v.findViewById(ResourceIds.optionsRoot));
        final WaveformEditor i = waveformEditor;
        // q means a sample is loaded, f that hasClipboard is true, and reset that the range is
        // full. Each button is looked up as active or inactive from these and gets its listener
        // either way. The number passed to resetPitchBend identifies the button, from 0 to 11.
        boolean q = i.hasSample(), f = i.hasClipboard();
        boolean reset = i.isFullRange();
        (!q || reset ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton0) : ViewUtils.findActiveButton(v, ResourceIds.actionButton0)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(0);
            }
        });
        (!q ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton1) : ViewUtils.findActiveButton(v, ResourceIds.actionButton1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(1);
            }
        });
        (!f ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton2) : ViewUtils.findActiveButton(v, ResourceIds.actionButton2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(2);
            }
        });
        (!q || !f ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton3) : ViewUtils.findActiveButton(v, ResourceIds.actionButton3)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(3);
            }
        });
        (!q || !f ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton4) : ViewUtils.findActiveButton(v, ResourceIds.actionButton4)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(4);
            }
        });
        (!q || !f ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton5) : ViewUtils.findActiveButton(v, ResourceIds.actionButton5)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(5);
            }
        });
        (!q || reset ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton6) : ViewUtils.findActiveButton(v, ResourceIds.actionButton6)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(6);
            }
        });
        (!q || reset ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton7) : ViewUtils.findActiveButton(v, ResourceIds.actionButton7)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(7);
            }
        });
        CustomButton warnButton = (!q || reset) ? ViewUtils.findInactiveButton(v, ResourceIds.warnLevelButton) : ViewUtils.findActiveButton(v, ResourceIds.warnLevelButton);
        // The level buttons show the current static dB values in their labels.
        warnButton.setText(r.getString(StringIds.levelDbFormat, WaveformEditor.warnLevelDb));
        warnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(8);
            }
        });
        CustomButton midButton = (!q || reset) ? ViewUtils.findInactiveButton(v, ResourceIds.midLevelButton) : ViewUtils.findActiveButton(v, ResourceIds.midLevelButton);
        midButton.setText(r.getString(StringIds.levelDbFormat, WaveformEditor.midLevelDb));
        midButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(9);
            }
        });
        (!q || reset ? ViewUtils.findInactiveButton(v, ResourceIds.actionButton10) : ViewUtils.findActiveButton(v, ResourceIds.actionButton10)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(10);
            }
        });
        (!q || !i.isStereo() ? ViewUtils.findInactiveButton(v, ResourceIds.stereoButton) : ViewUtils.findActiveButton(v, ResourceIds.stereoButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(11);
            }
        });
        Dialog dialog = new DialogBuilder(context)
                .setView(v)
                .create();
        dialogPending = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dialogPending = null;
            }
        });
        dialog.show();
    }

    public void showRenameDialog(final int target, String align, final String targetPath, final boolean hasPatternCopied) {
        final Resources r = getAppResources();
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(LayoutIds.nameDialog, null);
        final EditText nameInput = (EditText) v.findViewById(ResourceIds.nameInput);
        final ProgramSlot slot = sequencer.getBank(target);
        nameInput.setText(slot.name);
        CheckBox noPromptBox = null;
        // The checkbox is shown only when hasPatternCopied is true. Otherwise noPromptCheck stays
        // null and the preference is never written.
        if (hasPatternCopied) {
            noPromptBox = (CheckBox) v.findViewById(ResourceIds.dontAskAgain);
            noPromptBox.setVisibility(View.VISIBLE);
        }

        final CheckBox noPromptCheck = noPromptBox;
        Button inputResetButton = (Button) v.findViewById(ResourceIds.clearNameButton);
        inputResetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameInput.setText(null);
            }
        });
        // With ConfigCheck enabled, the title is prefixed with targetPath, and a non-null align is
        // appended after it.
        String message = ConfigCheck.isEnabled() ? targetPath + ": " + r.getString(StringIds.renamePatternTitle) : r.getString(StringIds.renamePatternTitle);

        if (align != null)
            message = message + align;

        new DialogBuilder(context)
                .setTitle(message)
                .setView(v)
                .setPositiveButton(r.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is passed as typed, which after the clear button is an empty
                        // string.
                        String t = nameInput.getText().toString();
                        setTrackPaths(slot, t);
                        sequencer.setPosition2(target);
                        if (noPromptCheck != null && noPromptCheck.isChecked()) {
                            // The preference is written only on OK with the box ticked. Cancel
                            // leaves it unchanged.
                            PreferenceManager.PrefsStore.PrefsEditor editor = PreferenceManager.getStore(context).edit();
                            editor.putBoolean("showPatternNameDlgOnCopy", false);
                            editor.apply();
                        }
                        dismissAllDialogs();
                    }
                })
                .setNegativeButton(r.getString(StringIds.cancel), Listeners.noOpClick)
                .show();
    }

    /**
     * Primary and secondary actions differ only in target, 4 or 22, and never take the editor
     * path.
     */
    public void runPrimaryAction(boolean newSample) {
        runConfirmedAction(4, newSample, false);
    }

    public void showResetDialog() {
        final Resources r = getAppResources();
        String projectTitle = FileNameUtils.getDisplayName(1);
        String title = r.getString(StringIds.resetTitleFormat, r.getString(StringIds.countFormat, AppFlags.bpmDefault), "") + "?";
        String message;

        // With unsaved changes, both the message and an extra warning line in the title change.
        if (sequencer.hasPendingChanges()) {
            message = r.getString(StringIds.resetUnsavedMessage, projectTitle);
            title = title + "\n" + r.getString(StringIds.changesLostWarning);
        } else {
            message = r.getString(StringIds.resetMessage, projectTitle);
        }

        new DialogBuilder(context)
                .setTitle(title)
                .setIcon(ThemeAttrs.alertIcon)
                .setMessage(message)
                .setPositiveButton(r.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress total is set before the dialogs close. The reset work
                        // itself runs in the task posted with 3.
                        progressSink.setTotal(Sequencer.getProgramCount());
                        dismissAllDialogs();
                        Dispatcher.post(3, new Runnable() {
                            public void run() {
                                ProgressListener pl = new ProgressListener() {
                                    public void onUpdate(int progress) {
                                        progressSink.setCount(progress);
                                    }

                                    public void onBegin() {
                                        progressSink.setProgress(1);
                                    }
                                };

                                sequencer.resetSequence();
                                // An active, non-idle sequencer is stopped and an inactive one has
                                // its offsets reset. An active idle one gets neither step.
                                if (!sequencer.idle && sequencer.active) {
                                    sequencer.setRunning(false);
                                } else if (!sequencer.active) {
                                    sequencer.resetOffsets();
                                }
                                // pause playback while the listener is swapped, then resume
                                boolean wasRunning = false;
                                // Arming is turned off and back on only when the sequencer was
                                // playing. Otherwise setListener runs with no arming change.
                                if (sequencer.wasPlaying) {
                                    wasRunning = true;
                                    sequencer.setArmed(false, false);
                                }

                                sequencer.setListener(pl);
                                if (wasRunning) {
                                    sequencer.setArmed(true, false);
                                }

                                sequencer.refreshPatterns();
                                sequencer.applyRegionBlock();
                                sequencer.clearDelay();
                                // Finish is called at the end of the posted task, after every
                                // reset step.
                                progressSink.finish();
                            }
                        });
                    }
                })
                .setNegativeButton(r.getString(StringIds.cancel), Listeners.noOpClick)
                .show();
    }

    public void runSecondaryAction(boolean d) {
        runConfirmedAction(22, d, false);
    }

    /**
     * This is true only when the mode is supported and AppFlags.mode is 1.
     */
    public boolean isSingleMode() {
        return ConfigCheck.isModeSupported() && AppFlags.mode == 1;
    }

    public void showChoiceDialog(int choice) {
        // This guard covers only the list dialog. While it is open, every choice is ignored,
        // including 2.
        if (dialogSmoothDelete != null) {
            return;
        }
        final Resources r = getAppResources();
        switch (choice) {
            case 0:
            case 1:
                final int t = (choice == 0) ? StringIds.listTitlePrimary : StringIds.listTitleSecondary;
                // Choice 0 fills the list with type 4 and choice 1 with type 1.
                final int tf = (choice == 0) ? 4 : 1;
                ListView lv = new ListView(context);
                lv.setItemsCanFocus(false);
                lv.setFastScrollEnabled(true);
                lv.setCacheColorHint(0);
                lv.setScrollbarFadingEnabled(false);

                populateValueList(lv, tf);
                Dialog dialog = new DialogBuilder(context)
                        .setTitle(r.getString(t))
                        .setView(lv)
                        .setPositiveButton(r.getString(StringIds.ok), Listeners.noOpClick)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        dialogSmoothDelete = null;
                    }
                });
                // The field is set and the dismiss listener attached before show, so the guard
                // holds for as long as the dialog is visible.
                dialogSmoothDelete = dialog;
                dialog.show();
                break;
            // The info dialog is not tracked, so it can open repeatedly. Choices other than 0 to 2
            // do nothing.
            case 2:
                new DialogBuilder(context)
                        .setTitle(r.getString(StringIds.infoTitle))
                        .setMessage(r.getString(StringIds.infoMessage))
                        .setPositiveButton(r.getString(StringIds.ok), Listeners.noOpClick)
                        .show();
                break;
        }
    }

    public void runConfirmedAction(final int target, boolean sampled, final boolean editor) {
        // Without a bound waveform editor nothing happens, not even the confirmation.
        if (waveformEditor == null)
            return;
        final Resources r = getAppResources();
        // Replacing the current file needs confirmation. The confirmed call passes sampled as
        // false, so the question is not asked twice.
        if (sampled && waveformEditor.isCurrentFile()) {
            // ask before the current file is replaced
            String projectTitle = FileNameUtils.getDisplayName(5);
            new DialogBuilder(context)
                    .setTitleIcon(r.getString(StringIds.loadTitleFormat, projectTitle, "") + "?\n" + r.getString(StringIds.changesLostWarning),
                            DrawableNames.getThemeIcon(ThemeAttrs.alertIcon))
                    .setMessage(r.getString(StringIds.loadMessage, projectTitle))
                    .setPositiveButton(r.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runConfirmedAction(target, false, editor);
                        }
                    })
                    .setNegativeButton(r.getString(StringIds.cancel), Listeners.noOpClick)
                    .show();
        } else if (editor) {
            // In the editor path, no browser is shown; the target is handed to handleResult with
            // code 124.
            handleResult(124, target);
        } else {
            // PendingLoad carries the sample and info from the preload callback to the choose,
            // cancel and preview handlers. Both the choose and cancel paths close the loader and
            // clear both fields.
            final PendingLoad load = new PendingLoad();
            final SampleConsumer loader = Engine.Output.sampleConsumer;
            // Any earlier pending task is cancelled before a new browser is opened.
            cancelPendingTask();
            FileBrowserDialog browser = new FileBrowserDialog(context, 1)
                    .withFolderType(target)
                    .setShowParent(target == 5)
                    .setPreloadCallback(new SampleDecodeHandler(this, target, load, loader))
                    .setSingleFileCallback(new FileBrowserDialog.SingleFileCallback() {
                        public void onPathChosen(String t) {
                            refreshMainDialog();
                            loader.close();
                            // applyPatch receives whatever the last preload stored. The fields are
                            // cleared afterwards so the next browse starts with none.
                            applyPatch(load.sample, load.info, true);
                            load.sample = null;
                            load.info = null;
                        }
                    })
                    .setCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            loader.close();
                            load.sample = null;
                            load.info = null;
                        }
                    })
                    .setNeutralClickListenerWithCallback(new View.OnClickListener() {
                                                             public void onClick(View v) {
                                                                 // Preview submits the preloaded sample without
                                                                 // clearing it, so the same sample is still there if
                                                                 // the file is then chosen.
                                                                 loader.submit(load.sample);
                                                             }
                                                         }, new FileBrowserDialog.AutoPreviewCallback() {
                                                             public void onPreviewToggled(boolean autoHost) {
                                                                 sequencer.setPlaying(autoHost);
                                                             }
                                                         }
                    );
            // The extra button is added only on tablets.
            if (DeviceUtil.isTablet()) {
                browser.setExtraButton(r.getString(StringIds.extraButtonLabel),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                onSelectionChanged();
                            }
                        });
            }
            browser.show2();
        }
    }
}
