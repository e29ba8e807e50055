package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;

import java.lang.ref.WeakReference;

/**
 * Shared base for the pattern editor screens. It holds the dialog, preset, sample and bounce flows
 * that operate on the sequencer's ParameterBank, and subclasses supply the abstract choosers and
 * settings hooks.
 */
public abstract class PatternEditorBase extends BaseActivity2 {

    public void confirmSampleAction(String message, int actionType, int channelIdx) {
        Resources res = this.getResourcesSafe();
        String actionLabel = res.getString(StringIds.actionTitle);
        String title;
        String name;
        // Type 1 names a sample channel. Type 2 names a track page and needs an active page. Every
        // other type, and type 2 with no active page, only closes the main dialog.
        switch (actionType) {
            case 1:
                name = ViewUtils.formatSampleName(channelIdx);
                title = name + ": " + actionLabel;
                break;
            case 2:
                if (sequencerScreen.pageIndex == -1) {
                    this.dismissMainDialog();
                    return;
                } else {
                    String prefix = ViewUtils.formatTrackName(channelIdx);
                    title = prefix + ": " + actionLabel;
                    name = prefix
                            + " / "
                            + res.getString(StringIds.pageLabel, sequencerScreen.pageIndex + 1)
                            + " / "
                            + NameFormat.format(sequencerScreen.activeTrack);
                    break;
                }
            default:
                this.dismissMainDialog();
                return;
        }
        DialogBuilder builder =
                new DialogBuilder(this.context)
                        .setTitle(title)
                        .setMessage(res.getString(StringIds.actionMessage, name))
                        .setPositiveButton(
                                res.getString(StringIds.positiveLabel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming retries with the same message, type and
                                        // channel.
                                        PatternEditorBase.this.loadSavedSample(
                                                message, actionType, channelIdx);
                                    }
                                })
                        .setNegativeButton(res.getString(StringIds.negativeLabel), Listeners.dismiss);
        builder.show();
        // The main dialog is closed whether or not the confirmation is accepted.
        this.dismissMainDialog();
    }

    public void updateSampleListView(ListView listView, ListData listData) {
        int entryCount = listData.count;
        boolean hasFeature = ConfigCheck.isFeatureEnabled();
        boolean hasFramebuffer = ConfigCheck.isFramebufferEnabled();
        int slotIndex = 0;

        for (int i = 0; i < entryCount; i++) {
            // Entries with a zero count are skipped and take no slot.
            if (listData.counts[i] > 0) {
                int type = listData.types[i];
                switch (type) {
                    // When the feature is on, type 9 entries are disabled instead of getting a
                    // slot. With only the framebuffer on, they get a slot with the flag set to
                    // true.
                    case 9:
                        if (hasFeature) {
                            listData.entries[i].disable();
                        } else if (hasFramebuffer) {
                            // Slots are handed out in list order up to AppFlags.maxSlots. With
                            // maxSlots 4 and six eligible entries, the first four get slots 0 to 3
                            // and the last two get none.
                            if (slotIndex < AppFlags.maxSlots) {
                                listData.entries[i].assignSlot(slotIndex, true);
                                slotIndex++;
                            }
                        }
                        break;
                    default:
                        if (hasFramebuffer) {
                            if (slotIndex < AppFlags.maxSlots) {
                                listData.entries[i].assignSlot(slotIndex, false);
                                slotIndex++;
                            }
                        }
                        break;
                }
            }
        }
        this.populateSampleList(listView, listData);
        this.populateValueList2(listData);
    }

    public void loadPreset(final String path, final int channelIndex, final boolean silent) {
        mixerScreen.reset();
        // The mixer is reset and a collection requested before the load is queued on dispatcher 3.
        System.gc();

        Dispatcher.post(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (tryAcquireLoad()) {
                        ProgressListener callback = new ProgressListener() {
                            @Override
                            public void onComplete() {
                                mixerScreen.setStage(1);
                            }

                            @Override
                            public void onProgress(int progress) {
                                mixerScreen.setProgressValue(progress);
                            }
                        };
                        LoadResult loadResult =
                                PatternEditorBase.this.loadPresetFile(
                                        path,
                                        PatternEditorBase.this.isSingleMode(),
                                        PatternEditorBase.this.isUnlocked(),
                                        callback);
                        Instrument instrument =
                                PatternEditorBase.this.sequencerScreen.getParameterBank().instruments[channelIndex];

                        // In locked mode every voice array is reset before the preset is applied.
                        // In unlocked mode the voices are loaded from the preset only after
                        // applyData.
                        if (!PatternEditorBase.this.isUnlocked()) {
                            for (int voice = 0; voice < instrument.notes.length; voice++) {
                                ((ChannelArray) instrument.notes[voice]).reset();
                            }
                        }

                        instrument.applyData(loadResult.preset, channelIndex);
                        if (PatternEditorBase.this.isUnlocked()) {
                            // This indexes preset.notes by the instrument's voice count, so the
                            // loaded preset must hold at least that many voice entries.
                            for (int voice = 0; voice < instrument.notes.length; voice++) {
                                ((ChannelArray) instrument.notes[voice]).loadFrom(
                                        loadResult.preset.notes[voice], voice, channelIndex);
                            }
                        }

                        // Single mode also replaces the master, aux master, voice and bus tracks.
                        // These loops run over the loaded arrays, so the bank's arrays must be at
                        // least as long. Channel -1 marks a track that belongs to no instrument.
                        if (PatternEditorBase.this.isSingleMode()) {
                            ParameterBank bank =
                                    PatternEditorBase.this.sequencerScreen.getParameterBank();
                            bank.masterTrack.loadState(loadResult.masterData);
                            bank.auxMaster.loadState(loadResult.auxData);
                            for (int voice = 0; voice < loadResult.voiceData.length; voice++) {
                                bank.voiceTracks[voice].loadFrom(loadResult.voiceData[voice], voice, -1);
                            }

                            for (int voice = 0; voice < loadResult.busData.length; voice++) {
                                bank.busTracks[voice].loadFrom(loadResult.busData[voice], voice, -1);
                            }
                        }

                        // A pageIndex of -1 means no page is active, and then there is no
                        // sequencer to stop.
                        if (sequencerScreen.pageIndex != -1) {
                            sequencerScreen.stopSequencer();
                        }

                        // This is the same refresh sequence that clearPresetSlot runs after
                        // resetting a slot. Keep the two in the same order.
                        sequencerScreen.refreshOverlay();
                        sequencerScreen.resetSlotTargets();
                        sequencerScreen.onLayoutChanged();
                        sequencerScreen.onResetSteps();
                        sequencerScreen.onModeChanged();
                        sequencerScreen.resetLayout();
                        sequencerScreen.onPatternChanged();
                        sequencerScreen.refreshPatternRows();
                        sequencerScreen.refreshPitch();
                        sequencerScreen.sendValue();
                        sequencerScreen.applyTrackPatterns();
                        sequencerScreen.applyGateStates();
                        sequencerScreen.updateMixerProgress();
                        sequencerScreen.refreshMixerPanel();
                        sequencerScreen.refreshAll();
                        sequencerScreen.refreshSliders(true, 1);
                        sequencerScreen.refreshRowPanel(1);
                        sequencerScreen.applyLaneCells(1);
                        // The preset is disposed only after all of its data has been copied into
                        // the bank.
                        loadResult.preset.dispose();
                    } else {
                        // no load slot was free: nothing was loaded, so nothing to reload
                        return;
                    }
                } catch (RuntimeException ex) {
                    // Only RuntimeException is logged. Other throwables propagate, but the finally
                    // block still refreshes the mixer and releases the load slot.
                    PatternEditorBase.this.logError("Unable to load Preset '" + path + "'!", ex);
                } finally {
                    // This also runs on the early return when no slot was acquired.
                    mixerScreen.refreshOnResume();
                    releaseLoad();
                }
                // This runs after the finally block, so the load slot has already been released.
                // pendingReload is set when reloadSample was called during a load, and it forces
                // the deferred reload even for a silent preview. A failed tryAcquireLoad returns
                // early and never reaches this point.
                if (!silent || pendingReload) {
                    PatternEditorBase.this.reloadSample(channelIndex);
                    PatternEditorBase.this.sequencerScreen.refreshAll2();
                }
            }
        });
    }

    public void showRenameTrackDialog(
            final ParameterBank bank, final int channelIndex, final boolean explicitPath) {
        String prefix = null;
        // Outside pattern mode the subtitle stays null.
        if (ConfigCheck.isPatternMode()) {
            prefix = ViewUtils.formatPatternName(channelIndex) + ": ";
        }
        new FileBrowserDialog(this.context, 2)
                .configure(2, explicitPath, bank.soundSetPath)
                .setShowParent(FileNameUtils.defaultShowParent)
                .setSubtitle(prefix)
                .setSingleFileCallback(
                        new FileBrowserDialog.SingleFileCallback() {
                            @Override
                            public void onFileChosen(String path) {
                                saveSoundSet(bank, path, explicitPath);
                            }
                        })
                .show();
    }

    public void openSampleEditor(int channelIdx) {
        this.showSampleSettingsDialog(channelIdx, 4, false);
    }

    public void loadSampleAsync(final int channelIndex) {
        if (playState != null) {
            playState.stop();
        }

        if (!AppFlags.isReady()) {
            this.showSampleListDialog(null);
        } else {
            PlaybackSession session = this.sequencerScreen.getRecording();
            // With no recording session the player is stopped and the session released. The
            // refresh task is queued only when a session exists.
            if (session == null) {
                Session.current.player.stop();
                this.releaseSession();
            } else {
                this.getResourcesSafe();
                Dispatcher.post(7, new RefreshTask(this, channelIndex));
            }
        }
    }

    public void renamePresetDialog(final int index, final boolean flag) {
        final Instrument track = this.sequencerScreen.getParameterBank().instruments[index];
        Resources resources = this.getResourcesSafe();
        // The first call without flag shows the warning. Accepting calls back with flag true,
        // which skips the warning and goes straight to the browser.
        if (!flag && SampleRules.requiresConfirmation(track)) {
            new DialogBuilder(this.context)
                    .setTitle(resources.getString(StringIds.presetWarningTitle))
                    .setMessage(
                            resources.getString(
                                    StringIds.presetWarningMessage,
                                    "VA\u2011Beast\u00a0Preset"))
                    .setPositiveButton(
                            resources.getString(StringIds.positiveLabel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    PatternEditorBase.this.renamePresetDialog(index, true);
                                }
                            })
                    .setNegativeButton(resources.getString(StringIds.negativeLabel), Listeners.dismiss)
                    .show();
        } else {
            // A default path is derived only when the track has no path and a non-empty name. For
            // example, a name "Bass" becomes folder 3 joined with "Bass" plus the extension chosen
            // for flag.
            if (track.path == null) {
                String name = track.name;
                if (name != null && name.length() > 0) {
                    String parentPath = FileNameUtils.join(FileNameUtils.getFolder(3), track.name
                            + FileNameUtils.getExtensionFor(
                                    3, flag));
                    track.path = parentPath;
                }
            }

            new FileBrowserDialog(this.context, 2)
                    .configure(3, flag, track.path)
                    .setShowParent(FileNameUtils.defaultShowParent)
                    .setSubtitle(ViewUtils.formatTrackName(index) + ": ")
                    .setSingleFileCallback(
                            new FileBrowserDialog.SingleFileCallback() {
                                @Override
                                public void onFileChosen(String fileName) {
                                    PatternEditorBase.this.savePreset(fileName, track, flag);
                                    // Recorded only after savePreset returns.
                                    PatternEditorBase.lastEditedName = fileName;
                                }
                            })
                    .show();
        }
    }

    public void openSampleWave(int channelIdx) {
        this.showSampleSettingsDialog(channelIdx, 22, false);
    }

    public void clearPresetSlot(int trackId) {
        Instrument track = this.sequencerScreen.getParameterBank().instruments[trackId];
        // This mirrors loadPreset with empty data: unlocked mode reassigns voice slots, and single
        // mode clears the master and aux tracks and detaches voice and bus tracks with channel -1.
        track.resetSlot(trackId);

        if (this.isUnlocked()) {
            for (int i = 0; i < track.notes.length; i++) {
                ((ChannelArray) track.notes[i]).setSlot(i, trackId);
            }
        }

        if (this.isSingleMode()) {
            ParameterBank bank2 = this.sequencerScreen.getParameterBank();
            bank2.masterTrack.clear();
            bank2.auxMaster.clearState();

            for (int i = 0; i < bank2.voiceTracks.length; i++) {
                bank2.voiceTracks[i].setSlot(i, -1);
            }

            for (int i = 0; i < bank2.busTracks.length; i++) {
                bank2.busTracks[i].setSlot(i, -1);
            }
        }

        this.sequencerScreen.refreshOverlay();
        this.sequencerScreen.resetSlotTargets();
        this.sequencerScreen.onLayoutChanged();
        this.sequencerScreen.onResetSteps();
        this.sequencerScreen.onModeChanged();
        this.sequencerScreen.resetLayout();
        this.sequencerScreen.onPatternChanged();
        this.sequencerScreen.refreshPatternRows();
        this.sequencerScreen.refreshPitch();
        this.sequencerScreen.sendValue();
        this.sequencerScreen.applyTrackPatterns();
        this.sequencerScreen.applyGateStates();
        this.sequencerScreen.updateMixerProgress();
        this.sequencerScreen.refreshMixerPanel();
        this.sequencerScreen.refreshAll();
        this.sequencerScreen.refreshSliders(true, 1);
        this.sequencerScreen.refreshRowPanel(1);
        this.sequencerScreen.applyLaneCells(1);
    }

    public void openFilterDialog(int index) {
        this.showTrackFileDialog(12, index, false);
    }

    public void showSampleSettingsDialog(
            final int drumIndex, int dialogType, boolean openProject) {
        Resources res = this.getResourcesSafe();
        ParameterBank bank = this.sequencerScreen.getParameterBank();
        final ChannelBuffer sample = bank.samples[drumIndex];
        final boolean sampleModified;
        // The modified flag is captured and cleared before browsing. Cancel restores it after
        // revert, and choosing a file commits instead.
        if (sample.modified) {
            sampleModified = true;
            sample.modified = false;
            this.sequencerScreen.refreshAll3();
        } else {
            sampleModified = false;
        }
        if (openProject) {
            Bundle args = new Bundle();
            // The drum index travels with document-picker request 122 under "drumTrackIndex", so
            // the result can be routed back to this channel.
            args.putInt("drumTrackIndex", drumIndex);
            this.openDocumentPicker(122, dialogType, args);
        } else {
            FileBrowserDialog dialog =
                    new FileBrowserDialog(this.context, 1)
                            .setRootPath(dialogType)
                            .setSubtitle(ViewUtils.formatSampleName(drumIndex) + ": ")
                            .setShowParent(dialogType == 5)
                            .setPreviewCallback(new SamplePreviewCallback(this, dialogType, sample, drumIndex))
                            .setSingleFileCallback(
                                    new FileBrowserDialog.SingleFileCallback() {
                                        @Override
                                        public void onFileChosen(String filePath) {
                                            PatternEditorBase.this.dismissAllDialogs();
                                            sample.commit();
                                            PatternEditorBase.this.sequencerScreen.setChannelChecked(
                                                    drumIndex);
                                            PatternEditorBase.this.sequencerScreen.refreshAll3();
                                            PatternEditorBase.lastFileName = filePath;
                                            PatternEditorBase.this.sequencerScreen.redraw();
                                        }
                                    })
                            .setCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface arg0) {
                                            try {
                                                sample.revert();
                                                if (sampleModified) {
                                                    sample.modified = true;
                                                    PatternEditorBase.this.sequencerScreen
                                                            .refreshAll3();
                                                }
                                            } catch (RuntimeException ex) {
                                                PatternEditorBase.this.logError(
                                                        "Unable to restore the original Sample!", ex);
                                            }
                                        }
                                    })
                    .setNeutralClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    PatternEditorBase.this.sequencerScreen.dispatchNoteEvent(
                                            drumIndex, (byte) 127, false);
                                }
                            },
                            new FileBrowserDialog.AutoPreviewCallback() {
                                @Override
                                public void onChanged(boolean newState) {
                                    PatternEditorBase.this.sequencerScreen.setPlaying(newState);
                                }
                            });

            if (DeviceUtil.isExtraButtonEnabled()) {
                dialog.setExtraButton(
                        res.getString(StringIds.extraButtonLabel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                PatternEditorBase.this.openSampleChooser();
                            }
                        });
            }

            dialog.show();
        }
    }

    public void scheduleRefresh() {
        // This only sets the cancel flag for a running worker thread. Without a worker it does
        // nothing.
        if (mWorkerThread != null) {
            cancelRequested = true;
        }
    }

    public void openLoopDialog(int track) {
        this.showNameDialog(track, 11, false);
    }

    public void openSampleEditorConfirm(final int channelIdx, final boolean forceDialog) {
        // If permission has to be requested first, the dialog opens from the permission callback.
        // forceDialog skips that check.
        if (!forceDialog && PermissionHelper.needsRequest(this.context, 1)) {
            PermissionHelper.request(
                    this.context,
                    5,
                    ViewUtils.formatSampleName(channelIdx) + ": ",
                    1,
                    new Callback() {
                        @Override
                        public void call() {
                            PatternEditorBase.this.showSampleSettingsDialog(
                                    channelIdx, 5, forceDialog);
                        }
                    });
        } else {
            this.showSampleSettingsDialog(channelIdx, 5, forceDialog);
        }
    }

    public void openPresetLoadDialog(final int channelIndex) {
        Resources resources = this.getResourcesSafe();
        previewPresetPath = null;
        final Instrument track = this.sequencerScreen.getParameterBank().instruments[channelIndex];
        // The modified flag is saved and cleared while previews run. Cancel clears the slot and
        // restores the flag only if it was set beforehand.
        final boolean trackModified = track.modified;
        if (trackModified) {
            track.modified = false;
            this.sequencerScreen.refreshAll2();
        }

        FileBrowserDialog dialog =
                new FileBrowserDialog(this.context, 1)
                        .setRootPath(15)
                        .setSubtitle(ViewUtils.formatTrackName(channelIndex) + ": ")
                        .setShowParent(true)
                        .setPreviewCallback(
                                new FileBrowserDialog.SingleFileCallback() {
                                    @Override
                                    public void onFileChosen(String filePath) {
                                        String previous = PatternEditorBase.this.previewPresetPath;
                                        if (previous != null && !previous.equals(filePath)) {
                                            PatternEditorBase.this.previewPresetPath = filePath;
                                            PatternEditorBase.this.scheduleRefresh();
                                        }

                                        // Every preview loads the file silently into the channel,
                                        // so the reload is deferred until the user chooses or
                                        // cancels.
                                        PatternEditorBase.this.loadPreset(
                                                filePath, channelIndex, true);
                                    }
                                })
                        .setSingleFileCallback(
                                new FileBrowserDialog.SingleFileCallback() {
                                    @Override
                                    public void onFileChosen(String fileName) {
                                        PatternEditorBase.this.dismissAllDialogs();
                                        // Choosing a file keeps what the last preview loaded, and
                                        // only reloads and selects the channel.
                                        PatternEditorBase.this.scheduleRefresh();
                                        PatternEditorBase.this.reloadSample(channelIndex);
                                        PatternEditorBase.this.sequencerScreen.setSelectedIndex(
                                                channelIndex);
                                        PatternEditorBase.this.sequencerScreen.refreshAll2();
                                    }
                                })
                        .setCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancel empties the slot that previews wrote into rather
                                        // than restoring an earlier preset.
                                        PatternEditorBase.this.scheduleRefresh();
                                        PatternEditorBase.this.clearPresetSlot(channelIndex);
                                        if (trackModified) {
                                            track.modified = true;
                                            PatternEditorBase.this.sequencerScreen.refreshAll2();
                                        }
                                    }
                                })
                        .setPreloadCallback(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PatternEditorBase.this.runCalibration(channelIndex);
                                    }
                                });

        if (DeviceUtil.isExtraButtonEnabled()) {
            dialog.setExtraButton(
                    resources.getString(StringIds.extraButtonLabel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PatternEditorBase.this.openPresetChooser();
                        }
                    });
        }

        dialog.show();
    }

    public abstract void openSampleOptions();

    public void showConfirmDialog() {
        Resources resources = this.getResourcesSafe();
        this.optionDialog =
                new OptionDialog(
                    this.context,
                    2,
                    new Callback() {
                        @Override
                        public void call() {
                            // Closing the option dialog stops playback. Both paths clear
                            // optionDialog so a later call builds a new one.
                            PatternEditorBase.this.stopPlayback();
                            PatternEditorBase.this.optionDialog = null;
                        }
                    },
                    new OptionDialog.Entry(
                            resources.getString(StringIds.optionTitle),
                            resources.getString(StringIds.optionMessage, AppSettings.appName),
                            new Callback() {
                                @Override
                                public void call() {
                                    PatternEditorBase.this.optionDialog = null;
                                }
                            }),
                    new Callback() {
                        @Override
                        public void call() {
                            Resources resources = PatternEditorBase.this.context.getResources();
                            int message =
                                    DeviceUtil.isAlternateVariant() ? StringIds.infoMessageAlt : StringIds.infoMessage;
                            DialogHelper.show(
                                    PatternEditorBase.this.context,
                                    resources.getString(StringIds.infoTitle),
                                    resources.getString(message, AppSettings.appName),
                                    true,
                                    resources.getString(StringIds.infoButtonLabel),
                                    new Callback() {
                                        @Override
                                        public void call() {
                                            // After the info dialog is closed, the same option
                                            // dialog is shown again.
                                            PatternEditorBase.this.optionDialog.show();
                                        }
                                    },
                                    null);
                        }
                    });
        this.optionDialog.show();
    }

    public void confirmOverwriteSample(final boolean requireConfirm, final boolean openProject) {
        Resources resources = this.getResourcesSafe();
        // With a pending edit, confirming calls back with requireConfirm false, so the
        // confirmation appears only once.
        if (requireConfirm && this.sequencerScreen.hasPendingEdit()) {
            Object[] bgLabelArgs = new Object[]{
                    FileNameUtils.getTypeLabel(17), FileNameUtils.getTypeLabel(ConfigCheck.isPatternMode() ? 1 : 0)
            };
            new DialogBuilder(this.context)
                    .setTitleAndIcon(
                            resources.getString(
                                            StringIds.confirmTitle, resources.getString(StringIds.confirmTitleArg), "")
                                    + '?'
                                    + '\n'
                                    + resources.getString(StringIds.confirmTitleNote),
                            DrawableNames.resolve(ThemeAttrs.dialogIcon))
                    .setMessage(resources.getString(StringIds.confirmMessage, bgLabelArgs))
                    .setPositiveButton(
                            resources.getString(StringIds.positiveLabel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    PatternEditorBase.this.confirmOverwriteSample(false, openProject);
                                }
                            })
                    .setNegativeButton(resources.getString(StringIds.negativeLabel), Listeners.dismiss)
                    .show();
        } else if (openProject) {
            this.startPlaybackFromSave(121, 17);
        } else {
            // Cleared before browsing, so no earlier import name carries over.
            importFileName = null;
            new FileBrowserDialog(this.context, 0)
                    .setRootPath(17)
                    .setShowParent(true)
                    .setSingleFileCallback(
                            new FileBrowserDialog.SingleFileCallback() {
                                @Override
                                public void onFileChosen(String fileName) {
                                    PatternEditorBase.this.loadMidiFile(fileName);
                                }
                            })
                    .show();
        }
    }

    public abstract void openPresetChooser();

    @Override
    public void releaseHelpers() {
        // Each helper is released and then nulled, so a second call skips it.
        if (this.dataLoadTask != null) {
            this.dataLoadTask.release();
            this.dataLoadTask = null;
        }

        if (this.controller != null) {
            this.controller.release();
            this.controller = null;
        }

        if (this.pageThreeButtons != null) {
            this.pageThreeButtons.release();
            this.pageThreeButtons = null;
        }

        if (this.fxStore != null) {
            this.fxStore.release();
            this.fxStore = null;
        }

        if (this.pageFiveButtons != null) {
            this.pageFiveButtons.release();
            this.pageFiveButtons = null;
        }

        if (this.valueHelper != null) {
            this.valueHelper.release();
            this.valueHelper = null;
        }
    }

    public abstract void runAfterLoad(PrefsStore.Entry pref, Callback cb);

    public void captureMicSample(final AudioExport.Settings settings) {
        if (playState != null) {
            playState.cancel();
        }
        // Capture proceeds only while AppFlags.isReady() is false.
        if (AppFlags.isReady()) {
            return;
        }

        Dispatcher.post(
                7,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            settings.captureUri =
                                    UriHelper.createCaptureUri(PatternEditorBase.this.context);
                            PatternEditorBase.this
                                    .sequencerScreen
                                    .exportSample(settings);
                            PatternEditorBase.this.sequencerScreen.updateTuning();
                            PatternEditorBase.this.startSleepTimer(PatternEditorBase.this.loadListener);
                        } catch (Exception ex) {
                            PatternEditorBase.this.logError(
                                    "Unable to capture Sample from Mic!", ex);
                            PatternEditorBase.this.releaseSession();
                            PatternEditorBase.this.sequencerScreen.updateTuning();
                        } catch (Throwable t) {
                            throw t;
                        }
                    }
                });
    }

    @Override
    public void dismissCurrentDialog() {
        if (this.deleteDialog != null) {
            this.deleteDialog.dismiss();
        }
    }

    public void reloadSample(int drumTrackIndex) {
        // While a load is in progress the request is only recorded in pendingReload, and
        // loadPreset performs it after its own load finishes. A reload that does run clears the
        // flag.
        if (loadInProgress) {
            pendingReload = true;
            return;
        }

        pendingReload = false;
        Instrument track =
                this.sequencerScreen.getParameterBank().instruments[drumTrackIndex];
        track.setLoaded(true);
        if (this.isUnlocked()) {
            for (int voice = 0; voice < track.notes.length; voice++) {
                track.notes[voice].restore();
            }
        }

        if (this.isSingleMode()) {
            ParameterBank bank =
                    this.sequencerScreen.getParameterBank();
            bank.masterTrack.restore();
            bank.auxMaster.restoreState();
            ChannelArray[] voiceTracks = bank.voiceTracks;
            int i = 0;

            while (true) {
                // Voice tracks are restored first, then the loop switches to busTracks and
                // restores those.
                if (i >= voiceTracks.length) {
                    voiceTracks = bank.busTracks;
                    i = 0;

                    while (true) {
                        if (i >= voiceTracks.length) {
                            break;
                        }
                        voiceTracks[i].restore();
                        i++;
                    }
                    break;
                }
                voiceTracks[i].restore();
                i++;
            }
        }

        this.sequencerScreen.redraw();
    }

    public LoadResult loadPresetFile(String path, boolean singleMode, boolean unlocked, ProgressListener listener) {
        boolean matchesType = FileNameUtils.isType(path, 15);
        LoadResult result;
        // Type 15 files are loaded with "Init Sound.gsy" from initsynthpresets: passed in as well.
        if (matchesType) {
            result =
                    FileNameUtils.loadPresetWithInit(
                            path,
                            FileNameUtils.join("initsynthpresets:", "Init Sound.gsy"),
                            singleMode,
                            unlocked,
                            listener);
        } else {
            result = FileNameUtils.loadPreset(path, singleMode, unlocked, listener);
        }
        // Type 15 files and files outside folder 3 always get a path rebuilt from the preset name
        // under folder 3, so saving does not write back to the source location.
        if (!path.startsWith(FileNameUtils.getFolder(3)) || matchesType) {
            result.preset.path = null;
        }

        if (result.preset.path == null) {
            result.preset.path =
                    FileNameUtils.join(FileNameUtils.getFolder(3),
                            result.preset.name + FileNameUtils.getExtension(3));
        }

        // This is checked last, so a private-storage source always yields a null name and path.
        if (path.startsWith(
                StorageDirs.getPrivateDir(context.getPackageName()).getAbsolutePath())) {
            result.preset.name = null;
            result.preset.path = null;
        }

        return result;
    }

    public abstract void applySampleSettings(
            int drumIndex, boolean project, int mediaType, boolean requestTempo);

    /**
     * synchronized together with the static activeHandler, so at most one timer is created per
     * process. A timer is started only when the dialog container is the content container, and it
     * uses a 1000 ms interval.
     */
    public synchronized void startSleepTimer(ChangeListener listener) {
        if (activeHandler == null) {
            if (this.getDialogContainer() != contentContainer) {
                return;
            }
            DragListener timer = new DragListener(listener, 1000L);
            timer.setPriority(1);
            activeHandler = timer;
            timer.start();
        }
    }

    public void startPlayback(
            AudioExport.Settings settings,
            boolean project,
            int[] leftIndices,
            int[] rightIndices,
            int offset,
            boolean swapLRSmpl,
            int mediaType,
            int length) {
        this.sequencerScreen.clearSelection();
        boolean hasAudioChannels = mediaType == 1;

        boolean isStereo = mediaType == 2;
        // rightOnly applies only to mediaType 1, and only when some right channels were given. An
        // empty rightIndices falls through to the combined count.
        boolean rightOnly = hasAudioChannels && rightIndices.length > 0;
        boolean separateChannels = hasAudioChannels || isStereo;

        // Frames to reserve for the bounce. Without project this is baseLength alone. With
        // project, extended mode multiplies by the left channel count, basic mode and right-only
        // audio multiply by the right count, and otherwise by both counts added together.
        int bounceCount = this.sequencerScreen.getParameterBank().baseLength;
        if (ConfigCheck.isExtendedMode()) {
            if (project) {
                bounceCount *= leftIndices.length;
            }
        } else if (ConfigCheck.isBasicMode()) {
            if (project) {
                bounceCount *= rightIndices.length;
            }
        } else if (rightOnly) {
            if (project) {
                bounceCount *= rightIndices.length;
            }
        } else if (project) {
            bounceCount *= leftIndices.length + rightIndices.length;
        }

        // When swapLRSmpl is set, length gets one extra pass. Example: baseLength 16, project in
        // the default mode with 2 left and 3 right channels gives 16 * 5 = 80, and swapLRSmpl with
        // length 4 gives 80 * 5 = 400.
        int total = bounceCount * (swapLRSmpl ? length + 1 : length);

        mixerScreen.reserve(total);
        BounceHandler handler = new BounceHandler(this);

        Dispatcher.post(
                7,
                new BounceTask(
                        this,
                        settings,
                        project,
                        separateChannels,
                        leftIndices,
                        rightIndices,
                        swapLRSmpl,
                        length,
                        offset,
                        mediaType,
                        handler));

        // The polling task below keeps running while busy is true, so busy has to be cleared
        // elsewhere when the bounce ends.
        this.busy = true;

        Dispatcher.post(
                3,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The first progress read waits 600 ms after the bounce task is
                            // posted. After that the current tick is pushed to the mixer every 150
                            // ms.
                            Thread.sleep(600L);
                        } catch (InterruptedException ex) {
                            // interruptions are ignored; polling stops only when busy is cleared
                        }

                        while (PatternEditorBase.this.busy) {
                            int currentTick =
                                    PatternEditorBase.this.sequencerScreen.getCurrentTick();
                            PatternEditorBase.this.mixerScreen.setRemaining(currentTick);

                            try {
                                Thread.sleep(150L);
                            } catch (InterruptedException ex) {
                                // keep polling until the bounce has finished
                            }
                        }
                    }
                });
    }

    public void layoutSeekBar(VerticalSeekBar seekBar, ViewGroup parent) {
        this.configureSeekBar(seekBar, 0, 0, false);
        seekBar.attachTo(parent, getInverseScale(), this.getCurrentHeight(), 0);
    }
}
