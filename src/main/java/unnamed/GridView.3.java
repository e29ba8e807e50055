/*
 * Acts as the main sequencer view. It passes note, step and parameter edits to the master, drum
 * and synth Sequence2 objects and commits them, and it keeps per-channel views in step with those
 * sequences by looping over twelve view positions. It also pushes audio peak levels, envelope
 * curves and LFO state into the meter widgets. Edits come in through the listener overrides and
 * the apply methods, reach a sequence, and then trigger targeted refreshes such as updateStepViews
 * or refreshPatternSlots. Several short-lived states (pause, hold, keep-screen-on, pending
 * refresh) share one pattern: a start method turns the state on and creates a Marker whose
 * callback turns it off and clears the field, while repeat calls only restart the existing Marker.
 */
package unnamed;

import android.os.Handler;

public class GridView extends BaseView implements StepListener, LevelListener, MessageHandler {
    public static final int[] PRIMARY_STEPS = {0, 1, 2, 3, 4};
    public static final int[] SECONDARY_STEPS = {0, 1, 2, 3, 4};
    public static final int[] modeIndexes = {0, 1, 2, 3, 4};
    public static final int[] stepIndexes = {0, 1, 2, 3, 4};
    public static final float[] DEFAULT_WEIGHTS = MeterScale.CURVE;
    /**
     * Static, so it is shared by every instance. When false, syncMainControls skips pushing the
     * current level to mainControls but still updates the display.
     */
    public static boolean soundEnabled = true;
    public KnobControl[] innerTiles;
    public KnobControl[] auxKnobs;
    /**
     * Marker for the running refresh cycle. It is non-null from startRefreshTimer until
     * completeCallback clears it, and while it exists later calls restart it instead of creating a
     * new one.
     */
    public Marker pendingMarker;
    public boolean hasListener;
    /**
     * Optional mixer panel. When null, syncMainControls pushes no level and updateProgressBars
     * skips its level bar.
     */
    public MixerSink mainControls;
    /**
     * Chooses the branch in applyNoteToPattern: true sends the note through recordNote, false
     * previews it and writes it directly.
     */
    public boolean recordMode;
    public CellPlugin[] cellPlugins;
    public int[] slotIndexes;
    /**
     * Passed to recordNote, together with bankIndex, when recordMode is set.
     */
    public int currentBank;
    public Marker highlightMarker;
    public ControlGroup primaryGroup;
    public ButtonStrip[] buttonStrips;
    public Channel[] mainChannelViews;
    public Channel[] altChannelViews;
    public KeyRow keyRow;
    public TrackOverview[] trackOverviews;
    public ControlGroup secondaryGroup;
    public ControlGroup tertiaryGroup;
    public CellTile[] cellTiles;
    /**
     * When non-null, its level bar shows the AudioOutput.main peak rather than a peak taken from a
     * sequence.
     */
    public StatusPanel headerPanel;
    public KeyRow altKeyRow;
    public ViewState viewState;
    /**
     * Drum channel views for twelve positions: position i shows drum channel i, or i + 12 when
     * bankOffset is 1.
     */
    public Channel[] channelViews;
    /**
     * Receives a message whose what field is the edited index, posted 50 ms after each note or
     * channel flag edit.
     */
    public Handler handler;
    public KnobControl[] noteLevels = null;
    public KnobControl[] altTrackStates = null;
    public boolean dragging = false;
    public int currentSlot = 0;
    public int selectedIndex = -1;
    /**
     * Each Channel.setFlags call in updateLevelMeters gets true as its last flag only when this
     * equals 4.
     */
    public int zoomState = 0;
    /**
     * Only the value 1 shifts the drum view loops to channels 12 onwards; any other value shows
     * channels 0 to 11.
     */
    public int bankOffset = 0;
    public int bankIndex = 0;
    /**
     * When set, the next non-silent meter pass rewinds the master envelope by 32 and then clears
     * this flag.
     */
    public boolean isLocked = false;
    /**
     * Forces a full-length rewind of the master envelope in updateProgressBars, which clears it
     * afterwards.
     */
    public boolean needsReset = false;
    /**
     * Forces a full rewind of both the master envelope and the drum effect envelope. Only the drum
     * effect section clears it, so it stays set while effectSlots[0] is null or that envelope has
     * no data.
     */
    public boolean hasTouch = false;
    /**
     * Like hasTouch, but paired with the synth effect envelope in effectSlots[1], whose section is
     * the only one that clears it.
     */
    public boolean dirty2 = false;
    /**
     * Re-syncs the mixer level and display when notified, through syncMainControls.
     */
    public ChangeListener onScrollDone = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.syncMainControls();
        }
    };
    public int countValue = 0;
    public int pendingIndex = -1;
    public int pendingSlot = -1;
    public float primaryRatio = 0.5F;
    public float secondaryRatio = 0.667F;
    /**
     * Runs a full refresh followed by the afterRefresh hook, which is empty in this class.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            GridView.this.refreshAll();
            GridView.this.afterRefresh();
        }
    };
    public boolean highlightActive = false;
    /**
     * Clears the highlight state and drops its Marker, so a later highlight creates a fresh one.
     */
    public ChangeListener highlightCallback = new ChangeListener() {
        @Override
        public void onChange() {
            GridView view = GridView.this;
            view.highlightActive = false;
            view.highlightMarker = null;
        }
    };
    public DragListener listenerHolder = null;
    /**
     * Four meter row groups, each null until filled. Group 0 rows read drum effect slots, group 1
     * synth effect slots, group 2 master channel units and group 3 bus units.
     */
    public ChannelRow[][] patternSlots = new ChannelRow[4][];
    public LaneView[] laneViews = new LaneView[4];
    /**
     * Three optional level panels: 0 meters the drum effect envelope follower, 1 the synth effect
     * level peak, 2 the master effect peak.
     */
    public PanelControl[] groupHolders = new PanelControl[3];
    /**
     * Three optional curve panels: 0 shows the drum effect envelope, 1 the synth effect envelope,
     * 2 the master envelope and LFO. Panels 0 and 1 draw the master envelope as an overlay.
     */
    public FilterViews[] effectSlots = new FilterViews[3];
    public Runnable pendingRunnable = null;
    public Marker holdMarker = null;
    /**
     * Ends the hold started by startHoldTimer and nulls holdMarker, so the next start creates a
     * new Marker.
     */
    public ChangeListener holdCallback = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.setHoldActive(false);
            GridView.this.holdMarker = null;
        }
    };
    public Marker finishRunner = null;
    /**
     * Ends the keep-screen-on period started by startFinishTimer and clears finishRunner.
     */
    public ChangeListener recordStopAction = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.setKeepScreenOn(false);
            GridView.this.finishRunner = null;
        }
    };
    /**
     * Runs at the end of a refresh cycle. It finishes the refresh and clears pendingMarker before
     * scheduling again, so a later startRefreshTimer call creates a new Marker instead of
     * restarting the old one.
     */
    public ChangeListener completeCallback = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.finishRefresh();
            GridView view = GridView.this;
            view.pendingMarker = null;
            view.scheduleRefresh();
        }
    };
    /**
     * Time of the last click, as passed to recordClickAndSchedule.
     */
    public long lastClickTime = 0L;
    public Marker pendingLoad = null;
    /**
     * Unpauses and nulls pendingLoad, so the next click pauses again with a new Marker.
     */
    public ChangeListener clearCallback = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.setPaused(false);
            GridView.this.pendingLoad = null;
        }
    };

    /**
     * Acts only on a stopped-to-running change or while stopped. running is read before the
     * superclass call, so wasOn holds the old value, and the early return leaves an
     * already-running transport alone. Example: wasOn is false and running is true after the call,
     * so the display is refreshed, pending updates are flushed if needed, and the lock state is
     * reapplied from lockRequested. If running stays false, the display is refreshed only when a
     * refresh is pending.
     */
    @Override
    public void setTransportState(boolean on, boolean isDrum, boolean next) {
        // Runs before the superclass call, and only when next is set and isReady reports true.
        if (next && isReady()) {
            setPlaying(1);
        }
        boolean wasOn = this.running;
        super.setTransportState(on, isDrum, next);
        if (wasOn) {
            return;
        }
        if (this.running) {
            refreshDisplayState();
            if (needsFlush()) {
                flushUpdates();
            }
            updateLockState(this.lockRequested, true);
            return;
        }
        if (this.refreshPending) {
            refreshDisplayState();
        }
    }

    /**
     * Writes a parameter on one of the master channel's units, optionally sounds it, then commits.
     * A flag of -1 means no trigger; any other value is passed to triggerNote along with val.
     * commit runs last in both cases.
     */
    public void applyChannelValue(int index, int field, byte val, int flag) {
        Sequence2 seq = this.masterChannel;
        ((TrackGroup) seq.unit).channelUnits[index].params.setParam(field, val);
        if (flag != -1) {
            seq.triggerNote(flag, val, -1, -1, false);
        }
        seq.commit();
    }

    /**
     * Updates a drum sequence, but refreshes step views and samples only when it is the selected
     * channel; edits to other channels cause no redraw here. A noteValue of -128, the lowest byte
     * value, also skips refreshSlotStates.
     */
    public void applyNoteValues(int sceneIndex, byte noteValue, byte secondaryValue, boolean flag, boolean notify) {
        Sequence2 seq = this.drumChannels[sceneIndex];
        seq.setValues(noteValue, secondaryValue, flag, false);
        if (sceneIndex == this.selectedChannel) {
            updateStepViews();
            refreshTrackSamples();
            if (noteValue != -128) {
                refreshSlotStates();
            }
        }
    }

    /**
     * A RuntimeException from setLevel is caught by the outer try, so updateDisplay is skipped for
     * that call. Exceptions from either step are dropped.
     */
    public void syncMainControls() {
        try {
            if (soundEnabled) {
                MixerSink bindings = this.mainControls;
                if (bindings != null) {
                    bindings.setLevel(currentLevel());
                }
            }
            if (AppFlags.isDisplayActive()) {
                updateDisplay();
            }
        } catch (RuntimeException e) {
        }
    }

    public void updateKnobLevels() {
        if (this.noteLevels != null) {
            try {
                int count = AppFlags.synthCount;
                for (int i = 0; i < 12; i++) {
                    if (i < count) {
                        GridBase gridBase = ((TrackState) this.synthChannels[i].unit).grid;
                        KnobControl bindings = this.noteLevels[i];
                        gridBase.getStepData();
                        throw null;
                    }
                }
            } catch (RuntimeException re) {
            }
        }
    }

    public void updateNoteLevels() {
        if (this.innerTiles != null) {
            try {
                int count = AppFlags.synthCount;
                for (int i = 0; i < 12; i++) {
                    if (i < count) {
                        Sequence2 seq = this.synthChannels[i];
                        KnobControl knob = this.innerTiles[i];
                        resolveState(seq);
                        throw null;
                    }
                }
            } catch (RuntimeException re) {
            }
        }
    }

    /**
     * Empty here, but it takes the instance lock, so a call waits for any other synchronized
     * method on this view, such as cancelListener.
     */
    public synchronized void flushUpdates() {
    }

    /**
     * Sets the velocity on the note, then triggers a step only when pattern is not -1. A velocity
     * of -1 becomes 0 for the trigger: velocity -1 sends 0, while velocity 90 sends 90, and the
     * note itself keeps -1. commit runs either way.
     */
    public void applyNoteToTrack(int index, Note note, byte velocity, int pattern) {
        Sequence2 seq = this.synthChannels[index];
        note.setVelocity(velocity);
        if (pattern != -1) {
            byte value = velocity == -1 ? (byte) 0 : velocity;
            seq.triggerStep(index, pattern, value, -1, -1, false);
        }
        seq.commit();
    }

    /**
     * Sets the flag on the synth channel first, then passes the same value to applyStepNote.
     */
    public void applyChannelFlag(int index, byte value, boolean enabled) {
        this.synthChannels[index].setFlag(value, enabled);
        applyStepNote(value);
    }

    /**
     * The first call pauses and creates a Marker with clearCallback. Calls made while that Marker
     * exists only restart it and do not pause again.
     */
    public void recordClickAndSchedule(long time) {
        this.lastClickTime = time;
        Marker timer = this.pendingLoad;
        if (timer != null) {
            timer.restart();
        } else {
            setPaused(true);
            this.pendingLoad = new Marker(630, 1, this.clearCallback);
        }
    }

    public void updateCellStates() {
        if (this.noteLevels != null) {
            try {
                int count = AppFlags.synthCount;
                for (int i = 0; i < 12; i++) {
                    if (i < count) {
                        Sequence2 seq = this.synthChannels[i];
                        KnobControl knob = this.noteLevels[i];
                        resolveState(seq);
                        throw null;
                    }
                }
            } catch (RuntimeException re) {
            }
        }
    }

    /**
     * scheduleRefresh runs only when a new Marker is created; a restart does not schedule again.
     * completeCallback schedules once more when the cycle ends.
     */
    public void startRefreshTimer() {
        Marker timer = this.pendingMarker;
        if (timer != null) {
            timer.restart();
        } else {
            this.pendingMarker = new Marker(1560, 1, this.completeCallback);
            scheduleRefresh();
        }
    }

    /**
     * Synchronized so that the cancel and the clearing of listenerHolder happen under one lock.
     * After it returns, listenerHolder is null and a second call does nothing.
     */
    public synchronized void cancelListener() {
        DragListener listener = this.listenerHolder;
        if (listener != null) {
            listener.cancel();
            this.listenerHolder = null;
        }
    }

    /**
     * After the superclass handles the edit, the key is shown pressed and a message carrying the
     * index is posted to handler 50 ms later. Step views refresh only for the selected channel
     * while Preferences.editMode is 1.
     */
    @Override
    public void onNoteEdited(int index, byte value, byte secondary, boolean flag, boolean notify) {
        super.onNoteEdited(index, value, secondary, flag, notify);
        setKeyPressed(index, true);
        if (index == this.selectedChannel && Preferences.editMode == 1) {
            updateStepViews();
        }
        this.handler.sendMessageDelayed(this.handler.obtainMessage(index), 50L);
    }

    /**
     * Passes -1 as pattern, so applyNoteToTrack sets the velocity without triggering a step. It
     * then refreshes effects and slots for group 1 and releases previews for this index.
     */
    public void applyNoteAndRefresh(int index, int noteIndex, byte velocity) {
        Note note = ((TrackState) this.synthChannels[index].unit).grid.notes[noteIndex];
        applyNoteToTrack(index, note, velocity, -1);
        updatePatternEffects(1);
        refreshPatternSlots(1);
        releasePreviewsAt(index, 1);
    }

    /**
     * The tile is redrawn only while the sequence is not busy; a busy sequence keeps its new state
     * but the tile is left as it was.
     */
    public void applyChannelState(int index, byte value, byte secondary, boolean flag) {
        Sequence2 seq = this.synthChannels[index];
        seq.setState(value, secondary, flag);
        if (!seq.isBusy()) {
            applyTileState(index, value, true, true);
        }
    }

    /**
     * Same start-or-restart pattern as startHoldTimer, but it turns keep-screen-on on and
     * recordStopAction turns it off.
     */
    public void startFinishTimer() {
        Marker timer = this.finishRunner;
        if (timer != null) {
            timer.restart();
        } else {
            setKeepScreenOn(true);
            this.finishRunner = new Marker(120, 1, this.recordStopAction);
        }
    }

    /**
     * Maps each of the twelve view positions to a drum channel: with bankOffset 1, position 3
     * shows channel 15. Positions whose index reaches drumCount are skipped; for example,
     * drumCount 16 with bankOffset 1 updates positions 0 to 3 and leaves 4 to 11 as they were. The
     * active flag compares by identity with activeChannel, and a RuntimeException stops the loop
     * for the remaining positions.
     */
    public void updateLevelMeters() {
        if (this.channelViews != null) {
            try {
                int count = AppFlags.drumCount;
                for (int i = 0; i < 12; i++) {
                    int bank = this.bankOffset;
                    int index = bank == 1 ? i + 12 : i;
                    if (index < count) {
                        Sequence2 seq = this.drumChannels[index];
                        Channel view = this.channelViews[i];
                        boolean on = seq.enabled;
                        boolean muted = seq.muted;
                        boolean active = seq == this.activeChannel;
                        view.setFlags(on, muted, active, this.zoomState == 4);
                        view.setState(resolveState(seq));
                    }
                }
            } catch (RuntimeException re) {
            }
        }
    }

    public void onStateReady() {
    }

    /**
     * Hands the value straight to the transport as its mode; setTransportState uses mode 1.
     */
    public void setPlaying(int position) {
        this.transport.setMode(position);
    }

    /**
     * Same press-and-delayed-message pattern as onNoteEdited, without the step view refresh.
     */
    @Override
    public void onChannelFlagChanged(int index, byte value, boolean flag) {
        super.onChannelFlagChanged(index, value, flag);
        setKeyPressed(index, true);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(index), 50L);
    }

    /**
     * Passes isRest false and flag -1, so there is no rest preview and no step trigger; only group
     * 1 pattern slots are refreshed afterwards.
     */
    public void applyPatternValue(int index, int noteIndex, int index2, byte choice) {
        Note note = ((TrackState) this.synthChannels[index].unit).grid.notes[noteIndex];
        applyNoteToPattern(index, note, index2, choice, false, -1);
        refreshPatternSlots(1);
    }

    public void afterRefresh() {
    }

    /**
     * The first call turns hold on and creates a Marker with holdCallback; calls made while it
     * exists only restart it.
     */
    public void startHoldTimer() {
        Marker timer = this.holdMarker;
        if (timer != null) {
            timer.restart();
        } else {
            setHoldActive(true);
            this.holdMarker = new Marker(120, 1, this.holdCallback);
        }
    }

    /**
     * Uses the same bank mapping as updateLevelMeters, but copies step data from each drum
     * channel's grid, casting the unit to MasterNode.
     */
    public void updateChannelNotes() {
        if (this.channelViews != null) {
            try {
                int count = AppFlags.drumCount;
                for (int i = 0; i < 12; i++) {
                    int index = this.bankOffset == 1 ? i + 12 : i;
                    if (index < count) {
                        GridBase grid = ((MasterNode) this.drumChannels[index].unit).grid;
                        this.channelViews[i].setStepData(grid.getStepData());
                    }
                }
            } catch (RuntimeException re) {
            }
        }
    }

    public void onSlotsReady() {
    }

    /**
     * Pushes the mode from currentMode to the transport through applyMode.
     */
    public void syncTransport() {
        this.transport.applyMode(currentMode());
    }

    /**
     * Refreshes the display after the superclass reset, and releases the lock only when both armed
     * and synced are set.
     */
    @Override
    public void onReset() {
        super.onReset();
        refreshDisplayState();
        if (this.armed && this.synced) {
            updateLockState(false, true);
        }
    }

    /**
     * Unlike applyNoteAndRefresh, this refreshes pattern effects only, not pattern slots.
     */
    public void applyPatternNote(int index, int noteIndex, int value, byte velocity) {
        Note note = ((TrackState) this.synthChannels[index].unit).grid.notes[noteIndex];
        applyNoteToChannel(index, note, value, velocity, -1);
        updatePatternEffects(1);
    }

    /**
     * Turning on only enters edit mode. Turning off also clears refreshPending, selects step -1
     * and sets progress 0.0 at position 0. Both paths then refresh display and controls, so when
     * turning off, refreshDisplayState already sees refreshPending cleared.
     */
    public void setRecordEnabled(boolean enabled) {
        if (enabled) {
            setEditMode(true);
        } else {
            setEditMode(false);
            if (this.refreshPending) {
                this.refreshPending = false;
            }
            selectStep(-1);
            setStepProgress(0, 0.0F);
        }
        refreshDisplayState();
        refreshControls();
    }

    public void onTracksReady() {
    }

    /**
     * A lighter form of updateLevelMeters that sets only the resolved state, not the flags.
     */
    public void updateChannelStates() {
        if (this.channelViews != null) {
            try {
                int count = AppFlags.drumCount;
                for (int i = 0; i < 12; i++) {
                    int index = this.bankOffset == 1 ? i + 12 : i;
                    if (index < count) {
                        Sequence2 seq = this.drumChannels[index];
                        this.channelViews[i].setState(resolveState(seq));
                    }
                }
            } catch (RuntimeException re) {
            }
        }
    }

    public void onBanksReady() {
    }

    /**
     * Calls applyStepSelection with false as its second argument; setRecordEnabled passes -1 here.
     */
    public void selectStep(int step) {
        applyStepSelection(step, false);
    }

    /**
     * applyTileState runs after the superclass handler whatever happens in the listener branch,
     * because any RuntimeException there is caught.
     */
    @Override
    public void onStepChanged(int index, byte value, byte secondary, boolean flag) {
        super.onStepChanged(index, value, secondary, flag);
        if (this.hasListener && this.pendingRunnable != null) {
            try {
                throw null;
            } catch (RuntimeException re) {
            }
        }
        applyTileState(index, value, true, true);
    }

    /**
     * In record mode the note goes through recordNote with currentBank, bankIndex and
     * Preferences.quantizeMode, and it is written to the note and optionally triggered at once
     * only while the transport is stopped. Outside record mode it is previewed only when running
     * and armed, then always written. A flag of -1 skips the trigger, and commit runs on every
     * path.
     */
    public void applyNoteToPattern(int index, Note note, int pitch, byte velocity, boolean isRest, int flag) {
        Sequence2 seq = this.synthChannels[index];
        if (this.recordMode) {
            seq.recordNote(note, pitch, velocity, this.currentBank, this.bankIndex, Preferences.quantizeMode);
            if (!this.running) {
                note.params.setValue(pitch, velocity);
                if (flag != -1) {
                    seq.triggerStep(index, flag, velocity, -1, -1, false);
                }
            }
        } else {
            if (this.running && this.armed) {
                seq.previewNote(note, pitch, velocity, isRest);
            }
            note.params.setValue(pitch, velocity);
            if (flag != -1) {
                seq.triggerStep(index, flag, velocity, -1, -1, false);
            }
        }
        seq.commit();
    }

    /**
     * Only true has an effect: resetState runs before waiting is set, so the reset cannot clear
     * the new flag. false leaves waiting as it is.
     */
    public void setWaiting(boolean waiting) {
        if (waiting) {
            resetState();
            this.waiting = true;
        }
    }

    public void onPatternsReady() {
    }

    public void updateSliderStates() {
        if (this.altTrackStates != null) {
            try {
                int channelCount = AppFlags.synthCount;
                for (int i = 0; i < 12; i++) {
                    if (i < channelCount) {
                        Sequence2 seq = this.synthChannels[i];
                        KnobControl control = this.altTrackStates[i];
                        boolean channelFlag = seq.enabled;
                        throw null;
                    }
                }
            } catch (RuntimeException re) {
            }
        }
    }

    // Peak values in 0..1 are mapped through DEFAULT_WEIGHTS to bar positions.
    public void updateProgressBars() {
        // Each peak becomes an index by scaling it by 1000 and truncating, and the looked-up
        // weight is rounded by adding 0.5 before the int cast: a peak of 0.4567 reads index 456,
        // and a weight of 37.6 there becomes 38. Left peaks set the primary progress and right
        // peaks the secondary. One try covers every section, so a RuntimeException in any section
        // skips all the sections after it.
        try {
            MixerSink bindings = this.mainControls;
            if (bindings != null) {
                SynthSource synth = (SynthSource) ((TrackGroup) this.masterChannel.unit).masterUnit.processor;
                PeakDetector peak = synth.outputPeak;
                bindings.levelBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (peak.peakLeft * 1000.0f)] + 0.5f));
                bindings.levelBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (peak.peakRight * 1000.0f)] + 0.5f));
            }
            StatusPanel statusPanel = this.headerPanel;
            if (statusPanel != null) {
                PeakDetector peak2 = AudioOutput.main.peak;
                statusPanel.levelBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (peak2.peakLeft * 1000.0f)] + 0.5f));
                statusPanel.levelBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (peak2.peakRight * 1000.0f)] + 0.5f));
            }
            // Each panel carries its own channelIndex, which picks the drum or synth sequence it
            // meters.
            PanelControl volume = this.groupHolders[0];
            if (volume != null) {
                RhythmicFilterEffect befx = (RhythmicFilterEffect) ((MasterNode) this.drumChannels[volume.channelIndex].unit).effectChain.processor;
                PeakDetector peak3 = befx.envelopeFollower;
                volume.levelBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (peak3.peakLeft * 1000.0f)] + 0.5f));
                volume.levelBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (peak3.peakRight * 1000.0f)] + 0.5f));
            }
            PanelControl panel = this.groupHolders[1];
            if (panel != null) {
                SynthEnvelopeSource env = (SynthEnvelopeSource) ((TrackState) this.synthChannels[panel.channelIndex].unit).effectChain.processor;
                PeakDetector peak4 = env.levelPeak;
                panel.levelBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (peak4.peakLeft * 1000.0f)] + 0.5f));
                panel.levelBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (peak4.peakRight * 1000.0f)] + 0.5f));
            }
            PanelControl pan = this.groupHolders[2];
            if (pan != null) {
                SynthSource synth2 = (SynthSource) ((TrackGroup) this.masterChannel.unit).masterUnit.processor;
                PeakDetector peak5 = synth2.effectPeak;
                pan.levelBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (peak5.peakLeft * 1000.0f)] + 0.5f));
                pan.levelBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (peak5.peakRight * 1000.0f)] + 0.5f));
            }
            // Row i of a group reads effect slot i of the channel named by that row, so row order
            // must match slot order.
            ChannelRow[] channelRows = this.patternSlots[0];
            if (channelRows != null) {
                int length = channelRows.length;
                for (int i = 0; i < length; i++) {
                    ChannelRow channelRow = channelRows[i];
                    ControlPanel controlPanel = ((MasterNode) this.drumChannels[channelRow.channelIndex].unit).effectChain.slots[i];
                    ChannelParams channelParams = controlPanel.params;
                    channelRow.inputBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams.inputPeak.peakLeft * 1000.0f)] + 0.5f));
                    channelRow.inputBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams.inputPeak.peakRight * 1000.0f)] + 0.5f));
                    channelRow.outputBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams.outputPeak.peakLeft * 1000.0f)] + 0.5f));
                    channelRow.outputBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams.outputPeak.peakRight * 1000.0f)] + 0.5f));
                }
            }
            ChannelRow[] channelRows2 = this.patternSlots[1];
            if (channelRows2 != null) {
                int length2 = channelRows2.length;
                for (int i2 = 0; i2 < length2; i2++) {
                    ChannelRow channelRow2 = channelRows2[i2];
                    ControlPanel controlPanel2 = ((TrackState) this.synthChannels[channelRow2.channelIndex].unit).effectChain.slots[i2];
                    ChannelParams channelParams2 = controlPanel2.params;
                    channelRow2.inputBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams2.inputPeak.peakLeft * 1000.0f)] + 0.5f));
                    channelRow2.inputBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams2.inputPeak.peakRight * 1000.0f)] + 0.5f));
                    channelRow2.outputBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams2.outputPeak.peakLeft * 1000.0f)] + 0.5f));
                    channelRow2.outputBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams2.outputPeak.peakRight * 1000.0f)] + 0.5f));
                }
            }
            ChannelRow[] channelRows3 = this.patternSlots[2];
            if (channelRows3 != null) {
                int length3 = channelRows3.length;
                for (int i3 = 0; i3 < length3; i3++) {
                    ChannelRow channelRow3 = channelRows3[i3];
                    // Master rows are matched to channel units by position alone; the row's
                    // channelIndex is not read.
                    ChannelParams channelParams3 = ((TrackGroup) this.masterChannel.unit).channelUnits[i3].params;
                    channelRow3.inputBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams3.inputPeak.peakLeft * 1000.0f)] + 0.5f));
                    channelRow3.inputBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams3.inputPeak.peakRight * 1000.0f)] + 0.5f));
                    channelRow3.outputBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams3.outputPeak.peakLeft * 1000.0f)] + 0.5f));
                    channelRow3.outputBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams3.outputPeak.peakRight * 1000.0f)] + 0.5f));
                }
            }
            // Bus rows add an effect bar, which is set to zero when the unit has no effect or its
            // effect is not enabled.
            ChannelRow[] channelRows4 = this.patternSlots[3];
            if (channelRows4 != null) {
                int length4 = channelRows4.length;
                for (int i4 = 0; i4 < length4; i4++) {
                    ChannelRow channelRow4 = channelRows4[i4];
                    ControlPanel controlPanel3 = ((BankNode) this.busChannel.unit).units[i4];
                    ChannelParams channelParams4 = controlPanel3.params;
                    channelRow4.inputBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams4.inputPeak.peakLeft * 1000.0f)] + 0.5f));
                    channelRow4.inputBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams4.inputPeak.peakRight * 1000.0f)] + 0.5f));
                    com.jalvilix.audio.efx.AudioEffect effect = channelParams4.getEffect();
                    if (effect == null || !effect.enabled) {
                        channelRow4.effectBar.setProgress(0);
                        channelRow4.effectBar.setSecondaryProgress(0);
                    } else {
                        channelRow4.effectBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams4.effectPeak.peakLeft * 1000.0f)] + 0.5f));
                        channelRow4.effectBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams4.effectPeak.peakRight * 1000.0f)] + 0.5f));
                    }
                    channelRow4.outputBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams4.outputPeak.peakLeft * 1000.0f)] + 0.5f));
                    channelRow4.outputBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (channelParams4.outputPeak.peakRight * 1000.0f)] + 0.5f));
                }
            }
            CellPlugin[] cellRows = this.cellPlugins;
            if (cellRows != null) {
                CellPlugin row0 = cellRows[0];
                throw null;
            }
            // Silence is judged on the master output peak before peak6 is reused for effect slot 1
            // below, and ef2's bars are drawn from this master peak.
            PeakDetector peak6 = ((SynthSource) ((TrackGroup) this.masterChannel.unit).masterUnit.processor).outputPeak;
            boolean isSilent = peak6.isSilent();
            FilterViews[] effectPanels = this.effectSlots;
            FilterViews ef2 = effectPanels[2];
            FilterViews ef0 = effectPanels[0];
            FilterViews ef1 = effectPanels[1];
            // All curve and LFO work is skipped when none of the three effect panels exists.
            if (ef2 != null || ef0 != null || ef1 != null) {
                if (ef2 != null) {
                    ef2.levelBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (peak6.peakLeft * 1000.0f)] + 0.5f));
                    ef2.levelBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (peak6.peakRight * 1000.0f)] + 0.5f));
                }
                if (ef0 != null) {
                    RhythmicFilterEffect befx2 = (RhythmicFilterEffect) ((MasterNode) this.drumChannels[ef0.channelIndex].unit).effectChain.processor;
                    PeakDetector peak7 = befx2.envelopeFollower;
                    ef0.levelBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (peak7.peakLeft * 1000.0f)] + 0.5f));
                    ef0.levelBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (peak7.peakRight * 1000.0f)] + 0.5f));
                }
                if (ef1 != null) {
                    SynthEnvelopeSource env2 = (SynthEnvelopeSource) ((TrackState) this.synthChannels[ef1.channelIndex].unit).effectChain.processor;
                    peak6 = env2.levelPeak;
                    ef1.levelBar.setProgress((int) (DEFAULT_WEIGHTS[(int) (peak6.peakLeft * 1000.0f)] + 0.5f));
                    ef1.levelBar.setSecondaryProgress((int) (DEFAULT_WEIGHTS[(int) (peak6.peakRight * 1000.0f)] + 0.5f));
                }
                SynthSource synth3 = (SynthSource) ((TrackGroup) this.masterChannel.unit).masterUnit.processor;
                Envelope env3 = synth3.envelope;
                Lfo lfo = synth3.lfo;
                // When silent, every graph is cleared; otherwise the envelopes are advanced and
                // redrawn.
                if (isSilent) {
                    if (ef2 != null) {
                        ef2.leftGraph.setCurve(null, false);
                        ef2.rightGraph.setCurve(null, false);
                    }
                    if (ef0 != null) {
                        ef0.leftGraph.setCurves(null, null, false);
                        ef0.rightGraph.setCurves(null, null, false);
                    }
                    if (ef1 != null) {
                        ef1.leftGraph.setCurves(null, null, false);
                        ef1.rightGraph.setCurves(null, null, false);
                    }
                } else {
                    // isLocked rewinds by 32, while needsReset, hasTouch or dirty2 rewinds by the
                    // full length. Only needsReset is cleared here; hasTouch and dirty2 are
                    // cleared by their own panels below. update runs whether or not ef2 exists.
                    if (env3.hasData()) {
                        if (this.isLocked) {
                            env3.rewind(32);
                            this.isLocked = false;
                        }
                        int steps = env3.getLength();
                        if (this.needsReset || this.hasTouch || this.dirty2) {
                            env3.rewind(steps);
                            this.needsReset = false;
                        }
                        env3.update();
                        if (ef2 != null) {
                            env3.prepare(steps);
                            float[] envelope = env3.getCurve(0, steps);
                            float[] volumeMod = env3.getCurve(1, steps);
                            ef2.leftGraph.setCurve(envelope, true);
                            ef2.rightGraph.setCurve(volumeMod, true);
                        }
                    }
                    // The drum effect envelope is drawn with the master envelope as an overlay.
                    // The overlay is prepared at the master's own length, which is read separately
                    // from the trigger length.
                    if (ef0 != null) {
                        RhythmicFilterEffect befx3 = (RhythmicFilterEffect) ((MasterNode) this.drumChannels[ef0.channelIndex].unit).effectChain.processor;
                        Envelope trigger = befx3.envelope;
                        if (trigger.hasData()) {
                            int length6 = trigger.getLength();
                            if (this.hasTouch) {
                                trigger.rewind(length6);
                                this.hasTouch = false;
                            }
                            trigger.update();
                            trigger.prepare(length6);
                            float[] triggerEnvelope = trigger.getCurve(0, length6);
                            float[] triggerVolumeMod = trigger.getCurve(1, length6);
                            int length7 = env3.getLength();
                            env3.prepare(length7);
                            float[] overlayEnvelope = env3.getCurve(0, length7);
                            float[] overlayVolumeMod = env3.getCurve(1, length7);
                            ef0.leftGraph.setCurves(triggerEnvelope, overlayEnvelope, true);
                            ef0.rightGraph.setCurves(triggerVolumeMod, overlayVolumeMod, true);
                        }
                    }
                    // Same as the drum panel, but uses the synth effect envelope and dirty2.
                    if (ef1 != null) {
                        SynthEnvelopeSource env4 = (SynthEnvelopeSource) ((TrackState) this.synthChannels[ef1.channelIndex].unit).effectChain.processor;
                        Envelope trigger2 = env4.envelope;
                        if (trigger2.hasData()) {
                            int length8 = trigger2.getLength();
                            if (this.dirty2) {
                                trigger2.rewind(length8);
                                this.dirty2 = false;
                            }
                            trigger2.update();
                            trigger2.prepare(length8);
                            float[] triggerEnvelope2 = trigger2.getCurve(0, length8);
                            float[] triggerVolumeMod2 = trigger2.getCurve(1, length8);
                            int length9 = env3.getLength();
                            env3.prepare(length9);
                            float[] overlayEnvelope2 = env3.getCurve(0, length9);
                            float[] overlayVolumeMod2 = env3.getCurve(1, length9);
                            ef1.leftGraph.setCurves(triggerEnvelope2, overlayEnvelope2, true);
                            ef1.rightGraph.setCurves(triggerVolumeMod2, overlayVolumeMod2, true);
                        }
                    }
                }
                // The LFO bar shows phase times 100 plus 100, truncated: phase 0.25 gives 125 and
                // phase -0.5 gives 50. When silent, the bar is set to 100, the same as phase 0,
                // and the wave is cleared. When the LFO reports no change, the bar and wave keep
                // their last values.
                if (isSilent) {
                    if (ef2 != null) {
                        ef2.lfoBar.setProgress(100);
                        ef2.lfoGraph.setWave(null, false);
                    }
                } else if (lfo.hasChanged()) {
                    lfo.update();
                    if (ef2 != null) {
                        ef2.lfoBar.setProgress(((int) (lfo.phase * 100.0f)) + 100);
                        ef2.lfoGraph.setWave(lfo.wave, true);
                    }
                }
            }
        } catch (RuntimeException re) {
        }
    }
}
