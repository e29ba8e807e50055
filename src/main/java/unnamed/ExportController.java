package unnamed;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The editor of a page of the running app (the page that ScreenFactory builds holds it as its
 * editor): the pattern editor with its hooks, the one that files from other apps are handed to.
 * It tells the type of such a file by its name and opens it through the editor's load entries.
 * File types, as FileNameUtils counts them: 0 pattern, 1 pattern set, 2 sound set, 3 synth preset,
 * 6 bank, 7 kit, 8 bounce, 14/17 MIDI, 15 init preset.
 */
public class ExportController extends PatternEditorBase {

    /** Returned when a name matches no file type. */
    public static final int UNKNOWN_TYPE = -999;
    /** The file types another app may hand over: MIDI, bank, kit, pattern set, sound set, preset, pattern. */
    static final int[] OPENABLE_TYPES = {17, 6, 7, 1, 2, 3, 0};

    public ExportController(GstBaseActivity activity, ProgressSink sink) {
        super(activity, sink);
        // Each second of a capture (see startSleepTimer) the recorder's level meter shows the
        // loudest input level of the take.
        loadListener = new ChangeListener() {
            @Override
            public void onChange() {
                StatusPanel panel = statusPanel;
                if (panel != null && panel.progressBar != null) {
                    float peak = 0f;
                    for (float level : Session.state.recorder.levels) {
                        peak = Math.max(peak, level);
                    }
                    final int progress = Math.round(peak * 100f);
                    final VerticalProgressBar bar = panel.progressBar;
                    bar.post(new Runnable() {
                        @Override
                        public void run() {
                            bar.setProgress(progress);
                        }
                    });
                }
            }
        };
    }

    /** The file type whose extension ends the name, or UNKNOWN_TYPE for none or a null name. */
    public int detectFolderTypeFromName(String name) {
        if (name == null) {
            return UNKNOWN_TYPE;
        }
        String lower = name.toLowerCase();
        for (int type : OPENABLE_TYPES) {
            String extension = FileNameUtils.extension(type);
            if (extension != null && lower.endsWith(extension.toLowerCase())) {
                return type;
            }
        }
        return UNKNOWN_TYPE;
    }

    /** The file type of the file a path (or a display name) ends with, or UNKNOWN_TYPE. */
    public int detectFolderTypeFromPath(String path) {
        if (path == null) {
            return UNKNOWN_TYPE;
        }
        return detectFolderTypeFromName(path.substring(path.lastIndexOf('/') + 1));
    }

    /** The file type of a layout mode (getLayoutMode): 0 pattern, 1 bank, 2 kit. */
    static int typeOfMode(int mode) {
        return mode == 1 ? 6 : mode == 2 ? 7 : 0;
    }

    /** Opens the file browser (open mode) on the folder of a file type. */
    FileBrowserDialog browse(int type, FileBrowserDialog.SingleFileCallback callback) {
        FileBrowserDialog browser = new FileBrowserDialog(activity, 0).withFolderType(type)
                .setShowParent(FileNameUtils.defaultShowParent);
        if (callback != null) {
            browser.setSingleFileCallback(callback);
        }
        browser.show();
        return browser;
    }

    /* The load page: pattern, bank or kit from its folder into pattern slot `slot`. */

    /**
     * Loads a file of the edition's kind (mode) into pattern slot slot; with choose, the parts
     * dialog lets the user pick what is taken (see loadPattern). all loads it whole at once.
     */
    @Override
    public void applySampleSettings(final int mode, boolean all, final int slot, final boolean choose) {
        browse(typeOfMode(mode), new FileBrowserDialog.SingleFileCallback() {
            @Override
            public void onFileSelected(String path) {
                loadPattern(path, mode, slot, choose && !all, null);
            }
        });
    }

    /** Loads a sound set into pattern slot slot; a long click picks it through the document picker. */
    @Override
    public void loadSoundSet(int slot, boolean longClick) {
        showPatternPicker(2, slot, longClick && ConfigCheck.hasDocumentSupport());
    }

    /**
     * Saves the parts of pattern slot slot's sounds that the sound set's options choose, through
     * the file browser (save mode, type 2): a sound set holds no steps.
     */
    @Override
    public void saveSoundSet(SoundSet soundSet, int slot, boolean confirmed) {
        ParameterBank source = sequencer.getTrackOrCurrent(slot, true);
        SoundSetOptions parts = soundSet.options != null ? soundSet.options : new SoundSetOptions(true);
        showRenameTrackDialog(soundSetOf(source, parts, sequencer.getDefaultPattern()), slot, confirmed);
    }

    /** A sound set of source: the default pattern with the parts of source that parts choose. */
    static ParameterBank soundSetOf(ParameterBank source, SoundSetOptions parts, ParameterBank defaults) {
        ParameterBank set = PatternCopier.copy(defaults);
        boolean sound = parts.includeSamples || parts.includeLevels || parts.includeTuning;
        boolean inserts = parts.includeFilters || parts.includeEffects;
        copyParts(source.tracks, set.tracks, sound, parts.includeSends, inserts, parts.includeEnvelopes);
        copyParts(source.auxTracks, set.auxTracks, sound, parts.includeSends, inserts, parts.includeEnvelopes);
        if (parts.includeEffects) {
            set.master.copyFrom(source.master);
            for (int i = 0; i < Math.min(set.auxBuses.length, source.auxBuses.length); i++) {
                set.auxBuses[i].copyFrom(source.auxBuses[i]);
            }
        }
        if (parts.includeMutes) {
            System.arraycopy(source.armed, 0, set.armed, 0, Math.min(set.armed.length, source.armed.length));
        }
        if (parts.includeChokes) {
            System.arraycopy(source.soloLocked, 0, set.soloLocked, 0, Math.min(set.soloLocked.length, source.soloLocked.length));
        }
        set.titleA = source.titleA;
        set.titleB = null;
        set.author = parts.includeNames ? source.author : null;
        set.owner = optionsOf(parts);
        return set;
    }

    /** The parts as the sound set's file records them (see PatternOptions). */
    static PatternOptions optionsOf(SoundSetOptions parts) {
        PatternOptions options = new PatternOptions();
        options.optA = parts.includeSamples;
        options.optB = parts.includeLevels;
        options.optC = parts.includeTuning || parts.includeEnvelopes;
        options.optD = options.optG = parts.includeSends;
        options.optE = options.optH = parts.includeNames;
        options.optF = parts.includeSamples || parts.includeLevels || parts.includeTuning || parts.includeEnvelopes;
        options.optI = parts.includeFilters || parts.includeEffects;
        options.optJ = parts.includeMutes || parts.includeChokes;
        return options;
    }

    /** Pattern slot slot's sounds, one dialog: the sound set save with every part offered. */
    @Override
    public void showSoundDialog(int slot, SoundSet soundSet, String trackName) {
        showSaveSoundSetDialog(slot, FileNameUtils.autoConfirm);
    }

    /** The track's options: its sample settings. */
    @Override
    public void showTrackOptions(int track) {
        showSampleSettingsDialog(track, 4, false);
    }

    /** The picked drum tracks and synth lanes copy the working pattern's sounds into every pattern (apply) or only into the working one. */
    @Override
    public void applyToTracks(int[] patternTracks, int[] sampleTracks, boolean apply) {
        for (int track : patternTracks != null ? patternTracks : new int[0]) {
            engine.copyTrack(track, 0, true, false, true, true, null);
            engine.copyToPatterns(track, apply ? null : new int[]{sequencer.getActiveIndex()});
        }
        ParameterBank working = engine.getParameterBank();
        for (int track : sampleTracks != null ? sampleTracks : new int[0]) {
            for (ParameterBank pattern : apply ? sequencer.tracks : new ParameterBank[]{working}) {
                if (pattern.auxTracks[track] != working.auxTracks[track]) {
                    GridOps.copyRow(working.auxTracks[track], pattern.auxTracks[track], -1, true, true, true, true);
                }
            }
        }
        sequencer.refreshAll(false);
    }

    @Override
    public void processTracks(int type, int index, int[] patternTracks, int[] sampleTracks) {
        showApplyDialog(patternTracks, sampleTracks);
    }

    /** Saves every pattern: the pattern set (project) through the browser. */
    @Override
    public void saveAll(boolean confirmed) {
        savePatternSet(confirmed);
    }

    @Override
    public void updatePatternDisplay() {
        sequencer.refreshPatterns();
    }

    @Override
    public void reloadView() {
        sequencer.refreshAll(true);
    }

    @Override
    public void refreshView() {
        sequencer.refreshView();
    }

    @Override
    public void refreshUi() {
        sequencer.refreshDisplay();
    }

    @Override
    public void onHelperClosed() {
        sequencer.refreshAll(false);
    }

    @Override
    public void refreshLists() {
        sequencer.refreshTrackList();
    }

    @Override
    public void refreshSampleViews() {
        sequencer.refreshSoundPanels(false);
    }

    @Override
    public void refreshSynthViews() {
        sequencer.refreshTrackViews();
    }

    @Override
    public void refreshImportDialog() {
        if (alertDialog != null) {
            alertDialog.getListView().invalidateViews();
        }
    }

    @Override
    public void refreshTransport(int state) {
        sequencer.refreshTransport();
    }

    @Override
    public void handleChange() {
        sequencer.refreshDisplay();
    }

    @Override
    public void updateState() {
        sequencer.refreshButtons();
    }

    @Override
    public void updateState(int what) {
        sequencer.refreshButtons();
    }

    @Override
    public void selectTrack(int track) {
        sequencer.selectTrack(track, true, false);
    }

    /* Saves: what follows a save. */

    @Override
    public void afterSave() {
        sequencer.refreshButtons();
    }

    @Override
    public void finishSave() {
        sequencer.refreshPatternInfo();
    }

    /** A saved file changed the folders: the browser's recent folders know it at the next show. */
    @Override
    public void onFilesChanged() {
        FileBrowserDialog.loadRecentFolders(context);
    }

    @Override
    public void storeRecentName(String path) {
        lastEditedName = path;
    }

    /* The checks that BackgroundCheck reports (the upgrade and usage checks stay as they are). */

    @Override
    public void reportCheckResult(int result) {
        if (result != 0) {
            showMessage(resources().getString(StringIds.infoTitle), resources().getString(StringIds.checkFailedFormat, result), true);
        }
    }

    @Override
    public void onCheckUnavailable() {
        showMessage(resources().getString(StringIds.infoTitle), resources().getString(StringIds.checkUnavailable), true);
    }

    /* The help and about pages. */

    @Override
    public void showInfo(String key) {
        showMessage(resources().getString(StringIds.infoTitle), resources().getString(StringIds.infoMessage), false);
    }

    @Override
    public void showShareMenu(boolean files) {
        shareFile();
    }

    @Override
    public String getUserManualPath() {
        return "manual/index.html";
    }

    @Override
    public void showChangelog() {
        showMessage(AppSettings.appName + " " + AppSettings.versionName, resources().getString(StringIds.changelogMessage, AppSettings.versionName), false);
    }

    @Override
    public void exitApp() {
        activity.finish();
    }

    @Override
    public void showSelectionDialog(int page) {
        showTabsDialog();
    }

    @Override
    public void onRecord() {
        openRecorder();
    }

    @Override
    public void onSampleListChanged() {
        showTabbedDialog(null);
    }

    @Override
    public void onSampleLoaded() {
        showTabbedDialog2(null);
    }

    /** The load (7) and save (9) slot buttons: the pattern set (all patterns) through the browser. */
    @Override
    public void onPatternSlotChanged(int type) {
        if (type == 9) {
            saveAllChecked(FileNameUtils.autoConfirm);
        } else {
            browse(1, new FileBrowserDialog.SingleFileCallback() {
                @Override
                public void onFileSelected(String path) {
                    loadPatternSet(path, null);
                }
            });
        }
    }

    /** The buttons that show the files of a type (bounces, MIDI exports, recordings). */
    @Override
    public void onSoundSetChanged(int type) {
        browse(type, null);
    }

    /** The buttons that tidy the files of a type: the browser deletes the ones picked. */
    @Override
    public void onNoiseGateChanged(int type) {
        new FileBrowserDialog(activity, 3).withFolderType(type).setShowParent(FileNameUtils.defaultShowParent)
                .setMultiFilesCallback(new FileBrowserDialog.MultiFilesCallback() {
                    @Override
                    public void onFilesSelected(java.util.ArrayList files) {
                        for (Object path : files) {
                            new java.io.File((String) path).delete();
                        }
                        onFilesChanged();
                    }
                }).show();
    }

    @Override
    public void showPresetOptions(int tab, boolean confirmed) {
        renamePresetDialog(tab, confirmed);
    }

    /** The export button: the export choice (bounce, MIDI, pattern). */
    @Override
    public void requestWrite(boolean confirmed) {
        showChoiceDialog(0);
    }

    @Override
    public void openPresetChooser() {
        openPresetLoadDialog(sequencer.getSelectedTab());
    }

    @Override
    public void openSampleOptions() {
        showSampleSettingsDialog(sequencer.currentSlot, 4, false);
    }

    @Override
    public void runAfterLoad(String pref, Callback callback) {
        if (callback != null) {
            callback.invoke();
        }
    }

    /** The recording choice: the export of a selection, or (long press) the bounce into a track. */
    @Override
    public void applySetting(boolean enabled) {
        showChoiceDialog(enabled ? 4 : 1);
    }

    @Override
    public void handleSelection(int first, int second) {
        sequencer.selectTrack(first, true, false);
    }

    @Override
    public void updateSlot(int slot) {
        sequencer.selectSlot(slot);
    }

    /** The synth preset save of synth track position (checked: without the warning first). */
    @Override
    public void setItemChecked(int position, boolean checked) {
        confirmThenApply(position, checked);
    }

    @Override
    public void setItemEnabled(int position, boolean enabled) {
        sequencer.refreshPatternButtons();
    }

    @Override
    public boolean hasSlots() {
        return AppFlags.trackCount > 0;
    }

    /* The sample editor and its recorder. */

    @Override
    public boolean isPlaying() {
        return sequencer.enabled;
    }

    @Override
    public void closeRecordingDialog() {
        stopRecording();
        dismissDialog(deleteDialog);
        deleteDialog = null;
    }

    @Override
    public void stopRecording() {
        try {
            sequencer.finishCapture();
        } catch (java.io.IOException e) {
            showError("Unable to save captured sample!", e);
        }
    }

    @Override
    public void openLoadDialog() {
        showSampleBrowser(false, true);
    }

    @Override
    public void openSaveDialog() {
        saveSample(0);
    }

    /**
     * The sample editor's slot button (bindControls: slot is the selected synth track): a sample
     * chosen in the browser loads into the synth track's selected zone (loadSavedSample, kind 2).
     */
    @Override
    public void openSlotDialog(final int slot) {
        browse(5, new FileBrowserDialog.SingleFileCallback() {
            @Override
            public void onFileSelected(String path) {
                loadSavedSample(path, 2, slot);
            }
        });
    }

    /** The sample browser (type 5): with preview the picked samples play. */
    @Override
    public void showSampleBrowser(boolean preview, boolean replace) {
        runConfirmedAction(5, replace, false);
    }

    @Override
    public void openSampleChooser() {
        showSampleBrowser(true, false);
    }

    @Override
    public void setupProgressBar(VerticalProgressBar bar) {
        bar.setMax(100);
    }

    @Override
    public void configureSeekBar(VerticalSeekBar seekBar, int min, int max, boolean inverse) {
        seekBar.setMax(Math.max(max - min, 100));
    }

    @Override
    public String getDialogTitle(int mode, int slot, Resources resources) {
        return slot < 0 ? resources.getString(StringIds.recordTitle) : ViewUtils.formatTrackName(slot) + ": " + resources.getString(StringIds.recordTitle);
    }

    @Override
    public String buildStatusText(int kind, int track, Resources resources) {
        return ViewUtils.formatTrackName(track) + ": " + resources.getString(StringIds.sample);
    }

    @Override
    public boolean canShowPanelHints() {
        return canShowDialog();
    }

    @Override
    public boolean canShowDialog() {
        return DialogHelper.canShowDialog(activity);
    }

    @Override
    public void cancelPendingTask() {
        Engine.Output.sampleConsumer.stop();
        if (mWorkerThread != null) {
            cancelRequested = true;
        }
    }

    @Override
    public void attachRecorder(StatusPanel panel, WaveformEditor editor, RecordingContext.ExportSettings settings) {
        statusPanel = panel;
        currentPatch = editor;
        waveformEditor = editor;
        // The sample editor's row of the recorder's view (see bindRowView).
        View view = panel.transportButton.getRootView();
        panel.recordButton = (CustomButton) view.findViewById(R.id.button_record);
        panel.playButton = (CustomButton) view.findViewById(R.id.button_play);
        panel.loopButton = (CustomButton) view.findViewById(R.id.button_loop);
        panel.previousButton = (CustomButton) view.findViewById(R.id.button_previous);
        panel.nextButton = (CustomButton) view.findViewById(R.id.button_next);
        panel.chooserButton = (CustomButton) view.findViewById(R.id.button_chooser);
        panel.deleteButton = (CustomButton) view.findViewById(R.id.button_delete);
        panel.openButton = (CustomButton) view.findViewById(R.id.button_open);
        // The open button opens the edits (showOptionsDialog): the waveform enables it as the edit button.
        panel.editButton = panel.openButton;
        panel.midiButton = (CustomButton) view.findViewById(R.id.button_midi);
        panel.saveButton = (CustomButton) view.findViewById(R.id.button_save);
        bindRowView(panel, editor, settings);
    }

    @Override
    public void showOptionsDialog2() {
        showOptionsDialog();
    }

    /** Leaving the sample editor: with keep, the edited sample is saved first. */
    @Override
    public void onValueChanged(int mode, int slot, boolean keep) {
        if (keep && currentPatch != null && currentPatch.sampleData != null) {
            saveCurrentSample(currentPatch.sampleData);
        }
        dismissMainDialog();
    }

    @Override
    public void onEditorException() {
        showMessage(resources().getString(StringIds.infoTitle), resources().getString(StringIds.editNotPossible), true);
    }

    @Override
    public void onSelectionChanged() {
        dismissAllDialogs();
        pickDocument();
    }

    @Override
    public void refreshMainDialog() {
        dismissPendingDialogs();
    }

    /** The player's recording of its output stops; the recording is kept. */
    @Override
    public void stopInputRecording(int mode) {
        sequencer.stopRecording(true, false, true);
    }

    /** The sample editor's capture stops; the take is kept. */
    @Override
    public void stopSessionRecording(int mode) {
        stopRecording();
    }

    /*
     * The sample editor's tabs. The play, save, options and help tabs hold the panels of the
     * editor's binders; the edit tabs, which have none, show their actions as buttons: an action
     * below 100 is an edit of runEditOperation (0 cut ... 25 floor), 126 and 127 ask for the
     * pitch or the stretch first.
     */

    void addActions(View tab, String[] labels, int... actions) {
        LinearLayout group = (LinearLayout) tab;
        for (int i = 0; i < actions.length; i++) {
            final int action = actions[i];
            CustomButton button = new CustomButton(activity, null);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction(action);
                }
            });
            group.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    void runAction(int action) {
        if (action < 100) {
            runEditOperation(action, 0f);
        } else {
            showValueDialog(action - 100);
        }
    }

    /** The sample editor's load, save and browse (bindControls). */
    @Override
    public void setupPlayTab(View view) {
        bindControls(view);
    }

    /** The export of the tracks, the save with its confirmation, the preset save (initSampleButtons). */
    @Override
    public void setupSaveTab(View view) {
        initSampleButtons(view);
    }

    @Override
    public void setupEditTab(View view) {
        addActions(view, new String[]{"Cut", "Copy", "Paste", "Mix", "Mix half", "Replace", "Crop", "Delete"}, 0, 1, 2, 3, 4, 5, 6, 7);
    }

    @Override
    public void setupTransformTab(View view) {
        addActions(view, new String[]{"Reverse", "Invert", "Swap channels", "Mono", "Pitch", "Stretch"}, 16, 17, 18, 22, 126, 127);
    }

    @Override
    public void setupEffectsTab(View view) {
        addActions(view, new String[]{"Normalize", "Normalize all", "-3 dB", "+3 dB", "-1 dB", "+1 dB", "Limit", "Floor"},
                10, 11, 12, 13, 14, 15, 24, 25);
    }

    @Override
    public void setupGenerateTab(View view) {
        addActions(view, new String[]{"Level", "Half level", "Fade in", "Fade out", "Remove DC", "Silence"}, 8, 9, 19, 20, 21, 23);
    }

    /** The recording choice, the loads, the synth presets' open and save (bindTransportControls). */
    @Override
    public void setupOptionsTab(View view) {
        bindTransportControls(view);
    }

    /** The manual, the share, the file folders and their delete mode (initSetupButtons). */
    @Override
    public void setupHelpTab(View view) {
        initSetupButtons(view);
    }

    /* The export (bounce) choice. */

    /** The selection's export (choice 1): the export dialog of the mix (type 7), then the browser. */
    @Override
    public void exportWithSelection(boolean separately, int[] tracks, int[] lanes) {
        showExportDialog(7, separately, -1, null, tracks, lanes);
    }

    /**
     * The bounce that replaces a track's sound (choice 4): the sample export dialog (type 9) of the
     * drum tracks chosen, into the drum track selected (see selectSamples).
     */
    @Override
    public void confirmOverwrite(int[] tracks, int[] lanes) {
        showExportDialog(9, false, sequencer.currentSlot, tracks, null, null);
    }

    /** The export to target (choice 8): passes passes of the tracks and lanes to the bounce file. */
    @Override
    public void exportToTarget(int passes, int target, int[] tracks, int[] lanes) {
        startPlayback(bounceSettings(), false, tracks, lanes, target, false, 0, passes);
    }

    /** Where a bounce that has no browser goes: the bounce folder, the pattern's name. */
    RecordingContext.ExportSettings bounceSettings() {
        RecordingContext.ExportSettings settings = RecordingOptions.createSettings(8);
        ParameterBank bank = sequencer.getCurrentGrid();
        settings.directory = FileNameUtils.getDefaultFolder(8);
        settings.name = (bank.titleA == null ? "" : bank.titleA) + BounceNames.getBounceSuffix(bank);
        return settings;
    }

    @Override
    public void applySampleSlot(SampleSelection.Entry selection, int mode, boolean first, int[] values,
            int[] fromValues, int[] toValues, int slot, boolean option, int count, boolean last) {
        showBounceSaveDialog(RecordingOptions.createSettings(mode), first, fromValues, toValues, option, count);
    }

    /**
     * Bounce to track: passes passes of the drum tracks are rendered offline and loaded back into
     * drum track target, a single track from its own file, several from their mix.
     */
    @Override
    public void selectSamples(int[] tracks, int passes, int target) {
        boolean single = tracks.length == 1;
        startPlayback(bounceSettings(), single, tracks, new int[0], target, false, single ? 1 : 2, passes);
    }

    @Override
    public void onTargetChosen(int target) {
        showExportDialog(8, false, target, null, null, null);
    }

    @Override
    public void showStatus(int state) {
        showToast(state == 5 ? StringIds.exportStarted : StringIds.exportChoose);
    }

    @Override
    public void showRecordDialog(RecordingContext.ExportSettings settings, int kind, boolean selection, int[] tracks,
            int[] lanes, String path, int slot, boolean replace, int count, boolean last) {
        captureMicSample(settings);
    }

    /* The MIDI import's lists. */

    @Override
    public void populateValueList2(ListData data) {
        updateConfirmButton(data);
    }

    @Override
    public void showSampleListDialog(ListData data) {
        if (data != null) {
            showTrackPicker(data);
        } else {
            showSampleSettingsDialog(sequencer.currentSlot, 4, false);
        }
    }

    @Override
    public void showTrackFileDialog(int type, int index, boolean save) {
        showNameDialog(index, type, false);
    }

    /**
     * A document that the picker handed over is opened when its name is of the file type asked
     * for (samples of any kind the app reads); otherwise the user is told.
     */
    @Override
    public boolean importFromUri(Uri uri, int type) {
        String name = activity.queryDisplayName(uri);
        int found = detectFolderTypeFromName(name);
        if (found == type || (found == UNKNOWN_TYPE && (type == 4 || type == 5 || type == 16 || type == 22))
                || (type == 15 && found == 3) || (type == 14 && found == 17)) {
            return true;
        }
        showMessage(resources().getString(StringIds.infoTitle), resources().getString(StringIds.wrongFileType, name), true);
        return false;
    }
}
