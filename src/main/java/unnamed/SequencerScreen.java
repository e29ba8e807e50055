package unnamed;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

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
    public int bankIndex;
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
    public Cursor cursor;
    public TitlePanel titlePanel;
    public CutoffPanel cutoffPanel;
    public HeaderPanel headerPanel;
    public ToggleButton[] modeButtons;
    public boolean scrollLocked;
    public KnobRow clipKnob;
    public ValueSlider cutoffSlider;
    public boolean layoutDirty;
    public boolean linkPending;
    public DetailPanel detailPanel;
    public LevelMeter levelMeter;
    public ControlsPanel controlsPanel;
    public BusView[] busViews;
    public ArpController arpController;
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
    public SliderRow[] auxSliderRowsB;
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

    public DragListener pendingTask = null;
    public boolean dirtyBankFlagA = false;
    public boolean dirtyBankFlagB = false;
    public boolean dirtyBankFlagC = false;
    public ChangeListener pitchBend = new ChangeListener() {
        @Override
        public void onChange() {
            setPitchBendActive(false);
        }
    };

    public DragListener modWheel = null;
    public boolean dirtyFlag2 = false;
    public ChangeListener blinkTask2 = new ChangeListener() {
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
                Cell cell = cells[owner2.bankIndex][index];

                // Released on the same cell it was pressed on
                if (note == owner2.lastVelocity && index == owner2.lastNote) {
                    // Java bytes are signed, so this stores -128.
                    cell.state[14] = (byte) 0x80;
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
                        track.openAltCount(owner3.bankIndex, owner3.currentSlot, index, AppFlags.remoteChannel);
                    }
                    postScroll(index, view);
                }

                // Commit any pending cell changes
                int count = getCurrentLength();
                Cell[] cellRow = engine.cells[SequencerScreen.this.bankIndex];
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
                Cell cell = cells[owner2.bankIndex][index];

                // Released on the same cell it was pressed on
                if (mode == owner2.releasedVelocity && index == owner2.lastSlot) {
                    cell.applyMode(mode);
                    if (AppFlags.remoteEnabled) {
                        ParameterBank track = currentTrack;
                        SequencerScreen owner3 = SequencerScreen.this;
                        track.mode(owner3.bankIndex, owner3.activeIndex2, index, AppFlags.remoteChannel);
                    }
                    postModeChange(mode, view);
                }
                // releaseMode runs on every non-empty release, even when the press did not match
                // and applyMode was skipped.
                cell.releaseMode(mode);

                // Commit pending changes
                int count = getCurrentLength();
                Cell[] cellRow = engine.cells[SequencerScreen.this.bankIndex];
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
    public SliderRow[][] gridCells = new SliderRow[2][];
    public FilterView[] filterArray = new FilterView[2];
    public boolean[][][] flagsA = null;
    public boolean[][][] flagsB = null;
    public ChannelCell[][] channelRows = new ChannelCell[3][];
    public ChannelHeader[] channelHeaders = new ChannelHeader[3];
    public EnvelopeView[] envelopeArray = new EnvelopeView[3];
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
                triggerNoteOff(message.what, false);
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

}
