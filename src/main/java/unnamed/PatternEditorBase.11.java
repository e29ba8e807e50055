package unnamed;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import com.jalvilix.android.common.view.CustomButton;

import java.lang.ref.WeakReference;

public abstract class PatternEditorBase extends BaseActivity2 {

    public Callback actionListener;

    public Controller controller;

    public WaveformEditor currentPatch;

    public boolean busy = false;

    public Dialog confirmDialog = null;

    public Thread mWorkerThread = null;

    public Dialog importDialog = null;

    public Dialog dialogPending = null;

    public Dialog alertDialog2 = null;

    public Dialog infoDialog = null;

    public SlotController slotController;

    public SlotEditor slotEditor;

    public static boolean loadFlagA;
    public static boolean loadFlagB;

    public static Registry registry = new Registry();

    public static String lastTabTag = null;
    public static String lastEditedName = null;

    /**
     * Passes ListData messages to the track picker and ignores other objects. The activity is held
     * weakly, so queued messages don't keep it alive; once it is collected, messages are dropped.
     */
    public static class ItemHandler extends BaseHandler {

        public final WeakReference activityRef;

        public ItemHandler(PatternEditorBase activity) {
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PatternEditorBase activity = (PatternEditorBase) activityRef.get();
            if (activity != null) {
                final Object msgObj = msg.obj;
                if (msgObj instanceof ListData) {
                    final ListData listData = (ListData) msgObj;
                    activity.showTrackPicker(listData);
                }
            }
        }

    }

    /**
     * Passes a ParameterBank together with msg.arg1 to showSoundSetDialog. The weak-reference rule
     * is the same as in ItemHandler.
     */
    public static class ActivityHandler extends BaseHandler {

        public final WeakReference activityRef;

        public ActivityHandler(PatternEditorBase activity) {
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PatternEditorBase activity = (PatternEditorBase) activityRef.get();
            if (activity != null) {
                final Object msgObj = msg.obj;
                if (msgObj instanceof ParameterBank) {
                    final ParameterBank bank = (ParameterBank) msgObj;
                    activity.showSoundSetDialog(bank, msg.arg1);
                }
            }
        }

    }

    /**
     * Handles the outcome of a sample load carried in a ProgressMessage.
     */
    public static class WeakHandler extends BaseHandler {

        public final WeakReference activityRef;

        public WeakHandler(PatternEditorBase activity) {
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PatternEditorBase activity = (PatternEditorBase) activityRef.get();
            if (activity != null) {
                final Object msgObj = msg.obj;
                if (msgObj instanceof ProgressMessage) {
                    final ProgressMessage progressMsg = (ProgressMessage) msgObj;
                    // On failure the panel is dismissed first. mIndex 0 gets the generic
                    // load-failed message; any other value gets a message built from the name and
                    // both indices.
                    if (progressMsg.failed) {
                        activity.statusPanel.dismiss();
                        if (progressMsg.mIndex == 0) {
                            activity.showLoadFailed();
                        } else {
                            activity.showSampleMessage(progressMsg.mName, progressMsg.mIndex, progressMsg.index);
                        }
                    } else {
                        // On success the file is loaded with the second argument false and mFlag
                        // passed through.
                        activity.loadSampleFile(progressMsg.mName, false, progressMsg.mFlag);
                    }
                }
            }
        }

    }

    public static class BounceHandler extends BaseHandler {

        public final WeakReference activityRef;

        public BounceHandler(PatternEditorBase activity) {
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PatternEditorBase activity = (PatternEditorBase) activityRef.get();
            if (activity != null) {
                final Object msgObj = msg.obj;
                if (msgObj instanceof BounceRequest) {
                    final BounceRequest request = (BounceRequest) msgObj;

                    BounceExporter.ExportSettings settings = request.mSource;

                    // Arguments go by position, not by field name: mStart is passed as the file
                    // type, mMode as the target track and mExtra as the bounce mode.
                    activity.loadBouncedSample(settings.fileName, settings.directory, request.mStart,
                            request.mLeftIndices, request.mRightIndices, request.mMode, request.mExtra);
                }
            }
        }

    }

    /**
     * Acts only while both the activity and the editor are still reachable.
     */
    public static class SelectionHandler extends BaseHandler {

        public final WeakReference mActivityRef;

        public final WeakReference mControlRef;

        public SelectionHandler(PatternEditorBase activity, WaveformEditor control) {
            super();
            mActivityRef = new WeakReference(activity);
            mControlRef = new WeakReference(control);
        }

        @Override
        public void handleMessage(Message msg) {
            final PatternEditorBase activity = (PatternEditorBase) mActivityRef.get();
            final WaveformEditor control = (WaveformEditor) mControlRef.get();
            if ((activity != null) && (control != null)) {

                // msg.obj must be an AudioSample or null. Null means there is nothing to load, so
                // the editor is reset, redrawn and the panel closed.
                final AudioSample src = (AudioSample) msg.obj;

                if (src == null) {
                    activity.resetEditor();
                    activity.refreshEditorView();
                    activity.statusPanel.dismiss();
                    return;
                }

                // A whole-sample editor loads everything. Otherwise only the editor's current
                // selection bounds are used.
                if (control.isWholeSample()) {
                    activity.loadFullSample(src);
                } else {
                    activity.loadSampleRegion(src, control.getSourceName(),
                            control.selectionStart, control.selectionEnd,
                            false, true);
                }
            }
        }

    }

    public void setCallback(Callback callback) {
        actionListener = callback;
    }

    public interface ParamAccessor {
        int getValueFor(int instrumentIndex, int parameterIndex);

        void setValue(int instrumentIndex, int parameterIndex);

        String getLabel(int instrumentIndex);

        int getMinimum();

        void select(int instrumentIndex);

        int getMaximum();

        int getValue();
    }

    public void initSetupButtons(View view) {
        applyToolbarStyle(view.findViewById(ResourceIds.toolbar));

        // The gate and sound-set buttons check DeviceUtil.isFeatureAvailable() at click time. When
        // it is false they show the not-available message.
        ViewUtils.findButton(
                view,
                ResourceIds.gateButton23
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onNoiseGateChanged(23);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.gateButton8
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onNoiseGateChanged(8);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.gateButton14
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onNoiseGateChanged(14);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.soundSetButton8
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onSoundSetChanged(8);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.soundSetButton14
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onSoundSetChanged(14);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.shareButton
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // There are two checks: the feature first, then sharing. Each failure
                        // shows a different message.
                        if (DeviceUtil.isFeatureAvailable()) {
                            if (DeviceUtil.isShareAvailable()) {
                                showShareMenu(true);
                            } else {
                                showInfo("shrmnu");
                            }
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        // Checked once at setup. Without the manual, the button is hidden and gets no listener.
        if (DeviceUtil.isManualAvailable()) {
            ViewUtils.findButton(
                    view,
                    ResourceIds.manualButton
            ).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Resources r = activity.getResources();

                            final Callback runnable = new Callback() {
                                @Override
                                public void run() {
                                    // When no app handles ACTION_VIEW for the address, the click
                                    // has no effect.
                                    try {
                                        // The address is the base string from resources with the
                                        // manual path appended unchanged.
                                        String userManualPath = getUserManualPath();
                                        Intent userManualIntent = IntentFactory.create(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(r.getString(StringIds.manualUrlBase) + userManualPath)
                                        );
                                        launchIntent(PatternEditorBase.this, userManualIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        // ignore
                                    }
                                }
                            };

                            // The manual opens only after the user confirms leaving, through the
                            // callback above.
                            DialogHelper.confirmLeave(activity, runnable);
                        }
                    }
            );
        } else {
            ViewUtils.hideView(view, ResourceIds.manualButton);
        }

    }

    public void initSlotButtons(View view, final int index) {
        applyToolbarStyle(view.findViewById(ResourceIds.toolbar));

        ViewUtils.findButton(
                view,
                ResourceIds.slotOpenButton
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            slotController.open(index, 3);
                        } catch (NullPointerException npex) {
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.slotDetailsButton
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            slotController.openDetails(index);
                        } catch (NullPointerException npex) {
                        }
                    }
                }
        );

    }

    public void initSampleButtons(View view) {
        applyToolbarStyle(view.findViewById(ResourceIds.toolbar));

        final View bsView = view.findViewById(ResourceIds.valueRow);
        // Padding is applied even when valueRow is hidden further down.
        applyPadding(
                bsView,
                ViewUtils.padTop,
                ViewUtils.padStart,
                ViewUtils.padTop,
                ViewUtils.padEnd
        );

        final Resources r = obtainResources();

        if (ConfigCheck.showsExportButton()) {
            CustomButton button = ViewUtils.findButton(view, ResourceIds.exportButton);
            button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestWrite(StringUtils.defaultFlag);
                        }
                    }
            );
            // The label shows the track count as read when the buttons are set up.
            String buttonText = r.getString(StringIds.exportButtonFormat, Integer.valueOf(AppFlags.trackCount));
            button.setText(buttonText);
        } else {
            view.findViewById(ResourceIds.exportRow).setVisibility(View.GONE);
        }

        ViewUtils.findButton(
                view,
                ResourceIds.applyButton
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmThenApply(getLayoutMode(), mainModel.getSelectedTab(), StringUtils.defaultFlag);
                    }
                }
        );

        if (ConfigCheck.showsPresetButton()) {
            ViewUtils.findButton(
                    view,
                    ResourceIds.presetButton
            ).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPresetOptions(mainModel.getSelectedTab(), StringUtils.defaultFlag);
                        }
                    }
            );
        } else {
            view.findViewById(ResourceIds.presetRow).setVisibility(View.GONE);
        }

        if (ConfigCheck.showsValueButton()) {
            // Read once at setup. Later clicks open the dialog with this value, even after the
            // last edit has changed.
            final int lastEdit = mainModel.getLastEdit();

            CustomButton screenCaptionButton = ViewUtils.findButton(view, ResourceIds.valueButton);
            screenCaptionButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showValueDialog(lastEdit, StringUtils.defaultFlag);
                        }
                    }
            );
            // Appends to the button's current text, so running this twice on the same view adds
            // the suffix twice.
            screenCaptionButton.setText((screenCaptionButton.getText() + " : " + ViewUtils.formatLabel(lastEdit)));
        } else {
            view.findViewById(ResourceIds.valueRow).setVisibility(View.GONE);
            view.findViewById(ResourceIds.valueDivider).setVisibility(View.GONE);
        }

    }

    public void initSampleSlotButtons(View view) {
        applyToolbarStyle(view.findViewById(ResourceIds.toolbar));

        final Resources r = obtainResources();

        ViewUtils.findButton(
                view,
                ResourceIds.editButton17
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(17);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton18
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(18);
                    }
                }
        );

        // Used only to fill the two labels, for example firstStepFormat with 1. The clicks always
        // send the fixed codes 14 and 15, whatever this value is.
        final int tapeSpeed = 1;

        CustomButton button = ViewUtils.findButton(view, ResourceIds.editButton14);
        button.setText(r.getString(StringIds.firstStepFormat, tapeSpeed));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(14);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.editButton15);
        button.setText(r.getString(StringIds.secondStepFormat, tapeSpeed));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(15);
                    }
                }
        );

        // Same as above: 3 only fills the labels, and the clicks send 12 and 13.
        final int deckOffset = 3;

        button = ViewUtils.findButton(view, ResourceIds.editButton12);
        button.setText(r.getString(StringIds.firstStepFormat, deckOffset));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(12);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.editButton13);
        button.setText(r.getString(StringIds.secondStepFormat, deckOffset));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(13);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton16
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(16);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton19
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(19);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton20
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(20);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton21
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(21);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton22
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(22);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton23
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(23);
                    }
                }
        );

    }

    public void initPresetButtons(View view) {
        applyToolbarStyle(view.findViewById(ResourceIds.toolbar));

        final Resources r = obtainResources();

        CustomButton button = ViewUtils.findButton(view, ResourceIds.renameButton);
        button.setText(r.getString(StringIds.renameButtonText));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRenameDialog(26);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.renameEditedButton);
        button.setText(r.getString(StringIds.renameEditedButtonText));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRenameDialog(27);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.cutLevelButton);
        // The label shows the cut level as read at setup and is not updated if that value changes
        // later.
        button.setText(r.getString(StringIds.levelButtonFormat, Integer.valueOf(WaveformEditor.cutLevelDb)));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(24);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.floorLevelButton);
        // The label shows the floor level as read at setup.
        button.setText(r.getString(StringIds.levelButtonFormat, Integer.valueOf(WaveformEditor.floorLevelDb)));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(25);
                    }
                }
        );

    }

    public abstract void showSettingsDialog();

    public void openFileBrowser() {
        new FileBrowserDialog(activity, 2)
                .setType(18)
                .setConfirmOverwrite(StringUtils.confirmOverwrite)
                .setOnFileSelected(
                        new FileBrowserDialog.OnSelectListener() {
                            @Override
                            public void onSelected(String filePath) {
                                // The chosen path is stored as the recent name and nothing is
                                // loaded here.
                                storeRecentName(filePath);
                            }
                        }
                )
                .show();
    }

    public abstract boolean importFromUri(Uri uri, int type);

    public void confirmThenApply(final int panelType, final int grid, final boolean flag) {
        if (ConfirmHelper.isRequired(activity)) {
            // prompt type for the given layout mode
            int promptType = panelType != 0 ? panelType != 1 ? panelType != 2 ? -1 : 7 : 6 : 0;
            // Maps layout mode 0 to prompt 0, 1 to 6 and 2 to 7; any other mode gives -1.
            ConfirmHelper.confirm(
                    activity, promptType,
                    ConfigCheck.showsExportButton() ? ViewUtils.formatTabName(grid) + ": " : null,
                    new Callback() {
                        @Override
                        public void run() {
                            applyFile(panelType, grid, flag);
                        }
                    }
            );
            // With this return, applyFile runs only from the confirm callback. Without it,
            // applyFile would also run at once, regardless of the user's answer.
            return;
        }
        applyFile(panelType, grid, flag);
    }

    public abstract void selectSamples(int[] indicesA, int indexB, int param);

    public void saveSoundSet(final ParameterBank soundSet, final String name, final boolean overwrite) {
        // The panel is shown and the dialogs closed on the calling thread before the work is
        // queued. The task's finally dismisses the panel.
        statusPanel.showIndeterminate();
        dismissAllDialogs();
        Dispatcher.submit(3, new Runnable() {
            @Override
            public void run() {
                // only one save runs at a time
                if (!acquireSaveLock()) {
                    return;
                }
                ProgressListener progressListener = new ProgressListener() {
                    @Override
                    public void onStep() {
                        statusPanel.advance(1);
                    }

                    @Override
                    public void onProgress(int progress) {
                        statusPanel.setProgress(progress);
                    }
                };
                // The try begins after the lock check, so the finally releases the lock only for a
                // save that actually acquired it.
                try {
                    StringUtils.saveSoundSet(soundSet, name, overwrite, progressListener);
                    onFilesChanged();
                } catch (Exception e) {
                    showAlertDialog("Unable to save Sound Set '" + name + "'!", e);
                } finally {
                    statusPanel.dismiss();
                    releaseSaveLock();
                }
            }
        });
    }

    public void stopAllPlayback() {
        WaveformEditor control = currentPatch;
        if (control != null && control.isPlaying()) {
            control.stop();
        }
        // The editor's own playback is always stopped. The transport is refreshed only when
        // AppFlags or the current playback state reports activity.
        if (!AppFlags.isActive() && !PlaybackState.current.isActive()) {
            return;
        }
        refreshTransport(0);
    }

    public void savePreset(final String name, final StreamTrack stream, final boolean overwrite) {
        statusPanel.showIndeterminate();
        dismissAllDialogs();
        Dispatcher.submit(3, new Runnable() {
            @Override
            public void run() {
                // only one save runs at a time
                if (!acquireSaveLock()) {
                    return;
                }
                try {
                    ProgressListener progressListener = new ProgressListener() {
                        @Override
                        public void onStep() {
                            statusPanel.advance(1);
                        }

                        @Override
                        public void onProgress(int progress) {
                            statusPanel.setProgress(progress);
                        }
                    };
                    ParameterBank bank = mainModel.getCurrentGrid();
                    // The bank is synced before its settings are read, so the preset holds the
                    // bank's current state.
                    bank.syncState();
                    PresetData preset = new PresetData();
                    preset.stream = stream;
                    preset.mainSettings = bank.mainSettings;
                    preset.effectSettings = bank.effectSettings;
                    preset.mixSettings = bank.mixSettings;
                    preset.routingSettings = bank.routingSettings;
                    StringUtils.savePreset(preset, name, overwrite, progressListener);
                    // Both notifications run only when the save did not throw. On failure only the
                    // alert is shown.
                    mainModel.onPresetSaved();
                    onFilesChanged();
                } catch (Exception e) {
                    showAlertDialog("Unable to save Preset '" + name + "'!", e);
                } finally {
                    statusPanel.dismiss();
                    releaseSaveLock();
                }
            }
        });
    }

    public void loadBouncedSample(String fileName, String directory, int fileType, final int[] trackIndices,
                                  final int[] streamIndices, final int targetTrack, int mode) {
        final String extension = StringUtils.getExtension(fileType);
        final String basePath = StringUtils.buildPath(directory, fileName);
        final boolean singleSource = mode == 1;
        final boolean mixed = mode == 2;
        final boolean multiSource = singleSource || mixed;
        statusPanel.showIndeterminate();
        Dispatcher.submit(3, new Runnable() {
            @Override
            public void run() {
                try {
                    // targetTrack must be a valid index into the current grid's tracks. Every
                    // listed index must be valid for tracks or streams.
                    Track track = mainModel.getCurrentGrid().tracks[targetTrack];
                    if (multiSource) {
                        SampleBuffer buffer;
                        if (singleSource) {
                            // An empty array gives -1. A stream index other than -1 takes
                            // precedence, so when both lists are filled a single-source bounce
                            // loads the stream file and ignores the track.
                            int trackIndex = trackIndices.length == 0 ? -1 : trackIndices[0];
                            int streamIndex = streamIndices.length == 0 ? -1 : streamIndices[0];
                            if (streamIndex != -1) {
                                buffer = SampleLoader.load(basePath + AppFlags.streamSuffix(streamIndex) + extension);
                                StreamTrack stream = mainModel.getCurrentGrid().streams[streamIndex];
                                // Each toggle runs only when the state differs. The bounced stream
                                // ends up enabled and not muted, and one that is already audible
                                // is left as it is.
                                if (!stream.enabled) {
                                    mainModel.toggleStreamEnabled(streamIndex, 92);
                                }
                                if (stream.muted) {
                                    mainModel.toggleStreamMuted(streamIndex, 91);
                                }
                            } else {
                                buffer = SampleLoader.load(basePath + AppFlags.trackSuffix(trackIndex) + extension);
                            }
                        } else if (mixed) {
                            buffer = SampleLoader.load(basePath + AppFlags.mixSuffix(trackIndices, streamIndices) + extension);
                            ParameterBank bank = mainModel.getCurrentGrid();
                            // Every source listed for the mix is brought to enabled and not muted,
                            // tracks first and then streams, using the same toggle codes as the
                            // single-source case.
                            for (int i = 0; i < trackIndices.length; i++) {
                                int index = trackIndices[i];
                                Track source = bank.tracks[index];
                                if (!source.enabled) {
                                    mainModel.toggleTrackEnabled(index, 29);
                                }
                                if (source.muted) {
                                    mainModel.toggleTrackMuted(index, 28);
                                }
                            }
                            for (int i = 0; i < streamIndices.length; i++) {
                                int index = streamIndices[i];
                                StreamTrack stream = bank.streams[index];
                                if (!stream.enabled) {
                                    mainModel.toggleStreamEnabled(index, 92);
                                }
                                if (stream.muted) {
                                    mainModel.toggleStreamMuted(index, 91);
                                }
                            }
                        } else {
                            // This branch exists so that buffer is definitely assigned.
                            // multiSource is true only when singleSource or mixed is, so one of
                            // the branches above always runs first.
                            buffer = null;
                        }
                        // The target track is reset and its pattern cleared before the bounce is
                        // loaded. After loading, step 0 of the first row is set active.
                        mainModel.resetTrack(targetTrack, 0, true, true, false);
                        track.clearPattern();
                        track.loadSample(buffer, null);
                        track.finishLoad();
                        track.assignTrack(targetTrack);
                        track.steps[0][0].active = true;
                        mainModel.refreshPatterns();
                        mainModel.refreshTrack(targetTrack);
                        mainModel.refreshTrackList();
                        if (track.enabled) {
                            mainModel.toggleTrackEnabled(targetTrack, 29);
                        }
                        mainModel.onTrackSampleLoaded(targetTrack);
                    } else {
                        // Any other mode loads basePath plus extension into the target track. Only
                        // the sample and settings are reset here; the pattern is kept.
                        SampleBuffer buffer = SampleLoader.load(basePath + extension);
                        track.clearSample();
                        track.resetSettings();
                        track.loadSample(buffer, null);
                        track.finishLoad();
                        track.assignTrack(targetTrack);
                    }
                    mainModel.refreshSampleInfo();
                    mainModel.refreshMixer();
                    mainModel.refreshTrackControls();
                    mainModel.refreshTrackLabels();
                    mainModel.refreshTrackPads();
                    mainModel.refreshTrackEffects();
                    mainModel.refreshFilters();
                    mainModel.refreshEnvelopes();
                    mainModel.refreshLevels();
                    mainModel.refreshSequencer(true, 0);
                    mainModel.refreshSteps(0);
                    mainModel.refreshStepValues(0);
                    mainModel.refreshWaveforms();
                    // Makes the shared refreshes (routing, sends, outputs, mutes, solos, volumes,
                    // pans) run once. With both lists non-empty they run in the track branch and
                    // the stream branch skips them. With only streams listed, the stream branch
                    // runs them.
                    boolean tracksRefreshed = true;
                    if (trackIndices.length > 0) {
                        mainModel.refreshTrackMutes();
                        mainModel.refreshTrackSolos();
                        mainModel.refreshTrackVolumes();
                        mainModel.refreshTrackPans();
                        mainModel.refreshRouting();
                        mainModel.refreshSends();
                        mainModel.refreshOutputs();
                    } else {
                        tracksRefreshed = false;
                    }
                    if (streamIndices.length > 0) {
                        mainModel.refreshStreamPads();
                        mainModel.refreshStreamControls();
                        mainModel.refreshStreamLabels();
                        if (!tracksRefreshed) {
                            mainModel.refreshRouting();
                            mainModel.refreshSends();
                            mainModel.refreshOutputs();
                            mainModel.refreshTrackMutes();
                            mainModel.refreshTrackSolos();
                            mainModel.refreshTrackVolumes();
                            mainModel.refreshTrackPans();
                        }
                    }
                    mainModel.refreshAll(false, false, false);
                    System.gc();
                    System.gc();
                } catch (Exception e) {
                    showAlertDialog("Unable to select bounced sample!", e);
                } finally {
                    statusPanel.dismiss();
                }
            }
        });
    }

    public void loadSavedSample(final String path, final int kind, final int index) {
        // Kind 0 returns before the progress panel appears. Kinds other than 1 and 2 still show
        // and dismiss the panel but load nothing.
        if (kind == 0) {
            return;
        }
        statusPanel.showProgress(100);
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onStep() {
                statusPanel.advance(1);
            }

            @Override
            public void onProgress(int progress) {
                statusPanel.setProgress(progress);
            }
        };
        Dispatcher.submit(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (kind == 1) {
                        TrackBase track = mainModel.getCurrentGrid().tracks[index];
                        track.reset();
                        track.loadSample(SampleLoader.load(path), progressListener);
                        track.finishLoad();
                        mainModel.refreshSampleInfo();
                        mainModel.refreshWaveforms();
                        mainModel.onTrackSampleLoaded(index);
                    } else if (kind == 2) {
                        StreamBase stream = mainModel.getCurrentGrid().streams[index];
                        MainModel model = mainModel;
                        // Bank and slot are read when the task runs on the worker, not when it is
                        // submitted. A selection change in between changes which slot is loaded.
                        int bankIndex = model.selectedBank;
                        int slotIndex = model.selectedSlot;
                        SlotBank bank = stream.banks[bankIndex];
                        // a slot index equal to the count means a new slot
                        boolean newSlot = slotIndex == bank.count;
                        // A new slot is committed only after its sample has loaded. The refresh
                        // below indexes the bank's slots with slotIndex, which requires the added
                        // slot to sit at that index.
                        SampleSlot slot;
                        if (newSlot) {
                            slot = stream.addSlot(bankIndex);
                        } else {
                            slot = ((SampleSlot[]) bank.slots)[slotIndex];
                        }
                        slot.load(SampleLoader.load(path), progressListener);
                        if (newSlot) {
                            slot.commit();
                        }
                        ((SampleSlot[]) stream.banks[bankIndex].slots)[slotIndex].refresh();
                        mainModel.refreshSampleInfo();
                        mainModel.refreshStreamSlots();
                        mainModel.refreshStreamSamples();
                    }
                    System.gc();
                    System.gc();
                } catch (Exception e) {
                    showAlertDialog("Unable to select saved sample!", e);
                } finally {
                    statusPanel.dismiss();
                }
            }
        });
    }

    public void releaseCurrentPatch() {
        controller = null;
        // The editor is released while it is still referenced, then the field is cleared.
        // mainModel is notified last, after controller and currentPatch are both null.
        WaveformEditor control = currentPatch;
        if (control != null) {
            control.release();
        }
        currentPatch = null;
        mainModel.onEditorReleased();
    }

    public void showBounceSaveDialog(final BounceExporter.ExportSettings settings, final boolean isSelected,
                                     final int[] leftIndices, final int[] rightIndices,
                                     final boolean swappedStereo, final int playbackSettings) {
        final Resources resources = obtainResources();
        ParameterBank bank = mainModel.getCurrentGrid();
        String directory = StringUtils.getDirectory(8);
        String extension = StringUtils.getExtension(8);
        StringBuilder builder = new StringBuilder();
        String bankName = bank.name;
        // The default file is the type-8 directory joined with the bank name, the bounce suffix
        // and the extension. A bank without a name contributes an empty string.
        String defaultPath = StringUtils.buildPath(directory,
                builder.append(bankName == null ? "" : bankName).append(BounceNames.getBounceSuffix(bank)).toString() + extension);
        FileBrowserDialog dialog = new FileBrowserDialog(activity, 2)
                .setTypeAndName(8, defaultPath)
                .setConfirmOverwrite(true)
                .setExistsCheck(new FileBrowserDialog.ExistsCheck() {
                    @Override
                    public boolean exists(String filePath) {
                        // The check receives the base name, the parent folder and both index
                        // arrays, so the overwrite prompt can depend on the selected indices and
                        // not only on the exact chosen path.
                        String parentPath = StringUtils.getParentPath(filePath);
                        String baseName = StringUtils.getBaseName(filePath);
                        return sampleFileExists(isSelected, false, baseName, parentPath, 8, leftIndices, rightIndices);
                    }
                })
                .setOverwriteMessage(new FileBrowserDialog.MessageProvider() {
                    @Override
                    public String getMessage(String filePath) {
                        return resources.getString(StringIds.overwriteMessageFormat,
                                FileNameUtils.describe(filePath, 8, isSelected, false, leftIndices, rightIndices));
                    }
                })
                .setOnFileSelected(new FileBrowserDialog.OnSelectListener() {
                    @Override
                    public void onSelected(String filePath) {
                        dismissAllDialogs();
                        // The caller's settings object is changed in place. The chosen name and
                        // folder travel with it into startPlayback.
                        settings.fileName = StringUtils.getBaseName(filePath);
                        settings.directory = StringUtils.getParentPath(filePath);
                        startPlayback(settings, isSelected, leftIndices, rightIndices, -1, swappedStereo, 0, playbackSettings);
                    }
                });
        // The selection note is added only for a bounce of the selection.
        if (isSelected) {
            dialog.setNote(resources.getString(StringIds.selectionNote));
        }
        dialog.show();
    }

    public static class LoadRequest {
        public AudioSample mSample;
        public SampleBuffer mDescriptor;
    }

    /**
     * Read by WeakHandler: failed selects the branch, and mIndex 0 marks a generic failure.
     */
    public static class ProgressMessage {
        public String mName;
        public int mIndex;
        public boolean mFlag;
        public boolean failed;
        public int index;
    }

    /**
     * Read by BounceHandler and passed on by position: mStart becomes the file type, mLeftIndices
     * the track indices, mRightIndices the stream indices, mMode the target track and mExtra the
     * mode (1 single source, 2 mixed, anything else one plain file).
     */
    public static class BounceRequest {
        public BounceExporter.ExportSettings mSource;
        public int mStart;
        public int[] mLeftIndices;
        public int[] mRightIndices;
        public int mMode;
        public int mExtra;
    }
}
