package unnamed;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.gstompercommon.AbsDocumentProvider;

import java.lang.ref.WeakReference;

public abstract class SampleEditorActivity extends BaseActivity2 {

    // Delivers the outcome of a background sample save to the UI thread.
    public static class SaveResultHandler extends SafeHandler {
        /**
         * Held weakly so a message still queued after the activity is gone does not keep the
         * activity alive. Such a message is then dropped.
         */
        public final WeakReference<SampleEditorActivity> owner;

        public SaveResultHandler(SampleEditorActivity activity) {
            owner = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            SampleEditorActivity activity = owner.get();
            if (activity != null) {
                Object obj = message.obj;
                if (obj instanceof SaveResult) {
                    SaveResult result = (SaveResult) obj;
                    // With delete set, the options screen is refreshed first. Mode 0 then reloads
                    // the sample list, and any other mode opens the saved file in result.slot.
                    // Without delete, the file is loaded by name.
                    if (result.delete) {
                        activity.optionsScreen.refreshOnResume();
                        int mode = result.mode;
                        if (mode == 0) {
                            activity.refreshSampleList();
                            return;
                        }
                        activity.openSavedSample(result.name, mode, result.slot);
                        return;
                    }
                    activity.loadSampleByName(result.name, false, result.force);
                }
            }
        }
    }

    /**
     * Carries the save parameters to SaveResultHandler, which reads only these fields.
     */
    public static class SaveResult {
        public String name;
        public int mode;
        public int slot;
        public boolean delete;
        public boolean force;
    }

    /**
     * Saves the sequencer's pattern set on dispatcher queue 3. A given callback runs after the
     * commit. finishSave runs only when there is no callback and updateLimits is set.
     */
    public void savePatternSet(String name, boolean sync, boolean updateLimits, Callback callback) {
        // The progress bar is sized by the program count before any dialog is closed.
        optionsScreen.showProgress(Sequencer.getProgramCount());
        dismissAllDialogs();
        Dispatcher.submit(3, new Runnable() {
            @Override
            public void run() {
                // Returning here, before the try block, means releaseLoad only runs after a
                // successful tryAcquireLoad. A failed acquire also skips the progress refresh in
                // the finally block.
                if (!tryAcquireLoad()) {
                    return;
                }

                try {
                    ProgressListener listener = new ProgressListener() {
                        @Override
                        public void onStart() {
                            optionsScreen.setStage(1);
                        }

                        @Override
                        public void onProgress(int value) {
                            optionsScreen.setProgress(value);
                        }
                    };

                    PatternSetFile paths = new PatternSetFile();
                    paths.copyFrom(sequencer);
                    PatternSetFile result = FileNameUtils.savePatternSetFile(paths, name, sync, listener);

                    String path = result.path;
                    // Status and error text change only when the save returned a path.
                    // commitChanges below runs either way.
                    if(path != null)
                    {
                        sequencer.statusText = path;
                        sequencer.errorText = result.info;
                    }

                    sequencer.commitChanges();

                    // The callback runs before the waiting state is cleared.
                    if (callback != null) {
                        callback.onDone();
                    }

                    if (updateLimits) {
                        sequencer.clearWaiting();
                    }

                    if (callback == null && updateLimits) {
                        finishSave();
                    }

                } catch (Exception e) {
                    showError("Unable to save PatternSet '" + name + "'!", e);
                } finally {
                    // Once the load was acquired, this runs after success and failure alike.
                    optionsScreen.refreshOnResume();
                    releaseLoad();
                }
            }
        });
    }

    public void openDocumentPicker(int callback, int type, Bundle mode) {
        // A null bundle is replaced so that folderType can always be recorded.
        if (mode == null) {
            mode = new Bundle();
        }
        mode.putInt("folderType", type);
        Intent intent = IntentFactory.createIntent(Intent.ACTION_OPEN_DOCUMENT, "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only type 5 passes false as the second argument of getMimeTypes.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileNameUtils.getMimeTypes(type, (type != 5)));

        Resources res = getResources();
        boolean found;
        String authority;
        switch (type) {
            case 0:
            case 1: {
                authority = res.getString(R.string.urn_internal) + ".docs";
                found = false;
                break;
            }
            case 2: {
                authority = context.getPackageName() + ".docs";
                found = ConfigCheck.hasDocumentSupport();
                break;
            }
            case 3: {
                authority = ConfigCheck.isCompactLayout()
                        ? res.getString(R.string.urn_storage) + ".docs"
                        : res.getString(R.string.urn_internal) + ".docs";
                found = false;
                break;
            }
            case 5: {
                authority = context.getPackageName() + ".docs";
                found = false;
                break;
            }
            case 6: {
                authority = res.getString(R.string.urn_storage) + ".docs";
                found = ConfigCheck.hasExtendedSupport();
                break;
            }
            case 7: {
                authority = res.getString(R.string.urn_downloads) + ".docs";
                found = ConfigCheck.hasExtendedSupport();
                break;
            }
            default: {
                found = false;
                authority = null;
                break;
            }
        }

        // Let the picker start in the folder that belongs to the type
        if (type == 17) {
            // Type 17 falls into the default branch, which leaves authority null, so it needs this
            // separate case to get an initial URI at all. Other types not listed above get none.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, UriHelper.fromPath(null));
        }
        else if (authority != null) {
            // When found is true, the picker starts at a document URI under authority. Otherwise
            // it starts in the config folder if storage permission is held, and at the
            // fromPath(null) URI if not.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    !found ? PermissionHelper.hasStoragePermission(context)
                            ? UriHelper.fromPath(res.getString(R.string.config_folder) + "/"
                                    + FileNameUtils.getFolderName(type))
                            : UriHelper.fromPath(null)
                    : DocumentsContract.buildDocumentUri(authority,
                            AbsDocumentProvider.getDocumentId(
                                    FileNameUtils.getFolderId(type))));
        }

        // Stored under the request code before the picker starts, so the result can be matched to
        // this bundle. The bundle now also carries folderType.
        registry.putBundle(callback, mode);
        ViewUtils.pendingResult = true;
        startActivityForResult(intent, callback);
    }

    /**
     * Runs and consumes actionListener at most once. Returns true only when there was one to run.
     */
    public final boolean runPendingCallback() {
        Callback listener = actionListener;
        if (listener != null) {
            listener.onDone();
            // Cleared only after onDone returns. If onDone throws, the callback stays pending. A
            // callback that onDone installs itself is also cleared here.
            actionListener = null;
            return true;
        }
        return false;
    }

    public void bindControls(View view) {
        ViewUtils.styleSpacer(view.findViewById(R.id.spacer));
        ViewUtils.findView(view, R.id.button_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoadDialog();
            }
        });
        ViewUtils.findView(view, R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSaveDialog();
            }
        });
        View browseButton = ViewUtils.findViewEnabled(view, R.id.button_browse, true);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSampleBrowser(true, true);
            }
        });
        browseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSampleBrowser(true, false);
                return true;
            }
        });
        if (ConfigCheck.hasExtendedSupport()) {
            ViewUtils.findView(view, R.id.button_apply_alt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the slot button, these read the active index at click time.
                    applySampleSettings(2, false, sequencer.getActiveIndex(), true);
                }
            });
            ViewUtils.findView(view, R.id.button_apply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applySampleSettings(1, false, sequencer.getActiveIndex(), true);
                }
            });
        } else {
            view.findViewById(R.id.apply_alt_container).setVisibility(View.GONE);
            view.findViewById(R.id.apply_container).setVisibility(View.GONE);
        }
        if (ConfigCheck.hasSlotControls()) {
            // The index is read once, when the controls are bound. The click listener and the
            // caption keep that value even if the selection changes later.
            int index = sequencer.getSelectedIndex();
            CustomButton slotButton = ViewUtils.findView(view, R.id.button_slot);
            slotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSlotDialog(index);
                }
            });
            slotButton.setText(slotButton.getText() + " : " + ViewUtils.formatIndex(index));
            // Returning here is what keeps slot_container visible.
            return;
        }
        view.findViewById(R.id.slot_container).setVisibility(View.GONE);
    }

    /**
     * Writes sample to path on dispatcher queue 3 and always reports back through
     * SaveResultHandler. Mode, slot, delete and force pass through unchanged and decide what the
     * handler does next.
     */
    public void saveSample(AudioSample sample, String path, int mode, int slot, boolean delete, boolean force) {
        if (!optionsScreen.isShown()) {
            // The progress maximum is 100 for a delete save and 200 otherwise. An options screen
            // that is already shown is left as it is.
            optionsScreen.showProgress(delete ? 100 : 200);
        }
        // Created before the task is queued. The worker thread only posts the result to it.
        Handler handler = new SaveResultHandler(this);
        Dispatcher.submit(3, new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressListener listener = new ProgressListener() {
                        @Override
                        public void onStart() {
                            optionsScreen.setStage(1);
                        }

                        @Override
                        public void onProgress(int value) {
                            optionsScreen.setProgress(value);
                        }
                    };
                    SampleWriter.write(sample, path, listener);
                } catch (Exception e) {
                    showError("Unable to save Sample '" + path + "'!", e);
                } finally {
                    // The result is reported to the UI thread whether or not the write succeeded
                    Message message = new Message();
                    // Because the result is sent even after a failed write, the handler still
                    // loads or opens the path that was being written.
                    SaveResult result = new SaveResult();
                    result.name = path;
                    result.mode = mode;
                    result.slot = slot;
                    result.delete = delete;
                    result.force = force;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    public void openRecorder() {
        // Mode 0, slot -1 and no sample to preload.
        showRecordingDialog(0, -1, null);
    }

    /**
     * Without storage access, only a warning is shown. With access, large devices get the confirm
     * dialog and other devices a toast.
     */
    public void ensureStorageAccess() {
        Resources r = getResources();
        if (!StorageAccess.hasAccess(context)) {
            new DialogBuilder(context)
                    .setTitle(r.getString(R.string.dlg_warning))
                    .setMessage(r.getString(R.string.dlg_need_storage_msg))
                    .setPositiveButton(r.getString(R.string.ctl_ok),
                            Listeners.okListener)
                    .show();
            return;
        }
        if (DeviceUtil.isLargeDevice()) {
            showConfirmDialog();
            return;
        }
        showToast(R.string.dlg_start_err_ms);
    }

    public void bindTransportControls(View view) {
        ViewUtils.styleSpacer(view.findViewById(R.id.spacer));
        Resources res = getResources();

        View container = view.findViewById(R.id.button_container);
        ViewUtils.applyMargins(container, ViewUtils.verticalMargin, ViewUtils.leftMargin, ViewUtils.verticalMargin, ViewUtils.rightMargin);

        if (ConfigCheck.hasRecording()) {
            CustomButton button_s1 = ViewUtils.findViewEnabled(view, R.id.button_s1, true);

            button_s1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    applySetting(false);
                }
            });

            button_s1.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    applySetting(true);
                    return true;
                }
            });

            // The caption shows RecordingOptions.maxValue as it was when the controls were bound.
            button_s1.setText(res.getString(R.string.ctl_selection, Integer.valueOf(RecordingOptions.maxValue)));
        } else {
            view.findViewById(R.id.recording_container).setVisibility(View.GONE);
        }

        View button_s2 = ViewUtils.findViewEnabled(view, R.id.button_s2, true);
        button_s2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tap and long press differ only in the last argument of applySampleSettings.
                applySampleSettings(getLayoutMode(), false, sequencer.getActiveIndex(), false);
            }
        });
        button_s2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                applySampleSettings(getLayoutMode(), false, sequencer.getActiveIndex(), true);
                return true;
            }
        });

        if (ConfigCheck.isCompactLayout()) {
            view.findViewById(R.id.special_container).setVisibility(View.GONE);
            view.findViewById(R.id.button_s5).setVisibility(View.GONE);
        } else {
            // button_s3 is enabled only with document support, and its long press is added only
            // then.
            View button_s3 = ViewUtils.findViewEnabled(view, R.id.button_s3, ConfigCheck.hasDocumentSupport());
            button_s3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openFilterDialog(sequencer.getActiveIndex());
                }
            });

            if (ConfigCheck.hasDocumentSupport()) {
                button_s3.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        setItemEnabled(sequencer.getActiveIndex(), true);
                        return true;
                    }
                });
            }

            // With extended support, button_s4 toggles the active item and button_s5 applies with
            // the second argument true. Without it, button_s5 is hidden and button_s4 takes over
            // that apply action under the loop caption.
            if (ConfigCheck.hasExtendedSupport()) {
                View button_s4 = ViewUtils.findViewEnabled(view, R.id.button_s4, true);
                button_s4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        setItemEnabled(sequencer.getActiveIndex(), false);
                    }
                });

                button_s4.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        setItemEnabled(sequencer.getActiveIndex(), true);
                        return true;
                    }
                });

                View button_s5 = ViewUtils.findViewEnabled(view, R.id.button_s5, true);
                button_s5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        applySampleSettings(getLayoutMode(), true, sequencer.getActiveIndex(), false);
                    }
                });

                button_s5.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        applySampleSettings(getLayoutMode(), true, sequencer.getActiveIndex(), true);
                        return true;
                    }
                });
            } else {
                view.findViewById(R.id.button_s5).setVisibility(View.GONE);

                CustomButton button_s4 = ViewUtils.findViewEnabled(view, R.id.button_s4, true);
                button_s4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        applySampleSettings(getLayoutMode(), true, sequencer.getActiveIndex(), false);
                    }
                });

                button_s4.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        applySampleSettings(getLayoutMode(), true, sequencer.getActiveIndex(), true);
                        return true;
                    }
                });

                String captionFormat = res.getString(R.string.ctl_loop);
                button_s4.setText(captionFormat);
            }
        }

        // Both buttons in this block use the index from bind time, shown with formatSlot. The slot
        // block below uses getSelectedIndex and formatIndex instead.
        if (ConfigCheck.hasAuxControls()) {
            // Setup the open button
            int index = sequencer.getIndex();
            final CustomButton openButton = ViewUtils.findView(view, R.id.button_ns1);
            openButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openSampleEditor(index);
                }
            });

            String caption = openButton.getText() + " : " + ViewUtils.formatSlot(index);
            openButton.setText(caption);

            // Setup the save button
            CustomButton saveButton = ViewUtils.findViewEnabled(view, R.id.button_ns2, true);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSampleEditorConfirm(index, false);
                }
            });

            saveButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openSampleEditorConfirm(index, true);
                    return true;
                }
            });

            caption = saveButton.getText() + " : " + ViewUtils.formatSlot(index);
            saveButton.setText(caption);
        } else {
            view.findViewById(R.id.open_container).setVisibility(View.GONE);
        }

        // As in the aux block, index is fixed at bind time.
        if (ConfigCheck.hasSlotControls()) {
            // Setup the open button
            int index = sequencer.getSelectedIndex();
            final CustomButton openButton = ViewUtils.findView(view, R.id.button_s6);
            openButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openPresetLoadDialog(index);
                }
            });

            String caption = openButton.getText() + " : " + ViewUtils.formatIndex(index);
            openButton.setText(caption);

            // Setup the save button
            final CustomButton saveButton = ViewUtils.findViewEnabled(view, R.id.button_ns3, true);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemChecked(index, false);
                }
            });

            saveButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setItemChecked(index, true);
                    return true;
                }
            });

            caption = saveButton.getText() + " : " + ViewUtils.formatIndex(index);
            saveButton.setText(caption);
            // Returning here keeps loop_s_container visible. It is hidden only without slot
            // controls.
            return;
        }
        view.findViewById(R.id.loop_s_container).setVisibility(View.GONE);
    }

    /**
     * Requires currentPatch to be set. The directory is ensured only for files that are not
     * project files. Delete and force are both false, so the handler loads the written path by
     * name afterwards.
     */
    public void saveCurrentSample(AudioSample sample) {
        final WaveformEditor editor = currentPatch;
        if (!editor.isProjectFile(editor.currentFile)) {
            StorageDirs.ensureDirectory(context.getPackageName(), 0);
        }
        final String name = editor.currentFile.name;
        saveSample(sample, StorageDirs.resolvePath(context.getPackageName(), name), editor.viewMode, editor.selectedIndex, false, false);
    }

    public void showRecordingDialog(int mode, int slot, SampleInfo sample) {
        // deleteDialog holds the open recording dialog, and further calls do nothing while it is
        // set. It is assigned once the dialog is created and cleared in onDismiss.
        if (deleteDialog != null) {
            return;
        }
        Resources res = getResources();
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_recording, null);
        group.setBackground(DialogSkin.background());
        Drawable frame = Skin.loadScaled("ctrl_frame.9.png", !Skin.lowMemory);
        group.findViewById(R.id.frame).setBackground(frame);
        DynamicSolidTextView titleView = (DynamicSolidTextView) group.findViewById(R.id.title);
        titleView.setText(getDialogTitle(mode, slot, res));
        titleView.setTypeface(Fonts.typeface, Fonts.style);
        group.findViewById(R.id.button_close)
                .setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", false),
                Layers.icon(2, "rbutton_synthland_tclose.png", false)));

        StatusPanel panel = new StatusPanel();
        (panel.optionsButton = (CustomButton) group.findViewById(R.id.button_options)).setupScaled(group, getButtonScale(), getDisplayScale(), 0);
        (panel.stopButton = (CustomButton) group.findViewById(R.id.button_stop))
                .setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", false),
                Layers.icon(2, "rbutton_cmnland_tstop.png", false)));
        panel.transportButton = (CustomButton) group.findViewById(R.id.button_transport);

        // Backgrounds for the play and record states of the transport button
        panel.playDrawable = Layers.layered(Skin.load("rbutton_off_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 3));
        panel.playActiveDrawable = Layers.layered(Skin.load("rbutton_on3_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 2));
        panel.playSelectedDrawable = Layers.layered(Skin.load("rbutton_off_lc_lcsel.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 3));
        panel.playActiveSelectedDrawable = Layers.layered(Skin.load("rbutton_on3_lc_lcsel.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 2));
        panel.playDisabledDrawable = Layers.layered(Skin.load("rbutton_disabled_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 4));
        panel.recordDrawable = Layers.layered(Skin.load("rbutton_off_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_trec.png", 3));
        panel.recordActiveDrawable = Layers.layered(Skin.load("rbutton_on2_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_trec.png", 1));
        panel.recordDisabledDrawable = Layers.layered(Skin.load("rbutton_disabled_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_trec.png", 4));

        (panel.firstActionButton = (CustomButton) group.findViewById(R.id.button_first_action)).setText(res.getString(R.string.label_first_action));
        panel.firstActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.firstActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.secondActionButton = (CustomButton) group.findViewById(R.id.button_second_action)).setText(res.getString(R.string.label_second_action));
        panel.secondActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.secondActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.firstToggleButton = (CustomButton) group.findViewById(R.id.button_first_toggle)).setText(res.getString(R.string.label_first_toggle));
        panel.firstToggleButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.firstToggleButton.setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        (panel.thirdActionButton = (CustomButton) group.findViewById(R.id.button_third_action)).setText(res.getString(R.string.label_third_action));
        panel.thirdActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.thirdActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.fourthActionButton = (CustomButton) group.findViewById(R.id.button_fourth_action)).setText(res.getString(R.string.label_fourth_action));
        panel.fourthActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.fourthActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.fifthActionButton = (CustomButton) group.findViewById(R.id.button_fifth_action)).setText(res.getString(R.string.label_fifth_action));
        panel.fifthActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.fifthActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.secondToggleButton = (CustomButton) group.findViewById(R.id.button_second_toggle)).setText(res.getString(R.string.label_second_toggle));
        panel.secondToggleButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.secondToggleButton.setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", false), null));

        panel.valueLabel = (DynamicSolidTextView) group.findViewById(R.id.value_label);
        layoutSeekBar(panel.seekBar = (VerticalSeekBar) group.findViewById(R.id.level_seek_bar), group);
        setupProgressBar(panel.progressBar = (VerticalProgressBar) group.findViewById(R.id.level_meter));

        int margin = Skin.frameMargin();
        View meterContainer = group.findViewById(R.id.meter_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) meterContainer.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        meterContainer.setLayoutParams(layoutParams);

        // Recordings go into the recording directory with the base name "recording".
        Recorder.ExportSettings settings = RecordingOptions.createSettings(6);
        settings.directory = StorageDirs.recordingDir(context.getPackageName()).getAbsolutePath();
        settings.baseName = "recording";
        attachRecorder(panel, bindWaveformViews(group, settings, panel, mode, slot), settings);
        // Playback is stopped before the dialog is shown.
        if (isPlaying()) {
            stopPlayback();
        }

        int theme = ScaledDialogBuilder.styleFor(currentContainer);
        Dialog dialog = new ScaledDialogBuilder(context, getDialogScale(), 0.525F, theme, false).withShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                // The optional sample is loaded only once the dialog is on screen.
                if (sample != null) {
                    loadSample(sample, true, true);
                }
            }
        }).setView(group).create();
        // The same dialog is also published through ViewUtils.activeDialog.
        deleteDialog = dialog;
        ViewUtils.activeDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                WaveformEditor editor = currentPatch;
                String recordedPath;
                String encodedPath;
                // The file paths are read before the recorder is stopped and the dialog reference
                // is cleared. With no editor, both stay null. The encoded path is taken only when
                // encoding is enabled.
                if (editor != null) {
                    recordedPath = editor.getRecordedPath();
                    encodedPath = RecordingOptions.isEncodingEnabled() ? editor.getEncodedPath() : null;
                } else {
                    encodedPath = null;
                    recordedPath = null;
                }
                stopRecording();
                updateState(4);
                dismissDialogSafely(deleteDialog);
                deleteDialog = null;
                // Temporary files are deleted last, after recording has stopped.
                StorageDirs.deleteTempFiles(context.getPackageName(), recordedPath, encodedPath);
            }
        });
        group.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeRecordingDialog();
            }
        });
        dialog.show();
        // Other dialogs are dismissed only after this one is shown.
        dismissAllDialogs();
    }

    /**
     * Synchronized because activeHandler is static and shared by all instances. The handler is
     * cancelled and cleared only when the dialog container is the current one. Otherwise it is
     * left in place.
     */
    public synchronized void releaseSession() {
        if (activeHandler != null) {
            if (getDialogContainer() != currentContainer) {
                return;
            }
            activeHandler.cancel();
            activeHandler = null;
        }
    }
}
