package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;
import com.jalvilix.android.common.seekbar.CustomProgressBar;

public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler {
    /**
     * Static, so the setting is shared by every screen instance.
     */
    public static boolean autoScrollEnabled = true;
    public EffectSlotView[] effectSlotViews;
    public PageSelector effectPageSelector;
    public MixerSliders masterSliders;
    public SlotStrip[] primarySlotStrips;
    public int pageIndex;
    public Indicator syncIndicator;
    public Indicator clockIndicator;
    public boolean scrollLocked;
    public byte pendingCommand;
    public int keyBankIndex;
    public TitleBar titleBar;
    public SlotStrip[] secondarySlotStrips;
    public PageMarker[] pageMarkers;
    public ChannelView[] channelViews;
    public ScaleView scaleView;
    public StatusView statusView;
    public InfoPanel infoPanel;
    public ChordView chordView;
    public TimerButton timerButton;
    public LevelView slotLevelView;
    public WaveView waveView;
    public StepRow[] stepRows;
    public PatternPageSelector patternPageSelector;
    public LaneView[] laneViews;
    public Indicator recordIndicator;
    public boolean layoutReady;
    public PadView[] keyStates;
    public SyncTarget syncTarget;
    public PageSelector stepPageSelector;
    public Marker holdTimer;
    /**
     * -1 means no selection is pending.
     */
    public int pendingSelection = -1;
    public boolean patternDialogOpen = false;
    public boolean mixerDialogOpen = false;
    public int visibleRows = 4;
    public boolean showVelocity = false;
    public boolean dragActive = false;
    public int laneMode;
    public int effectViewMode;
    public int selectedBar;
    public boolean initialized;
    public boolean[] trackSelected;
    public boolean[] effectSlotBypassed;
    public boolean[] effectSlotEnabled;
    public Marker blinkTimer;
    public Runnable commandRunnable;
    public EffectSlotView[][] effectSlotViewPages;
    public EnvelopePanel[] envelopePanels;
    public FilterPanel[] filterPanels;
    public LfoPanel[] lfoPanels;
    public Marker refreshTimer;
    public Marker fadeTimer;
    public ChangeListener holdListener;
    public long pendingPosition;
    public Marker positionTimer;
    public ChangeListener positionListener;

    public void clearAllSteps() {
        PadView[] keys = keyStates;
        if (keys != null) {
            try {
                int currentPad = PlayState.currentPad;
                int padCount = AppConfig.padCount;
                // Each key bank shows 16 pads
                for (int i = 0; i < 16; i++) {
                    PadView pad = keys[i];
                    // Example: bank 2 and i = 3 give pad 35.
                    int index = keyBankIndex * 16 + i;
                    if (index >= padCount) {
                        throw null;
                    }
                    updateKey(null, index);
                }
            } catch (RuntimeException e) {}
        }
    }

    public void postCommand(byte command, View view) {
        // Only one command is stored. A second call before the posted runnable runs replaces the
        // first.
        pendingCommand = command;
        view.post(commandRunnable);
    }

    public void refreshPrimaryStripLabels() {
        SlotStrip[] strips = primarySlotStrips;
        if (strips != null) {
            try {
                int slotCount = AppConfig.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        SynthSlot slot = currentTrack.slots[i];
                        SlotStrip strip = strips[i];
                        slot.prepare();
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshEditTools() {}

    public void toggleLooped(int track, int control) {
        setLooped(track, !currentTrack.tracks[track].looped, control);
    }

    @Override
    public void onSysex(MidiPort port, int channel, byte[] data) {}

    @Override
    public void setTempo(float tempo, boolean notify, boolean refreshDisplay) {
        // Read before the superclass call so the display and playhead refresh only when the stored
        // tempo actually changed. Setting the same value again does nothing here.
        float previous = getTempo();
        super.setTempo(tempo, notify, refreshDisplay);
        if (previous != getTempo()) {
            if (refreshDisplay) {
                refreshTempoDisplay();
            }
            refreshPlayhead();
        }
    }

    @Override
    public void setRecording(boolean recording) {
        super.setRecording(recording);
        refreshRecordButton();
    }

    public void setReversed(int track, boolean reversed, int control) {
        currentTrack.tracks[track].reversed = reversed;
        // A control of -1 changes the value without recording a hold. The same rule applies in
        // every setter below.
        if (control != -1) {
            setHold(track, control, (byte) (reversed ? 1 : 0), -1, -1, false);
        }
        markDirty();
    }

    public void showPadLimitToast(Context context) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, context.getResources().getString(StringIds.padLimit, Integer.valueOf(AppConfig.padCount)), 0).show();
    }

    public boolean toggleSlotEnabled(int slot) {
        // Flag 1 becomes 0 and any other value becomes 1. Returns the new enabled state.
        byte flag = currentTrack.slots[slot].params.getFlag(0);
        int enabled = 1;
        if (flag == 1) {
            enabled = 0;
        }
        setSlotParameter(slot, 0, (byte) enabled, 89);
        // Lanes show this flag only in lane mode 2, so other modes skip the redraw.
        if (laneViews != null && laneMode == 2) {
            refreshLane(slot);
        }
        return enabled != 0;
    }

    public void resetNoteLabels() {
        updateNoteLabels(null);
        updateNoteLabels(null);
    }

    public void refreshEffectPages() {
        if (effectSlotViews != null && effectPageSelector != null) {
            try {
                ParameterBank bank = getEditBank();
                int mode = effectViewMode;
                // Modes 2, 3 and 4 pick send, insert and master pages. Any other mode keeps the
                // current page but still updates alt mode.
                if (mode != 2) {
                    if (mode != 3) {
                        if (mode == 4) {
                            effectPageSelector.showMasterPage();
                        }
                    } else {
                        effectPageSelector.showInsertPage();
                    }
                } else {
                    effectPageSelector.showSendPage();
                }
                effectPageSelector.setAltMode(bank.altMode);
            } catch (RuntimeException e) {}
        }
    }

    public void refreshPageStartMarkers() {
        if (pageMarkers != null) {
            try {
                getPageStart();
                PageMarker[] markers = pageMarkers;
                if (markers.length > 0) {
                    PageMarker marker = markers[0];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void bindPrimaryStrips() {
        if (primarySlotStrips != null) {
            try {
                ParameterBank bank = currentTrack;
                int slotCount = AppConfig.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        SlotStrip strip = primarySlotStrips[i];
                        bank.bindSlot(bank.slots[i]);
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void updateState() {
        captureState();
    }

    public void toggleSolo(int track, int control) {
        // Out-of-range tracks, including negative ones, are ignored.
        if (track >= 0 && track < AppConfig.sequencerTrackCount) {
            setSoloed(track, !currentTrack.tracks[track].soloed, control);
        }
    }

    @Override
    public void onShortMessage(MidiPort port, int channel, int status, int data1, int data2) {}

    public void setSwingMode(int track, byte mode, int control) {
        currentTrack.tracks[track].swingMode = mode;
        if (control != -1) {
            setHold(track, control, mode, -1, -1, false);
        }
        markDirty();
    }

    public void checkTrackCountPrefs(Context context) {
        try {
            AppPreferences.Store store = AppPreferences.open(context);
            int sequencerTracks = store.getInt("nrOfSequencerTracks", -1);
            int set = 1;
            int configured;
            if (sequencerTracks != -1) {
                configured = 1;
            } else {
                configured = 0;
            }
            // Show the toast only when both counts are unset (stored as -1). If either
            // "nrOfSequencerTracks" or "nrOfSynthTracks" holds a value, nothing is shown.
            if ((configured == 0 ? store.getInt("nrOfSynthTracks", -1) == -1 ? 0 : set : configured) == 0) {
                Toast.makeText(context, context.getResources().getString(StringIds.trackSetupMissing), 0).show();
            }
        } catch (Exception e) {}
    }

    public void handleTrackAction(int track, int action, Handler handler, TapTimer tapTimer, View view) {
        if (track >= 0 && track < AppConfig.sequencerTrackCount) {
            // A pending copy or move takes priority over every action code. The action argument is
            // ignored in that case.
            boolean copyPending = isCopyPending();
            int moveWhat = 2;
            if (copyPending) {
                boolean move = moveMode;
                // Read before the move or copy so the message and the row refresh refer to the
                // origin track.
                int source = sourceTrack;
                if (move) {
                    moveTrackTo(track);
                    refreshPlayhead();
                } else {
                    copyTrackTo(track);
                    refreshTrackSelection(selectedTrack);
                }
                refreshCopyState();
                Message message = new Message();
                message.arg1 = source;
                message.arg2 = track;
                // A move is reported as what 2 and a copy as what 0. arg1 holds the source track
                // and arg2 the target.
                message.what = !move ? 0 : moveWhat;
                handler.sendMessage(message);
                refreshTrackHeader(track);
                refreshTrackNames();
                refreshTrackLabels();
                refreshSoloButtons();
                refreshTrackRow(source);
                refreshTrackRow(track);
                refreshTrackButtons();
                refreshMuteButtons();
                refreshStepGrid(true, 0);
                return;
            }
            if (action != 0) {
                if (action == 1) {
                    focusTrack(track);
                    return;
                }
                if (action == 2) {
                    toggleMute(track, 29);
                    refreshTrackState(track);
                    return;
                }
                if (action == 3) {
                    toggleSolo(track, 28);
                    refreshTrackState(track);
                    return;
                }
                if (action == 4) {
                    previewTrack(track, (byte) 127, true);
                    return;
                }
                if (action == 5) {
                    // A second tap within 180 ms focuses the track
                    if (tapTimer.elapsed() < 180L) {
                        focusTrack(track);
                    } else {
                        // A slower tap restarts the timer; a quick second tap leaves it running.
                        // The track is triggered in both cases.
                        tapTimer.restart();
                    }
                    triggerTrack(track);
                    // The trigger above has already happened; the toast only reports that edit
                    // mode is off.
                    if (!editMode) {
                        Toast.makeText(view.getContext(), view.getResources().getString(StringIds.editModeOff), 0).show();
                        return;
                    }
                }
            } else {
                // Action 0 unmutes first so the preview that follows is audible.
                if (currentTrack.tracks[track].muted) {
                    setMuted(track, false, 29);
                }
                focusTrack(track);
                previewTrack(track, (byte) 127, true);
                resetTrackPitch(track);
                resetTrackLength(track);
                resetTrackVelocity(track);
            }
        }
    }

    public void resetWaveViews() {
        updateWaveView(null);
        updateWaveView(null);
    }

    public void refreshMasterToggles() {
        if (masterSliders != null) {
            try {
                ParameterSet params = getEditBank().master.params;
                MixerSliders sliders = masterSliders;
                // A toggle counts as active only when its flag equals 1.
                sliders.setPrimaryActive(params.getFlag(0) == 1);
                sliders.setSecondaryActive(params.getFlag(1) == 1);
                sliders.setSourceMode(params.config.mode);
                sliders.setLinked(linkedMix);
            } catch (RuntimeException e) {}
        }
    }

    public void refreshPageEndMarkers() {
        if (pageMarkers != null) {
            try {
                getPageEnd();
                PageMarker[] markers = pageMarkers;
                if (markers.length > 0) {
                    PageMarker marker = markers[0];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshTimerButton() {
        TimerButton button = timerButton;
        if (button != null) {
            try {
                // Active exactly while a hold timer exists.
                button.setActive(holdTimer != null);
            } catch (RuntimeException e) {}
        }
    }

    public void collapseLfoPanel(int index) {
        LfoPanel panel = lfoPanels[index];
        // Panel index 2 is never collapsed here.
        if (panel != null && index != 2) {
            try {
                panel.setExpanded(false);
            } catch (RuntimeException e) {}
        }
    }

    public void toggleMuteAndRefresh(int track) {
        if (AppConfig.sequencerTrackCount > track) {
            toggleMute(track, -1);
            refreshTrackState(track);
        }
    }

    @Override
    public void restoreState() {
        host.apply(captureState());
    }

    public void setMuted(int track, boolean muted, int control) {
        // Unlike the other setters, mute and solo also refresh the track selection after marking
        // dirty.
        currentTrack.tracks[track].muted = muted;
        if (control != -1) {
            setHold(track, control, (byte) (muted ? 1 : 0), -1, -1, false);
        }
        markDirty();
        refreshTrackSelection(selectedTrack);
    }

    public void showSetupHint(int type, Context context, boolean flag) {
        // Types 0 and 1 show the mode hint and type 2 checks the track preferences. Any other type
        // does nothing.
        if (type != 0 && type != 1) {
            if (type != 2) {
                return;
            }
            checkTrackCountPrefs(context);
            return;
        }
        showModeHint(context, flag);
    }

    public boolean handleTrackLongAction(int track, int action, Handler handler, Handler copyHandler) {
        if (track >= 0 && track < AppConfig.sequencerTrackCount) {
            if (isCopyPending()) {
                // handleTrackAction takes its copy branch and returns before it touches tapTimer
                // or view, so passing null for both is only valid while a copy is pending.
                handleTrackAction(track, action, copyHandler, null, null);
                return true;
            }
            // Returns true for every action except 4 and 5, including action numbers not listed
            // here.
            if (action != 0) {
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            if (action == 4 || action == 5) {
                                return false;
                            }
                        } else {
                            focusTrack(track);
                        }
                    } else {
                        focusTrack(track);
                    }
                } else {
                    toggleMute(track, 29);
                    refreshTrackState(track);
                }
            } else {
                // Action 0 carries no arg values; the receiving handler gets the track index as
                // the message's what.
                Message message = new Message();
                message.what = track;
                handler.sendMessage(message);
            }
            return true;
        }
        return false;
    }

    public void refreshAllSlots() {
        refreshSlots(true);
    }

    public void bindEffectSlots() {
        EffectSlotView[] views = effectSlotViews;
        if (views == null) {
            return;
        }
        bindEffectSlotViews(views, getEditBank().effectSlots, effectSlotEnabled, effectSlotBypassed);
    }

    public void refreshExtras() {}

    /**
     * Only one hold timer exists. A repeated call restarts it instead of creating a second one.
     */
    public void startHoldTimer() {
        Marker timer = holdTimer;
        if (timer != null) {
            timer.restart();
            return;
        }
        holdTimer = new Marker(1560, 1, holdListener);
        // The button only changes state when the timer is first created, so a restart skips the
        // refresh.
        refreshTimerButton();
    }

    public void resetIndicators() {
        try {
            Indicator record = recordIndicator;
            if (record != null) {
                record.reset();
            }
            Indicator sync = syncIndicator;
            if (sync != null) {
                sync.reset();
            }
            Indicator clock = clockIndicator;
            if (clock != null) {
                clock.reset();
            }
        } catch (RuntimeException e) {}
    }

    public void toggleSoloAndRefresh(int track) {
        if (AppConfig.sequencerTrackCount > track) {
            toggleSolo(track, -1);
            refreshTrackState(track);
        }
    }

    @Override
    public void addSyncClient(SyncClient client) {
        // The flag is cleared first and then set true whenever any target exists after the add.
        boolean active = false;
        AppConfig.syncActive = false;
        SyncTarget target = syncTarget;
        // A second client turns the single target into a group
        if (target == null) {
            syncTarget = client;
        } else if (target instanceof SyncClient && client != target) {
            SyncGroup group = new SyncGroup();
            group.add((SyncClient) syncTarget);
            group.add(client);
            syncTarget = group;
        } else if (target instanceof SyncGroup) {
            ((SyncGroup) target).add(client);
        }
        AppConfig.syncActive = syncTarget != null ? true : active;
        onSyncChanged();
        // Sync starts only when it is enabled. The target list is updated either way.
        if (!isSyncEnabled()) {
            return;
        }
        startSync();
    }

    @Override
    public void onTransportChanged(boolean stopped, boolean silent, boolean resetPosition, boolean external) {
        // Measured before the superclass call, so the later branch depends on the note queue as it
        // was before the transport change.
        int hadNotes = noteQueue.size() > 0 ? 1 : 0;
        super.onTransportChanged(stopped, silent, resetPosition, external);
        // Follow the playhead only while running, with auto-follow on and scrolling not locked.
        // Otherwise the keyboard is refreshed only if notes were queued.
        if (!stopped && autoFollow && !scrollLocked) {
            scrollToPlayhead();
            refreshKeyboard();
        } else if (hadNotes != 0) {
            refreshKeyboard();
            if (keyboardMode) {
                clearAllSteps();
            }
        }
        refreshModeButtons();
        if (!silent) {
            // A silent transport change skips this deferred refresh entirely. Slider enabling is
            // left alone while live override is on.
            new Marker(50, new ChangeListener() {
                @Override
                public void fire() {
                    SequencerScreen.this.refreshAll(true);
                    SequencerScreen screen = SequencerScreen.this;
                    if (!screen.liveOverrideMode) {
                        screen.updateSliderEnabled();
                    }
                }
            });
        }
    }

    public void setTrackParameter(int track, int param, byte value, int control) {
        currentTrack.tracks[track].params.setSpeed(param, value);
        if (control != -1) {
            setHold(track, control, value, -1, -1, false);
        }
        markDirty();
    }

    public void checkBankReady(Context context) {
        try {
            if (!getEditBank().isReady()) {
                Toast.makeText(context, context.getResources().getString(StringIds.bankNotReady), 0).show();
            }
        } catch (Exception e) {}
    }

    public boolean handleBankAction(int action) {
        // Actions 0 and 1 both toggle alt mode. Actions 4 and 5 return false, and any other
        // unknown action returns true with no effect.
        if (action != 0 && action != 1) {
            if (action != 2) {
                if (action != 3) {
                    if (action == 4 || action == 5) {
                        return false;
                    }
                } else {
                    // A sound reset also collapses the first two filter, envelope and LFO panels.
                    currentTrack.resetSounds();
                    markDirty();
                    refreshAfterBankChange();
                    collapseFilterPanel(0);
                    collapseFilterPanel(1);
                    collapseEnvelopePanel(0);
                    collapseEnvelopePanel(1);
                    collapseLfoPanel(0);
                    collapseLfoPanel(1);
                }
            } else {
                currentTrack.resetSlots();
                markDirty();
                refreshAfterBankChange();
            }
        } else {
            setAltMode(!currentTrack.altMode, 99);
        }
        return true;
    }

    public void refreshSlots(boolean full) {
        refreshSlotHeaders();
        refreshSecondaryStripLabels();
        refreshPrimaryStripLabels();
        refreshSlotNames();
        if (full) {
            // The level, meter and preview refresh runs only on a full refresh. A bank change
            // calls refreshSlots(false).
            refreshSlotLevels();
            refreshSlotMeters();
            refreshSlotPreviews();
        }
    }

    public void bindEffectSlotParams() {
        if (effectSlotViews != null) {
            try {
                ParameterBank bank = getEditBank();
                int length = effectSlotViews.length;
                for (int i = 0; i < length; i++) {
                    bindEffectSlot(effectSlotViews[i], bank.effectSlots[i].params, effectSlotEnabled[i], false);
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSecondaryStripStates() {
        if (secondarySlotStrips != null) {
            try {
                ParameterBank bank = currentTrack;
                int slotCount = AppConfig.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        SlotStrip strip = secondarySlotStrips[i];
                        boolean soloed = bank.slots[i].soloed;
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSlotHeaders() {}

    public void collapseFilterPanel(int index) {
        FilterPanel panel = filterPanels[index];
        // Panel index 2 is never collapsed here.
        if (panel != null && index != 2) {
            try {
                panel.setExpanded(false);
            } catch (RuntimeException e) {}
        }
    }

    public void toggleSlotMute(int slot, int control) {
        setSlotMuted(slot, !currentTrack.slots[slot].muted, control);
    }

    @Override
    public void resetView() {
        super.resetView();
        selectStep(-1, true, false);
    }

    @Override
    public void setKeyboardMode(boolean restoring, boolean notify) {
        // Same before/after pattern. A restoring call never triggers the keyboard refresh or step
        // clearing, even when the mode changes.
        boolean previous = keyboardMode;
        super.setKeyboardMode(restoring, notify);
        if (keyboardMode != previous && !restoring) {
            refreshKeyboard();
            clearAllSteps();
        }
    }

    public void setLooped(int track, boolean looped, int control) {
        currentTrack.tracks[track].looped = looped;
        if (control != -1) {
            setHold(track, control, (byte) (looped ? 1 : 0), -1, -1, false);
        }
        markDirty();
    }

    public void closePendingSelection() {
        clearPendingSelection(true);
    }

    public void handleTrackRelease(int track, int action) {
        // Release matters only for action 5, the tap action in handleTrackAction.
        if (track >= 0 && track < AppConfig.sequencerTrackCount && action == 5) {
            releaseTrack(track);
        }
    }

    public void refreshAfterBankChange() {
        refreshBankButtons();
        refreshTrackColors();
        refreshTrackNames();
        refreshTrackMeters();
        refreshTrackLabels();
        refreshSoloButtons();
        refreshTrackButtons();
        refreshSecondaryStripStates();
        refreshSlotSelection();
        refreshSlotButtons();
    }

    public void refreshMasterSliders() {
        if (masterSliders != null) {
            try {
                ParameterBank bank = getEditBank();
                if (liveOverrideMode) {
                    MasterChannel master = bank.master;
                    MixerSliders sliders = masterSliders;
                    MasterParameters params = master.params;
                    // -128 marks a parameter without a live value
                    int offset = getLiveValue(0, master);
                    CustomProgressBar offsetBar = sliders.offsetBar;
                    if (offset == -128) {
                        offset = params.getValue(0);
                    }
                    // Progress runs from zero while the stored offset is signed, so it is shifted
                    // up by 100. Example: -30 becomes 70, and 0 becomes 100.
                    offset += 100;
                    offsetBar.setProgress(offset);
                    byte level = getLiveValue(1, master);
                    // Level needs no shift. A -128 live value falls back to the stored level.
                    sliders.levelBar.setProgress(level == -128 ? (int) params.getValue(1) : (int) level);
                    return;
                }
                MasterChannel master = bank.master;
                MixerSliders sliders = masterSliders;
                MasterParameters params = master.params;
                // Same +100 shift as the live path, so both modes put the bar in the same place
                // for the same value.
                sliders.offsetBar.setProgress(params.getValue(0) + 100);
                sliders.levelBar.setProgress(params.getValue(1));
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSecondaryStripLabels() {
        if (secondarySlotStrips != null) {
            try {
                int slotCount = AppConfig.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        SynthSlot slot = currentTrack.slots[i];
                        SlotStrip strip = secondarySlotStrips[i];
                        slot.prepare();
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshStepRows() {
        StepRow[] rows = stepRows;
        if (rows != null) {
            // Any RuntimeException ends the whole refresh silently, and the remaining rows keep
            // their old contents.
            try {
                int trackCount = AppConfig.sequencerTrackCount;
                for (int track = 0; track < trackCount; track++) {
                    // Steps come from the current page only. Each row reads as many steps as it
                    // has buttons.
                    Step[] steps = currentTrack.tracks[track].steps[pageIndex];
                    StepButton[] buttons = rows[track].buttons;
                    int length = buttons.length;
                    for (int i = 0; i < length; i++) {
                        Step step = steps[i];
                        buttons[i].show(step.note, step.velocity, showVelocity);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void collapseEnvelopePanel(int index) {
        EnvelopePanel panel = envelopePanels[index];
        if (panel == null) {
            return;
        }
        try {
            panel.setExpanded(false);
        } catch (RuntimeException e) {}
    }

    public void toggleSlotSolo(int slot, int control) {
        setSlotSoloed(slot, !currentTrack.slots[slot].soloed, control);
    }

    @Override
    public void onClockReset() {
        // The clock is reset first and the current page index is reapplied before the view
        // redraws.
        AppConfig.resetClock();
        AppConfig.setPage(pageIndex);
        refreshPageView();
    }

    @Override
    public void setEditMode(boolean enabled) {
        // Captured before the superclass call; the record button is redrawn only if edit mode was
        // on before this call and the screen is visible.
        boolean wasEditing = editMode;
        super.setEditMode(enabled);
        refreshEditButtons(true);
        updateState();
        refreshEditTools();
        refreshModeButtons();
        if (screenVisible && wasEditing) {
            refreshRecordButton();
        }
    }

    @Override
    public void reselectTrack(boolean force) {
        // The view scrolls only when the selection ends up unchanged. A changed selection is left
        // to the superclass.
        int previous = selectedTrack;
        super.reselectTrack(force);
        if (selectedTrack == previous && autoFollow && !scrollLocked) {
            scrollToPlayhead();
            refreshKeyboard();
        }
    }

    @Override
    public void selectTrack(ParameterBank bank, int track, int slot) {
        ParameterBank previous = currentTrack;
        super.selectTrack(bank, track, slot);
        // The long refresh below runs only when the bank object changes. The scroll and keyboard
        // refresh after it run on every call.
        if (currentTrack != previous) {
            if (liveOverrideMode) {
                setLiveOverride(false);
            }
            if (!UserSettings.keepEffectPage) {
                selectEffectTab(0, false);
            }
            if (!tempoLocked) {
                refreshTempoDisplay();
            }
            // A selected bar past the new bank's length resets to bar 0. Example: barCount 2 and
            // selectedBar 2 give 2 < 3, so the selection resets.
            if (currentTrack.barCount < selectedBar + 1) {
                selectedBar = 0;
                PageSelector stepSelector = stepPageSelector;
                if (stepSelector != null) {
                    stepSelector.select(0, pageIndex);
                }
                PageSelector effectSelector = effectPageSelector;
                if (effectSelector != null) {
                    effectSelector.select(0, pageIndex);
                }
                PatternPageSelector patternSelector = patternPageSelector;
                if (patternSelector != null) {
                    patternSelector.select(0, pageIndex);
                }
            }
            refreshPageSelectors();
            showEffectPage(0, false, false);
            setRecordArmed(false, false);
            refreshTimeSignature();
            if (pendingSelection != -1) {
                closePendingSelection();
            }
            refreshPatternList();
            refreshPatternName();
            refreshNoteRange();
            refreshNoteView();
            refreshMasterPan();
            refreshSelectedSlotLevel();
            refreshExtras();
            refreshResolution();
            refreshLengthDisplay();
            refreshSwingDisplay();
            refreshGroovePanel();
            refreshArpPanel();
            refreshMuteButtons();
            refreshTrackMeters();
            refreshTransport(true);
            refreshLoopControls(true);
            refreshScaleSelection();
            refreshCopyState();
            refreshSlots(false);
            refreshTrackNames();
            refreshAltModeViews();
            resetIndicators();
            refreshStepEditor(true);
            refreshSteps();
            refreshSlotVolumes();
            refreshSlotPans();
            updateSliderEnabled();
            refreshSlotPresets();
            refreshLaneRanges();
            refreshLaneModes();
            refreshLaneValues();
            PatternPageSelector patternSelector = patternPageSelector;
            if (patternSelector != null) {
                patternSelector.setAltMode(currentTrack.altMode);
            }
            refreshTrackColors();
            refreshLaneHeaders();
            if (patternDialogOpen) {
                reopenPatternDialog();
            }
            refreshTrackLabels();
            refreshScalePanel();
            refreshChordPanel();
            refreshVoicing();
            refreshSlotSelection();
            if (mixerDialogOpen) {
                reopenMixerDialog();
            }
            refreshSecondaryStripStates();
            refreshPageEndMarkers();
            refreshPageStartMarkers();
            refreshPageButtons();
            refreshSlotButtons();
            refreshSlotFilters();
            refreshSlotEffects();
            refreshSoloButtons();
            refreshStepRows();
            refreshTrackButtons();
            bindEffectSlots();
            bindEffectSlotParams();
            refreshMasterSliders();
            refreshEffectPages();
            refreshBankButtons();
            refreshMasterToggles();
            refreshMasterEffects();
            refreshMidiState();
            refreshHeader(false, true);
            titleBar.refresh(true);
        }
        // A stopped transport (state 0) scrolls even when scrolling is locked.
        if (!scrollLocked || transport.state == 0) {
            scrollToPlayhead();
        }
        refreshKeyboard();
    }

    public void setSoloed(int track, boolean soloed, int control) {
        // Solo goes through the bank rather than the track field, unlike mute, loop and reverse.
        currentTrack.setSolo(track, soloed);
        if (control != -1) {
            setHold(track, control, (byte) (soloed ? 1 : 0), -1, -1, false);
        }
        markDirty();
        refreshTrackSelection(selectedTrack);
    }

    public void clearPendingSelection(boolean notify) {
        pendingSelection = -1;
    }

    public void refreshCurrentKey() {
        PadView[] keys = keyStates;
        if (keys != null) {
            try {
                int track = selectedTrack;
                // Pick the pad to highlight, then shift it into the visible bank. Example: bank 1
                // and track 20 give key 20 - 16 = 4. When no track is selected (-1) and playback
                // is active, the currently playing pad is used instead.
                int key = (track == -1 && playbackActive ? PlayState.currentPad : track) - keyBankIndex * 16;
                // Only keys 0 to 15 exist in a bank, so a track in another bank highlights nothing
                // here.
                if (key >= 0 && key <= 15) {
                    PadView pad = keys[key];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshAltModeViews() {
        try {
            ParameterBank bank = getEditBank();
            ScaleView scale = scaleView;
            if (scale != null) {
                scale.setAltMode(bank.altMode);
            }
            ChordView chord = chordView;
            if (chord != null) {
                chord.setAltMode(bank.altMode);
            }
            LevelView level = slotLevelView;
            if (level != null) {
                level.setAltMode(bank.altMode);
            }
        } catch (RuntimeException e) {}
    }

    public void schedulePosition(long position) {
        // Repeated calls overwrite the position, so the last request wins. The pending flag is set
        // only when the timer is first created.
        pendingPosition = position;
        Marker timer = positionTimer;
        if (timer != null) {
            timer.restart();
            return;
        }
        setPositionPending(true);
        positionTimer = new Marker(630, 1, positionListener);
    }

    public void bindSecondaryStrips() {
        if (secondarySlotStrips != null) {
            try {
                ParameterBank bank = currentTrack;
                int slotCount = AppConfig.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        SlotStrip strip = secondarySlotStrips[i];
                        bank.bindSlot(bank.slots[i]);
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSelectedSlotLevel() {
        LevelView view = slotLevelView;
        if (view != null) {
            try {
                boolean live = liveOverrideMode;
                boolean enabled = false;
                if (live) {
                    SynthSlot slot = getSelectedSlot();
                    byte value = getLiveValue(9, slot);
                    // Parameter 9 uses the same -128 fallback as the master sliders. The second
                    // argument is true only when flag 1 equals 1.
                    view.setLevel(value == -128 ? (int) slot.params.getValue(9) : (int) value, slot.params.getFlag(1) == 1 ? true : enabled);
                    return;
                }
                SynthSlot slot = getSelectedSlot();
                view.setLevel(slot.params.getValue(9), slot.params.getFlag(1) == 1 ? true : enabled);
            } catch (RuntimeException e) {}
        }
    }

    public void toggleSlotMuteAndRefresh(int slot) {
        if (AppConfig.synthTrackCount > slot) {
            toggleSlotMute(slot, -1);
            refreshSlotState(slot);
        }
    }
}
