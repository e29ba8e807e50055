package unnamed;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.audio.efx.Effect;

// Class: SequencerScreen
// Superclass: Sequencer
public class SequencerScreen extends Sequencer
    implements StepListener, LevelListener, MessageHandler {

    // ========================================================================
    // Constants / Static utility fields
    // ========================================================================
    public static final int[] editIndexes = { 0, 1, 2, 3, 4, 5 };
    public static final int[] channelIndices = { 0, 1, 2, 3, 4, 5 };
    public static final int[] channelIndices2 = { 0, 1, 2, 3, 4, 5 };
    public static final int[] defaultColumns = { 0, 1, 2, 3, 4, 5 };
    public static final int[] muteIndexes = { 0, 1, 2, 3 };
    public static final int[] soloIndexes = { 0, 1, 2, 3 };
    public static final int[] inputIndexes = { 0, 1, 2, 3 };
    public static final float[] PROGRESS_CURVE = MathUtil2.curve;

    // ========================================================================
    // Fields
    // ========================================================================
    public static boolean autoScrollEnabled = true;
    /**
     * Static, so shared by all instances. setSustainEnabled writes it.
     */
    public static boolean fineGridMode = false;
    public SliderRow[] auxSliderRowsA;
    public ControlPanel controller;
    public long lastFrameNanos;
    public LockControl lockControl;
    public ChannelStrip[] channelStripsA;
    public boolean editLocked;
    public ControlGroup[] controlGroups;
    public int phase;
    public boolean linked;
    public ControlGroup[] envelopeGroups;
    public KnobRow amplifierKnob;
    public ValueSlider levelSlider;
    public ValueSlider panSlider;
    public ToggleButton[] buttonViews;
    public TrackLane[] trackLanes;
    public boolean recordArmed;
    public byte pendingMode;
    public int slotIndex;
    public int clipSlot;
    public OverlayView overlayView;
    public KnobRow ampEnvelope;
    public ValueSlider attackSlider;
    public ValueSlider releaseSlider;
    public ControlGroup[] filterGroups;
    public ClipTile[] clipTiles;
    public BankSlot[] bankSlots;
    public ToggleButton[] channelButtons;
    public UiCallback callback;
    public VoiceSet voiceSet;
    public LayoutGrid layoutGrid;
    public StatusPanel cursor;
    public TitlePanel titlePanel;
    public CutoffPanel cutoffPanel;
    public HeaderPanel headerPanel;
    public ToggleButton[] modeButtons;
    public boolean scrollLocked;
    public KnobRow clipKnob;
    public ValueSlider cutoffSlider;
    public boolean layoutDirty;
    public boolean linkPending;
    public StepLayout detailPanel;
    public LevelMeter levelMeter;
    public TransportLayout controlsPanel;
    public BusView[] busViews;
    public SamplePanelState arpController;
    public KnobRow filterBank;
    public boolean filterFrozen;
    public NoteSink noteSink;
    public EffectRack chorusRack;
    public GainRow[] gainRowsA;
    public VelocityMap velocityMap;
    public HandlerThread handlerThread;
    public EffectRack reverbRack;
    public PadButton[] padButtons;
    public Handler uiHandler;
    public GainRow[] gainRowsB;
    public ClockPanel clock;
    public EffectRack phaserRack;
    public ValueSlider tempoSlider;
    public boolean touchActive;
    public GainRow[] gainRowsC;
    public KeyState[] keyStates;
    public boolean updateQueued;
    public EventSink eventSink;
    public EffectRack bankStore;
    public long flushPendingTicks;
    public GainRow[] gainRowsD;
    public ChannelRow[] auxSliderRowsB;
    public ControlPanel controlPanel;
    public ChannelStrip[] channelStripsB;
    public boolean flagReady;
    public Marker delayedTask;
    public int defaultBeatCount = 3;
    public int defaultGridDivision = 4;
    public int defaultNoteDivision = 4;
    public boolean snapToGrid = true;
    public boolean loopEnabled = false;
    public boolean metronomeEnabled = false;
    public int pageIndex = -1;
    public int mode = 0;
    public boolean autoSelect = true;
    public boolean autoAdvance = false;
    public int pendingCount = 0;
    public int lastStep = 0;
    public int tickCount = 0;
    public boolean hasPendingEdit = false;
    public int viewMode = 0;
    public boolean cutoffActive = false;
    public boolean fineMode = false;
    public int defaultLength2 = 4;
    public int cycleIndex = 0;
    public boolean pendingRefresh = false;
    public boolean pendingInstant = false;
    public int pageOffset = 0;
    public boolean instantMode = false;
    public boolean dragActive = false;
    public int bankOffset = 0;
    public int bankMode;
    public int bankModeB;
    public int displayMode;
    public int channel;
    public int baseNote;
    public boolean multiMute;
    public int octaveOffset;
    public int baseOffset2;
    public boolean fxEnabled;
    public boolean stickyMode;
    public boolean dualValues;
    public boolean dirtyLfoFlag;
    public int octaveShift;
    public ChangeListener leftTask = new ChangeListener() {
        @Override
        public void onChange() {
            refreshProgressBars();
        }
    };

    public ChangeListener rightTask = new ChangeListener() {
        @Override
        public void onChange() {
            resetProgress();
        }
    };

    public DragListener slowThread = null;
    public boolean dirtyBankFlagA = false;
    public boolean dirtyBankFlagB = false;
    public boolean dirtyBankFlagC = false;
    public ChangeListener tickTask = new ChangeListener() {
        @Override
        public void onChange() {
            setPitchBendActive(false);
        }
    };

    public DragListener tickThread = null;
    public boolean dirtyFlag2 = false;
    public ChangeListener blinkTask = new ChangeListener() {
        @Override
        public void onChange() {
            stopPlayback();
        }
    };

    public DragListener blinkThread = null;
    public int currentPage = -1;
    public int layoutMode = 0;
    public boolean[] channelChecked = new boolean[3];
    public boolean[] channelFlip = new boolean[3];
    public boolean[] armedChannels = new boolean[2];
    public boolean[] stepFlags = new boolean[2];
    public Runnable refreshTask2 = null;
    public int dragOffset = 0;
    public int gateLength = 3;
    public int activeTrack = 0;
    public int inputPort = 0;
    public boolean armed4 = false;
    public int lastSlot2 = -1;
    public Marker tapTimer = null;
    /**
     * -1 means no press held. activeRepeater resets pendingSlot, touchedPitch, lastVelocity and
     * lastNote to -1 together and nulls tapTimer.
     */
    public int pendingSlot = -1;
    public byte touchedPitch = -1;
    public int lastNote = -1;
    public byte lastVelocity = -1;
    public View rootView = null;
    public ChangeListener activeRepeater = new ChangeListener() {
        @Override
        public void onChange() {
            // Runs from a timer after a press. While the view is still pressed, only tapTimer is
            // cleared and the captured press values stay in place.
            View view = rootView;
            if (view == null) {
                return;
            }
            if (!view.isPressed()) {
                final SequencerScreen owner = SequencerScreen.this;
                int index = owner.pendingSlot;
                byte note = owner.touchedPitch;
                // pendingSlot and touchedPitch both at -1 mean no press was captured, so only the
                // fields are reset.
                if (index == -1 && note == -1) {
                    owner.touchedPitch = -1;
                    owner.pendingSlot = -1;
                    owner.lastVelocity = -1;
                    owner.lastNote = -1;
                    owner.tapTimer = null;
                    return;
                }
                Engine2 engine = owner.getSelectedTrack();
                Cell[][] cells = engine.cells;
                final SequencerScreen owner2 = SequencerScreen.this;
                int k = 0;
                Cell cell = cells[owner2.bankIndex2][index];

                // Released on the same cell it was pressed on
                if (note == owner2.lastVelocity && index == owner2.lastNote) {
                    // Java bytes are signed, so this stores -128.
                    cell.params[14] = (byte) 0x80;
                    // Deselecting and unlighting happen only with autoSelect on. Either way, the
                    // cell gets its state byte and the scroll is posted.
                    if (owner2.autoSelect) {
                        cell.selected = false;
                        cell.lit = false;
                        cell.update();
                    }
                    if (AppFlags.remoteEnabled) {
                        ParameterBank track = currentTrack;
                        SequencerScreen owner3 = SequencerScreen.this;
                        track.openAltCount(owner3.bankIndex2, owner3.currentSlot, index, AppFlags.remoteChannel);
                    }
                    postScroll(index, view);
                }

                // Commit any pending cell changes
                int count = getCurrentLength();
                Cell[] cellRow = engine.cells[SequencerScreen.this.bankIndex2];
                for (; k < count; k++) {
                    Cell other = cellRow[k];
                    if (other.pending || other.queued) {
                        other.commit();
                    }
                }
                // All press fields are reset on every release path, so the next press starts from
                // -1.
                owner.touchedPitch = -1;
                owner.pendingSlot = -1;
                owner.lastVelocity = -1;
                owner.lastNote = -1;
                owner.tapTimer = null;
                return;
            }
            tapTimer = null;
        }
    };

    public Runnable pendingUpdate = new Runnable() {
        @Override
        public void run() {
            final SequencerScreen owner = SequencerScreen.this;
            // loadSlotParams always runs for the current phase. Binding, loading and view sync run
            // only with autoSelect on.
            int index = owner.phase;
            owner.loadSlotParams(index);
            if (autoSelect) {
                bindCell(index);
                loadSlot(index);
                syncViewState();
                updateAllParameters(SequencerScreen.this.currentSlot);
                startHoldRepeat(SequencerScreen.this.activeIndex);
            }
        }
    };

    public Runnable pendingAction = new Runnable() {
        @Override
        public void run() {
            validateChordNotes();
        }
    };

    public Marker holdMarker = null;
    /**
     * Same -1 convention for the aftertouch release. The releasedTrackIndex, lastMode,
     * releasedVelocity and lastSlot fields are reset together.
     */
    public int releasedTrackIndex = -1;
    public byte lastMode = -1;
    public int lastSlot = -1;
    public byte releasedVelocity = -1;
    public View releasedView = null;
    public ChangeListener aftertouch = new ChangeListener() {
        @Override
        public void onChange() {
            View view = releasedView;
            if (view == null) {
                return;
            }
            if (!view.isPressed()) {
                final SequencerScreen owner = SequencerScreen.this;
                int index = owner.releasedTrackIndex;
                byte mode = owner.lastMode;
                if (index == -1 && mode == -1) {
                    owner.lastMode = -1;
                    owner.releasedTrackIndex = -1;
                    owner.releasedVelocity = -1;
                    owner.lastSlot = -1;
                    owner.holdMarker = null;
                    return;
                }
                Engine2 engine = owner.getActiveSlot();
                Cell[][] cells = engine.cells;
                final SequencerScreen owner2 = SequencerScreen.this;
                Cell cell = cells[owner2.bankIndex2][index];

                // Released on the same cell it was pressed on
                if (mode == owner2.releasedVelocity && index == owner2.lastSlot) {
                    cell.applyMode(mode);
                    if (AppFlags.remoteEnabled) {
                        ParameterBank track = currentTrack;
                        SequencerScreen owner3 = SequencerScreen.this;
                        track.mode(owner3.bankIndex2, owner3.activeIndex2, index, AppFlags.remoteChannel);
                    }
                    postModeChange(mode, view);
                }
                // releaseMode runs on every non-empty release, even when the press did not match
                // and applyMode was skipped.
                cell.releaseMode(mode);

                // Commit pending changes
                int count = getCurrentLength();
                Cell[] cellRow = engine.cells[SequencerScreen.this.bankIndex2];
                for (int k = 0; k < count; k++) {
                    Cell other = cellRow[k];
                    if (other.hasPending()) {
                        other.commit();
                    }
                }
                owner.lastMode = -1;
                owner.releasedTrackIndex = -1;
                owner.releasedVelocity = -1;
                owner.lastSlot = -1;
                owner.holdMarker = null;
                return;
            }
            // Still pressed: only holdMarker is cleared. The captured values wait for a later
            // callback.
            holdMarker = null;
        }
    };

    public Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            clearChannelViews();
        }
    };

    public Runnable refreshTask5 = new Runnable() {
        @Override
        public void run() {
            findChordStart(pendingMode);
        }
    };

    public int groupIndex = 0;
    public ChannelRow[][] gridCells = new ChannelRow[2][];
    public FilterView[] filterArray = new FilterView[2];
    public boolean[][][] flagsA = null;
    public boolean[][][] flagsB = null;
    public ChannelCell[][] channelRows = new ChannelCell[3][];
    public PanelControl[] channelHeaders = new PanelControl[3];
    public FilterViews[] envelopeArray = new FilterViews[3];
    public Marker pulseTimer = null;
    public ChangeListener tickListener = new ChangeListener() {
        @Override
        public void onChange() {
            // Edits are flushed before the region block is applied. pulseTimer is cleared only
            // after both steps finish.
            flushPendingEdits();
            applyRegionBlock();
            pulseTimer = null;
        }
    };

    public Marker fadeTask = null;
    /**
     * Starts with capacity 16 for the note indexes gathered for repeatSender.
     */
    public IndexSet noteSender = new IndexSet(16);
    public ChangeListener repeatSender = new ChangeListener() {
        @Override
        public void onChange() {
            // Sends every collected note through handlePadNote, then empties the set so the same
            // notes are not sent again on the next run.
            IndexSet set = noteSender;
            int count = set.size;
            int[] items = set.values;
            int i = 0;
            while (i < count) {
                handlePadNote(items[i], true);
                i++;
            }
            noteSender.clear();
            fadeTask = null;
        }
    };

    public Marker gateListener = null;
    public ChangeListener holdListener = new ChangeListener() {
        @Override
        public void onChange() {
            sendPatchToDevice();
            gateListener = null;
        }
    };

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            flushPendingEdits();
        }
    };

    public Marker panListener = null;
    public ChangeListener deviceLink = new ChangeListener() {
        @Override
        public void onChange() {
            setLinked(false);
            // Each of these timer callbacks nulls its own Marker field after doing its work.
            panListener = null;
        }
    };

    public Marker decayTimer = null;
    public ChangeListener decayListener = new ChangeListener() {
        @Override
        public void onChange() {
            setFilterFrozen(false);
            decayTimer = null;
        }
    };

    public Handler handler = null;
    public Handler handler2 = null;
    public int frameCounter = -1;
    public boolean busy = false;
    public double fpsSmoothed = 120.0;
    public ChangeListener endCallback = new ChangeListener() {
        @Override
        public void onChange() {
            resetLevel();
            // delayedTask is cleared before updateStatusListener runs, so that call sees no
            // delayed task pending.
            delayedTask = null;
            updateStatusListener();
        }
    };

    public int defaultLength = 24;
    public int trackOffset = -1;
    public double tempoBpm = 120.0;
    public long elapsedTicks2 = 0L;
    public boolean stoppedFlag = false;
    public Marker idleTask = null;
    public ChangeListener idleCallback = new ChangeListener() {
        @Override
        public void onChange() {
            setActive(false);
            idleTask = null;
        }
    };

    public boolean active3;
    public int applyTrackOffset;
    public boolean autoEnabled = false;
    public boolean autoInit;
    public ChannelRow[] auxSliderRowsC;
    public int bankIndex2;
    public StepRow[] busArray;
    public SliderRow[] buttonArray;
    public ChannelEffect[] channelViews;
    public int controlMode;
    public ScreenHelper helper;
    public boolean[][][] knobStates;
    public Knob[][] knobs = new Knob[2][];
    public TrackHeader[] trackHeaders = new TrackHeader[2];
    public MixerSink linkSink;
    public MixerSliders lockListener;
    public int modLayout;
    public boolean sampleEditorMode;
    public VoiceOptions voiceOptions;
    public VoiceEditPanel voicePanel;
    public boolean xyPadMode;
    public int pageIndex2;
    public TrackScroller scroller;
    public boolean useSlotAux = false;
    public int keyPage;
    public boolean liveMode;
    public int clockTickCount;
    public boolean liveOverrideMode;
    public MixerViews clock2;

    /** pressedNote of handlePadNote while no pad is held. */
    public static final int INVALID_PAD = -1;
    /** The step the track scroller is put back to on each blink while auto scroll is on. */
    public int scrollOffset = 0;
    /** Preference "chainEnhancedModeEnabled", read at start (GstBaseInitActivity). */
    public boolean chainEnhancedMode;
    /** The link session is on (LinkSession enabled listener). */
    public boolean linkActive;
    /** The link session's peers are playing (LinkSession playing listener). */
    public boolean linkStarting;

    // ========================================================================
    // Constructors
    // ========================================================================
    public SequencerScreen() {
        // compactMode is read once here. Changing it later does not update bankMode, bankModeB or
        // displayMode, which are 2 in compact mode and 0 otherwise.
        boolean compact = compactMode;
        bankMode = compact ? 2 : 0;
        bankModeB = compact ? 2 : 0;
        displayMode = compact ? 2 : 0;
        channel = 2;
        baseNote = 2;
        multiMute = false;
        octaveOffset = 4;
        baseOffset2 = 0;
        fxEnabled = false;
        stickyMode = false;
        dualValues = false;
        dirtyLfoFlag = false;
        octaveShift = 4;
        // Every instance starts its own note-off thread at priority 6.
        startInputHandlerThread(6);
    }

    private void reinitializeState() {
        // Teardown order: edit state is reset and the screen deactivated before the tracks are
        // muted. onSessionEnd runs last.
        resetEditState();
        setActive(false);
        currentTrack.muteAllAux();
        updateDisplay();
        currentTrack.muteAll();
        onSessionEnd();
    }

    /**
     * Adds the global AppFlags.velocityOffset, then clamps to the MIDI range 0..127. With an
     * offset of 20, 120 gives 127 and 100 gives 120; with an offset of -10, 5 gives 0.
     */
    public static int clampVelocity(int value) {
        int v = value + AppFlags.velocityOffset;
        if (v > 127) {
            return 127;
        }
        return (v < 0) ? 0 : v;
    }

    // Background thread whose messages carry the note index to switch off
    private void startInputHandlerThread(int priority) {
        // The thread must be started before getLooper, which returns no looper for a thread that
        // is not running.
        HandlerThread thread = new HandlerThread("autoTrgNoteOffHandlerThreadUserInput", priority);
        thread.start();
        handlerThread = thread;
        uiHandler = HandlerFactory.create(thread.getLooper(),  new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // message.what carries the note index. Returning true marks the message as
                // handled.
                triggerRelease(message.what, false);
                return true;
            }
        });
    }

    public static void setSustainEnabled(boolean enabled) {
        // fineGridMode is static, so this setting applies to every instance.
        if (enabled != fineGridMode) {
            fineGridMode = enabled;
        }
    }

    // Walks from the old index towards the new one: collapses rows when moving down, expands when moving up
    public static void dispatchRangeCallbacks(GainRow[] channels, int start, int end) {
        // Touches only indexes strictly after the old index, up to and including the new one.
        // start=5, end=2 collapses 3, 4 and 5; start=1, end=3 expands 2 and 3; equal indexes do
        // nothing. Indexes past the array end are skipped, and any RuntimeException (a null row, a
        // negative index) stops the walk without reaching the caller.
        try {
            int length = channels.length;
            if (start > end) {
                while (++end <= start && end < length) {
                    channels[end].collapse();
                }
            } else if (start < end) {
                while (++start <= end && start < length) {
                    channels[start].expand();
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void queueOutputSample(int index, byte value, byte value2, boolean flag) {
        super.queueOutputSample(index, value, value2, flag);
        // super is called first. The note plays only for the activeIndex2 slot and only when the
        // timer is not in fast mode.
        if (!isFastTimer() && index == activeIndex2) {
            playNote(index, value, true, true);
        }
    }

    @Override
    public void setPlaying(boolean flag1, boolean flag2) {
        super.setPlaying(flag1, flag2);
    }

    @Override
    public void initEngine(InitParams params) {
        helper = new ScreenHelper(this);
        super.initEngine(params);
        AppFlags.syncEditPos(bankIndex2);
        pageIndex = 0;
        setColumnIndex(0);
        touchActive = false;
        // Arrow mode starts at 0, so the arrow buttons move the edit position until the mode
        // changes.
        Preferences.arrowMode = 0;
        if (Preferences.startSequencer) {
            startBlinkThread();
        }
        if (Preferences.beepEnabled) {
            startTickThread();
        }
        startSlowThread();
        // Link session changes are forwarded to the screen for as long as these listeners stay
        // registered.
        LinkSession.setEnabledListener(new LinkSession.BooleanListener() {
            @Override
            public void onChange(boolean newValue) {
                SequencerScreen.this.setAmbigRes(newValue);
            }
        });
        LinkSession.setPlayingListener(new LinkSession.BooleanListener() {
            @Override
            public void onChange(boolean newValue) {
                SequencerScreen.this.setStepInfo(newValue);
            }
        });
    }

    @Override
    public void setBank(ParameterBank track, int index) {
        super.setBank(track, index);
        refreshTrackViews();
        // Only asks for a collection after the views are rebuilt; the JVM may ignore it.
        System.gc();
    }

    public void handlePadNote(int note, boolean down) {
        if (keyStates != null) {
            try {
                int pressedNote = INVALID_PAD;
                int noteOnIndex = activeSegment.index;
                if (note == -1) {
                    note = noteOnIndex;
                }
                // Pads come in pages of 16. padId is the note's position on the current page. With
                // pageIndex2 = 2, note 37 becomes pad 5. Notes on other pages fall outside 0..15
                // and are ignored. A note of -1 stands for the active segment's pad.
                int padId = note - pageIndex2 * 16;
                if (padId >= 0 && padId <= 15) {
                    KeyState selector = keyStates[padId];
                    ParameterBank track = getTrackOrCurrent(note, true);
                    if (down) {
                        if (pressedNote == -1 && note == noteOnIndex) {
                            ParameterBank current = currentTrack;
                            int voiceIndex = current.voiceIndex;
                            float volume = current.volume;
                            current.startPreview();
                            currentTrack.markActive();
                            throw null;
                        }
                        if (note == pressedNote) {
                            int voiceIndex = track.voiceIndex;
                            track.startPreview();
                            track.markActive();
                            throw null;
                        }
                        int voiceIndex = track.voiceIndex;
                        track.startPreview();
                        track.markActive();
                        throw null;
                    }
                    if (pressedNote == -1 && note == noteOnIndex) {
                        ParameterBank current = currentTrack;
                        int voiceIndex = current.voiceIndex;
                        float volume = current.volume;
                        throw null;
                    }
                    if (note == pressedNote) {
                        int voiceIndex = track.voiceIndex;
                        throw null;
                    }
                    int voiceIndex = track.voiceIndex;
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * The hold timer is created once, with the arguments 500 and 1 and repeatSender. Later calls
     * restart it rather than creating another. A padId of -1, or missing key states, adds nothing.
     */
    public void startHoldRepeat(int padId) {
        if (keyStates != null && padId != -1) {
            if (fadeTask != null) {
                fadeTask.restart();
            } else {
                fadeTask = new Marker(500, 1, repeatSender, false);
            }
            noteSender.add(padId);
        }
    }

    public void loadSlot(int slotIdx) {
        if (channelViews != null) {
            try {
                Cell cell = getSelectedTrack().cells[bankIndex2][slotIdx];
                ChannelEffect view = channelViews[14];
                throw null;
            } catch (RuntimeException e) {
            }
        }
    }

    @Override
    public void onFlush() {
        setTrackMode(0, false, false);
    }

    public void loadSlotParams(int slotIdx) {
        if (channelViews != null) {
            try {
                Cell[] cells = getSelectedTrack().cells[bankIndex2];
                ChannelEffect[] views = channelViews;
                Cell cell = cells[slotIdx];
                byte vol = cell.params[14];
                if (useSlotAux) {
                    boolean active = cell.active;
                }
                ChannelEffect view = views[0];
                throw null;
            } catch (RuntimeException e) {
            }
        }
    }

		//-------------------------------------------
		public void postScroll(int stage, View v) {
			// phase is set before posting, so pendingUpdate reads this stage when it runs later on
			// the view's thread.
			this.phase=stage;
			v.post(pendingUpdate);
		}

    @Override
    public void emitEvent(PlayMode event1, PlayMode event2, int eventType, int arg1, int arg2) {
        final EventSink sink = eventSink;

        // Nothing is sent unless a sink is attached and the fine grid is active; otherwise the
        // event is dropped without a trace.
        if (sink != null && isFineGridActive()) {
            // event types from 100 upwards are sent as plain commands
            if (eventType >= 100) {
                // These bypass both targets and the enabled checks, and never start the release
                // timer.
                this.sendRealtime(eventType);

                return;
            }

            boolean sendMidi = false;

            // With no first target, the second is never tried, even if it is set and enabled.
            if (event1 != null) {
                // An enabled target marks the event as sent even when eventType matches none of
                // the cases.
                if (event1.isActive()) {
                    switch (eventType) {
                        case 0:
                            sink.noteOn(event1.getDevice(), event1.channel, arg1, arg2);
                            break;

                        case 1:
                            // Note-off always carries velocity 0; arg2 is ignored.
                            sink.noteOff(event1.getDevice(), event1.channel, arg1, 0);
                            break;

                        case 2:
                            sink.controlChange(event1.getDevice(), event1.channel, arg1, arg2, controlMode);
                            break;

                        case 3:
                            sink.polyPressure(event1.getDevice(), event1.channel, arg1, arg2);
                            break;

                        case 4:
                            sink.programChange(event1.getDevice(), event1.channel, arg1);
                            break;

                        case 5:
                            sink.channelPressure(event1.getDevice(), event1.channel, arg1);
                            break;
                    }

                    sendMidi = true;
                }

                if (event2 != null) {
                    // Skipping a second target that matches the first stops the same message going
                    // out twice.
                    if (event2.isActive() && !event2.isSameTarget(event1)) {
                        switch (eventType) {
                            case 0:
                                sink.noteOn(event2.getDevice(), event2.channel, arg1, arg2);
                                break;

                            case 1:
                                sink.noteOff(event2.getDevice(), event2.channel, arg1, 0);
                                break;

                            case 2:
                                sink.controlChange(event2.getDevice(), event2.channel, arg1, arg2, controlMode);
                                break;

                            case 3:
                                sink.polyPressure(event2.getDevice(), event2.channel, arg1, arg2);
                                break;

                            case 4:
                                sink.programChange(event2.getDevice(), event2.channel, arg1);
                                break;

                            case 5:
                                sink.channelPressure(event2.getDevice(), event2.channel, arg1);
                                break;
                        }

                        sendMidi = true;
                    }
                }
            }

            // The release timer starts only if at least one enabled target took the event.
            if (sendMidi) {
                triggerReleaseTimer();
            }
        }
    }

    public void bindCell(int index) {
        if (channelViews != null) {
            try {
                final Cell cell = getSelectedTrack().cells[groupIndex][index];
                final ChannelEffect rev = channelViews[13];
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Does nothing when the state is unchanged. setMute receives the new value while the field
     * still holds the old one, and updateRunState runs only after the field is updated. Offsets
     * are reset only when voices or frames are pending.
     */
    public void setActive(final boolean active3)
    {
        if (active3 != this.active3) {
            setMute(active3, false);
            this.active3 = active3;
            updateRunState();
            if (activeVoices != 0 || frameCount != 0)
                resetOffsets();
        }
    }

    // MIDI realtime bytes: 248 clock, 250 start, 251 continue, 252 stop
    @Override
    public void sendRealtime(int command) {
        EventSink out = eventSink;
        // Nothing is sent unless a sink is set, the fine grid is active and PlayMode is available.
        // Unknown command codes are ignored.
        if (out != null && isFineGridActive() && PlayMode.isAvailable()) {
            switch (command) {
                case 100: {
                    out.send(PlayMode.port, 248);
                }
                // Case 100 breaks while the others return. Nothing follows the switch, so both end
                // the call the same way.
                break;
                // Stop is sent before start, so the receiver restarts from the beginning even if
                // it was already running.
                case 101: {
                    prepareMidiStart();
                    out.send(PlayMode.port, 252);
                    out.send(PlayMode.port, 250);
                    triggerReleaseTimer();
                    updateTransportState();
                }
                return;
                case 102: {
                    out.send(PlayMode.port, 252);
                    updateTransportState();
                }
                return;
                case 103: {
                    out.send(PlayMode.port, 251);
                    updateTransportState();
                }
                return;
                default:
                    break;
            }
        }
    }

    /**
     * The flag is stored even when there is no sink to forward it to.
     */
    public void setLinked(boolean linked) {
        this.linked = linked;
        if (linkSink != null) {
            linkSink.setLinked(linked);
        }
    }

	@Override
	public void setPositionValues(final double first, final double second) {
		LinkSession.resetSession(first, second);
	}

    public void refreshSoundPanels(boolean full) {
        refreshSoundPanel(0);
        refreshSoundPanel(1);
        if (full) {
            restoreKnobValues(0);
            restoreKnobValues(1);
            refreshTrackHeader(-1, 0);
            refreshTrackHeader(-1, 1);
        }
    }

    /**
     * Knob i maps to slot i of the instrument on the knob's track, with its stored state in
     * knobStates[section][track][i]. A RuntimeException stops the loop silently and leaves the
     * later knobs unchanged.
     */
    public void restoreKnobValues(int section) {
        Knob[] sectionKnobs = knobs[section];
        if (sectionKnobs != null) {
            try {
                int length = sectionKnobs.length;
                for (int i = 0; i < length; i++) {
                    Knob knob = sectionKnobs[i];
                    int track = knob.trackIndex;
                    applyKnobValue(knob, instrumentAt(track, section).slots[i].rollParams[0], knobStates[section][track][i], false);
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshTransportButtons(boolean full) {}

    public void notifySoundChange() {
        onSoundChange(null);
        onSoundChange(null);
    }

    /**
     * track -1 refreshes the header whatever track it shows. Otherwise only a header showing that
     * track is rebound. Section 0 binds a drum sound, section 1 a synth sound; any other section
     * binds nothing.
     */
    public void refreshTrackHeader(int track, int section) {
        TrackHeader header = trackHeaders[section];
        if (header != null) {
            try {
                if (track == -1 || header.trackIndex == track) {
                    GridBase instrument = instrumentAt(header.trackIndex, section);
                    if (section != 0) {
                        if (section == 1) {
                            header.bind(((Instrument) instrument).spec);
                            return;
                        }
                    } else {
                        header.bind(((ChannelBuffer) instrument).spec);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Selection is cleared and the views rebuilt only when leaving live mode.
     */
    public void setLiveMode(boolean live) {
        applyLiveMode(live);
        if (!live) {
            clearSelection();
            refreshStepHighlights();
            refreshAll(false);
        }
    }

    public void refreshAll(boolean full) {
        refreshSelectedTrack(full);
        refreshTransportButtons(full);
        notifySoundChange();
        refreshPatternButtons();
        refreshMuteButtons();
        refreshChannelNames();
        refreshTrackList();
        refreshPatternChain();
        refreshPatternInfo();
        refreshAutomationView(full);
        refreshEffects(full);
        refreshSoundPanels(full);
        refreshSwingDisplay();
        refreshOctaveDisplay();
        refreshLoopDisplay();
        refreshScaleDisplay();
        refreshTempoDisplay();
    }

    public void onSoundChange(ChangeInfo info) {}

    public void stopPlayback() {
        try {
            if (autoScrollEnabled) {
                TrackScroller trackScroller = scroller;
                if (trackScroller != null) {
                    trackScroller.scrollTo(scrollOffset);
                }
            }
            if (enabled) {
                followPlayhead();
            }
        } catch (RuntimeException e) {}
    }

	public void sendPatchToDevice() {
		
		if (detailPanel != null) {
			try {
				detailPanel.load(SequenceBuilder.encode(currentTrack, true));
			} catch (RuntimeException re) {
			}
		}
	}

	/**
	 * Same lazy pattern: setLinked(true) runs only when the timer is first created.
	 */
	public void triggerReleaseTimer(){
		if(panListener!=null){
			panListener.restart();
		} else {
			setLinked(true);
			panListener = new Marker(120, 1, deviceLink, false);
		}
	}

	public void updateAllParameters(int paramIndex) {

		if(busArray != null) {
		
			try {
				
				Cell[] v = currentTrack.tracks[paramIndex].cells[bankIndex2];
				
				StepKey[] param = busArray[paramIndex].keys;
				
				for (int i = 0, max = param.length; i < max; i++) {
					
					Cell a1 = v[i];
					
					param[i].update(a1.velocity, a1.mode, autoEnabled);
					
				}
				
			} catch (RuntimeException re) {

			}
		
		}
	}

	public void resetLevel()
	{
		// -1 marks the frame counter as restarted.
		this.frameCounter = -1;
		this.fpsSmoothed = this.getClampedTempo();
	}

	public void resetProgress()
	{
		// One try covers every reset, so the first exception leaves the later bars as they were.
		try
		{
			if (this.linkSink != null)
			{
				this.linkSink.levelBar.setProgress(0);
				this.linkSink.levelBar.setSecondaryProgress(0);
			}
			if (this.cursor != null)
			{
				this.cursor.levelBar.setProgress(0);
				this.cursor.levelBar.setSecondaryProgress(0);
			}
			// channelHeaders needs at least three entries and gridCells at least two.
			if (this.channelHeaders[0] != null)
			{
				this.channelHeaders[0].levelBar.setProgress(0);
				this.channelHeaders[0].levelBar.setSecondaryProgress(0);
			}
			if (this.channelHeaders[1] != null)
			{
				this.channelHeaders[1].levelBar.setProgress(0);
				this.channelHeaders[1].levelBar.setSecondaryProgress(0);
			}
			if (this.channelHeaders[2] != null)
			{
				this.channelHeaders[2].levelBar.setProgress(0);
				this.channelHeaders[2].levelBar.setSecondaryProgress(0);
			}
			ChannelRow[] rows = this.gridCells[0];
			if (rows != null)
			{
				for (ChannelRow m : rows)
				{
					m.firstBar.setProgress(0);
					m.firstBar.setSecondaryProgress(0);
					m.thirdBar.setProgress(0);
					m.thirdBar.setSecondaryProgress(0);
				}
			}
			if (this.gridCells[1] != null)
			{
				for (ChannelRow m : this.gridCells[1])
				{
					m.firstBar.setProgress(0);
					m.firstBar.setSecondaryProgress(0);
					m.thirdBar.setProgress(0);
					m.thirdBar.setSecondaryProgress(0);
				}
			}
			if (this.buttonArray != null)
			{
				SliderRow[] widgets = this.buttonArray;
				if (this.displayMode == 2)
				{
					for (int count = AppFlags.synthTrackCount, i = 0; i < 12; i++)
					{
						if (i < count)
						{
							SliderRow view = widgets[i];
							view.meterBar.setProgress(0);
							view.meterBar.setSecondaryProgress(0);
						}
					}
				}
				else
				{
					for (int count = AppFlags.trackCount, i = 0; i < 12; i++)
					{
						int j = (this.displayMode == 1 ? i + 12 : i);
						if (j >= count)
						{
							continue;
						}
						SliderRow view = widgets[i];
						view.meterBar.setProgress(0);
						view.meterBar.setSecondaryProgress(0);
					}
				}
			}
			if (this.auxSliderRowsB != null)
			{
				for (ChannelRow m : this.auxSliderRowsB)
				{
					m.firstBar.setProgress(0);
					m.firstBar.setSecondaryProgress(0);
					m.secondBar.setProgress(0);
					m.secondBar.setSecondaryProgress(0);
					m.thirdBar.setProgress(0);
					m.thirdBar.setSecondaryProgress(0);
				}
			}
			if (this.auxSliderRowsC != null)
			{
				for (ChannelRow m : this.auxSliderRowsC)
				{
					m.firstBar.setProgress(0);
					m.firstBar.setSecondaryProgress(0);
					m.thirdBar.setProgress(0);
					m.thirdBar.setSecondaryProgress(0);
				}
			}
			if (this.lockListener != null)
			{
				this.lockListener.firstBar.setProgress(0);
				this.lockListener.firstBar.setSecondaryProgress(0);
				this.lockListener.secondBar.setProgress(0);
				this.lockListener.secondBar.setSecondaryProgress(0);
			}
			FilterViews viewHolder = this.envelopeArray[2];
			if (viewHolder != null)
			{
				viewHolder.leftView.setCurve(null, false);
				viewHolder.rightView.setCurve(null, false);
				// The amount bar goes back to 100, not 0, while the other bars are zeroed.
				viewHolder.lfoBar.setProgress(100);
				viewHolder.lfoView.setCurve(null, false);
			}
			viewHolder = this.envelopeArray[0];
			if (viewHolder != null)
			{
				viewHolder.leftView.setCurves(null, null, false);
				viewHolder.rightView.setCurves(null, null, false);
			}
			viewHolder = this.envelopeArray[1];
			if (viewHolder != null)
			{
				viewHolder.leftView.setCurves(null, null, false);
				viewHolder.rightView.setCurves(null, null, false);
			}
		}
		catch (RuntimeException x)
		{

		}
	}

    public boolean isFineGridActive()
    {
        // fineGridMode is static, so it is shared by every instance. Fine grid is reported only
        // while not armed.
        return fineGridMode && !armed;
    }

    public void updateRunState() {
    	StepLayout detailPanel = this.detailPanel;
    	if (detailPanel == null)
    		return;
    	
    	try {
	    	// Panels are editable only while neither frozen2 nor locked is set.
	    	boolean editing = !frozen2 && !locked;
	    	detailPanel.setEditable(editing);
	    	controlsPanel.setEditable(editing);
    	} catch (RuntimeException e) { }
    }

    public void refreshProgressBars() {
    	ParameterValue pv;

    	try {
			ParameterBank s = currentTrack;
	
			if (linkSink != null) {
				pv = s.master.params.effectMeter; 
				
				// Each meter level is scaled by 1000 and used as an index into PROGRESS_CURVE, so
				// levels must stay within the curve's length divided by 1000. Adding 0.5 before
				// the cast rounds to the nearest integer: a level of 0.5 reads index 500, and a
				// curve value of 63.4 shows as 63. An index out of range throws inside the try, so
				// every meter after it is skipped for this call.
				linkSink.meterBar.setProgress((int) (PROGRESS_CURVE[(int) (pv.current * 1000.0f)] + 0.5f));
				linkSink.meterBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (pv.peak * 1000.0f)] + 0.5f));
			}
			
			if (cursor != null) {
				pv = Session.state.outputMeter; 
				
				cursor.meterBar.setProgress((int) (PROGRESS_CURVE[(int) (pv.current * 1000.0f)] + 0.5f));
				cursor.meterBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (pv.peak * 1000.0f)] + 0.5f));
			}
	    	
			PanelControl p;
	    	if ((p = channelHeaders[0]) != null) {
	    		pv = ((RhythmicFilterEffect) s.tracks[p.index].engine).outputMeter;
				
				p.meterBar.setProgress((int) (PROGRESS_CURVE[(int) (pv.current * 1000.0f)] + 0.5f));
				p.meterBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (pv.peak * 1000.0f)] + 0.5f));
	    	}
	    	if ((p = channelHeaders[1]) != null) {
	    		pv = ((SynthEnvelopeSource) s.auxTracks[p.index].engine).outputMeter;
				
				p.meterBar.setProgress((int) (PROGRESS_CURVE[(int) (pv.current * 1000.0f)] + 0.5f));
				p.meterBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (pv.peak * 1000.0f)] + 0.5f));
	    	}
	    	if ((p = channelHeaders[2]) != null) {
	    		pv = s.master.params.auxMeter;
					
				p.meterBar.setProgress((int) (PROGRESS_CURVE[(int) (pv.current * 1000.0f)] + 0.5f));
				p.meterBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (pv.peak * 1000.0f)] + 0.5f));		    	
	    	}
	    	
	    	ChannelRow[] contentRows = gridCells[0];
			ChannelRow quickRow;
			
			if (contentRows != null) {
				for (int i = 0, l = contentRows.length; i < l; i++) {
		    		quickRow = contentRows[i];
		    		
		    		// Row i shows slot i of the track at quickRow.index, so a row array longer
		    		// than that track's slots throws.
		    		final ParameterGroup m = s.tracks[quickRow.index].slots[i].params;
		    		
		    		quickRow.inputBar.setProgress((int) (PROGRESS_CURVE[(int) (m.inputMeter.current * 1000.0f)] + 0.5f));
		    		quickRow.inputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (m.inputMeter.peak * 1000.0f)] + 0.5f));
		    		quickRow.outputBar.setProgress((int) (PROGRESS_CURVE[(int) (m.outputMeter.current * 1000.0f)] + 0.5f));
		    		quickRow.outputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (m.outputMeter.peak * 1000.0f)] + 0.5f));
				}
			}
			
			contentRows = gridCells[1];
			if (contentRows != null) {
				for (int i = 0, l = contentRows.length; i < l; i++) {
					quickRow = contentRows[i];
		    	
					final ParameterGroup m = s.auxTracks[quickRow.index].slots[i].params;
		    		
					quickRow.inputBar.setProgress((int) (PROGRESS_CURVE[(int) (m.inputMeter.current * 1000.0f)] + 0.5f));
					quickRow.inputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (m.inputMeter.peak * 1000.0f)] + 0.5f));
					quickRow.outputBar.setProgress((int) (PROGRESS_CURVE[(int) (m.outputMeter.current * 1000.0f)] + 0.5f));
					quickRow.outputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (m.outputMeter.peak * 1000.0f)] + 0.5f));
				}
			}
			
			SliderRow[] cols = buttonArray;
			SliderRow row;
			if (cols != null) {
				if (displayMode == 2) {
					final Instrument[] tracks = s.auxTracks;
					final int r = AppFlags.synthTrackCount;					
					for (int i = 0; i < 12; i++) {
						if (i >= r)
							break;

						row = cols[i];
						final Instrument b = tracks[i];
						pv = ((SynthEnvelopeSource) b.engine).outputMeter;
						final CustomProgressBar bar = row.meterBar;
						bar.setProgress((int) (PROGRESS_CURVE[(int) (pv.current * 1000.0f)] + 0.5f));
						bar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (pv.peak * 1000.0f)] + 0.5f));
					}
				} else {
					final ChannelBuffer[] tracks = s.tracks;
					final int q = AppFlags.trackCount;
					for (int i = 0; i < 12; i++) {
						int index = displayMode == 1 ? i+12 : i;
						if (index >= q)
							break;

						row = cols[i];
						final ChannelBuffer b = tracks[index];
						pv = ((RhythmicFilterEffect) b.engine).outputMeter;
						final CustomProgressBar bar = row.meterBar;
						bar.setProgress((int) (PROGRESS_CURVE[(int) (pv.current * 1000.0f)] + 0.5f));
						bar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (pv.peak * 1000.0f)] + 0.5f));
					}
				}
			}
			
	    	contentRows = auxSliderRowsC;
			ChannelRow g;
	    	if (contentRows != null) {
				for (int i = 0, l = contentRows.length; i < l; i++) {
					 g = contentRows[i];
					
		    		final ParameterGroup params = s.busTracks[i].params;
		    		
					g.inputBar.setProgress((int) (PROGRESS_CURVE[(int) (params.inputMeter.current * 1000.0f)] + 0.5f));
					g.inputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (params.inputMeter.peak * 1000.0f)] + 0.5f));
					
					final Effect h = params.getEffect();
					// The effect bar drops to 0 when the group has no effect or its effect is
					// disabled, so no stale level stays on screen.
					if (h != null && h.enabled) {
						g.effectBar.setProgress((int) (PROGRESS_CURVE[(int) (params.effectMeter.current * 1000.0f)] + 0.5f));
						g.effectBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (params.effectMeter.peak * 1000.0f)] + 0.5f));
					} else {
						g.effectBar.setProgress(0);
						g.effectBar.setSecondaryProgress(0);
					}
					
					g.outputBar.setProgress((int) (PROGRESS_CURVE[(int) (params.outputMeter.current * 1000.0f)] + 0.5f));
					g.outputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (params.outputMeter.peak * 1000.0f)] + 0.5f));
				}
	    	}
	    	
	    	contentRows = auxSliderRowsB;
	    	if (contentRows != null) {
				for (int i = 0, l = contentRows.length; i < l; i++) {
		    		g = contentRows[i];
					final ParameterGroup params = s.auxBuses[i].params;
					
					g.inputBar.setProgress((int) (PROGRESS_CURVE[(int) (params.inputMeter.current * 1000.0f)] + 0.5f));
					g.inputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (params.inputMeter.peak * 1000.0f)] + 0.5f));
					g.outputBar.setProgress((int) (PROGRESS_CURVE[(int) (params.outputMeter.current * 1000.0f)] + 0.5f));
					g.outputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (params.outputMeter.peak * 1000.0f)] + 0.5f));
				}
	    	}

	    	MixerSliders lockListener = this.lockListener;
	    	if (lockListener != null) {
	    		ParameterGroup stage = s.master.params;
	    		
	    		lockListener.outputBar.setProgress((int) (PROGRESS_CURVE[(int) (stage.outputMeter.current * 1000.0f)] + 0.5f));
	    		lockListener.outputBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (stage.outputMeter.peak * 1000.0f)] + 0.5f));
	    		lockListener.auxBar.setProgress((int) (PROGRESS_CURVE[(int) (stage.auxMeter.current * 1000.0f)] + 0.5f));
	    		lockListener.auxBar.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (stage.auxMeter.peak * 1000.0f)] + 0.5f));
	    	}
	    	
	    	pv = s.master.params.effectMeter;
			
	    	boolean unassigned = pv.isUnassigned();
	    	// envelopeArray[2] shows the global meters, [0] a bank track, and [1] an instrument.
	    	FilterViews macroView3 = envelopeArray[2];
	    	FilterViews macroView2 = envelopeArray[0];
	    	FilterViews macroView = envelopeArray[1];
	    	// The envelope and LFO work below runs only when at least one macro view exists.
	    	// Otherwise the LFO is not updated on this call.
	    	if (macroView3 != null || macroView2 != null || macroView != null) {
		    	if (macroView3 != null) {	    		
		    		final CustomProgressBar fader = macroView3.meterBar;
		    		fader.setProgress((int) (PROGRESS_CURVE[(int) (pv.current * 1000.0f)] + 0.5f));
					fader.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (pv.peak * 1000.0f)] + 0.5f));
		    	}

		    	if (macroView2 != null) {
		    		final ParameterValue meter = ((RhythmicFilterEffect) s.tracks[macroView2.index].engine).outputMeter;
		    		
		    		final CustomProgressBar fader = macroView2.meterBar;
		    		fader.setProgress((int) (PROGRESS_CURVE[(int) (meter.current * 1000.0f)] + 0.5f));
					fader.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (meter.peak * 1000.0f)] + 0.5f));		    		
		    	}
		    	
		    	if (macroView != null) {
		    		final ParameterValue meter = ((SynthEnvelopeSource) s.auxTracks[macroView.index].engine).outputMeter;
		    		
		    		final CustomProgressBar fader = macroView.meterBar;
		    		fader.setProgress((int) (PROGRESS_CURVE[(int) (meter.current * 1000.0f)] + 0.5f));
					fader.setSecondaryProgress((int) (PROGRESS_CURVE[(int) (meter.peak * 1000.0f)] + 0.5f));		    		
		    	}

				ParameterBank t = s;		
		    	ParameterGroup stage = t.master.params;
		    	Envelope b = stage.envelope;
		    	Lfo d = stage.lfo;
		    	// With no assignment, every curve is cleared instead of drawn.
		    	if (unassigned) {
		    		if (macroView3 != null) {
		    			macroView3.leftView.setCurve(null,false);
		    			macroView3.rightView.setCurve(null,false);
		    		}
		    		if (macroView2 != null) {
		    			macroView2.leftView.setCurves(null,null,false);
		    			macroView2.rightView.setCurves(null,null,false);
		    		}
		    		if (macroView != null) {
		    			macroView.leftView.setCurves(null,null,false);
		    			macroView.rightView.setCurves(null,null,false);
		    		}
		    	} else {
		    		Envelope c;
		    		float[] envL0,envR0;
		    		float[] envL1,envR1;
		    		
		    		if (b.isActive()) {
		    			final int length = b.getLength();   			
		    			
		    			// The global envelope is reset when any of the three dirty flags is set,
		    			// but only flag A is cleared here. Flags B and C stay set until their own
		    			// view resets its envelope below, so the global envelope keeps resetting
		    			// on each refresh while either of them is pending.
		    			if (dirtyBankFlagA || dirtyBankFlagB || dirtyBankFlagC) {
		    				b.reset(length);
		    				dirtyBankFlagA = false;
		    			}
		    			
		    			b.update();
		    			
		    			if (macroView3 != null) {
							b.prepare(length);
							envL0 = b.getChannel(0,length);
							envR0 = b.getChannel(1,length);
							
							macroView3.leftView.setCurve(envL0,true);
							macroView3.rightView.setCurve(envR0,true);
		    			}
		    		}
		    			
		    		if (macroView2 != null) {
		    			c = ((RhythmicFilterEffect) t.tracks[macroView2.index].engine).reverbSend;
		    			if (c.isActive()) {
		    				final int length = c.getLength();
		    				
		    				if (dirtyBankFlagB) {
			    				c.reset(length);
			    				dirtyBankFlagB = false;			    				
			    			}
			    			
		    				c.update();
		    				c.prepare(length);
		    				
		    				envL0 = c.getChannel(0,length);
		    				envR0 = c.getChannel(1,length);
		    				
							// The global envelope is drawn as a second curve on this view. It is
							// prepared and read here without checking whether it is active.
							final int length0 = b.getLength();
							b.prepare(length0);
							envL1 = b.getChannel(0,length0);
							envR1 = b.getChannel(1,length0);
							
							macroView2.leftView.setCurves(envL0,envL1,true);
							macroView2.rightView.setCurves(envR0,envR1,true);
		    			}
		    		}
		    			
		    		if (macroView != null) {
		    			c = ((SynthEnvelopeSource) t.auxTracks[macroView.index].engine).envelope;	    		
		    			if (c.isActive()) {
		    				final int length = c.getLength();
		    				
		    				if (dirtyBankFlagC) {
			    				c.reset(length);
			    				dirtyBankFlagC = false;			    				
			    			}
			    			
		    				c.update();
		    				c.prepare(length);
		    				envL0 = c.getChannel(0,length);
		    				envR0 = c.getChannel(1,length);
		    				
		    				final int length0 = b.getLength();
							b.prepare(length0);
							envL1 = b.getChannel(0,length0);
							envR1 = b.getChannel(1,length0);
							
							macroView.leftView.setCurves(envL0,envL1,true);
							macroView.rightView.setCurves(envR0,envR1,true);
		    			}
		    		}
		    	}
		    	
		    	if (unassigned) {
		    		if (macroView3 != null) {
		    			macroView3.lfoBar.setProgress(100);
		    			macroView3.lfoView.setCurve(null,false);
		    		}
		    	} else {
			    	if (d.isActive()) {
			    		d.update();
			    	
						if (macroView3 != null) {
			    			float lfoVal = d.value;
			    			
			    			// Maps the LFO value onto the bar around 100. For example, a value of
			    			// 0.5 gives 150 and -0.5 gives 50. When unassigned, the bar is set to
			    			// 100, the same as a value of 0.
			    			macroView3.lfoBar.setProgress((int) (lfoVal * 100.0f)+100);
			    			macroView3.lfoView.setCurve(d.shape,true);
			    		}
			    	}
		    	}	    	
	    	}
    	} catch (RuntimeException e) {
    	}
    }

    public void refreshDisplay() {
        this.updateControls(true);
    }

    public void onReset2() {}

    public byte readParam8(final int index, final Engine2 holder) {
        final int bank = this.bankIndex2;
        final int page = this.applyTrackOffset;
        final ParameterBank track = this.currentTrack;
        return holder.valueAt(index, bank, page, track.currentLevel, track.panValue);
    }

    public void updateControls(final boolean full) {
        final VoiceEditPanel panel = this.voicePanel;
        if (panel != null) {
            try {
                final ChannelBuffer voice = this.getSelectedTrack();
                final AudioSource params = voice.engine;
                final boolean locked = this.autoInit;
                final boolean sampleMode = this.sampleEditorMode;
                // Locked reads depend on the current bank, page offset, step scale and step count,
                // so these must be current before this runs.
                if (locked) {
                    // locked step values take precedence; -128 falls back to the stored parameter
                    if (!sampleMode) {
                        final byte volume = this.readParam8(1, voice);
                        int pan = this.readParam8(0, voice);
                        final CustomProgressBar levelBar = panel.levelBar;
                        if (AppSettings.panelLayout == 2) {
                            if (pan == -128) {
                                pan = params.getParameterByte(0);
                            }
                            pan += 100;
                            levelBar.setProgress(pan);
                            levelBar.setSecondaryProgress((volume == -128 ? params.getParameterByte(1) : volume) * 2);
                        } else {
                            levelBar.setProgress((volume == -128 ? params.getParameterByte(1) : volume) * 2);
                            if (pan == -128) {
                                pan = params.getParameterByte(0);
                            }
                            pan += 100;
                            levelBar.setSecondaryProgress(pan);
                        }
                        int value31 = this.readParam8(31, voice);
                        final CustomProgressBar bar31 = panel.param31Bar;
                        if (value31 == -128) {
                            value31 = params.getParameterByte(31);
                        }
                        // Parameter 31 is shown offset by 100, and parameters 5 and 32 by 120.
                        // When option 12 is not 1, bar 32 sits at 120, the position of a zero
                        // value.
                        value31 += 100;
                        bar31.setProgress(value31);
                        int value5 = this.readParam8(5, voice);
                        final CustomProgressBar bar5 = panel.param5Bar;
                        if (value5 == -128) {
                            value5 = params.getParameterByte(5);
                        }
                        value5 += 120;
                        bar5.setProgress(value5);
                        if (params.getFlagByte(12) == 1) {
                            int value32 = this.readParam8(32, voice);
                            final CustomProgressBar bar32 = panel.param32Bar;
                            if (value32 == -128) {
                                value32 = params.getParameterByte(32);
                            }
                            value32 += 120;
                            bar32.setProgress(value32);
                        } else {
                            panel.param32Bar.setProgress(120);
                        }
                        final byte value3 = this.readParam8(3, voice);
                        panel.param3Bar.setProgress(value3 == -128 ? (int) params.getParameterByte(3) : (int) value3);
                        final byte value4 = this.readParam8(4, voice);
                        panel.param4Bar.setProgress(value4 == -128 ? (int) params.getParameterByte(4) : (int) value4);
                    }
                    final byte value10 = this.readParam8(10, voice);
                    panel.setParam10(value10 == -128 ? (int) params.getParameterByte(10) : (int) value10);
                    if (this.xyPadMode) {
                        final byte value11 = this.readParam8(11, voice);
                        final byte value12 = this.readParam8(12, voice);
                        panel.xyPad.setValues(value12 == -128 ? (int) params.getParameterByte(12) : (int) value12,
                                value11 == -128 ? (int) params.getParameterByte(11) : (int) value11);
                    } else {
                        final byte value11 = this.readParam8(11, voice);
                        panel.param11Bar.setProgress(value11 == -128 ? (int) params.getParameterByte(11) : (int) value11);
                        final byte value12 = this.readParam8(12, voice);
                        panel.param12Bar.setProgress(value12 == -128 ? (int) params.getParameterByte(12) : (int) value12);
                    }
                    final byte value6 = this.readParam8(6, voice);
                    panel.setParam6((value6 == -128 ? params.getParameterByte(6) : value6) == 1);
                    final int layout = this.modLayout;
                    // Only mod layouts 0 and 1 update the mod controls; any other layout leaves
                    // them as they were. Layout 0 always zeroes the rate bar.
                    if (layout != 0) {
                        if (layout == 1) {
                            final byte value28 = this.readParam8(28, voice);
                            panel.setPrimaryValue(value28 == -128 ? params.getParameterByte(28) : value28);
                            final byte value30 = this.readParam8(30, voice);
                            panel.depthBar.setProgress(value30 == -128 ? (int) params.getParameterByte(30) : (int) value30);
                            final byte value29 = this.readParam8(29, voice);
                            panel.rateBar.setProgress(value29 == -128 ? (int) params.getParameterByte(29) : (int) value29);
                        }
                    } else {
                        final byte value7 = this.readParam8(7, voice);
                        panel.setPrimaryValue(value7 == -128 ? params.getParameterByte(7) : value7);
                        final byte value8 = this.readParam8(8, voice);
                        panel.setSecondaryValue(value8 == -128 ? params.getParameterByte(8) : value8);
                        final byte value13 = this.readParam8(13, voice);
                        panel.setToggleState((value13 == -128 ? params.getParameterByte(13) : value13) == 1);
                        final byte value16 = this.readParam8(16, voice);
                        panel.depthBar.setProgress(value16 == -128 ? (int) params.getParameterByte(16) : (int) value16);
                        panel.rateBar.setProgress(0);
                    }
                    final byte value15 = this.readParam8(15, voice);
                    panel.setDirection(value15 == -128 ? (int) voice.direction : (int) value15);
                    final byte value9 = this.readParam8(9, voice);
                    this.voiceOptions.setParam9(value9 == -128 ? (int) params.getParameterByte(9) : (int) value9);
                } else {
                    if (!sampleMode) {
                        final CustomProgressBar levelBar = panel.levelBar;
                        if (AppSettings.panelLayout == 2) {
                            levelBar.setProgress(params.getParameterByte(0) + 100);
                            levelBar.setSecondaryProgress(params.getParameterByte(1) * 2);
                        } else {
                            levelBar.setProgress(params.getParameterByte(1) * 2);
                            levelBar.setSecondaryProgress(params.getParameterByte(0) + 100);
                        }
                        panel.param31Bar.setProgress(params.getParameterByte(31) + 100);
                        panel.param5Bar.setProgress(params.getParameterByte(5) + 120);
                        final byte option12 = params.getFlagByte(12);
                        final CustomProgressBar bar32 = panel.param32Bar;
                        if (option12 == 1) {
                            bar32.setProgress(params.getParameterByte(32) + 120);
                        } else {
                            bar32.setProgress(120);
                        }
                        panel.param3Bar.setProgress(params.getParameterByte(3));
                        panel.param4Bar.setProgress(params.getParameterByte(4));
                    }
                    panel.setParam10(params.getParameterByte(10));
                    if (this.xyPadMode) {
                        panel.xyPad.setValues(params.getParameterByte(12), params.getParameterByte(11));
                    } else {
                        panel.param11Bar.setProgress(params.getParameterByte(11));
                        panel.param12Bar.setProgress(params.getParameterByte(12));
                    }
                    panel.setParam6(params.getParameterByte(6) == 1);
                    final int layout = this.modLayout;
                    if (layout != 0) {
                        if (layout == 1) {
                            panel.setPrimaryValue(params.getParameterByte(28));
                            panel.depthBar.setProgress(params.getParameterByte(30));
                            panel.rateBar.setProgress(params.getParameterByte(29));
                        }
                    } else {
                        panel.setSecondaryValue(params.getParameterByte(8));
                        panel.setToggleState(params.getParameterByte(13) == 1);
                        panel.setPrimaryValue(params.getParameterByte(7));
                        panel.depthBar.setProgress(params.getParameterByte(16));
                        panel.rateBar.setProgress(0);
                    }
                    panel.setDirection(voice.direction);
                    this.voiceOptions.setParam9(voice.engine.getParameterByte(9));
                }
                if (full) {
                    if (this.modLayout == 1) {
                        panel.setOptionMode(params.getFlagByte(9));
                        panel.setOption8(params.getFlagByte(8) == 1);
                        panel.setOption10(params.getFlagByte(10) == 1);
                        panel.setOption11(params.getFlagByte(11) == 1);
                    }
                    panel.setInfo(voice.info);
                    panel.setOption0(params.getFlagByte(0) == 1);
                    this.voiceOptions.setOption1(voice.engine.getFlagByte(1) == 1);
                    panel.setOption7(params.getFlagByte(7) == 1);
                    panel.setOption12(params.getFlagByte(12) == 1);
                    if (this.sampleEditorMode) {
                        panel.showSample(voice.spec, voice.mode);
                    }
                }
            } catch (RuntimeException ex) {}
            // Labels are refreshed on a full update even when reading the voice threw and the
            // controls above were left partly set.
            if (full) {
                this.refreshControlLabels();
            }
        }
    }

    /**
     * Synchronized so concurrent calls start at most one blink thread. The field is set before
     * start, so a later call finds it and returns.
     */
    public synchronized void startBlinkThread() {
        if (blinkThread == null) {
            DragListener thread = new DragListener(blinkTask, 500L);
            // Priority 1 is Thread.MIN_PRIORITY, so this background loop yields to other threads.
            thread.setPriority(1);
            blinkThread = thread;
            thread.start();
        }
    }

    /**
     * Same one-thread rule as startBlinkThread, with a shorter period of 17 instead of 500.
     */
    public synchronized void startTickThread() {
        if (tickThread == null) {
            DragListener thread = new DragListener(tickTask, 17L);
            thread.setPriority(1);
            tickThread = thread;
            thread.start();
        }
    }

    /**
     * Same one-thread rule as startBlinkThread, here with both the left and the right task on one
     * thread.
     */
    public synchronized void startSlowThread() {
        if (slowThread == null) {
            DragListener thread = new DragListener(leftTask, rightTask, 55L);
            thread.setPriority(1);
            slowThread = thread;
            thread.start();
        }
    }

	public void refreshTrackViews()
	{
		updateTrackViews(true);
	}

	public void updateTrackViews(boolean context)
	{
		SliderRow[] widgets = this.buttonArray;
		if (widgets != null)
		{
			try
			{
				boolean stepsMode = this.dualValues;
				int mode = this.displayMode;
				boolean editing = this.autoInit;
				// Mode 2 shows the aux tracks; the other modes show channels, mode 1 from the thirteenth on
				if (mode == 2)
				{
					if (editing)
					{
						for (int count = AppFlags.synthTrackCount, i = 0; i < 12; i++)
						{
							if (i < count)
							{
								SliderRow view = widgets[i];
								GridBase track = this.currentTrack.auxTracks[i];
								// -128 marks an unset value, the synth's own parameter is used then
								int p = this.readParam8(2, track);
								p = p == -128 ? track.engine.getParameterByte(2) : p;
								byte v = this.readParam8(1, track);
								v = v == -128 ? track.engine.getParameterByte(1) : v;
								if (stepsMode)
								{
									// p + 100 turns a signed value into progress, e.g. -100 -> 0,
									// 0 -> 100, 100 -> 200, and v * 2 doubles it, e.g. 50 -> 100;
									// stepsMode only swaps which one is primary.
									view.mainBar.setProgress(p + 100);
									view.mainBar.setSecondaryProgress(v * 2);
								}
								else
								{
									view.mainBar.setProgress(v * 2);
									view.mainBar.setSecondaryProgress(p + 100);
								}
								v = this.readParam8(3, track);
								v = v == -128 ? track.engine.getParameterByte(3) : v;
								if (context)
								{
									view.bindValue(v, track.engine.getFlagByte(0) == 1);
									view.setColor(track.info.color);
									view.setLabel(track.getLabel());
								}
								else
								{
									view.setValue(v);
								}
							}
						}
					}
					else
					{
						for (int count = AppFlags.synthTrackCount, i = 0; i < 12; i++)
						{
							if (i < count)
							{
								SliderRow view = widgets[i];
								GridBase track = this.currentTrack.auxTracks[i];
								int p = track.engine.getParameterByte(2);
								byte v = track.engine.getParameterByte(1);
								if (stepsMode)
								{
									view.mainBar.setProgress(p + 100);
									view.mainBar.setSecondaryProgress(v * 2);
								}
								else
								{
									view.mainBar.setProgress(v * 2);
									view.mainBar.setSecondaryProgress(p + 100);
								}
								v = track.engine.getParameterByte(3);
								if (context)
								{
									view.bindValue(v, track.engine.getFlagByte(0) == 1);
									view.setColor(track.info.color);
									view.setLabel(track.getLabel());
								}
								else
								{
									view.setValue(v);
								}
							}
						}
					}
				}
				else if (editing)
				{
					for (int count = AppFlags.trackCount, i = 0; i < 12; i++)
					{
						// In mode 1 the twelve widgets show channels 12 to 23, so with twelve or
						// fewer channels nothing is drawn in that mode.
						int j = (this.displayMode == 1 ? i + 12 : i);
						if (j >= count)
						{
							continue;
						}
						SliderRow view = widgets[i];
						GridBase track = this.currentTrack.tracks[j];
						int p = this.readParam8(2, track);
						// A channel's own -128 also reads as unset, so it can never be shown and
						// the synth value appears instead.
						p = p == -128 ? track.engine.getParameterByte(2) : p;
						byte v = this.readParam8(27, track);
						v = v == -128 ? track.engine.getParameterByte(27) : v;
						if (stepsMode)
						{
							view.mainBar.setProgress(p + 100);
							view.mainBar.setSecondaryProgress(v * 2);
						}
						else
						{
							view.mainBar.setProgress(v * 2);
							view.mainBar.setSecondaryProgress(p + 100);
						}
						v = this.readParam8(9, track);
						v = v == -128 ? track.engine.getParameterByte(9) : v;
						if (context)
						{
							view.bindValue(v, track.engine.getFlagByte(1) == 1);
							view.setColor(track.info.color);
							view.setLabel(track.getLabel());
						}
						else
						{
							view.setValue(v);
						}
					}
				}
				else
				{
					for (int count = AppFlags.trackCount, i = 0; i < 12; i++)
					{
						int j = (this.displayMode == 1 ? i + 12 : i);
						if (j >= count)
						{
							continue;
						}
						SliderRow view = widgets[i];
						GridBase track = this.currentTrack.tracks[j];
						int p = track.engine.getParameterByte(2);
						byte v = track.engine.getParameterByte(27);
						if (stepsMode)
						{
							view.mainBar.setProgress(p + 100);
							view.mainBar.setSecondaryProgress(v * 2);
						}
						else
						{
							view.mainBar.setProgress(v * 2);
							view.mainBar.setSecondaryProgress(p + 100);
						}
						v = track.engine.getParameterByte(9);
						if (context)
						{
							view.bindValue(v, track.engine.getFlagByte(1) == 1);
							view.setColor(track.info.color);
							view.setLabel(track.getLabel());
						}
						else
						{
							view.setValue(v);
						}
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

    /**
     * Works only on a change of the shared AppSettings.trackMode. Mode 1 turns step input off, and
     * mode 2 puts the arp panel into step record. The display is refreshed only when lock is set,
     * and the arp panel is reset only when reset is set.
     */
    public void setTrackMode(int t, boolean lock, boolean reset) {
        if (t != AppSettings.trackMode) {
            AppSettings.trackMode = t;
            if (AppSettings.trackMode == 1) {
                enableStepInput(false);
            }
            boolean isStepRecord = t == 2;
            updateModeButtons();
            updateModeLabels();
            if (lock) {
                refreshPatternDisplay();
            }
            refreshModeViews();
            if (arpController != null) {
                if (reset) {
                    resetArpPanel();
                }
                arpController.setStepRecord(isStepRecord);
                arpController.stepGrid.invalidateAll();
            }
            if (clock2 != null) {
                clock2.setTrackMode(t);
            }
            refreshTransport();
        }
    }

    // ========================================================================
    // Written from their callers (held by no piece)
    // ========================================================================

    /**
     * Shows a note on the keys: keys come in pages of 16 (keyPage), so note 37 on page 2 is key 5,
     * and notes of other pages show nothing. The screen only shows the note; play is for a
     * Playable that also sounds it.
     */
    @Override
    public void playNote(int index, byte value, boolean on, boolean play) {
        KeyState[] keys = keyStates;
        if (keys == null) {
            return;
        }
        int key = value - keyPage * 16;
        if (key >= 0 && key <= 15 && keys[key] != null) {
            keys[key].setPressed(on);
        }
    }

    /** Redraws the screen after an edit made elsewhere (the pattern editor's dialogs). */
    @Override
    public void refreshView() {
        refreshAll(false);
    }

    /**
     * The tick task (tickThread, every 17 ms): counts the frame and keeps fpsSmoothed as a running
     * average of the rate measured between ticks. frameCounter -1 (set by resetLevel) restarts the
     * measurement at this tick. A tick that comes while the last one still runs (busy) is dropped
     * unless force is set.
     */
    public void setPitchBendActive(boolean force) {
        if (busy && !force) {
            return;
        }
        busy = true;
        long now = System.nanoTime();
        if (frameCounter >= 0 && now > lastFrameNanos) {
            fpsSmoothed += (1.0E9 / (now - lastFrameNanos) - fpsSmoothed) * 0.1;
        }
        lastFrameNanos = now;
        frameCounter++;
        busy = false;
    }

    /**
     * The link session was switched on or off. While it is on it controls the tempo, so the
     * incoming MIDI clock is not followed (onMidiMessage) and the page follows the link phase.
     */
    public void setAmbigRes(boolean enabled) {
        linkActive = enabled;
    }

    /** The link session's peers started or stopped playing; onTimerTick starts playback from it. */
    public void setStepInfo(boolean playing) {
        linkStarting = playing;
    }

    /** The voice panel shows the values locked on the edited step, so it is read again. */
    public void syncViewState() {
        updateControls(false);
    }

    /**
     * Drops the notes whose pitch is outside the MIDI range (a negative byte) from the steps of the
     * edit row of the selected track; the other notes keep their order.
     */
    public void validateChordNotes() {
        Cell[] row = getSelectedTrack().cells[bankIndex2];
        for (Cell cell : row) {
            int kept = 0;
            for (int i = 0; i < cell.noteCount; i++) {
                if (cell.notePitches[i] >= 0) {
                    cell.noteLengths[kept] = cell.noteLengths[i];
                    cell.notePitches[kept] = cell.notePitches[i];
                    cell.noteVelocities[kept] = cell.noteVelocities[i];
                    cell.noteOffsets[kept] = cell.noteOffsets[i];
                    kept++;
                }
            }
            cell.noteCount = kept;
        }
    }

    /**
     * Same pattern as postScroll: pendingMode is set before posting, so refreshTask5 reads this key
     * when it runs later on the view's thread.
     */
    public void postModeChange(byte mode, View v) {
        this.pendingMode = mode;
        v.post(refreshTask5);
    }

    /** The first step of the edit row of the selected synth part that holds key, or -1. */
    public int findChordStart(byte key) {
        Cell[] row = getActiveSlot().cells[bankIndex2];
        int count = getCurrentLength();
        for (int k = 0; k < count; k++) {
            if (row[k].mode == key) {
                return k;
            }
        }
        return -1;
    }

    /** Lets go of the channel effect views; the screen that shows them binds them again. */
    public void clearChannelViews() {
        channelViews = null;
    }

    /** Commits the steps of the edit row of the selected track that still hold a pending change. */
    public void flushPendingEdits() {
        Cell[] row = getSelectedTrack().cells[bankIndex2];
        int count = getCurrentLength();
        for (int k = 0; k < count; k++) {
            Cell cell = row[k];
            if (cell.hasPending()) {
                cell.commit();
            }
        }
    }

    /** Syncs the edits of the current pattern into its tracks and their slots. */
    public void applyRegionBlock() {
        currentTrack.syncAll();
    }

    public void setFilterFrozen(boolean frozen) {
        filterFrozen = frozen;
    }

    /** The panels' editable state is worked out again once the delayed task is gone. */
    public void updateStatusListener() {
        updateRunState();
    }

    /**
     * Drops the reference tick of the incoming MIDI clock, so onMidiMessage measures the tempo
     * again from the next clock.
     */
    public void resetEditState() {
        clockTickCount = -1;
    }

    public void updateDisplay() {
        refreshDisplay();
    }

    /**
     * Forgets the pad and mode presses still captured for their release timers, so the next press
     * starts from -1.
     */
    public void onSessionEnd() {
        if (tapTimer != null) {
            tapTimer.cancel();
            tapTimer = null;
        }
        if (holdMarker != null) {
            holdMarker.cancel();
            holdMarker = null;
        }
        touchedPitch = -1;
        pendingSlot = -1;
        lastVelocity = -1;
        lastNote = -1;
        lastMode = -1;
        releasedTrackIndex = -1;
        releasedVelocity = -1;
        lastSlot = -1;
    }

    /** Live mode shows the live values of the selected track (liveOverrideMode). */
    public void applyLiveMode(boolean live) {
        liveOverrideMode = live;
    }

    /** Deselects every step of the selected track. */
    public void clearSelection() {
        for (Cell[] bar : getSelectedTrack().cells) {
            for (Cell cell : bar) {
                cell.selected = false;
            }
        }
    }

    /**
     * The track behind a knob or header: section 0 is a drum track, section 1 a synth part; any
     * other section has none.
     */
    public GridBase instrumentAt(int track, int section) {
        if (section == 0) {
            return currentTrack.tracks[track];
        }
        if (section == 1) {
            return currentTrack.auxTracks[track];
        }
        return null;
    }

    /** Shows value on the knob; active lights it. redraw draws it now. */
    public void applyKnobValue(Knob knob, int value, boolean active, boolean redraw) {
        knob.value = value;
        knob.active = active;
        if (redraw) {
            knob.invalidate();
        }
    }

    /**
     * Before a start the receiver's song position is put back to 0 (Song Position Pointer), so
     * the stop and start that follow play from the top.
     */
    public void prepareMidiStart() {
        eventSink.songPosition(PlayMode.port, 0);
    }

    /** The transport buttons show the state just sent. */
    public void updateTransportState() {
        refreshTransportButtons(false);
    }

    /** While playing, the scroll position follows the playing step. */
    public void followPlayhead() {
        scrollOffset = noteStep;
    }

    /*
     * View refreshers of refreshAll(boolean) and its helpers. This screen binds none of these
     * views (like refreshTransportButtons above), so there is nothing to redraw.
     */

    public void refreshSelectedTrack(boolean full) {}

    public void refreshPatternButtons() {}

    public void refreshMuteButtons() {}

    public void refreshChannelNames() {}

    public void refreshTrackList() {}

    public void refreshPatternChain() {}

    public void refreshPatternInfo() {}

    public void refreshAutomationView(boolean full) {}

    public void refreshEffects(boolean full) {}

    public void refreshSwingDisplay() {}

    public void refreshOctaveDisplay() {}

    public void refreshLoopDisplay() {}

    public void refreshScaleDisplay() {}

    public void refreshTempoDisplay() {}

    public void refreshSoundPanel(int section) {}

    public void refreshStepHighlights() {}

    public void refreshControlLabels() {}

    public void updateModeButtons() {}

    public void updateModeLabels() {}

    public void refreshPatternDisplay() {}

    public void refreshModeViews() {}

    public void refreshTransport() {}

    /** The arp panel holds nothing but step record, which setTrackMode sets right after. */
    public void resetArpPanel() {}

    /** This screen keeps no step input state apart from AppSettings.trackMode. */
    public void enableStepInput(boolean on) {}

    // Members the pattern editor calls (moved from the pieces)

    /** The pattern whose editor page is shown: the selected pattern. */
    public int getSelectedTab() {
        return getActiveIndex();
    }

    /** The sample edit chosen last; the editor's value button offers it again. */
    public int lastEdit;

    public int getLastEdit() {
        return lastEdit;
    }

    /** The synth track's sample layer and zone that a loaded sample goes to. */
    public int selectedBank;
    public int selectedSlot;

    /** The sample editor has closed. */
    public void onEditorReleased() {
        refreshDisplay();
    }

    /** A synth preset was saved: the preset lists show it. */
    public void onPresetSaved() {
        refreshAll(false);
    }

    /** A drum track has a new sample: its header shows the sample's name. */
    public void onTrackSampleLoaded(int track) {
        refreshTrackHeader(track, 0);
    }

    /*
     * Views the editor refreshes after it has changed a pattern's tracks. This screen binds none of
     * them apart from those refreshAll redraws.
     */

    public void refreshEnvelopes() {
        refreshSoundPanels(false);
    }

    public void refreshLevels() {
        refreshSoundPanels(false);
    }

    public void refreshFilters() {
        refreshSoundPanels(false);
    }

    public void refreshMixer() {
        refreshSoundPanels(true);
    }

    public void refreshOutputs() {
        refreshSoundPanels(false);
    }

    public void refreshRouting() {
        refreshSoundPanels(false);
    }

    public void refreshSends() {
        refreshEffects(false);
    }

    public void refreshPatterns() {
        refreshPatternButtons();
    }

    public void refreshSampleInfo() {
        refreshTrackHeader(-1, 0);
        refreshTrackHeader(-1, 1);
    }

    public void refreshSequencer(boolean full, int section) {
        refreshAll(full);
    }

    public void refreshSteps(int section) {
        refreshStepHighlights();
    }

    public void refreshStepValues(int section) {
        refreshStepHighlights();
    }

    public void refreshTrack(int track) {
        refreshTrackHeader(track, 0);
    }

    public void refreshTrackControls() {
        refreshSoundPanel(0);
    }

    public void refreshTrackEffects() {
        refreshEffects(false);
    }

    public void refreshTrackLabels() {
        refreshChannelNames();
    }

    public void refreshTrackMutes() {
        refreshMuteButtons();
    }

    public void refreshTrackPads() {
        refreshSelectedTrack(false);
    }

    public void refreshTrackPans() {
        refreshSoundPanel(0);
    }

    public void refreshTrackSolos() {
        refreshMuteButtons();
    }

    public void refreshTrackVolumes() {
        refreshSoundPanel(0);
    }

    public void refreshWaveforms() {
        refreshTrackHeader(-1, 0);
    }

    public void refreshStreamControls() {
        refreshSoundPanel(1);
    }

    public void refreshStreamLabels() {
        refreshChannelNames();
    }

    public void refreshStreamPads() {
        refreshSelectedTrack(false);
    }

    public void refreshStreamSamples() {
        refreshTrackHeader(-1, 1);
    }

    public void refreshStreamSlots() {
        refreshSoundPanel(1);
    }

    /** Clears parts of a drum track of the current pattern (see Engine.resetTrack). */
    public void resetTrack(int track, int copyMode, boolean sequence, boolean fx, boolean envelope) {
        Engine.current.resetTrack(track, copyMode, sequence, fx, envelope);
    }

    /**
     * Turns a track of the current pattern on or off, or mutes it, and sends the change out as
     * the given message (1 on, 0 off).
     */
    public void toggleTrackEnabled(int track, int message) {
        toggle(getCurrentGrid().tracks[track], true, track, message);
    }

    public void toggleTrackMuted(int track, int message) {
        toggle(getCurrentGrid().tracks[track], false, track, message);
    }

    public void toggleStreamEnabled(int track, int message) {
        toggle(getCurrentGrid().auxTracks[track], true, track, message);
    }

    public void toggleStreamMuted(int track, int message) {
        toggle(getCurrentGrid().auxTracks[track], false, track, message);
    }

    void toggle(GridBase target, boolean enabledFlag, int track, int message) {
        boolean value = enabledFlag ? (target.enabled = !target.enabled) : (target.muted = !target.muted);
        sendMidiMessage(message, (byte) (value ? 1 : 0), track, -1, false);
    }

    /** A pattern is about to be loaded into the player: edits in progress end. */
    public void prepareForLoad() {
        clearAllState();
    }

    /** A pattern set is about to be loaded: edits in progress end. */
    public void prepareLoad() {
        clearAllState();
    }

    /** Playback stops at once and queued events are dropped. */
    public void stopAndFlush() {
        stopPlayback(false, true, true);
        eventQueue2.clear();
    }

    /**
     * Every pattern goes back to the default pattern before a pattern set replaces them, each a
     * step of the listener's progress.
     */
    public void reinitialize(boolean playing, ProgressListener listener) {
        for (int i = 0; i < tracks.length; i++) {
            setBank(getDefaultPattern(), i);
            if (listener != null) {
                listener.onStep();
            }
        }
    }

    /** After a load the tempo and its displays follow the loaded pattern. */
    public void resetDelayStage() {
        refreshTempo();
    }

    /** Selects the step of the pattern chain at index (wrapped into the chain). */
    public void setSelectedStep(int index, boolean forceRefresh, boolean selectTarget) {
        int count = Math.max(1, history.count);
        currentIndex = (index % count + count) % count;
        if (selectTarget && history.count > 0) {
            selectPattern(history.entries[currentIndex].index);
        }
        if (forceRefresh) {
            refreshPatternChain();
        }
    }

    public void refreshTracks() {
        refreshTrackList();
    }

    public void refreshControls() {
        refreshSoundPanels(false);
    }

    public void refreshButtons() {
        refreshPatternButtons();
    }

    public void refreshTimer() {
        refreshTransport();
    }

    /** A synth track's sample zone changed: its sound and views follow. */
    public void onBind() {
        refreshTrackHeader(-1, 1);
    }

    public void onTick() {
        refreshSoundPanel(1);
    }

    /** The index the editor's store and edit buttons act on: the selected pattern. */
    public int getCurrentIndex() {
        return getActiveIndex();
    }

    /** The drum track the slot buttons act on: the selected one. */
    public int getSlotIndex() {
        return currentSlot;
    }

    /** Whether a pattern holds samples that only a packed save keeps (see ChangeTracker). */
    public boolean hasUnsavedChanges() {
        return ChangeTracker.hasModified(tracks);
    }

    /** Every pattern goes back to the default pattern. */
    public void clearPatterns() {
        for (int i = 0; i < tracks.length; i++) {
            setBank(getDefaultPattern(), i);
        }
    }

    /** The drum tracks of the working pattern play no sample any more. */
    public void clearSamples() {
        for (ChannelBuffer track : getCurrentGrid().tracks) {
            track.clearSample();
        }
    }

    /** The drum tracks' sounds go back to their defaults. */
    public void resetSettings() {
        for (ChannelBuffer track : getCurrentGrid().tracks) {
            track.resetSettings();
        }
    }

    /** The pattern saved last, in the edition's mode (see PatternEditorBase.savePattern). */
    public int savedState;

    public void setSavedState(int mode) {
        savedState = mode;
    }

    /** The pattern set was saved: the chain shows as saved. */
    public void commitChanges() {
        history.notifyChanged();
    }

    /** Whether the button grid selects patterns instead of playing them: while the chain is edited. */
    public boolean isSelectMode() {
        return chainMode;
    }

    /** The button grid closed without a choice. */
    public void onGridDialogCancelled() {
        refreshPatternButtons();
    }

    /** Tells that the pattern pages past the version's limit need the upgrade. */
    public void showUpgradeHint(android.content.Context context) {
        android.widget.Toast.makeText(context, context.getString(StringIds.notAvailableMessage), android.widget.Toast.LENGTH_SHORT).show();
    }

    /*
     * The pattern grid of the editor (PatternEditorBase.onStepAction): a pattern copy or move the
     * player holds (see setTrackMap), a track or step copy, a swap, and a queue of patterns.
     */

    public boolean isCopyPending() {
        return mapIndex >= 0;
    }

    /** Copies the pattern being copied to target and ends the copy. */
    public void copyPatternTo(int target) {
        copyMappedTo(target);
        clearAllState();
    }

    /** Moves the pattern being moved to target: its place gets a default pattern. */
    public void movePatternTo(int target) {
        int source = mapIndex;
        copyMappedTo(target);
        if (source != target && source >= 0 && source < tracks.length) {
            setBank(getDefaultPattern(), source);
        }
        clearAllState();
    }

    /** The pattern whose tracks, steps or place are to be pasted or swapped; -1 for none. */
    public int trackCopySource = -1;
    public int stepCopySource = -1;
    public int swapSource = -1;

    public boolean isTrackCopyPending() {
        return trackCopySource >= 0;
    }

    public boolean isStepCopyPending() {
        return stepCopySource >= 0;
    }

    public boolean isSwapPending() {
        return swapSource >= 0;
    }

    /** The tracks of the source pattern, sound and steps, replace those of target. */
    public void pasteTracks(int target) {
        ParameterBank from = getTrackOrCurrent(trackCopySource, true);
        ParameterBank to = getTrackOrCurrent(target, true);
        for (int i = 0; i < to.tracks.length && i < from.tracks.length; i++) {
            to.tracks[i].copyFrom(from.tracks[i]);
        }
        trackCopySource = -1;
    }

    /** The steps of the source pattern's drum tracks replace those of target. */
    public void pasteSteps(int target) {
        ParameterBank from = getTrackOrCurrent(stepCopySource, true);
        ParameterBank to = getTrackOrCurrent(target, true);
        for (int i = 0; i < to.tracks.length && i < from.tracks.length; i++) {
            Cell[][] cells = from.tracks[i].cells;
            for (int bar = 0; bar < cells.length; bar++) {
                for (int step = 0; step < cells[bar].length; step++) {
                    GridBase2.copyCell(cells[bar][step], to.tracks[i].cells[bar][step], true, false);
                }
            }
        }
        stepCopySource = -1;
    }

    /** The source pattern and target change places. */
    public void swapWith(int target) {
        ParameterBank from = tracks[swapSource];
        ParameterBank to = tracks[target];
        tracks[target] = from;
        tracks[swapSource] = to;
        swapSource = -1;
        history.notifyChanged();
    }

    public int currentPattern() {
        return getActiveIndex();
    }

    /** The pattern that plays is read again from its place (after a swap changed it). */
    public void reloadPattern() {
        int index = getActiveIndex();
        if (index >= 0) {
            activeIndex = -1;
            selectPattern(index);
        }
    }

    public void updateView(boolean full, boolean patterns) {
        refreshAll(full);
    }

    /** While set, a tap on the grid queues the pattern instead of selecting it. */
    public boolean queueMode;

    public void enqueuePattern(int index) {
        EditRecord record = new EditRecord();
        record.index = index;
        eventQueue2.addLast(record);
    }

    /** The row of the grid tapped last. */
    public int lastPatternRow;

    public void refreshPatternLabels() {
        refreshPatternInfo();
    }

    /*
     * The player's side of the editor's loads: MIDI import, preset load and the sample editor.
     */

    /** A stopped player is made ready to take new patterns. */
    public void prepare() {
        resetState(true, false, false, false);
    }

    public boolean recordingActive;

    public void setRecordingActive(boolean active, boolean notify) {
        recordingActive = active;
        toggleRecording(active);
    }

    /** A fresh default pattern: the drum kit a MIDI import starts from. */
    public ParameterBank defaultDrumKit() {
        return getDefaultPattern();
    }

    public void assignDrumKit(ParameterBank kit, int pattern) {
        setBank(kit, pattern);
    }

    public int activeKit() {
        return getActiveIndex();
    }

    public void selectKit(int pattern) {
        selectPattern(pattern);
    }

    /** The recording in progress, or null. */
    public Recorder getRecording() {
        Recorder recorder = Engine.current != null ? Engine.current.recorder : null;
        return recorder != null && recorder.active ? recorder : null;
    }

    /** Whether edits of the pattern wait to be recorded. */
    public boolean hasPendingEdit() {
        return editing;
    }

    /** Starts recording the engine's output to settings. */
    public void exportSample(RecordingContext.ExportSettings settings) {
        Recorder.Session session = new Recorder.Session();
        session.directory = settings.directory;
        session.name = settings.name;
        session.sampleRate = settings.sampleRate;
        Engine.current.recorder.start(session);
    }

    public int getCurrentTick() {
        return tick;
    }

    /** Plays the sound of a drum track (down) or ends it. */
    public void dispatchNoteEvent(int track, byte velocity, boolean off) {
        handlePadNote(track, !off);
    }

    /** The sample editor's panel reports to the player's meters. */
    public StatusPanel statusPanel;

    public void attachStatusPanel(StatusPanel panel) {
        statusPanel = panel;
    }

    /** Stops the player, as the transport's stop button does. */
    public void stopSequencer() {
        setPlaying(false, true);
    }

    /* Views a preset load or a sample edit changes. */

    public void refreshOverlay() {
        refreshDisplay();
    }

    public void resetSlotTargets() {
        refreshSoundPanel(1);
    }

    public void onLayoutChanged() {
        refreshDisplay();
    }

    public void onResetSteps() {
        refreshStepHighlights();
    }

    public void onModeChanged() {
        refreshModeViews();
    }

    public void resetLayout() {
        refreshDisplay();
    }

    public void onPatternChanged() {
        refreshPatternDisplay();
    }

    public void refreshPatternRows() {
        refreshPatternButtons();
    }

    public void refreshPitch() {
        refreshSoundPanel(1);
    }

    public void sendValue() {
        refreshControlLabels();
    }

    public void applyTrackPatterns() {
        refreshPatternDisplay();
    }

    public void applyGateStates() {
        refreshStepHighlights();
    }

    public void updateMixerProgress() {
        refreshSoundPanels(false);
    }

    public void refreshMixerPanel() {
        refreshSoundPanels(true);
    }

    public void refreshSliders(boolean full, int section) {
        refreshSoundPanel(section);
    }

    public void refreshRowPanel(int section) {
        refreshSoundPanel(section);
    }

    public void applyLaneCells(int section) {
        refreshStepHighlights();
    }

    public void refreshAll2() {
        refreshAll(false);
    }

    public void refreshAll3() {
        refreshAll(true);
    }

    public void redraw() {
        refreshDisplay();
    }

    public void setChannelChecked(int track) {
        currentSlot = track;
        refreshSelectedTrack(false);
    }

    public void updateTuning() {
        refreshSoundPanel(0);
    }

    /** Whether the pattern editing view (not the song view) shows. */
    public boolean isPatternEditMode() {
        return !chainMode;
    }

    /* The sample tasks of the editor (SampleLoadTask, RefreshTask, ExportTask). */

    /** Selects drum track slot, whose sample was loaded. */
    public void selectSlot(int slot) {
        currentSlot = slot;
        refreshSelectedTrack(false);
    }

    public void refreshSlots() {
        refreshSoundPanels(false);
    }

    /** Plays the drum track slot, as its pad does (off ends it). */
    public void previewSlot(int slot, byte velocity, boolean off) {
        handlePadNote(slot, !off);
    }

    /** A sample load is over: the views show the new sample. */
    public void notifyLoaded() {
        refreshAll(false);
    }

    /** The capture of the engine's output is given up. */
    public void clearCapture() {
        if (Engine.current != null && Engine.current.recorder != null) {
            Engine.current.recorder.stop();
        }
    }

    /**
     * Bounces the chosen drum tracks and synth lanes to audio files (see exportSelection):
     * separately each to its own file, filtered to the chosen ones; position is where the bounce
     * starts (0: the pattern's start).
     */
    public void export(RecordingContext.ExportSettings settings, boolean separately, boolean filtered, int[] tracks,
            int[] lanes, boolean counted, int position) {
        exportSelection(settings, separately, filtered, counted, tracks, lanes);
    }

    /** Selects drum track track (see currentSlot); with refresh its views show it. */
    public void selectTrack(int track, boolean refresh, boolean notify) {
        currentSlot = track;
        if (refresh) {
            refreshSelectedTrack(false);
        }
    }

    /** The player waits with nothing to play: a new work needs no stop. */
    public boolean idle;
    /** The player played when a new work began (see resetSequence). */
    public boolean wasPlaying;
    /** Told of the progress of a long change of the work (a new work, a capture saved). */
    public ProgressListener progressListener;

    public void setListener(ProgressListener listener) {
        progressListener = listener;
    }

    /** A new work: every pattern goes back to the default one, and nothing waits to be saved. */
    public void resetSequence() {
        wasPlaying = enabled;
        idle = !enabled;
        clearPatterns();
        dirty = false;
    }

    /** A delayed start waits no more. */
    public void clearDelay() {
        resetDelayStage();
    }

    /** The work changed since it was saved. */
    public boolean hasPendingChanges() {
        return dirty || hasUnsavedChanges();
    }
}
