package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;

public abstract class PatternEditorBase extends BaseActivity2 {

    public abstract void applySetting(boolean enabled);

    public void stopPlayback() {
        Session.current.stopAll();
        Session.current.clearAll();
        // Read into a local because the field may be null. The panel refreshes only after playback
        // is stopped and cleared.
        StatusPanel statusPanel = this.statusPanel;
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    public void applyPatch(AudioPatch patch, SampleInfo header, boolean autoTuneDetected) {
        WaveformEditor editor = this.currentPatch;
        if (editor != null) {
            editor.loadSample(patch, header, autoTuneDetected);
            // consumeFirstRun is evaluated before the preference check, so the first-run state is
            // used up even when the info is turned off. The preference defaults to true when
            // unset.
            if (editor.consumeFirstRun() && ThemeUtil.of(hostActivity).getBoolean("showSeBasicInfoConfirm", true)) {
                // Posted to the markers view so the dialog shows after the sample load, from that
                // view's message queue.
                editor.markers.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources res = PatternEditorBase.resourcesOf(PatternEditorBase.this);
                        DialogHelper.showInfoOnce(PatternEditorBase.this.hostActivity,
                                res.getString(StringIds.basicInfoTitle), res.getString(StringIds.basicInfoMessage), "showSeBasicInfoConfirm");
                    }
                });
            }
        }
    }

    public void runCalibration(final int channel) {
        if (mWorkerThread != null) {
            return;
        }
        progressOverlay.show();
        // Only one audition thread runs at a time: mWorkerThread stays non-null until the thread
        // clears it at the end of run(), so repeated calls return early at the guard above.
        mWorkerThread = Dispatcher.newThread(new Runnable() {
            @Override
            public void run() {
                // Audition the channel octave by octave until cancelled
                for (byte note = 0x30; (int) note <= 0x54; note = (byte) ((int) note + 0xC)) {
                    // Notes go 0x30, 0x3C, 0x48, 0x54 (48, 60, 72, 84), four steps of 12, each
                    // held 500 ms. cancelRequested is checked only after noteOff, so a cancel
                    // never leaves a note sounding.
                    engine.noteOn(channel, note, (byte) 127, true);
                    Dispatcher.sleep(500);
                    engine.noteOff(channel, note, true, true);
                    if (cancelRequested) break;
                }
                if (!cancelRequested) {
                    ParameterBank bank = engine.getCurrentBank();
                    SynthEnvelopeSource sound = (SynthEnvelopeSource) bank.auxTracks[channel].soundSource;
                    boolean hasSample = sound.getParameter(37) == 1;
                    // Same as !hasSample || voices.length <= 2. The triad 60/64/67 plays together
                    // for 1000 ms when parameter 37 is not 1, or when it is 1 and there are at
                    // most two voices.
                    if (!hasSample || (hasSample && sound.voices.length <= 2)) {
                        // Then play a major triad
                        engine.noteOn(channel, (byte) 60, (byte) 127, true);
                        engine.noteOn(channel, (byte) 64, (byte) 127, true);
                        engine.noteOn(channel, (byte) 67, (byte) 127, true);
                        Dispatcher.sleep(1000);
                        engine.noteOff(channel, (byte) 60, true, true);
                        engine.noteOff(channel, (byte) 64, true, true);
                        engine.noteOff(channel, (byte) 67, true, true);
                    }
                }
                // Clearing the thread and the cancel flag here lets the next runCalibration start.
                // The order matters: a cancel set during the loop must not carry into the next
                // run.
                mWorkerThread = null;
                cancelRequested = false;
                progressOverlay.hide();
            }
        });
        mWorkerThread.start();
    }

    public void showSoundSetDialog(final ParameterBank source, final int index) {
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        final Resources res = getAppResources();
        View view = inflater.inflate(LayoutIds.soundSetContentsDialog, null);
        View digitalWavesGroup = view.findViewById(ResourceIds.digitalWavesGroup);
        ViewUtils.styleGroup(digitalWavesGroup);
        View analogSamplesGroup = view.findViewById(ResourceIds.analogSamplesGroup);
        ViewUtils.styleGroup(analogSamplesGroup);
        View playbackControlsGroup = view.findViewById(ResourceIds.playbackControlsGroup);
        ViewUtils.styleGroup(playbackControlsGroup);
        ((TextView) view.findViewById(ResourceIds.contentsHeader)).setText(res.getString(StringIds.soundSetContentsHeader));
        ContentFlags contents = source.contents;
        final CheckBox digitalWavesCheckBox = findCheckBox(view, ResourceIds.digitalWavesCheckBox, contents.hasWaves);
        final CheckBox analogSamplesCheckBox = findCheckBox(view, ResourceIds.analogSamplesCheckBox, contents.hasSamples);
        final CheckBox microTuningCheckBox = findCheckBox(view, ResourceIds.microTuningCheckBox, contents.hasWaves || contents.hasSamples);
        final CheckBox absoluteTuningCheckBox = findCheckBox(view, ResourceIds.absoluteTuningCheckBox, contents.hasWaves || contents.hasSamples);
        // In a restricted config the three playback boxes get false, whatever contents.hasPlayback
        // says.
        final CheckBox playbackMinMaxCheckBox = findCheckBox(view, ResourceIds.playbackMinMaxCheckBox, ConfigCheck.isRestricted() ? false : contents.hasPlayback);
        final CheckBox playbackRangeCheckBox = findCheckBox(view, ResourceIds.playbackRangeCheckBox, ConfigCheck.isRestricted() ? false : contents.hasPlayback);
        final CheckBox playbackDirectionCheckBox = findCheckBox(view, ResourceIds.playbackDirectionCheckBox, !ConfigCheck.isRestricted() ? contents.hasPlayback : false);
        final CheckBox otherSettingsCheckBox = findCheckBox(view, ResourceIds.otherSettingsCheckBox, contents.hasOtherSettings);
        final CheckBox effectSettingsCheckBox = findCheckBox(view, ResourceIds.effectSettingsCheckBox, contents.hasEffectSettings);
        final CheckBox dynamicRangeCheckBox = findCheckBox(view, ResourceIds.dynamicRangeCheckBox, contents.hasDynamics);
        // 8 is View.GONE. Each group is hidden only when every content flag listed for it is
        // unset.
        if (!contents.hasWaves && !contents.hasSamples && !contents.hasTuning && !contents.hasAbsoluteTuning && !contents.hasDynamics) {
            digitalWavesGroup.setVisibility(8);
        }
        if (!contents.hasPlayback && !contents.hasPlaybackRange && !contents.hasPlaybackDirection) {
            analogSamplesGroup.setVisibility(8);
        }
        if (!contents.hasOtherSettings && !contents.hasEffectSettings) {
            playbackControlsGroup.setVisibility(8);
        }
        view.findViewById(ResourceIds.selectAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select all and select none change only enabled boxes, so disabled boxes keep
                // their initial state.
                if (digitalWavesCheckBox.isEnabled()) digitalWavesCheckBox.setChecked(true);
                if (analogSamplesCheckBox.isEnabled()) analogSamplesCheckBox.setChecked(true);
                if (microTuningCheckBox.isEnabled()) microTuningCheckBox.setChecked(true);
                if (absoluteTuningCheckBox.isEnabled()) absoluteTuningCheckBox.setChecked(true);
                if (playbackMinMaxCheckBox.isEnabled()) playbackMinMaxCheckBox.setChecked(true);
                if (playbackRangeCheckBox.isEnabled()) playbackRangeCheckBox.setChecked(true);
                if (playbackDirectionCheckBox.isEnabled()) playbackDirectionCheckBox.setChecked(true);
                if (otherSettingsCheckBox.isEnabled()) otherSettingsCheckBox.setChecked(true);
                if (effectSettingsCheckBox.isEnabled()) effectSettingsCheckBox.setChecked(true);
                if (dynamicRangeCheckBox.isEnabled()) dynamicRangeCheckBox.setChecked(true);
            }
        });
        view.findViewById(ResourceIds.selectNoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (digitalWavesCheckBox.isEnabled()) digitalWavesCheckBox.setChecked(false);
                if (analogSamplesCheckBox.isEnabled()) analogSamplesCheckBox.setChecked(false);
                if (microTuningCheckBox.isEnabled()) microTuningCheckBox.setChecked(false);
                if (absoluteTuningCheckBox.isEnabled()) absoluteTuningCheckBox.setChecked(false);
                if (playbackMinMaxCheckBox.isEnabled()) playbackMinMaxCheckBox.setChecked(false);
                if (playbackRangeCheckBox.isEnabled()) playbackRangeCheckBox.setChecked(false);
                if (playbackDirectionCheckBox.isEnabled()) playbackDirectionCheckBox.setChecked(false);
                if (otherSettingsCheckBox.isEnabled()) otherSettingsCheckBox.setChecked(false);
                if (effectSettingsCheckBox.isEnabled()) effectSettingsCheckBox.setChecked(false);
                if (dynamicRangeCheckBox.isEnabled()) dynamicRangeCheckBox.setChecked(false);
            }
        });
        String label = ViewUtils.indexLabel(index);
        // The index label prefix is shown only when index labels are enabled. Otherwise the title
        // starts directly with the load text.
        String prefix = ConfigCheck.showIndexLabels() ? label + ": " : "";
        Dialog dialog = new DialogBuilder(hostActivity)
                .setTitle(prefix + res.getString(StringIds.loadSoundSetTitle, FileNameUtils.extensionFor(2), ""))
                .setView(view).setPositiveButton(res.getString(StringIds.loadLabel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // author and applyModeToBuses are always copied, whatever boxes are
                        // checked.
                        openTrackSettings(index);
                        ParameterBank dest = engine.getBank(index, true);
                        dest.author = source.author;
                        dest.applyModeToBuses = source.applyModeToBuses;
                        try {
                            if (digitalWavesCheckBox.isChecked()) {
                                // Every per-track loop uses dest lengths and reads source at the
                                // same index, so each source array must be at least as long as its
                                // dest array.
                                for (int t = 0; t < dest.setTrackData.length; t++) {
                                    ParameterBank current = engine.getCurrentBank();
                                    // The current bank takes the wave through loadWave. Other
                                    // banks only store it with setWave.
                                    if (dest == current) {
                                        dest.setTrackData[t].loadWave(source.setTrackData[t].wave, null);
                                    } else {
                                        dest.setTrackData[t].setWave(source.setTrackData[t].wave);
                                    }
                                }
                            }
                            if (analogSamplesCheckBox.isChecked()) {
                                for (int t = 0; t < dest.setTrackData.length; t++) {
                                    ChannelBuffer a = dest.setTrackData[t];
                                    a.copySampleFrom(source.setTrackData[t], dest == engine.getCurrentBank(), t);
                                    for (int n = 0; n < a.modulators.length; n++) {
                                        ((ChannelArray) a.modulators[n]).copyFrom(source.setTrackData[t].modulators[n], dest == engine.getCurrentBank(), n, t);
                                    }
                                }
                            }
                            if (microTuningCheckBox.isChecked()) {
                                for (int t = 0; t < dest.setTrackData.length; t++) {
                                    dest.setTrackData[t].microTuning = source.setTrackData[t].microTuning;
                                }
                            }
                            if (absoluteTuningCheckBox.isChecked()) {
                                for (int t = 0; t < dest.setTrackData.length; t++) {
                                    dest.setTrackData[t].absoluteTuning = source.setTrackData[t].absoluteTuning;
                                }
                            }
                            if (playbackMinMaxCheckBox.isChecked()) {
                                for (int t = 0; t < dest.auxTracks.length; t++) {
                                    Instrument c = dest.auxTracks[t];
                                    c.copySettingsFrom(source.auxTracks[t], dest == engine.getCurrentBank(), true, t);
                                    for (int n = 0; n < c.modulators.length; n++) {
                                        ((ChannelArray) c.modulators[n]).copyFrom(source.auxTracks[t].modulators[n], dest == engine.getCurrentBank(), n, t);
                                    }
                                }
                            }
                            if (playbackRangeCheckBox.isChecked()) {
                                for (int t = 0; t < dest.auxTracks.length; t++) {
                                    dest.auxTracks[t].playbackRange = source.auxTracks[t].playbackRange;
                                }
                            }
                            if (playbackDirectionCheckBox.isChecked()) {
                                for (int t = 0; t < dest.auxTracks.length; t++) {
                                    dest.auxTracks[t].playbackDirection = source.auxTracks[t].playbackDirection;
                                }
                            }
                            if (otherSettingsCheckBox.isChecked()) {
                                for (int t = 0; t < dest.busTracks.length; t++) {
                                    dest.busTracks[t].copyFrom(source.busTracks[t], dest == engine.getCurrentBank(), t, -1);
                                }
                                dest.applyToTarget.copyFrom(source.applyToTarget, dest == engine.getCurrentBank());
                            }
                            if (effectSettingsCheckBox.isChecked()) {
                                dest.finishAll.copyFrom(source.finishAll, dest == engine.getCurrentBank());
                                for (int t = 0; t < dest.prepareAll.length; t++) {
                                    dest.prepareAll[t].copyFrom(source.prepareAll[t], dest == engine.getCurrentBank(), t, -1);
                                }
                            }
                            if (dynamicRangeCheckBox.isChecked()) {
                                // These copies use the source lengths, so each dest array must be
                                // at least as long. A shorter one throws
                                // ArrayIndexOutOfBoundsException, which the catch below reports.
                                System.arraycopy(source.setAuxData, 0, dest.setAuxData, 0, source.setAuxData.length);
                                System.arraycopy(source.setAuxValue, 0, dest.setAuxValue, 0, source.setAuxValue.length);
                                System.arraycopy(source.setTrackLevel, 0, dest.setTrackLevel, 0, source.setTrackLevel.length);
                                System.arraycopy(source.getStaticParameter, 0, dest.getStaticParameter, 0, source.getStaticParameter.length);
                                dest.flagA = source.flagA;
                                dest.flagB = source.flagB;
                                dest.flagC = source.flagC;
                                dest.flagD = source.flagD;
                            }
                            // applyCurrentBank runs once, after all selected parts are copied, and
                            // only when dest is the bank in use.
                            if (dest == engine.getCurrentBank()) engine.applyCurrentBank();
                            // A RuntimeException in any copy step skips the rest, including
                            // releaseAll and notifyBanksChanged. Only the error dialog follows.
                            source.releaseAll();
                            engine.notifyBanksChanged();
                        } catch (RuntimeException ex) {
                            showError("Unable to load Sound Set '" + source.author + "'!", ex);
                        }
                    }
                }).setNegativeButton(res.getString(StringIds.cancelLabel), Listeners.noOp).create();
        // Cancelling the dialog also releases the source bank. It is released on load too, so
        // source is not used after the dialog closes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                source.releaseAll();
            }
        });
        dialog.show();
    }

    /**
     * The status panel, if present, is paused before any other step, on every path.
     */
    public void saveSample(int destination) {
        StatusPanel statusPanel = this.statusPanel;
        if (statusPanel != null) {
            statusPanel.pause();
        }
        // With nothing captured, the deferred step runs with null and no save task starts.
        if (!Recorder.hasCapture()) {
            runDeferred(null);
            return;
        }
        RecordingContext.ExportSettings recordFilePref = engine.getCaptureSettings();
        // Without export settings the capture is discarded and the session released, so no partial
        // save remains.
        if (recordFilePref == null) {
            Session.current.recorder.discard();
            showError("ERROR: Unable to save captured sample!", new RuntimeException());
            releaseSession();
            return;
        }
        // Destination 4 counts as a commit. It sizes the progress bar at 100 instead of 200 and is
        // passed on to the save task.
        final boolean isCommit = destination == 4;
        progressOverlay.showProgress(isCommit ? 100 : 200);
        final Resources res = getAppResources();
        Dispatcher.execute(7, new CaptureSaveTask(this, isCommit, recordFilePref, destination, res));
    }

    public ViewGroup getDialogContainer() {
        // The primary layout wins when both exist. Returns null when the host has neither.
        GstBaseActivity activity = hostActivity;
        PrimaryLayout primary = activity.primaryLayout;
        if (primary != null) {
            return primary.content.container;
        }
        SecondaryLayout secondary = activity.secondaryLayout;
        if (secondary != null) {
            return secondary.content.container;
        }
        return null;
    }

    public void resetPitchBend(int value) {
        // Resetting pitch bend is an edit operation with amount 0.0f.
        runEditOperation(value, 0.0f);
    }

    public void showPatternPicker(int mode, final int index, boolean useDocumentPicker) {
        final Resources res = getAppResources();
        if (useDocumentPicker) {
            Bundle extras = new Bundle();
            // The pattern index travels in the picker extras under "patternIndex", since the
            // picker result arrives apart from this call.
            extras.putInt("patternIndex", index);
            openDocumentPicker(103, mode, extras);
        } else {
            String title = ViewUtils.indexLabel(index);
            FileBrowserDialog fb = new FileBrowserDialog(hostActivity, 0)
                .setMode(mode)
                .setFolderSelection(mode == 2 ? FileNameUtils.allowFolders : false)
                .setTitlePrefix(ConfigCheck.showIndexLabels() ? title + ": " : null)
                .setCallback(new FileBrowserDialog.SingleFileCallback() {
                    @Override
                    public void onFileSelected(String filename) {
                        loadSoundSet(filename, index);
                    }
                });
            // The Browse button is added only when the device can browse documents.
            if (DeviceUtil.canBrowseDocuments()) {
                fb.setExtraButton(res.getString(StringIds.browseLabel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectionChanged();
                    }
                });
            }
            fb.show();
        }
    }

    public abstract void updateSlot(int slot);

    public String[] getButtonLabels() {
        Resources res = getAppResources();
        // A new array each call, always holding three labels in this order.
        String[] buttons = new String[3];

        buttons[0] = res.getString(StringIds.firstButtonLabel);
        buttons[1] = res.getString(StringIds.secondButtonLabel);
        buttons[2] = res.getString(StringIds.thirdButtonLabel);

        return buttons;
    }
}
