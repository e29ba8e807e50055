package unnamed;
import com.jalvilix.android.common.seekbar.HorizontalSeekBar;


import com.jalvilix.android.common.xypad.XyPad;

import com.jalvilix.android.common.xypad.AbsXyPad;
import com.jalvilix.android.common.seekbar.AbsVerticalSeekBar;
import com.jalvilix.android.common.view.ReleasableView.OnReleaseListener;
import com.jalvilix.android.common.view.ReleasableView;
import com.jalvilix.android.common.view.CustomToggleButton;
import android.content.res.Resources;
import android.content.DialogInterface;
import com.jalvilix.android.common.view.DynamicTextView;
import java.util.NoSuchElementException;
import java.util.Iterator;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import android.widget.Toast;
import com.jalvilix.android.common.view.ReleaseButton;
import android.widget.CompoundButton;
import android.content.Context;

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
    public KnobControl[] controlGroups;
    public int phase;
    public boolean linked;
    public KnobControl[] envelopeGroups;
    public KnobRow amplifierKnob;
    public ValueSlider levelSlider;
    public ValueSlider panSlider;
    public Channel[] buttonViews;
    public TrackLane[] trackLanes;
    public byte pendingMode;
    public int slotIndex;
    public int clipSlot;
    public ExtraView overlayView;
    public MeterConfig ampEnvelope;
    public ValueSlider attackSlider;
    public ValueSlider releaseSlider;
    public KnobControl[] filterGroups;
    public ClipTile[] clipTiles;
    public BankSlot[] bankSlots;
    public Channel[] channelButtons;
    public UiCallback callback;
    public VoiceSet voiceSet;
    public LayoutGrid layoutGrid;
    public StatusPanel cursor;
    public TitlePanel titlePanel;
    public CutoffPanel cutoffPanel;
    public OscillatorPanelState headerPanel;
    public ToggleButton[] modeButtons;
    public boolean scrollLocked;
    public KnobRow clipKnob;
    public ValueSlider cutoffSlider;
    public boolean layoutDirty;
    public boolean linkPending;
    public StepLayout detailPanel;
    public ControlButtons levelMeter;
    public TransportLayout controlsPanel;
    public BusView[] busViews;
    public SamplePanelState arpController;
    public MeterConfig filterBank;
    public boolean filterFrozen;
    public NoteSink noteSink;
    public SequenceInfo chorusRack;
    public ChannelStrip[] gainRowsA;
    public VelocityMap velocityMap;
    public HandlerThread handlerThread;
    public SequenceInfo reverbRack;
    public PadButton[] padButtons;
    public Handler uiHandler;
    public ChannelStrip[] gainRowsB;
    public ClockPanel clock;
    public SequenceInfo phaserRack;
    public ValueSlider tempoSlider;
    public boolean touchActive;
    public ChannelStrip[] gainRowsC;
    public KeyState[] keyStates;
    public boolean updateQueued;
    public EventSink eventSink = new EventSink();
    public SequenceInfo bankStore;
    public long flushPendingTicks;
    public ChannelStrip[] gainRowsD;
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
    public FilterSlider[] filterArray = new FilterSlider[2];
    public boolean[][][] flagsA = null;
    public boolean[][][] flagsB = null;
    public ParamRowView[][] channelRows = new ParamRowView[3][];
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

    public ChangeListener decayListener = new ChangeListener() {
        @Override
        public void onChange() {
            setFilterFrozen(false);
            redrawTimer = null;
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
    public int clockTickCount = -1;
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
        // A triggered track's light goes off again when its message comes (onDrumTriggered).
        triggerHandler = new Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                setTrackLit(msg.what, false);
            }
        };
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
    public static void dispatchRangeCallbacks(ChannelStrip[] channels, int start, int end) {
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
        controlOutput = eventSink;
        // A track lit by a hit (onDrumTriggered, onNoteTriggered) goes dark releaseDelayMs later.
        triggerHandler = HandlerFactory.create(android.os.Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                setTrackLit(message.what, false);
                return true;
            }
        });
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
                            pressPad(note);
                            return;
                        }
                        if (note == pressedNote) {
                            int voiceIndex = track.voiceIndex;
                            track.startPreview();
                            track.markActive();
                            pressPad(note);
                            return;
                        }
                        int voiceIndex = track.voiceIndex;
                        track.startPreview();
                        track.markActive();
                        pressPad(note);
                        return;
                    }
                    if (pressedNote == -1 && note == noteOnIndex) {
                        ParameterBank current = currentTrack;
                        int voiceIndex = current.voiceIndex;
                        float volume = current.volume;
                        handlePadTouch(selector, note);
                        return;
                    }
                    if (note == pressedNote) {
                        int voiceIndex = track.voiceIndex;
                        handlePadTouch(selector, note);
                        return;
                    }
                    int voiceIndex = track.voiceIndex;
                    handlePadTouch(selector, note);
                    return;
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
				this.linkSink.meterBar.setProgress(0);
				this.linkSink.meterBar.setSecondaryProgress(0);
			}
			if (this.cursor != null)
			{
				this.cursor.meterBar.setProgress(0);
				this.cursor.meterBar.setSecondaryProgress(0);
			}
			// channelHeaders needs at least three entries and gridCells at least two.
			if (this.channelHeaders[0] != null)
			{
				this.channelHeaders[0].meterBar.setProgress(0);
				this.channelHeaders[0].meterBar.setSecondaryProgress(0);
			}
			if (this.channelHeaders[1] != null)
			{
				this.channelHeaders[1].meterBar.setProgress(0);
				this.channelHeaders[1].meterBar.setSecondaryProgress(0);
			}
			if (this.channelHeaders[2] != null)
			{
				this.channelHeaders[2].meterBar.setProgress(0);
				this.channelHeaders[2].meterBar.setSecondaryProgress(0);
			}
			ChannelRow[] rows = this.gridCells[0];
			if (rows != null)
			{
				for (ChannelRow m : rows)
				{
					m.inputBar.setProgress(0);
					m.inputBar.setSecondaryProgress(0);
					m.outputBar.setProgress(0);
					m.outputBar.setSecondaryProgress(0);
				}
			}
			if (this.gridCells[1] != null)
			{
				for (ChannelRow m : this.gridCells[1])
				{
					m.inputBar.setProgress(0);
					m.inputBar.setSecondaryProgress(0);
					m.outputBar.setProgress(0);
					m.outputBar.setSecondaryProgress(0);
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
					m.inputBar.setProgress(0);
					m.inputBar.setSecondaryProgress(0);
					m.secondBar.setProgress(0);
					m.secondBar.setSecondaryProgress(0);
					m.outputBar.setProgress(0);
					m.outputBar.setSecondaryProgress(0);
				}
			}
			if (this.auxSliderRowsC != null)
			{
				for (ChannelRow m : this.auxSliderRowsC)
				{
					m.inputBar.setProgress(0);
					m.inputBar.setSecondaryProgress(0);
					m.outputBar.setProgress(0);
					m.outputBar.setSecondaryProgress(0);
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
                        panel.xyPad.setPrimaryPoint(value12 == -128 ? (int) params.getParameterByte(12) : (int) value12,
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
                        panel.xyPad.setPrimaryPoint(params.getParameterByte(12), params.getParameterByte(11));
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

    /** The detail panel (pattern settings) shows the tempo with its bars (refreshSliderUi). */
    public void refreshTempoDisplay() {
        refreshSliderUi();
    }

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

    public void refreshTrackEffects() {
        refreshEffects(false);
    }

    public void refreshTrackMutes() {
        refreshMuteButtons();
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

    /** The sample editor's capture in progress (Session.state.recorder), or null. */
    public Recorder getRecording() {
        Recorder recorder = Session.state.recorder;
        return recorder.active ? recorder : null;
    }

    /** Whether edits of the pattern wait to be recorded. */
    public boolean hasPendingEdit() {
        return editing;
    }

    /**
     * Starts the sample editor's capture of the device's input into settings' WAV file; its panel
     * shows a take recording, running and waiting to be saved.
     */
    public void exportSample(RecordingContext.ExportSettings settings) throws java.io.IOException {
        Session.state.recorder.captureInput(settings);
        showCapture(true, false);
    }

    /** The sample editor's capture ends; its file keeps the take, which the panel shows held. */
    public void finishCapture() throws java.io.IOException {
        Session.state.recorder.finishInput();
        showCapture(false, true);
    }

    /** The capture flags of the sample editor's panel: a take running, a take held. */
    void showCapture(boolean running, boolean captured) {
        StatusPanel panel = statusPanel;
        if (panel != null) {
            panel.recording = running || captured;
            panel.running = running;
            panel.recordPending = running;
            panel.captured = captured;
        }
    }

    public int getCurrentTick() {
        return tick;
    }

    /** Sounds drum track track at once (triggerDrum; live also enters it while recording). */
    public void dispatchNoteEvent(int track, byte velocity, boolean live) {
        triggerDrum(track, velocity, live);
    }

    /** As dispatchNoteEvent(int, byte, boolean), the name the channel panel's play button calls. */
    public void sendNoteOn(int track, byte velocity, boolean live) {
        dispatchNoteEvent(track, velocity, live);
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

    public void onLayoutChanged() {
        refreshDisplay();
    }

    public void refreshPitch() {
        refreshSoundPanel(1);
    }

    public void sendValue() {
        refreshControlLabels();
    }

    public void refreshAll2() {
        refreshAll(false);
    }

    public void redraw() {
        refreshDisplay();
    }

    public void setChannelChecked(int track) {
        currentSlot = track;
        refreshSelectedTrack(false);
    }

    /** Whether a pattern edit waits for its target pattern: a copy or move, a paste, a swap. */
    public boolean isPatternEditMode() {
        return hasQueuedIndex() || isTrackCopyPending() || isStepCopyPending() || isSwapPending();
    }

    /* The sample tasks of the editor (SampleLoadTask, RefreshTask, ExportTask). */

    /** Sounds drum track slot at once, as the sample browser's preview does (triggerDrum). */
    public void previewSlot(int slot, byte velocity, boolean live) {
        triggerDrum(slot, velocity, live);
    }

    /** A sample load is over: the views show the new sample. */
    public void notifyLoaded() {
        refreshAll(false);
    }

    /** The sample editor's capture is given up: its take is dropped. */
    public void clearCapture() throws java.io.IOException {
        Session.state.recorder.discardInput();
        showCapture(false, false);
    }

    /**
     * Bounces the chosen drum tracks and synth lanes to audio files offline (applySong):
     * separately each to its own file, filtered as a selection (the file is named for it), with
     * changed the edits as they stand, over passes passes of the pattern. Each file holds the
     * sources it names; the live output plays every source again after.
     */
    public void export(RecordingContext.ExportSettings settings, boolean separately, boolean filtered, int[] tracks,
            int[] lanes, boolean changed, int passes) {
        try {
            applySong(settings, separately, filtered, tracks, lanes, changed, passes);
        } finally {
            Engine.output.setIndexes(null);
        }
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

	public Channel[] stepViews;
	public MeterConfig clipListener;
	public com.jalvilix.util.timer.DelayTimer delayStage;
	public com.jalvilix.util.timer.DelayTimer reverbStage;
	public SeekStepSet[] bufferChannels;
	public MixerHandler glideControl;
	public EffectPanelState actionButtons;
	public LedDriver cutoffListener;
	public boolean panelFlag;
	public InfoPanel infoPanel;
	public MeterConfig automationListener;
	public ControlPanel bottomBar;
	public com.jalvilix.util.timer.DelayTimer echoStage;
	public ClipCell[] clipCells;
	public boolean active22;
	public int selectedColumn;
	public boolean[] rowFlags;
	public boolean[] columnFlags;
	public SyncState syncState;

    public StripView[] cacheRows;
    public boolean lfoEnabled;
    public int linkedSlot;
    public int selectedStep;
    public boolean keyboardShown;
    public MixerViews mixerViews;
    public boolean transportLocked;
    public EffectSlotView[] effectSlots;
    public EffectRack effectRack;
    public StripView[] pendingViews;
    public boolean pendingRefresh2 = false;
    public int bankIndex3 = 0;
    public boolean[] stepMask;
    public int scrollX;
    public int scrollY;
    public Marker redrawTimer;
    public ModulationView modulationView;
    public PatternSelector stepPatternSelector;
    public PatternSelector lanePatternSelector;
    public Lane[] lanes;
    public FilterStrip[] filterStrips;
    public PatternSelector patternSelector;
    public SongView songView;
    public StepLengthPanel stepLengthControl;
    public WaveformPanel waveformPanel;
    public EffectPanelState[] effectPanels;
    public PatternSelector mixerPatternSelector;
    public TransportBar transportBar;
    public ChannelRow[] sliderRows;
    public MeterConfig primaryMeter;
    public MeterState meterState;
    public int gridColumns;
    public int gridRows;
    public boolean gridCompact;
    public MeterConfig secondaryMeter;
    public MeterConfig tertiaryMeter;
    public double getTempoBpm;

    // Values stepped through by nextCycleIndex()
    public static final int[] modeIds = {0, 1, 2, 3, 4, 5};
    public MenuHost lastItemHolder;
	public boolean dualChannel;

	public int tickCountdown;
	public int lastTick;
	public double lastTempo;
    public boolean optionFlag;
    
    public Marker marker;


    public DragController dragListener = new DragController();
    public EnvelopePanel envelopePanel;
    public int pendingIndex;
    public boolean showHints;
    public Runnable refreshTask;
    public ChangeListener blinkCallback;
	
	public void setPlaying(boolean playing)
	{
		try
		{
			SamplePanelState controller = this.arpController;
			if (controller != null)
			{
				controller.setAnimationA(playing);
			}
		}
		catch (Exception e)
		{
		
		}
	}
	
	public void updateStepStates()
	{
		if (busArray != null)
		{
			try
			{
				int stepLength = getCurrentLength();
				StepRow[] buttons = busArray;
				// busArray needs one entry per channel; any failure drops the rest of the update
				// silently.
				for (int count = AppFlags.trackCount, i = 0; i < count; i++)
				{
					StepKey[] pads = buttons[i].keys;
					for (int j = 0, l = pads.length; j < l; j++)
					{
						// Pads at or past the current length are out of range, e.g. length 12 on
						// 16 pads leaves pads 12-15 out.
						pads[j].setInRange(j < stepLength);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void clearHandlers()
	{
		this.handler = null;
		this.handler2 = null;
	}
	
	@Override
	public void onKeyEvent(EffectSlot pad, int stepX, int stepY, int velocity)
	{
		// Runs only while the fine grid is active and bit 0 of padFlags is set.
		if (this.isFineGridActive() && (AppFlags.padFlags & 1) == 1)
		{
			int count = AppFlags.synthTrackCount;
			int index = activeIndex2;
			for (int i = 0; i < count; i++)
			{
				if (AppFlags.matchesPad(i, index, stepX, stepY))
				{
					// Velocity is clamped to -100..100 first, so the byte cast never wraps.
					this.applyParamValue(i, 41, (byte)Keys.clamp(velocity, -100, 100), false, -1);
					if (i == this.activeIndex2)
					{
						refreshActiveTrackView();
					}
				}
			}
			// The decay timer starts once per event, even when no pad matched.
			triggerDecayTimer();
		}
	}
	
	@Override
	public void onTouchEvent(EffectSlot pad, int eventType, int stepX, int stepY, int velocity)
	{
		
	}
	
	@Override
	public void setColumnIndex(int columnIndex)
	{
		// The slot is read before super changes it, so the old row can be told apart and redrawn
		// without its highlight.
		int oldX = this.currentSlot;
		super.setColumnIndex(columnIndex);
		if (oldX != this.currentSlot)
		{
			this.setTrackMode(0, false, false);
			refreshDisplay();
			this.onHide();
			this.onReset2();
			updateLevelMeter();
			notifyPeakLevel();
			this.refreshFaderPosition();
			this.refreshSeekValue();
			SamplePanelState controller = this.arpController;
			if (controller != null)
			{
				controller.refresh();
			}
			if (this.autoAdvance)
			{
				// currentSlot already holds the new column by now, so releaseLock resets the track
				// at the new slot.
				this.releaseLock();
			}
			this.clearHandlers();
			this.refreshStartStep(true);
			this.refreshFaderValue();
			this.pushMixerState();
			this.updateStepRows();
			if (buttonViews != null)
			{
				this.updatePageStepButton(oldX);
				this.updatePageStepButton(columnIndex);
			}
			if (stepViews != null)
			{
				this.updateStepView(oldX);
				this.updateStepView(columnIndex);
			}
			if (busArray != null)
			{
				this.refreshSlider(oldX);
				this.refreshSlider(columnIndex);
			}
			if (channelButtons != null)
			{
				this.updateStepButton(oldX);
				this.updateStepButton(columnIndex);
			}
		}
		else
		{
			if (buttonViews != null)
			{
				this.updatePageStepButton(columnIndex);
			}
			if (stepViews != null)
			{
				this.updateStepView(columnIndex);
			}
			if (busArray != null)
			{
				this.refreshSlider(columnIndex);
			}
			if (channelButtons != null)
			{
				this.updateStepButton(columnIndex);
			}
		}
	}
	
	public void sendValue(int id, int slot)
	{
		FilterViews viewHolder = this.envelopeArray[slot];
		// Slot 2 has no active flag to send; a wrong subtype for the slot throws on the cast and
		// is swallowed.
		if (viewHolder != null && slot != 2)
		{
			try
			{
				if (viewHolder.index == id)
				{
					Engine2 value = this.findStepEntry(id, slot);
					switch (slot)
					{
						case 0:
						{
							viewHolder.setActive(((ChannelBuffer)value).primary);
							break;
						}
						case 1:
						{
							viewHolder.setActive(((Instrument)value).primary);
							break;
						}
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void sendNote(int index, int velocity, byte scope)
	{
		// velocity goes in as the parameter id and scope as the value.
		this.sendPatchValue(this.currentTrack.busTracks[index], velocity, scope, -1);
		this.refreshPatternRows();
	}
	
	public void stopThread()
	{
		if (handlerThread != null)
		{
			// The field is nulled after quitting, so calling this twice is harmless.
			handlerThread.quit();
			handlerThread = null;
		}
	}
	
	public void nudgeUp()
	{
		// With an empty chain nothing is selected; otherwise the index moves up by one with no
		// wrap here.
		if (history.count == 0)
		{
			return;
		}
		this.selectPattern(activeIndex + 1);
	}
	
	public void updateFilters()
	{
		if (this.cutoffListener != null)
		{
			try
			{
				boolean focused = this.fineMode;
				// When focused the widget shows the output state, otherwise whether something is
				// pressed.
				this.cutoffListener.update(focused, focused ? this.isOutputEnabled : this.hasPressed());
			}
			catch (RuntimeException x)
			{

			}
		}
		// Each widget has its own try, so one failing does not skip the other.
		if (this.headerPanel != null)
		{
			try
			{
				boolean focused = this.cutoffActive;
				this.headerPanel.update(focused, focused ? this.isOutputEnabled : this.hasPressed());
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updateTuning()
	{
		if (this.cursor != null)
		{
			try
			{
				this.cursor.setActive(!Display.muted);
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updateGates()
	{
		if (busArray != null)
		{
			try
			{
				int steps = getTrackLength();
				StepRow[] views = busArray;
				for (int count = AppFlags.trackCount, i = 0; i < count; i++)
				{
					StepKey[] pads = views[i].keys;
					for (int j = 0, l = pads.length; j < l; j++)
					{
						// every other group of steps is shaded
						pads[j].setShaded(j / steps % 2 == 1);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void stopStages()
	{
		try
		{
			if (this.delayStage != null)
			{
				this.delayStage.stop();
			}
			if (this.reverbStage != null)
			{
				this.reverbStage.stop();
			}
		}
		catch (RuntimeException x)
		{

		}
	}
	
	public void resetAll()
	{
		AppFlags.resetState();
		this.resetEditState();
	}
	
	public void applyPatchValue(Note pad, int id, byte value, boolean push, int source)
	{
		if (this.autoInit)
		{
			// In this mode the value is recorded first, and the synth only hears it live while not
			// enabled.
			this.writeCellValue(pad, id, value, this.bankIndex2, this.baseOffset2, AppFlags.propagateEdits);
			if (!this.enabled)
			{
				pad.params.setParameterByte(id, value);
				// -1 means no MIDI source, so nothing is sent.
				if (source != -1)
				{
					this.sendMidiMessage(source, value, -1, -1, false);
				}
			}
		}
		else
		{
			// Gain is recorded only when enabled and recording, but the synth is always updated.
			if (this.enabled && this.recording)
			{
				this.writeParamAt(pad, id, value, push);
			}
			pad.params.setParameterByte(id, value);
			if (source != -1)
			{
				this.sendMidiMessage(source, value, -1, -1, false);
			}
		}
		// Pending changes are flushed on every path.
		this.notifyChanged();
	}
	
	public void releaseLock()
	{
		if (this.autoAdvance)
		{
			this.currentTrack.resetTrack(currentSlot);
		}
		// The flag is cleared whether or not a reset ran, so a second call does nothing.
		this.autoAdvance = false;
	}
	
	public void refreshLevels()
	{
		updateVolume(true, true);
	}
	
	public void updateTrackLevels()
	{
		if (buttonArray != null)
		{
			try
			{
				int mode = this.displayMode;
				if (mode == 2)
				{
					for (int count = AppFlags.synthTrackCount, i = 0; i < 12; i++)
					{
						if (i < count)
						{
							buttonArray[i].setSwapped(this.dualValues);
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
						buttonArray[i].setSwapped(this.dualValues);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updateMixers()
	{
		try
		{
			if (this.controlPanel != null)
			{
				this.controlPanel.setBank(this.baseOffset2, this.bankIndex2);
			}
			if (this.controller != null)
			{
				this.controller.setBank(this.baseOffset2, this.bankIndex2);
			}
			if (this.bottomBar != null)
			{
				this.bottomBar.setBank(this.baseOffset2, this.bankIndex2);
			}
		}
		catch (RuntimeException x)
		{

		}
	}
	
	public void updateLevelMeter()
	{
		if (levelMeter != null)
		{
			try
			{
				GridBase engine = this.getSelectedTrack();
				AudioSource value = engine.engine;
				if (this.autoInit)
				{
					byte velocity = this.readParam8(9, engine);
					// -128 means the step holds no value, so the synth's own parameter is shown.
					levelMeter.setValue(velocity == -128 ? (int)value.getParameterByte(9) : (int)velocity);
				}
				else
				{
					levelMeter.setValue(value.getParameterByte(9));
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void refreshLevel()
	{
		AppFlags.setLevel(this.getClampedTempo());
		this.fpsSmoothed = this.getClampedTempo();
	}
	
	public void sendPatchValue(Note note, int id, byte value, int source)
	{
		note.params.setFlagByte(id, value);
		if (source != -1)
		{
			this.sendMidiMessage(source, value, -1, -1, false);
		}
		this.notifyChanged();
	}
	
	public void releaseEdit()
	{
		if (this.hasPendingEdit)
		{
			this.currentTrack.resetAux(this.activeIndex2);
		}
		// The flag is cleared even when nothing was pending.
		this.hasPendingEdit = false;
	}
	
	public void clearIndex()
	{
		this.currentPage = -1;
	}
	
	public void updateVolume(boolean slider, boolean displays)
	{
		if (this.detailPanel != null || this.overlayView != null)
		{
			try
			{
				float floatValue;
				int volume;
				if (this.autoInit)
				{
					short param = this.readParam16(1, this.currentTrack.sourceBuffer);
					// -32640 marks an unset value, the current level is used then
					if (param == -32640)
					{
						floatValue = this.getClampedTempo();
					}
					else
					{
						floatValue = TimeFormatter.decode(param);
					}
					volume = Preferences.toProgress(floatValue);
					StepLayout window = this.detailPanel;
					if (window != null)
					{
						window.setLevel(floatValue);
						// slider drives only the detail panel bar, displays only the overlay.
						if (slider)
						{
							this.detailPanel.levelBar.setProgress(volume);
						}
					}
					ExtraView overlay = this.overlayView;
					if (overlay != null && displays)
					{
						overlay.setLevel(floatValue);
						overlay.levelBar.setProgress(volume);
					}
				}
				else
				{
					floatValue = this.getClampedTempo();
					volume = Preferences.toProgress(floatValue);
					StepLayout window = this.detailPanel;
					if (window != null)
					{
						window.setLevel(floatValue);
						if (slider)
						{
							this.detailPanel.levelBar.setProgress(volume);
						}
					}
					ExtraView overlay = this.overlayView;
					if (overlay != null && displays)
					{
						overlay.setLevel(floatValue);
						overlay.levelBar.setProgress(volume);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
		// The link level is updated even when neither panel exists.
		if (this.linkSink != null)
		{
			try
			{
				this.linkSink.setLevel(this.getClampedTempo());
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updateTrackProgress()
	{
		if (buttonArray != null)
		{
			try
			{
				int mode = this.displayMode;
				if (mode == 2)
				{
					for (int count = AppFlags.synthTrackCount, i = 0; i < 12; i++)
					{
						// The widget is read before the count check, so buttonArray needs all
						// twelve entries here even when fewer tracks exist.
						SliderRow view = buttonArray[i];
						if (i < count)
						{
							view.setActivity(this.currentTrack.auxTracks[i].getActivity());
						}
					}
				}
				else
				{
					for (int count = AppFlags.trackCount, i = 0; i < 12; i++)
					{
						SliderRow view = buttonArray[i];
						int j = (this.displayMode == 1 ? i + 12 : i);
						if (j >= count)
						{
							continue;
						}
						view.setActivity(this.currentTrack.tracks[j].getActivity());
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updatePitchBend()
	{
		if (this.linkSink != null)
		{
			try
			{
				this.linkSink.setLevel(this.getClampedTempo());
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updatePadStates()
	{
		StepRow[] views = this.busArray;
		if (views != null)
		{
			try
			{
				ParameterBank track = this.currentTrack;
				for (int count = AppFlags.trackCount, i = 0; i < count; i++)
				{
					StepRow button = views[i];
					ChannelBuffer channel = track.tracks[i];
					// The last flag is true only for cycleIndex 4 or 5.
					button.setState(channel.primary, channel.lockFlag, i == this.currentSlot, this.cycleIndex == 4 || this.cycleIndex == 5);
					button.setContent(track.isAvailable(channel));
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void releaseAll()
	{
		this.actionButtons = null;
		this.headerPanel = null;
		this.ampEnvelope = null;
		this.stopTimer();
		this.bufferChannels = null;
		this.clearCaches();
		this.arpController = null;
		this.glideControl = null;
		this.releasePressedPads();
		this.buttonViews = null;
		this.clock2 = null;
		this.echoStage = null;
		Preferences.viewCount = 0;
	}
	
	@Override
	public void toggleEnabled()
	{
		super.toggleEnabled();
		this.syncPlaybackController();
		if (this.inputActive)
		{
			this.dispatchTransport();
			// countA is only recomputed while not recording.
			if (!this.recording)
			{
				this.countA = this.currentIndex - this.countB;
			}
			this.refreshSelection();
		}
	}
	
	@Override
	public void setColumnLatch(int latch)
	{
		int oldX = this.columnPos;
		super.setColumnLatch(latch);
		// && binds tighter than ||, so picking latch 0 again while already at 0 still pushes the
		// latch to every selector.
		if (oldX != this.columnPos || latch == 0 && oldX == 0)
		{
			if (this.ampEnvelope != null)
			{
				this.ampEnvelope.setLatch(latch);
			}
			if (this.filterBank != null)
			{
				this.filterBank.setLatch(latch);
			}
			if (this.clipListener != null)
			{
				this.clipListener.setLatch(latch);
			}
			if (this.automationListener != null)
			{
				this.automationListener.setLatch(latch);
			}
			if (this.chorusRack != null)
			{
				this.chorusRack.setLatch(latch);
			}
			if (this.reverbRack != null)
			{
				this.reverbRack.setLatch(latch);
			}
			if (this.bankStore != null)
			{
				this.bankStore.setLatch(latch);
			}
			if (this.phaserRack != null)
			{
				this.phaserRack.setLatch(latch);
			}
			if (Preferences.latchFollow)
			{
				this.selectPattern(latch, false);
			}
		}
	}
	
	public void dispatchValue(int index, int value, byte param, int action, boolean latch, int source)
	{
		// Any action other than 0, 1 or 2 is ignored.
		switch (action)
		{
			case 0:
			{
				this.sendParamChange(index, value, param, latch, source);
				break;
			}
			case 1:
			{
				this.applyParamValue(index, value, param, latch, source);
				break;
			}
			case 2:
			{
				this.sendStepValue(value, param, latch, source);
				break;
			}
		}
	}
	
	public boolean hasTrackChanged()
	{
		Instrument track = this.getActiveSlot();
		int index = this.pageIndex;
		// -1 means no page is selected, which never counts as a change.
		if (index == -1)
		{
			return false;
		}
		return this.activeTrack != track.queues[index].count;
	}
	
	public void onPatchChanged(int index, byte velocity, boolean push, boolean record)
	{
		// push sends even while the metronome is enabled.
		if (push || !this.metronomeEnabled)
		{
			super.sendShortMessage(index, velocity, record);
			if (index == this.activeIndex2)
			{
				this.playNote(index, velocity, false, true);
			}
		}
		// The envelope refresh needs active22, a refresh task and active3; a source of another
		// type throws on the cast and is swallowed.
		if (this.active22 && this.refreshTask2 != null)
		{
			try
			{
				if (this.active3)
				{
					((SynthEnvelopeSource)this.getActiveSlot().engine).refreshEnvelope();
				}
			}
			catch (RuntimeException x)
			{
				
			}
		}
	}

    public void refreshSelection()
    {
        refreshTrackSelection(activeIndex);
    }

// ACTIONS

    public void notifyOverlayChanged()
    {
        SliderRow[] buttons = buttonArray;
        if (buttons == null) return;

        try
        {
            final ParameterBank bank = currentTrack;
            final int mode = this.displayMode;

            final boolean multiMute = this.multiMute;
            // displayMode 2 shows instruments. Mode 1 shows channels 12 to 23, and any other mode
            // shows channels 0 to 11. With 16 channels in mode 1, buttons 0 to 3 show channels 12
            // to 15 and buttons 4 to 11 are left unchanged.
            if (mode == 2)
            {
                // In multi-mute mode the bank's multi-mute array drives the mute light instead of
                // the item's own muted flag.
                if (multiMute)
                {
                    for (int i = 0, n = AppFlags.synthTrackCount; i < 12; i++)
                    {
                        if (i < n)
                        {
                            final SliderRow b = buttons[i];
                            final Instrument inst = bank.auxTracks[i];
                            b.setMuted(bank.auxSolo[i]);
                            b.setSoloed(inst.open);
                            b.setActive(bank.isActive(inst));
                        }
                    }
                }
                else
                {
                    for (int i = 0, n = AppFlags.synthTrackCount; i < 12; i++)
                    {
                        if (i < n)
                        {
                            final SliderRow b = buttons[i];
                            final Instrument inst = bank.auxTracks[i];
                            b.setMuted(inst.deferred);
                            b.setSoloed(inst.open);
                            b.setActive(bank.isActive(inst));
                        }
                    }
                }
            }
            else
            {
                if (multiMute)
                {
                    for (int i = 0, n = AppFlags.trackCount; i < 12; i++)
                    {
                        final int idx = mode == 1 ? i + 12 : i;
                        if (idx < n)
                        {
                            final SliderRow b = buttons[i];
                            final ChannelBuffer ch = bank.tracks[idx];
                            b.setMuted(bank.trackEnabled[idx]);
                            b.setSoloed(ch.open);
                            b.setActive(bank.isActive(ch));
                        }
                    }
                }
                else
                {
                    for (int i = 0, n = AppFlags.trackCount; i < 12; i++)
                    {
                        final int idx = mode == 1 ? i + 12 : i;
                        if (idx < n)
                        {
                            final SliderRow b = buttons[i];
                            final ChannelBuffer ch = bank.tracks[idx];
                            b.setMuted(ch.envelopeOn);
                            b.setSoloed(ch.open);
                            b.setActive(bank.isActive(ch));
                        }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void syncPlaybackController()
    {
        final MixerSink linkSink = this.linkSink;
        if (linkSink == null) return;

        try
        {
            // The clock source is assigned before any state call, so hold, pause or run act on the
            // current clock.
            linkSink.clockSource = mixer;

            // Hold takes precedence over pause, and pause takes precedence over the running state.
            // Only one of the three calls is made.
            if (hold)
            {
                linkSink.hold();
            }
            else if (paused)
            {
                linkSink.pause();
            }
            else
            {
                linkSink.setRunning(enabled);
            }

            linkSink.setLfoEnabled(lfoEnabled);

            linkSink.setRecording(recording);

            linkSink.setReady(isActiveAndReady());
        }
        catch (RuntimeException e)
        {
        }
    }

    public void dispatchTransport()
    {
        final ControlButtons transportButtons = this.levelMeter;
        if (transportButtons == null) return;

        try
        {
            // Cycle values outside 0 to 5 show nothing. Only mutes and tracks take the selected
            // row.
            switch (cycleIndex)
            {
                case 0:
                {
                    transportButtons.showMutes(currentSlot);
                    break;
                }
                case 1:
                {
                    transportButtons.showTracks(currentSlot);
                    break;
                }
                case 2:
                {
                    transportButtons.showPatterns();
                    break;
                }
                case 3:
                {
                    transportButtons.showHistory();
                    break;
                }
                case 4:
                {
                    transportButtons.showBars();
                    break;
                }
                case 5:
                {
                    transportButtons.showSteps();
                    break;
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void selectPreset(int index)
    {
        // Indexes outside the preset range are ignored without error.
        if (index >= 0 && index < currentTrack.panValue)
        {
            selectPreset(index, true);
        }
    }

    public void clearGhostSlot(int index)
    {
        envelopeArray[index] = null;
    }

    @Override
    public void onStepEvent(int index, byte value, boolean changed, boolean local)
    {
        // Remote events are dropped unless remote handling is enabled. Local events need no
        // further work here.
        if (!local && !Preferences.handleRemote)
        {
            return;
        }
        if (!local)
        {
            updateStepRows();
        }
    }

    @Override
    public void onTrackChanged()
    {
        super.onTrackChanged();
        refreshSelection();
    }

    @Override
    public void onChannelParamChanged(int channel, byte value, byte previous, boolean first, boolean second)
    {
        super.onChannelParamChanged(channel, value, previous, first, second);
        if (channel == currentSlot)
        {
            refreshTracks();
            refreshSlots();
            // A value of -128 skips reapplying track patterns, but the refreshes above still run.
            if (value != -128)
            {
                applyTrackPatterns();
            }
        }
        // Runs for every channel, not just the selected one.
        updateAllParameters(channel);
        updateTrackDisplay(activeIndex);
    }

    @Override
    public void onTrackStateChanged(int index, boolean first, boolean second, boolean third, boolean fourth)
    {
        super.onTrackStateChanged(index, first, second, third, fourth);
        // onPresetLoaded runs before the stopped check, so it happens on both paths. When stopped,
        // the timing reset takes the place of the selection refresh.
        dispatchTransport();
        if (!enabled)
        {
            applyTiming();
            return;
        }
        refreshSelection();
    }

    @Override
    public void onHistoryChanged(int index)
    {
        super.onHistoryChanged(index);
        if (liveMode)
        {
            setSelectedStep(lastChainIndex, false, false);
        }
    }

    // Dispatches a value to the offset (0), track (1) or master (2) parameter path
    public void applyParam(int trackIndex, int slotIndex, byte value, int kind, int source)
    {
        switch (kind)
        {
            case 0:
            {
                applyParamOffset(trackIndex, slotIndex, value, source);
                break;
            }
            case 1:
            {
                setTrackParameter(trackIndex, slotIndex, value, source);
                break;
            }
            case 2:
            {
                setParamValue(slotIndex, value, source);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    public void onKeyPressed(int index, byte value)
    {
        sendStepValue(index, value, false, -1);
        // Keys 2 to 11 refresh the sliders. Every other key updates mixer progress instead.
        switch (index)
        {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            {
                refreshSliders(false, 2);
                break;
            }
            default:
            {
                updateMixerProgress();
                break;
            }
        }
    }

    public void onMasterKeyPressed(int index, byte value)
    {
        setParamValue(index, value, -1);
        switch (index)
        {
            case 2:
            case 3:
            case 4:
            {
                // Switching one of params 2 to 4 on while master param 0 is 1 clears param 0, so
                // the two cannot both be on.
                if (value == 1 && currentTrack.master.params.getParameterByte(0) == 1)
                {
                    setParamValue(0, (byte) 0, -1);
                }
                syncPlaybackController();
                refreshSliders(true, 2);
                break;
            }
            case 5:
            case 6:
            {
                refreshSliders(true, 2);
                break;
            }
            case 7:
            {
                syncPlaybackController();
                refreshSliders(true, 2);
                break;
            }
            default:
            {
                syncPlaybackController();
                break;
            }
        }
    }

    public void sendStepValue(int index, byte value, boolean live, int linked)
    {
        final MasterBank master = currentTrack.master;
        // In auto-init mode the value is always recorded, but it is written straight to the master
        // only while stopped. During playback the recorded value alone takes effect.
        if (autoInit)
        {
            writeCellValue(master, index, value, linkedSlot, gateLength, AppFlags.propagateEdits);
            if (!enabled)
            {
                master.params.setParameterByte(index, value);
                // A linked index of -1 means there is no linked parameter to forward.
                if (linked != -1)
                {
                    sendMidiMessage(linked, value, -1, -1, false);
                }
            }
        }
        else
        {
            // Without auto-init the value is always written. It is also recorded, before the
            // write, only while playing and recording.
            if (enabled && recording)
            {
                writeParamAt(master, index, value, live);
            }
            master.params.setParameterByte(index, value);
            if (linked != -1)
            {
                sendMidiMessage(linked, value, -1, -1, false);
            }
        }
        notifyChanged();
    }

    public void setPattern(int index)
    {
        selectPattern(index, false);
    }

    public void setHistoryEntry(int pattern)
    {
        final EditRecord entry = history.entries[selectedStep];
        // Picking the entry's current pattern applies it again. Picking a different one stores it
        // and clears the queued and locked flags.
        if (entry.index == pattern)
        {
            selectPattern(entry.index);
        }
        else
        {
            entry.index = pattern;
            entry.start = false;
            entry.terminal = false;
        }
        if (liveMode)
        {
            selectPattern(entry.index, true);
        }
        dispatchTransport();
        // Committed after the entry changes and before gate states are applied.
        history.rebuild();
        applyGateStates();
        notifyChanged();
    }

    @Override
    public void onInstrumentParamChanged(int trackIndex, int slotIndex, int value)
    {
        super.onInstrumentParamChanged(trackIndex, slotIndex, value);
        // Track views refresh only when the change hits the linked slot. The step display always
        // refreshes.
        if (linkedSlot == slotIndex)
        {
            refreshTracks();
            refreshSlots();
            updateAllParameters(trackIndex);
        }
        updateTrackDisplay(activeIndex);
    }

    @Override
    public void onPlayPosition(float position)
    {
        // Row and loop state are read before super.onPlayPosition updates them. Without this, the
        // change test below could not see the move.
        final int prevY = y;
        final boolean prevLooped = looped;
        super.onPlayPosition(position);
        try
        {
            final int newY = y;
            // A loop that has just ended counts as a move even when the row is unchanged.
            final boolean moved = newY != prevY || (prevLooped && !looped);
            if (moved)
            {
                if (Preferences.redrawOnStep)
                {
                    dirtyFlag2 = true;
                }
                if (Preferences.highlightPlayRows)
                {
                    final ChannelStrip[] rowsA = gainRowsA;
                    if (rowsA != null)
                    {
                        // The old row is unhighlighted before the new one is highlighted. When
                        // prevY equals newY, the row therefore ends up highlighted.
                        rowsA[prevY].unhighlight();
                        rowsA[newY].highlight();
                    }
                    final ChannelStrip[] rowsB = gainRowsB;
                    if (rowsB != null)
                    {
                        rowsB[prevY].unhighlight();
                        rowsB[newY].highlight();
                    }
                    final ChannelStrip[] rowsC = gainRowsC;
                    if (rowsC != null)
                    {
                        rowsC[prevY].unhighlight();
                        rowsC[newY].highlight();
                    }
                    final ChannelStrip[] rowsD = gainRowsD;
                    if (rowsD != null)
                    {
                        rowsD[prevY].unhighlight();
                        rowsD[newY].highlight();
                    }
                }
                if (keyStates != null)
                {
                    refreshDisplayState();
                }
                if (Preferences.trackFollowMode == 1 && !autoInit)
                {
                    refreshTracks();
                }
            }

            final Channel[] buttons = buttonViews;
            final Channel[] pageButtons = channelButtons;
            if (buttons != null || pageButtons != null)
            {
                // Flashing runs at most once per step. pendingRefresh2 blocks new flashes until
                // the release branch below clears it in the second half of a step, or once
                // playback stops.
                if (moved && Preferences.flashActiveSteps && enabled && !pendingRefresh2)
                {
                    final int column = x;
                    final boolean secondBank = bankIndex3 == 1;
                    final int pageSize = Preferences.channelsPerPage;
                    final int pageStart = groupIndex * pageSize;
                    final int count = AppFlags.trackCount;
                    final ParameterBank bank = currentTrack;
                    final boolean[] triggers = activeFlags;
                    for (int i = 0; i < count; i++)
                    {
                        // Bank buttons hold 12 channels. In the second bank, channel 14 maps to
                        // button 2, and channels 0 to 11 get negative indexes that inBank rejects.
                        // Page buttons are offset by groupIndex * channelsPerPage (the channel page's group) instead.
                        final int buttonIndex = secondBank ? i - 12 : i;
                        final ChannelBuffer ch = bank.tracks[i];
                        final boolean inBank = buttonIndex >= 0 && buttonIndex < 12;
                        final int pageIndex = i - pageStart;
                        final boolean inPage = pageIndex >= 0 && pageIndex < pageSize;
                        if (bank.isActive(ch))
                        {
                            // A flash fires when the step is active, or when the channel's trigger
                            // flag is set and the running step number divides evenly. For example,
                            // 4 columns, column 2 and row 1 give 4 * 2 + 1 = 9, which flashes with
                            // a divisor of 3. A divisor of 0 throws ArithmeticException, and the
                            // catch below swallows it for the whole update.
                            if (ch.cells[column][newY].active
                                    || triggers[i] && (bank.panValue * column + newY) % defaultBeatCount == 0)
                            {
                                if (inBank && buttons != null)
                                {
                                    buttons[buttonIndex].flash();
                                }
                                if (inPage && pageButtons != null)
                                {
                                    pageButtons[pageIndex].flash();
                                }
                            }
                            // Set even when nothing flashed, so the release pass still runs for
                            // any playing channel.
                            pendingRefresh2 = true;
                        }
                        else if (triggers[i] && (bank.panValue * column + newY) % defaultBeatCount == 0)
                        {
                            if (inBank && buttons != null)
                            {
                                buttons[buttonIndex].flash();
                            }
                            if (inPage && pageButtons != null)
                            {
                                pageButtons[pageIndex].flash();
                            }
                            pendingRefresh2 = true;
                        }
                    }
                }
                else if (pendingRefresh2 && (!enabled || position - (int) position >= 0.5F))
                {
                    // Release the flashed buttons in the second half of the step
                    final boolean secondBank = bankIndex3 == 1;
                    final int pageSize = Preferences.channelsPerPage;
                    final int pageStart = groupIndex * pageSize;
                    final int count = AppFlags.trackCount;
                    for (int i = 0; i < count; i++)
                    {
                        final int buttonIndex = secondBank ? i - 12 : i;
                        final int pageIndex = i - pageStart;
                        ButtonUtil.release(buttons, buttonIndex >= 0 && buttonIndex < 12, buttonIndex,
                                pageButtons, pageIndex >= 0 && pageIndex < pageSize, pageIndex);
                    }
                    pendingRefresh2 = false;
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

// METERS

    public void notifyLevel()
    {
        final EffectPanelState panel = this.actionButtons;
        if (panel == null) return;
        try
        {
            // -128 means no override, so the slot's stored value is used
            if (autoInit)
            {
                final SourceBuffer ch = currentTrack.sourceBuffer;
                final byte level = readParam8(0, ch);
                // For example, a read of -128 shows the stored param 0, while a read of 12 shows
                // 12.
                actionButtons.setLevel(level == -128 ? (int) ch.holder.getParameter(0) : (int) level);
                return;
            }
            panel.setLevel(currentTrack.getParameter(0));
        }
        catch (RuntimeException e)
        {
        }
    }

    public void notifyPeakLevel()
    {
        final EffectPanelState panel = this.actionButtons;
        if (panel == null) return;
        try
        {
            // -128 means no override, so the slot's stored value is used
            if (autoInit)
            {
                final ChannelBuffer track = getSelectedTrack();
                final byte peak = readParam8(9, track);
                actionButtons.setPeak(peak == -128 ? (int) track.engine.getParameterByte(9) : (int) peak);
                return;
            }
            panel.setPeak(getSelectedTrack().engine.getParameterByte(9));
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateMeterProgress()
    {
        final StepLayout p = this.detailPanel;
        if (p == null) return;
        try
        {
            // Preset and program bars are offset by 100, and the bank bar is not. A frameCount of
            // -20 shows as 80.
            p.presetBar.setProgress(frameCount + 100);
            detailPanel.bankBar.setProgress(bankIndex);
            detailPanel.programBar.setProgress(activeVoices + 100);
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateMeterLevels()
    {
        final StepRow[] matrixBars = this.busArray;
        if (matrixBars == null) return;
        try
        {
            final ParameterBank bank = currentTrack;
            for (int i = 0, n = AppFlags.trackCount; i < n; i++)
            {
                final ChannelBuffer ch = bank.tracks[i];
                matrixBars[i].setActive(bank.isActive(ch));
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateStepPlayFlags()
    {
        if (buttonArray == null) return;
        try
        {
            final ParameterBank bank = currentTrack;
            final int mode = displayMode;
            if (mode == 2)
            {
                for (int i = 0, n = AppFlags.synthTrackCount; i < 12; i++)
                {
                    if (i < n) buttonArray[i].setActive(bank.isActive(bank.auxTracks[i]));
                }
            }
            else
            {
                for (int i = 0, n = AppFlags.trackCount; i < 12; i++)
                {
                    final int idx = mode == 1 ? i + 12 : i;
                    if (idx < n) buttonArray[i].setActive(bank.isActive(bank.tracks[idx]));
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateStepMeters()
    {
        final StepRow[] matrixBars = this.busArray;
        if (matrixBars == null) return;
        try
        {
            for (int i = 0, n = AppFlags.trackCount; i < n; i++)
            {
                final ChannelBuffer ch = currentTrack.tracks[i];
                matrixBars[i].setLevel(ch.getActivity());
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updatePageStepButton(int index)
    {
        final Channel[] buttons = this.buttonViews;
        if (buttons == null) return;
        try
        {
            final int bank2 = bankIndex3;
            // index is a global channel number. In the second bank, channel 14 maps to button 2.
            // Indexes outside the bank or the channel range are ignored.
            final int buttonIndex = bank2 == 1 ? index - 12 : index;
            if (buttonIndex >= 0 && buttonIndex < 12)
            {
                final ParameterBank bank = currentTrack;
                if (index >= 0 && index < AppFlags.trackCount)
                {
                    final Channel button = buttons[buttonIndex];
                    final ChannelBuffer ch = bank.tracks[index];
                    final boolean soloed = ch.open;
                    final boolean muted = ch.envelopeOn;
                    final boolean selected = index == currentSlot;
                    final int mode = pageOffset;
                    // The last flag is true only when pageOffset is 4 or 5.
                    button.setState(soloed, muted, selected, mode == 4 || mode == 5);
                    button.setActive(bank.isActive(ch));
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateStepButton(int index)
    {
        final Channel[] buttons = this.channelButtons;
        if (buttons == null) return;
        try
        {
            final ParameterBank bank = currentTrack;
            // The channel is read before the page range check. An index past the channel array
            // throws, and the catch swallows it.
            final ChannelBuffer ch = bank.tracks[index];
            final int pageSize = Preferences.channelsPerPage;
            // With 6 channels per page in group 1, channel 10 maps to button 4.
            final int buttonIndex = index - groupIndex * pageSize;
            if (buttonIndex >= 0 && buttonIndex < pageSize)
            {
                final Channel button = buttons[buttonIndex];
                final boolean soloed = ch.open;
                final boolean muted = ch.envelopeOn;
                final boolean selected = index == currentSlot;
                final int mode = defaultLength2;
                // Same state rule as the bank buttons, but keyed on defaultLength2. Its initial
                // value of 4 sets the flag.
                button.setState(soloed, muted, selected, mode == 4 || mode == 5);
                channelButtons[buttonIndex].setActive(bank.isActive(ch));
            }
        }
        catch (RuntimeException e)
        {
        }
    }

// CACHE

    public void updateRowSliders()
    {
        final StripView[] sliderRows = this.cacheRows;
        if (sliderRows == null) return;

        try
        {
            final int mode = this.baseNote;
            final ParameterBank bank = currentTrack;
            final int sliderMode = this.bankModeB;
            final boolean multiMute = this.multiMute;
            if (sliderMode == 2)
            {
                // With multi-mute, solo and the mode flag are forced off and only the multi-mute
                // state is shown.
                if (multiMute)
                {
                    for (int i = 0, n = AppFlags.synthTrackCount; i < 12; i++)
                    {
                        if (i < n)
                        {
                            final StripView s = sliderRows[i];
                            s.setState(false, bank.auxSolo[i], false);
                            s.setActive(bank.isActive(bank.auxTracks[i]));
                        }
                    }
                }
                else
                {
                    for (int i = 0, n = AppFlags.synthTrackCount; i < 12; i++)
                    {
                        if (i < n)
                        {
                            final StripView s = sliderRows[i];
                            final Instrument inst = bank.auxTracks[i];
                            s.setState(inst.open, inst.deferred, mode == 4);
                            s.setActive(bank.isActive(inst));
                        }
                    }
                }
            }
            else
            {
                if (multiMute)
                {
                    for (int i = 0, n = AppFlags.trackCount; i < 12; i++)
                    {
                        // bankModeB 1 shifts rows to channels 12 to 23. Rows past the channel
                        // count are left as they are.
                        final int idx = sliderMode == 1 ? i + 12 : i;
                        if (idx < n)
                        {
                            final StripView s = sliderRows[i];
                            s.setState(false, bank.trackEnabled[idx], false);
                            s.setActive(bank.isActive(bank.tracks[idx]));
                        }
                    }
                }
                else
                {
                    for (int i = 0, n = AppFlags.trackCount; i < 12; i++)
                    {
                        final int idx = sliderMode == 1 ? i + 12 : i;
                        if (idx < n)
                        {
                            final StripView s = sliderRows[i];
                            final ChannelBuffer ch = bank.tracks[idx];
                            s.setState(ch.open, ch.envelopeOn, mode == 4);
                            s.setActive(bank.isActive(ch));
                        }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void bindEffectSlot(EffectSlotView view, ParameterGroup params, boolean swapped, boolean enabled)
    {
        final Effect effect = params.getEffect();
        // With no effect loaded, the slot shows "-" with no labels, units, input, output or mix.
        // The five stored params are still bound.
        if (effect == null)
        {
            view.bind("-", null, null, null, null, false, params.getParameterByte(0) == 1, false, params.getParameterByte(1) == 1, 0,
                    params.getParameterByte(2) == 1, params.getParameterByte(3), params.getParameterByte(4) == 1, enabled);
            return;
        }
        // swapped exchanges input and output labels and units. The has-input and has-output flags
        // keep their own order.
        view.bind(effect.getName(), swapped ? effect.outputLabel : effect.inputLabel,
                swapped ? effect.outputUnit : effect.inputUnit, swapped ? effect.inputLabel : effect.outputLabel,
                swapped ? effect.inputUnit : effect.outputUnit, effect.hasInput, params.getParameterByte(0) == 1,
                effect.hasOutput, params.getParameterByte(1) == 1, effect.mixValue, params.getParameterByte(2) == 1, params.getParameterByte(3),
                params.getParameterByte(4) == 1, enabled);
    }

// MODELS

    /**
     * Returns the parameter specs for {@code kind}: 0 channel, 1 instrument, 2 master.
     */
    public StepAdapter findParamSpecs(int index, int kind)
    {
        switch (kind)
        {
            case 2:
            {
                // For the master kind, index is ignored. Unknown kinds return null here and in the
                // finders below.
                return getCurrentGrid().master.params.stepAdapter;
            }
            case 1:
            {
                return getCurrentGrid().auxTracks[index].engine.stepAdapter;
            }
            case 0:
            {
                return getCurrentGrid().tracks[index].engine.stepAdapter;
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Returns the entry for {@code kind}: 0 channel, 1 instrument, 2 master.
     */
    public Engine2 findStepEntry(int index, int kind)
    {
        switch (kind)
        {
            case 2:
            {
                return getCurrentGrid().master;
            }
            case 1:
            {
                return getCurrentGrid().auxTracks[index];
            }
            case 0:
            {
                return getCurrentGrid().tracks[index];
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Returns the {@link StepAdapter} for {@code kind}: 0 channel, 1 instrument, 2 master.
     */
    public StepAdapter findStepAdapter(int index, int kind)
    {
        switch (kind)
        {
            case 2:
            {
                return getCurrentGrid().master.params.stepAdapter;
            }
            case 1:
            {
                return getCurrentGrid().auxTracks[index].engine.stepAdapter;
            }
            case 0:
            {
                return getCurrentGrid().tracks[index].engine.stepAdapter;
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Returns the {@link ParameterHolder} for {@code kind}: 0 channel, 1 instrument, 2 master.
     */
    public ParameterHolder findStepTarget(int index, int kind)
    {
        switch (kind)
        {
            case 2:
            {
                return getCurrentGrid().master.params;
            }
            case 1:
            {
                return getCurrentGrid().auxTracks[index].engine;
            }
            case 0:
            {
                return getCurrentGrid().tracks[index].engine;
            }
            default:
            {
                return null;
            }
        }
    }

    // UI

    public void refreshDisplayState()
    {
        final KeyState[] keys = keyStates;
        if (keys == null) return;
        try
        {
            final int step = activeIndex;
            // With no active step but an active segment, the segment index is used. Keys are paged
            // by 16, so step 37 on keyPage 2 is key 5.
            final int key = (step == -1 && cursorActive ? activeSegment.index : step) - keyPage * 16;
            if (key >= 0 && key <= 15)
            {
                final KeyState state = keys[key];
                final int revision = currentTrack.currentLevel;
                throw null;
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void clearControlsPanel()
    {
        controlsPanel = null;
    }

    public int nextEditIndex()
    {
        final int next = pageOffset + 1;
        final int[] values = editIndexes;
        // Only the first and last entries of editIndexes are read, so the table must run in steps
        // of one from values[0]. With {0..5}, pageOffset 2 gives 3 and pageOffset 5 wraps to 0.
        return next > values[values.length - 1] ? values[0] : next;
    }

    public int nextColumnIndex()
    {
        final int next = defaultLength2 + 1;
        final int[] values = defaultColumns;
        // Same wrap rule against defaultColumns. defaultLength2 5 wraps to 0.
        return next > values[values.length - 1] ? values[0] : next;
    }

    public int nextPage(int page)
    {
        final int next = page + 1;
        // Wraps to page 0 once the next page would start at or past the last channel. With 8 steps
        // per page and 24 channels, page 2 wraps to 0, so pages 0 to 2 are used.
        if (Preferences.stepsPerPage * next >= AppFlags.trackCount)
        {
            return 0;
        }
        return next;
    }

    public void onPatternLoaded(PatternOptions selection)
    {
    }

    public void clearOverlay()
    {
        this.overlayView = null;
        resetOverlay();
        this.buttonViews = null;
    }

    public void releaseEffectViews()
    {
        effectSlots = null;
        effectRack = null;
        pendingViews = null;
    }

    @Override
    public void onValueReceived(EffectSlot source, int index, int first, int second)
    {
    }

    // STEPS

    public void setSelectedStep(int index, boolean forceRefresh, boolean selectTarget)
    {
        // Wrap the index around the history size
        final PatternList grid = this.history;
        // Only one wrap is applied, so the index must lie between -size and 2 * size - 1. With
        // size 16, -1 becomes 15 and 16 becomes 0.
        if (index < 0)
        {
            index += grid.count;
        }
        else if (index > grid.count - 1)
        {
            index -= grid.count;
        }

        final int prevStep = selectedStep;
        this.selectedStep = index;

        final boolean changed = prevStep != index;

        // Hooks run only on a real change unless forceRefresh is set. The pattern is selected only
        // in live mode, and only when asked to.
        if (changed || forceRefresh)
        {
            if (selectTarget && this.liveMode) selectPattern(index);

            onInitHook();
            dispatchTransport();
        }
    }

    @Override
    public void releaseHold()
    {
        super.releaseHold();
        // Hold state refreshes only once nothing is pressed.
        if (!hasPressed()) updateFilters();
    }

    @Override
    public void onStepTriggered(int first, int second, int third)
    {
        final int revision = currentTrack.currentLevel;
        super.onStepTriggered(first, second, third);
    }

    @Override
    public void setLoop(boolean isEven)
    {
        // fixedRate is read before super.setLoop changes it, so listeners are told only when the
        // rate mode actually flips.
        final boolean wasFixed = fixedRate;
        super.setLoop(isEven);

        // The listeners are told only when isEven differs from the rate mode before the call.
        if (isEven == wasFixed) return;

        try
        {
            final MeterConfig l = this.ampEnvelope;
            if (l != null) l.setFixedRate(isEven);
            final MeterConfig l2 = this.filterBank;
            if (l2 != null) l2.setFixedRate(isEven);
            final MeterConfig l3 = this.clipListener;
            if (l3 != null) l3.setFixedRate(isEven);
            final MeterConfig l4 = this.automationListener;
            if (l4 != null) l4.setFixedRate(isEven);
        }
        catch (RuntimeException e)
        {
        }
    }

    @Override
    public void releaseSlot(int idx)
    {
        super.releaseSlot(idx);
        // Same rule as releaseHold. The refresh waits until no key is still pressed.
        if (!hasPressed()) updateFilters();
    }

    @Override
    public void onPlayStateChanged(boolean running, boolean immediate)
    {
        // Transport state is read before super changes it. The refreshes run only on a real start
        // or stop, not on repeated calls with the same state.
        final boolean wasRunning = transportRunning;
        super.onPlayStateChanged(running, immediate);
        if (running != wasRunning)
        {
            syncPlaybackController();
            refreshSliders(true, 2);
            updateMixerProgress();
            refreshTrackStatus();
            refreshMixerPanel();
            releaseSideButtons();
        }
    }

    public void setTrigAccentChained(final boolean chained, final Context context) {
        // The setting is stored and persisted before the clock and meter are updated. A runtime
        // failure in those updates is swallowed and does not undo the stored value.
        AppSettings.trigAccentChained = chained;
        final Prefs.Store.Editor editor = Prefs.get(context).edit();
        editor.putBoolean("trigAccentChained", chained);
        editor.apply();

        try {
            final MixerViews clock = this.clock2;
            if (clock != null) {
                clock.setAccentChained(AppSettings.trigAccentChained);
            }

            final ControlButtons meter = this.levelMeter;
            if (meter != null) {
                meter.setAccentChained(AppSettings.trigAccentChained);
            }
        } catch (RuntimeException ex) {}
    }

    public void clearFilterSlot(final int slot) {
        // Both arrays are cleared at the same slot. An out-of-range slot throws before the second
        // clear.
        this.gridCells[slot] = null;
        this.filterArray[slot] = null;
    }

    @Override
    public void onMidiMessage(final EffectSlot source, final int channel, final int status, long timestamp) {
        if (this.isFineGridActive() && PlayMode.acceptsChannel(channel)) {
            switch (status) {
                // MIDI clock
                case 248:
                    // Incoming clock only drives tempo when bit 0 of clockSyncFlags is set and the
                    // link session is not in control.
                    if ((AppFlags.clockSyncFlags & 1) == 1 && !this.linkActive) {
                        // A zero timestamp means the source gave none, so the arrival time is used
                        // instead. All later arithmetic is in nanoseconds.
                        if (timestamp == 0L) {
                            timestamp = System.nanoTime();
                        }
                        // Fires once at least 0.5 s (500,000,000 ns) have passed since
                        // elapsedTicks2.
                        if (timestamp - this.elapsedTicks2 >= 500000000L) {
                            this.startBlinkTask(timestamp);
                        }
                        final int count = this.clockTickCount;
                        // A count of -1 means no reference tick yet. The first clock only records
                        // its timestamp and starts counting from 1.
                        if (count == -1) {
                            this.flushPendingTicks = timestamp;
                            this.clockTickCount = 1;
                            return;
                        }
                        final int ticks = this.defaultLength;
                        if (count == ticks) {
                            // The start timestamp was taken when the count was 1, so reaching
                            // count == ticks spans exactly `ticks` intervals. Dividing by ticks
                            // gives the average length of one tick in nanoseconds.
                            final long interval = (timestamp - this.flushPendingTicks) / ticks;
                            this.flushPendingTicks = timestamp;
                            this.clockTickCount = 1;
                            // MIDI clock runs at 24 ticks per quarter note, so 60e9 ns per minute
                            // divided by 24 gives 2.5e9. At 120 BPM a tick lasts about 20,833,333
                            // ns, and 2.5e9 divided by that gives 120.
                            final double bpm = 2.5E09 / interval;
                            // Any swing or shuffle offset is cleared before the externally derived
                            // tempo is applied.
                            if (this.outputGainPercent != 0 || this.speedPercent != 0) {
                                this.resetOffsets();
                            }
                            this.getTempoBpm = AppFlags.smoothTempo(bpm, this.getTempoBpm);
                            // Rounds to one decimal place. 119.96 becomes 1200.1, which truncates
                            // to 1200 and gives 120.0, so tiny jitter does not reach setTempo.
                            final float tempo = (float) ((int) (this.getTempoBpm * 10.0 + 0.5) / 10.0);
                            // The averaging window grows with tempo. At 120.0 BPM it becomes 24
                            // ticks, one beat; at 60.0 BPM it becomes 12.
                            this.defaultLength = (int) (0.2F * tempo);
                            final float delta = this.getClampedTempo() - tempo;
                            // Any difference from the current value re-applies the tempo and
                            // refreshes the display. An identical value falls through to break and
                            // touches nothing.
                            if ((delta < 0.0F ? -delta : delta) > 0.0F) {
                                this.setTempo(tempo, false, false);
                                this.refreshLevels();
                                return;
                            }
                            break;
                        }
                        this.clockTickCount = count + 1;
                    }
                    break;
                // MIDI start
                case 250:
                    // Start and continue affect transport only when bit 0 of transportSyncFlags is
                    // set. The decay timer is triggered for every accepted start, continue or stop
                    // regardless.
                    if ((AppFlags.transportSyncFlags & 1) == 1) {
                        this.resetState(false, false, true, false);
                        if ((AppFlags.clockSyncFlags & 1) == 1) {
                            this.resetAll();
                        }
                        if (AppFlags.chainMode) {
                            this.resetChain();
                        }
                        this.advance(false, false, true);
                        if (AppFlags.chainMode) {
                            this.markCurrentEnded();
                        }
                    }
                    this.triggerDecayTimer();
                    return;
                // MIDI continue
                case 251:
                    if ((AppFlags.transportSyncFlags & 1) == 1) {
                        if ((AppFlags.clockSyncFlags & 1) == 1) {
                            this.resetAll();
                        }
                        this.advance(false, false, true);
                    }
                    this.triggerDecayTimer();
                    return;
                // MIDI stop
                case 252:
                    if ((AppFlags.transportSyncFlags & 1) == 1) {
                        if ((AppFlags.clockSyncFlags & 1) == 1) {
                            this.resetEditState();
                        }
                        // If the sequencer is already stopped, the views are refreshed instead of
                        // running the stop sequence.
                        if (this.enabled) {
                            this.finishStop(false);
                            this.refreshTransportView();
                        } else {
                            this.refreshAll(false, false, true);
                        }
                    }
                    this.triggerDecayTimer();
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuspend() {
        super.onSuspend();
        this.updateFilters();
    }

    @Override
    public void setEditMode(final boolean enabled, final boolean update) {
        // The previous value is read before super updates it, so views refresh only on a real
        // change.
        final boolean previous = this.editEnabled;
        super.setEditMode(enabled, update);
        if (enabled != previous) {
            final TransportBar bar = this.transportBar;
            if (bar != null) {
                bar.showEditMode(enabled);
            }
            this.refreshTrackViews();
            this.refreshSliders(true, 0);
            this.refreshSliders(true, 1);
            this.refreshLanes(true);
        }
    }

    public void sendNoteOff(final int trackIndex, final byte velocity) {
        this.releaseMappedNote(trackIndex, velocity, false);
        this.applyGateStates();
    }

    public GridBase getVoice(final int index, final int group) {
        // Group 0 reads primary voices and group 1 secondary voices; any other group returns null.
        if (group != 0) {
            if (group != 1) {
                return null;
            }
            return this.currentTrack.auxTracks[index];
        }
        return this.currentTrack.tracks[index];
    }

    public byte mapDirection(final ChannelBuffer u) {
        byte value;
        if (this.autoInit) {
            value = this.readParam8(15, u);
            // -128 marks a parameter without a locked value
            if (value == -128) {
                value = u.direction;
            }
        } else {
            value = u.direction;
        }

        // Translates the stored direction to a different numbering: 0→1, 1→3, 2→4, 3→2, 4→5, 5→6,
        // 6→7. Any other value, including an unresolved -128, gives 0.
        switch (value) {
            case 0: {
                return 1;
            }
            case 1: {
                return 3;
            }
            case 2: {
                return 4;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 6;
            }
            case 6: {
                return 7;
            }
            default: {
                return 0;
            }
        }
    }

    public void refreshLevelSlider() {
        final VoiceEditPanel panel = this.voicePanel;
        if (panel != null) {
            try {
                final ChannelBuffer voice = this.getSelectedTrack();
                final AudioSource params = voice.engine;
                if (this.autoInit) {
                    final byte volume = this.readParam8(1, voice);
                    int pan = this.readParam8(0, voice);
                    final CustomProgressBar levelBar = panel.levelBar;
                    // Layout 2 swaps the bars: pan goes on the primary progress and volume on the
                    // secondary; other layouts do the opposite.
                    if (AppSettings.panelLayout == 2) {
                        if (pan == -128) {
                            pan = params.getParameterByte(0);
                        }
                        // Pan is shifted by 100 before display, so a pan of -50 shows as 50.
                        // Volume is doubled, so 64 shows as 128.
                        pan += 100;
                        levelBar.setProgress(pan);
                        levelBar.setSecondaryProgress((volume == -128 ? params.getParameterByte(1) : volume) * 2);
                        return;
                    }
                    levelBar.setProgress((volume == -128 ? params.getParameterByte(1) : volume) * 2);
                    if (pan == -128) {
                        pan = params.getParameterByte(0);
                    }
                    pan += 100;
                    levelBar.setSecondaryProgress(pan);
                    return;
                }
                final CustomProgressBar levelBar = panel.levelBar;
                if (AppSettings.panelLayout == 2) {
                    levelBar.setProgress(params.getParameterByte(0) + 100);
                    levelBar.setSecondaryProgress(params.getParameterByte(1) * 2);
                    return;
                }
                levelBar.setProgress(params.getParameterByte(1) * 2);
                levelBar.setSecondaryProgress(params.getParameterByte(0) + 100);
            } catch (RuntimeException ex) {}
        }
    }

    public void refreshStepLength() {
        final StepLengthPanel control = this.stepLengthControl;
        if (control != null) {
            try {
                final int steps = this.currentTrack.panValue;
                control.setStepCount(steps);
                // The slider is zero-based, so 16 steps shows as 15.
                this.stepLengthControl.slider.setProgress(steps - 1);
            } catch (RuntimeException ex) {}
        }
    }

    public void updateVelocity(final int i) {
        final SliderRow[] buttons = this.buttonArray;
        if (buttons != null) {
            try {
                final int mode = this.displayMode;
                // Mode 2 shows secondary voices, whose indices map straight to buttons 0–11.
                if (mode == 2) {
                    if (i >= 0 && i < 12 && i >= 0 && i < AppFlags.synthTrackCount) {
                        buttons[i].setVelocity(this.currentTrack.auxTracks[i].engine.getParameterByte(1));
                        return;
                    }
                } else {
                    int n;
                    // Twelve pad buttons show one page. Mode 1 shows primary tracks 12–23, so
                    // track 14 lands on button 2; other modes use the index directly. Tracks off
                    // the shown page are ignored.
                    if (mode == 1) {
                        n = i - 12;
                    } else {
                        n = i;
                    }
                    if (n >= 0 && n < 12 && i >= 0 && i < AppFlags.trackCount) {
                        buttons[n].setVelocity(this.currentTrack.tracks[i].engine.getParameterByte(1));
                    }
                }
            } catch (RuntimeException ex) {}
        }
    }

    public void bindRowView(final FilterViews views, final int kind) {
        switch (kind) {
            case 0:
                this.dirtyBankFlagB = true;
                break;
            case 1:
                this.dirtyBankFlagC = true;
                break;
            case 2:
                this.dirtyBankFlagA = true;
        }

        final int index = views.index;
        // Kind 2 only raises its dirty flag and gets no listeners. Kind 0 triggers a drum at
        // velocity 127, and kind 1 plays note 60 at velocity 127.
        if (kind != 2) {
            views.triggerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (kind == 0) {
                        SequencerScreen.this.triggerDrum(index, (byte) 127, true);
                        return;
                    }
                    SequencerScreen.this.queueOutputSample(index, (byte) 60, (byte) 127, true);
                }
            });
            views.triggerButton.setOnReleaseListener(new ReleaseButton.OnReleaseListener() {
                @Override
                public void onRelease(final View v) {
                    // Kind 0 ignores release; only kind 1 sends the matching note-off.
                    if (kind == 0) {
                        return;
                    }
                    SequencerScreen.this.releaseMappedNote(index, (byte) 60, true);
                }
            });
            views.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean value) {
                    views.toggled = value;
                }
            });
            views.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (kind == 0) {
                        SequencerScreen.this.toggleSolo(index, 28);
                        SequencerScreen.this.setColumnIndex(index);
                        return;
                    }
                    SequencerScreen.this.toggleTrackHold(index, 91);
                    SequencerScreen.this.setSelectedIndex(index);
                }
            });
        }

        // envelopeArray is indexed by kind, so it needs at least three slots.
        this.envelopeArray[kind] = views;
        this.bindRowToggles(index, kind);
        this.sendValue(index, kind);
    }

    public void selectPattern(int pattern, final boolean queue) {
        final int previous = this.bankIndex2;
        final int last = this.getPatternCount() - 1;
        // wrap around at both ends
        if (pattern < 0) {
            pattern = last;
        } else if (pattern > last) {
            pattern = 0;
        }
        if (previous != pattern) {
            // Queuing happens only when asked for and chainFollow is on.
            if (queue && AppSettings.chainFollow) {
                if (this.activeIndex != this.activeSegment.index) {
                    this.selectPattern(pattern - 1);
                } else {
                    this.selectPattern(pattern);
                }
            }
            this.bankIndex2 = pattern;
            AppFlags.syncEditPos(pattern);
            // Panel layout 1 refreshes the step grid from setSpeedIndex instead of here.
            if (AppSettings.panelLayout != 1) {
                this.refreshStepGrid();
                this.syncPlaybackController();
            }
            final PatternSelector stepSelector = this.stepPatternSelector;
            if (stepSelector != null) {
                stepSelector.select(this.bankIndex2, false, AppFlags.patternLabels);
                this.updateStepRows();
            }
            final PatternSelector laneSelector = this.lanePatternSelector;
            if (laneSelector != null) {
                laneSelector.select(this.bankIndex2, false, AppFlags.patternLabels);
                this.checkChordMatches();
            }
            final PatternSelector mixerSelector = this.mixerPatternSelector;
            if (mixerSelector != null) {
                mixerSelector.select(this.bankIndex2, false, AppFlags.patternLabels);
                this.updateStepRows();
            }
            // With locked values on, re-entering the current page redraws with the new pattern's
            // locks; otherwise a plain pattern refresh is enough.
            if (this.autoInit) {
                this.setCurrentPage(this.applyTrackOffset);
                return;
            }
            this.refreshPatternView();
        }
    }

    public void releaseGrid() {
        this.callback = null;
    }

    @Override
    public void setBank(final int bank) {
        AppFlags.activeBank = bank;
        // The same pattern index is re-applied after the bank changes, so the selection carries
        // over to the new bank.
        AppFlags.syncEditPos(this.bankIndex2);
        this.refreshBankViews();
    }

    @Override
    public void setFollowMode(final boolean enabled, final boolean update) {
        // The previous value is read before super so panels update only on a real change.
        final boolean previous = this.followMode;
        super.setFollowMode(enabled, update);
        if (enabled != previous) {
            final ControlPanel mainPanel = this.controller;
            if (mainPanel != null) {
                mainPanel.applyFollowMode(enabled);
            }
            final ControlPanel sidePanel = this.controlPanel;
            if (sidePanel != null) {
                sidePanel.applyFollowMode(enabled);
            }
            final TransportBar bar = this.transportBar;
            if (bar != null) {
                bar.showFollowMode(enabled);
            }
        }
    }

    public void sendNoteOn(final int trackIndex, final int value, final byte velocity) {
        this.applyPatchValue(this.currentTrack.auxBuses[trackIndex], value, velocity, false, -1);
        this.refreshPatternRows();
    }

    public short readParam16(final int index, final Engine2 holder) {
        final int bank = this.bankIndex2;
        final int page = this.applyTrackOffset;
        final ParameterBank track = this.currentTrack;
        // The locked value is looked up per current bank, page offset, step scale and step count.
        // readParam8 follows the same rule for bytes.
        return holder.findValue(index, bank, page, track.currentLevel, track.panValue);
    }

    public int nextPageIndex(final int pageIndex) {
        // Tracks are paged 12 at a time, with at most pages 0 and 1. With 20 primary tracks, page
        // 0 advances to 1 and page 1 wraps to 0 because 24 is not below 20.
        if ((pageIndex + 1) * 12 < AppFlags.trackCount && pageIndex + 1 <= 1) {
            return pageIndex + 1;
        }
        return 0;
    }

    public void updateLevelMeter(final int i) {
        final SliderRow[] buttons = this.buttonArray;
        if (buttons != null) {
            try {
                final int mode = this.displayMode;
                if (mode == 2) {
                    if (i >= 0 && i < 12 && i >= 0 && i < AppFlags.synthTrackCount) {
                        buttons[i].setState(this.currentTrack.auxTracks[i].engine.getState());
                        return;
                    }
                } else {
                    int n;
                    if (mode == 1) {
                        n = i - 12;
                    } else {
                        n = i;
                    }
                    if (n >= 0 && n < 12 && i >= 0 && i < AppFlags.trackCount) {
                        buttons[n].setState(this.currentTrack.tracks[i].engine.getState());
                    }
                }
            } catch (RuntimeException ex) {}
        }
    }

    public void setTouchListener(final ExtraView touchListener) {
        this.overlayView = touchListener;
    }

    public void setSpeedIndex(int speed, final boolean refresh) {
        final int previous = this.octaveOffset;
        // Clamped to 0–7. An unchanged value does nothing. With refresh false, playback sync and
        // the label are skipped.
        if (speed < 0) {
            speed = 0;
        } else if (speed > 7) {
            speed = 7;
        }
        if (previous != speed) {
            this.octaveOffset = speed;
            if (AppSettings.panelLayout == 1) {
                this.refreshStepGrid();
            }
            if (refresh) {
                this.syncPlaybackController();
                this.refreshSpeedLabel();
            }
        }
    }

    public void releaseViews2() {
        this.auxSliderRowsC = null;
        this.controller = null;
        this.cacheRows = null;
    }

    /** The channel page lets go of its views: its channel buttons and its fader panel. */
    public void releaseViews() {
        this.channelButtons = null;
        this.cutoffListener = null;
    }

    @Override
    public void onTimerTick(final int ticks) {
        if (LinkSession.isEnabled()) {
            // A pending start is consumed only once playback is running or starting, and it also
            // discards any pending quantum. Otherwise a pending quantum is pushed to the session
            // on its own.
            if (this.pendingStart && (this.enabled || this.linkStarting)) {
                this.resetLinkPosition();
                this.pendingStart = false;
                this.pendingQuantum = false;
            } else if (this.pendingQuantum) {
                LinkSession.link.setQuantum(this.quantum);
                this.pendingQuantum = false;
            }

            final int changes = LinkSession.tick(ticks);
            // Bit 0x10 of the returned changes triggers a tempo update from the session; 0x10000
            // triggers the peer-count handling; 0x100 triggers the beat and phase handling.
            if ((changes & 0x10) == 0x10) {
                this.setTempo((float) LinkSession.link.getIncTempo(), false, false);
                this.refreshLevels();
            }

            if ((changes & 0x10000) == 0x10000) {
                if (LinkSession.link.numPeers() > 0) {
                    if (this.canResume()) {
                        this.advance(true, false, false);
                    }
                } else if (!this.canResume()) {
                    this.refreshAll(false, true, false);
                }
            }

            final double phase = LinkSession.link.getIncCurrPhase();
            if ((changes & 0x100) == 0x100) {
                // Beat 0 while starting restarts from the top and clears the page. During
                // playback, any other beat or phase change seeks to the phase.
                if (LinkSession.link.getIncCurrBeatTime() == 0.0 && this.linkStarting) {
                    this.advance(true, true, false);
                    this.setCurrentPage(-1);
                    this.resetProgress();
                } else if (this.enabled) {
                    this.seekToFraction(phase);
                }
            }

            // The page only follows the phase while starting, or while link is active and the
            // sequencer is neither playing nor paused.
            if (!this.linkStarting && (!this.linkActive || this.enabled || this.paused)) {
                return;
            }
            // Maps the link phase onto 16 pages across one quantum. With a quantum of 4, a phase
            // of 2.0 gives page 8.
            this.setCurrentPage((int) ((float) phase * 16.0F / (float) this.quantum));
            return;
        }
        // When the session is not connected, the tick is still passed to disableTick instead of
        // being dropped.
        LinkSession.disableTick(ticks);
    }

    @Override
    public void updateLayout(final boolean first, final boolean second) {
        super.updateLayout(first, second);
    }

    @Override
    public void onPatternCountChanged(final int amount) {
        // The index is read both before and after super, so views refresh only when the count
        // change actually moved it. Each view group refreshes only if its array exists.
        final int previousIndex = this.getActiveIndex();
        super.onPatternCountChanged(amount);
        final int currentIndex = this.getActiveIndex();
        if (previousIndex != currentIndex) {
            // The page offset resets to 0 once it is no longer below the new count.
            if (currentIndex < this.applyTrackOffset + 1) {
                this.applyTrackOffset = 0;
            }

            if (this.filterStrips != null) {
                this.resetTrack();
                this.syncPlaybackController();
            }

            if (this.channelViews != null) {
                this.checkSelection();
                this.updateStepRows();
            }

            if (this.lanes != null) {
                this.refreshModulators();
                this.checkChordMatches();
            }

            if (this.effectPanels != null) {
                this.updateStepStates();
                this.updateStepRows();
            }

            this.triggerHoldTimer();
            this.refreshPatternInfo();
        }
    }

    public void sendNoteEvent(final int trackIndex, final int value, final byte velocity) {
        this.sendPatchValue(this.currentTrack.auxBuses[trackIndex], value, velocity, -1);
        this.applyGateStates();
    }

    public int computeRepeat() {
        final SourceBuffer fx = this.currentTrack.sourceBuffer;
        int k;
        if (this.autoInit) {
            k = this.readParam8(0, fx);
            if (k == -128) {
                k = fx.holder.getParameter(0);
            }
            // Stored values 0, 1 and 2 become 1, 2 and 3. Any value of 3 or more gives 0.
            if (++k > 3) {
                return 0;
            }
            return k;
        }
        k = fx.holder.getParameter(0) + 1;
        if (k > 3) {
            return 0;
        }
        return k;
    }

    public void checkSelection() {
        if (this.channelViews != null) {
            try {
                final Cell[] trackCells = this.getSelectedTrack().cells[this.bankIndex2];
                final int size = this.getActiveIndex();
                final ChannelEffect[] views = this.channelViews;
                if (size > 0) {
                    final ChannelEffect view = views[14];
                    throw null;
                }
            } catch (RuntimeException ex) {}
        }
    }


    /**
     * Nothing happens unless the mode changes. Moving to mode 5 keeps the track pads held; any
     * other new mode releases them first. pageOffset is stored before the view updates, so a
     * RuntimeException from the views never leaves it stale.
     */
    public void setTouchMode(int slideMode) {
        if (slideMode != pageOffset) {
            if (slideMode != 5) {
                releaseTrackPads();
            }
            pageOffset = slideMode;
            if (glideControl != null) {
                try {
                    // Modes 4 and 5 force instant pads and disable long clicks
                    if (slideMode == 4 || slideMode == 5) {
                        if (!instantMode) {
                            instantMode = true;
                        }
                        glideControl.uiHandler.sendEmptyMessage(0);
                        glideControl.natureButton.setLongClickable(false);
                        glideControl.modeButton.setLongClickable(false);
                    } else {
                        // Modes 4 and 5 overwrite instantMode, so leaving them takes the value
                        // back from pendingInstant.
                        if (instantMode != pendingInstant) {
                            instantMode = pendingInstant;
                        }
                        glideControl.uiHandler.sendEmptyMessage(0);
                        glideControl.natureButton.setLongClickable(true);
                        glideControl.modeButton.setLongClickable(true);
                    }
                } catch (RuntimeException e) {
                }
            }
        }
    }


    public void clearCaches() {
        gainRowsA = null;
        phaserRack = null;
    }

    public void sendControl(byte value) {
        switchBank(value, -1);
        refreshControls();
    }

    /**
     * Mode 3 with the box unchecked closes tracks by 1, and only that path shows a toast on
     * failure. Otherwise the current track is shifted by 1. The shift covers the multi-selection
     * only when checked and the track is multi-selected. Menu, display and modified flag are
     * touched only on success.
     */
    public void applyModeToggle(int mode, boolean checked, MenuHost menuHolder, Context context) {
        boolean success;
        if (mode == 3 && !checked) {
            success = getCurrentGrid().tryCloseTracks(1);
            if (success) {
                onTracksShifted();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            success = getCurrentGrid().tryShiftTrack(currentSlot, checked && getCurrentGrid().isMultiSelected(currentSlot), 1);
            if (success) {
                onTracksShifted();
            }
        }
        if (success) {
            menuHolder.noteShiftUp();
            refreshPatternDisplay();
            notifyChanged();
        }
    }

    public void applyStoredPadFlags() {
        selectPreset(stepSelection(true));
    }

    public void pushMixerState() {
        if (autoAdvance && arpController != null) {
            try {
                ChannelBuffer track = getSelectedTrack();
                // A track whose effect is not a RhythmicFilterEffect throws ClassCastException.
                // That is a RuntimeException, so such tracks simply get no meter update.
                arpController.updateMeters(currentSlot, ((RhythmicFilterEffect) track.engine).outputMeter.current);
            } catch (RuntimeException e) {
            }
        }
    }

    public void resetPads() {
        if (channelViews != null) {
            try {
                getTrackLength();
                ChannelEffect[] views = channelViews;
                if (views.length > 0) {
                    ChannelEffect first = views[0];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }


    public void bindButtons(Channel[] buttons, final Handler handler, final Handler handler2) {
        final int count = buttons.length;
        for (int i = 0; i < count; i++) {
            final Channel button = buttons[i];
            final int index = i;
            button.padButton.setOnClickListener(new View.OnClickListener() {
                // Each button has its own ClickTimer, which it keeps across clicks.
                public final ClickTimer keyDownTime = new ClickTimer();

                @Override
                public void onClick(View v) {
                    // The listeners read bankIndex3 and pageOffset when the click happens, not
                    // when they are bound. With bankIndex3 == 1 the second bank is addressed: with
                    // 8 buttons, button 3 acts on track 11.
                    SequencerScreen.this.handleTrackAction(bankIndex3 == 1 ? index + count : index, pageOffset, handler2, keyDownTime, v);
                }
            });
            ((com.jalvilix.android.common.view.ReleasableView) button.padButton).setOnReleaseListener(new com.jalvilix.android.common.view.ReleasableView.OnReleaseListener() {
                @Override
                public void onRelease(View v) {
                    SequencerScreen.this.handleTrackRelease(bankIndex3 == 1 ? index + count : index, pageOffset);
                }
            });
            button.padButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return SequencerScreen.this.handleTrackLongAction(bankIndex3 == 1 ? index + count : index, pageOffset, handler, handler2);
                }
            });
            button.sideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.onSideClick();
                }
            });
        }
        // The array is stored before the note rows and button states are refreshed, because those
        // refreshes draw from it.
        buttonViews = buttons;
        refreshNoteRows();
        refreshButtonStates();
    }

    /**
     * defaultLength2 holds the pad mode. Leaving for any mode other than 5 releases the side
     * buttons. Long-click on the mode button changes only when the mode crosses into or out of the
     * group {4, 5}. From 1 to 4 the fader layout is rebuilt. From 4 to 5 only the labels are
     * updated. A move to or from mode 0 only posts message 0 to the UI handler.
     */
    public void setPadMode(int mode) {
        if (mode != defaultLength2) {
            if (mode != 5) {
                releaseSideButtons();
            }
            int oldKeypadMode = defaultLength2;
            defaultLength2 = mode;
            if (cutoffListener != null) {
                try {
                    if (defaultLength2 == 4 || defaultLength2 == 5) {
                        if (oldKeypadMode != 4 && oldKeypadMode != 5) {
                            cutoffListener.modeButton.setLongClickable(false);
                        }
                    } else if (oldKeypadMode == 4 || oldKeypadMode == 5) {
                        cutoffListener.modeButton.setLongClickable(true);
                    }
                    if (defaultLength2 != 0 && oldKeypadMode == 0) {
                        cutoffListener.uiHandler.sendEmptyMessage(0);
                    } else if (defaultLength2 == 0 && oldKeypadMode != 0) {
                        cutoffListener.uiHandler.sendEmptyMessage(0);
                    } else {
                        if (defaultLength2 == 4 || defaultLength2 == 5) {
                            if (oldKeypadMode != 4 && oldKeypadMode != 5) {
                                rebuildFaderLayout();
                            }
                        } else if (oldKeypadMode == 4 || oldKeypadMode == 5) {
                            rebuildFaderLayout();
                        }
                        updateFaderLabels();
                    }
                } catch (RuntimeException e) {
                }
            }
        }
    }

    public void releaseResources() {
        lastItemHolder = null;
        levelMeter = null;
        releaseStepButtons();
        busArray = null;
        automationListener = null;
        autoEnabled = false;
    }



    public void sendControlAndFlush(byte value) {
        applyPresetIndex(value, -1);
        updateMeterProgress();
        refreshControls();
    }

    /**
     * Same rules as applyModeToggle, moving down by 1 instead of up.
     */
    public void applyModeCycle(int mode, boolean checked, MenuHost menuHolder, Context context) {
        boolean success;
        if (mode == 3 && !checked) {
            success = getCurrentGrid().tryLower(1);
            if (success) {
                onTracksShifted();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            success = getCurrentGrid().tryRaise(currentSlot, checked && getCurrentGrid().isMultiSelected(currentSlot), 1);
            if (success) {
                onTracksShifted();
            }
        }
        if (success) {
            menuHolder.noteShiftDown();
            refreshPatternDisplay();
            notifyChanged();
        }
    }

    /**
     * Outside plugin mode this cycles the layer 0 → 1 → 2 → 0. Layer 1 is skipped when 12 is at
     * least AppFlags.trackCount: with noteRange 12, layer 0 goes straight to 2. An input of 2 or
     * more wraps to 0.
     */
    public int wrapLayer(int index) {
        if (Sequencer.isPluginMode) {
            return nextPageIndex(index);
        }
        index++;
        if (index == 1 && index * 12 >= AppFlags.trackCount) {
            return 2;
        }
        if (index > 2) {
            return 0;
        }
        return index;
    }

    public void refreshFaderValue() {
        if (cutoffListener != null) {
            try {
                // In fine mode the fader follows isOutputEnabled and maxValue. Otherwise it
                // follows hasPressed() and bpmValue.
                cutoffListener.update(fineMode, fineMode ? isOutputEnabled : hasPressed());
                if (fineMode) {
                    cutoffListener.seekBar.setProgress(maxValue);
                } else {
                    cutoffListener.seekBar.setProgress(bpmValue);
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshSlots() {
        if (channelViews != null) {
            try {
                Cell[] cells = getSelectedTrack().cells[bankIndex2];
                int trackLenRows = getCurrentLength();
                ChannelEffect[] views = channelViews;
                if (trackLenRows > 0) {
                    ChannelEffect view = views[13];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * glideControl is assigned only after the listeners exist. Before that, setTouchMode leaves
     * the buttons alone.
     */
    public void bindModeButtons(final MixerHandler handler) {
        handler.natureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNatureMenu(v.getContext());
            }
        });
        handler.natureButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleFlags();
                // toggleFlags must run first, so the handler receives the new instantMode.
                handler.setInstant(instantMode);
                handler.uiHandler.sendEmptyMessage(0);
                ((CustomButton) v).showInfo("Track-Pads Nature: " + (instantMode ? "Instant" : "Normal"));
                return true;
            }
        });
        handler.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean r = handleMenuAction(pageOffset);
                // The multi-mute state is shown only in modes 0 and 1; other modes still run the
                // menu action.
                if (pageOffset == 0 || pageOffset == 1) {
                    ((CustomButton) v).showInfo("Multi-Mute: " + (multiMute ? "ON" : "OFF"));
                }
                return r;
            }
        });
        glideControl = handler;
        refreshTrackPads();
    }

    /**
     * layoutMode is always stored, but the layout is rebuilt only when the level changes.
     */
    public void setZoomLevel(int newZoom) {
        int oldZoom = layoutMode;
        layoutMode = newZoom;
        if (oldZoom != newZoom) {
            updateLayout(true, false);
        }
    }


    public void clearPendingViews() {
        gainRowsD = null;
        chorusRack = null;
    }

    /**
     * With autoInit set, the event is always written at the current layer and offset. The note is
     * played only when not enabled. Otherwise the event is recorded only while enabled and
     * recording, and the note is always played. A slot of -1 sends no MIDI message. The pattern is
     * marked modified on every path.
     */
    public void sendPadEvent(int note, byte velocity, boolean arm, int slot) {
        SourceBuffer deviceSlot = currentTrack.sourceBuffer;
        if (autoInit) {
            writeCellValue(deviceSlot, note, velocity, bankIndex2, baseOffset2, AppFlags.propagateEdits);
            if (!enabled) {
                deviceSlot.holder.setParameterByte(note, velocity);
                if (slot != -1) {
                    sendMidiMessage(slot, velocity, -1, -1, false);
                }
            }
        } else {
            if (enabled && recording) {
                writeParamAt(deviceSlot, note, velocity, arm);
            }
            deviceSlot.holder.setParameterByte(note, velocity);
            if (slot != -1) {
                sendMidiMessage(slot, velocity, -1, -1, false);
            }
        }
        notifyChanged();
    }

    /**
     * Same rules as applyModeToggle, with a step of 12 instead of 1.
     */
    public void applyModeTwelve(int mode, boolean checked, MenuHost menuHolder, Context context) {
        boolean success;
        if (mode == 3 && !checked) {
            success = getCurrentGrid().tryCloseTracks(12);
            if (success) {
                onTracksShifted();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            success = getCurrentGrid().tryShiftTrack(currentSlot, checked && getCurrentGrid().isMultiSelected(currentSlot), 12);
            if (success) {
                onTracksShifted();
            }
        }
        if (success) {
            menuHolder.noteShiftUpBy(12);
            refreshPatternDisplay();
            notifyChanged();
        }
    }

    /**
     * Returns the following id and does not store it in cycleIndex. It assumes modeIds runs upward
     * with the largest id last: 2 gives 3, 5 wraps to 0.
     */
    public int nextCycleIndex() {
        int i = cycleIndex + 1;
        if (i > modeIds[modeIds.length - 1]) {
            return modeIds[0];
        }
        return i;
    }

    public void refreshSeekValue() {
        if (cutoffListener != null) {
            try {
                if (autoInit) {
                    GridBase cb = getSelectedTrack();
                    // A read of -128 falls back to the effect's own parameter 9. Any other value
                    // is passed to the view as read.
                    byte cutoff = readParam8(9, cb);
                    cutoffListener.setValue(cutoff == -128 ? cb.engine.getParameterByte(9) : cutoff, cb.engine.getFlagByte(1) == 1);
                } else {
                    GridBase cb = getSelectedTrack();
                    cutoffListener.setValue(cb.engine.getParameterByte(9), cb.engine.getFlagByte(1) == 1);
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void releasePad(int note) {
        if (keyStates != null) {
            try {
                int noteOnIndex = activeSegment.index;
                if (note == -1) {
                    note = noteOnIndex;
                }
                // Uses the same 16-pad page window as handlePadNote. Notes off the current page
                // are skipped, and -1 means the active segment's pad.
                int padId = note - pageIndex2 * 16;
                if (padId >= 0 && padId <= 15) {
                    KeyState selector = keyStates[padId];
                    handlePadTouch(null, note);
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void bindFader(final LedDriver cutoff) {
        final VerticalSeekBar bar = cutoff.seekBar;
        // Fader progress runs from 0 to 100.
        bar.setMax(100);
        bar.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    if (fineMode) {
                        setBarLength(value);
                        bar.showValue(describeSteps());
                    } else {
                        setBpmValue(value);
                        bar.showValue(faderText(SequencerScreen.this));
                    }
                    // The value is mirrored to the header panel only when fineMode equals
                    // cutoffActive and a header panel exists.
                    if (fineMode == cutoffActive && headerPanel != null) {
                        headerPanel.seekBar.setProgress(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                if (fineMode) {
                    isOutputEnabled = true;
                } else {
                    releaseHold();
                }
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                // Fine mode commits and finishes the fine value. Normal mode commits the plain
                // value. Either way the hint toast appears only while not enabled.
                if (fineMode) {
                    commitFineFaderValue();
                    resetOutputState();
                    if (!enabled) {
                        Toast.makeText(seekBar.getContext(), seekBar.getResources().getString(StringIds.fineFaderHint), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    commitFaderValue();
                    if (!enabled) {
                        Toast.makeText(seekBar.getContext(), seekBar.getResources().getString(StringIds.faderHint), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        cutoff.fineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving fine mode resets the fine fader. Entering it releases any hold. The
                // fader is redrawn in both cases.
                boolean wasFine = fineMode;
                fineMode = !wasFine;
                if (wasFine) {
                    resetOutputState();
                } else {
                    releaseHold();
                }
                refreshFaderValue();
            }
        });
        cutoff.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean r = handleMenuAction(defaultLength2);
                if (defaultLength2 == 0 || defaultLength2 == 1) {
                    ((CustomButton) v).showInfo("Multi-Mute: " + (multiMute ? "ON" : "OFF"));
                }
                return r;
            }
        });
        cutoff.groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseSideButtons();
                groupIndex = nextStepIndex(groupIndex);
                cutoff.uiHandler.sendEmptyMessage(1);
            }
        });
        cutoff.zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseSideButtons();
                int oldZoom = AppSettings.padZoom;
                int newZoom = AppSettings.nextZoom();
                AppSettings.padZoom = newZoom;
                Preferences.channelsPerPage = 6 * newZoom;
                // Keep the visible group position when the zoom changes
                if (newZoom > oldZoom) {
                    // Keeps the same spot in view at the new zoom by scaling groupIndex by the
                    // zoom ratio, truncating toward zero. Going from 2 to 4 turns group 6 into 3;
                    // going from 4 to 2 turns group 3 into 6; going from 2 to 3 turns group 5 into
                    // 3, since 5 / 1.5 = 3.33.
                    groupIndex = (int) (groupIndex / ((float) newZoom / oldZoom));
                } else if (newZoom < oldZoom) {
                    groupIndex = (int) (groupIndex * ((float) oldZoom / newZoom));
                }
                cutoff.setZoom(newZoom);
                cutoff.uiHandler.sendEmptyMessage(1);
                // The zoom is stored under the key "dpadTrackPadZoom".
                Prefs.Store.Editor editor = Prefs.get(v.getContext()).edit();
                editor.putInt("dpadTrackPadZoom", AppSettings.padZoom);
                editor.commit();
            }
        });
        cutoff.inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshStep(currentSlot);
            }
        });
        cutoff.inputButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean r = toggleTrackEnabled(currentSlot);
                ((CustomButton) v).showInfo("Input: " + (r ? "2" : "1"));
                return true;
            }
        });
        // cutoffListener is set only after every listener is attached. The refresh calls below do
        // nothing while it is null, so they must run after this assignment.
        cutoffListener = cutoff;
        cutoffListener.setZoom(AppSettings.padZoom);
        updateFaderLabels();
        refreshFaderPosition();
        refreshSeekValue();
        refreshFaderValue();
    }


    public void setMasterValue(int i) {
        setOutputGainPercent(i, false);
    }


    public void adjustAndNotify(byte delta, boolean toRight) {
        int oldLength = getCurrentLength();
        adjustLength(delta, toRight);
        int newLength = getCurrentLength();
        if (newLength != oldLength) {
            // Message 103 is sent only when the length really changed. The cast to byte wraps
            // lengths above 127, so 128 is sent as -128.
            sendMidiMessage(103, (byte) newLength, -1, -1, false);
        }
        notifyChanged();
    }

    /**
     * Same rules as applyModeCycle, moving down by 12.
     */
    public void applyModeTwelveWide(int mode, boolean checked, MenuHost menuHolder, Context context) {
        boolean success;
        if (mode == 3 && !checked) {
            success = getCurrentGrid().tryLower(12);
            if (success) {
                onTracksShifted();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            success = getCurrentGrid().tryRaise(currentSlot, checked && getCurrentGrid().isMultiSelected(currentSlot), 12);
            if (success) {
                onTracksShifted();
            }
        }
        if (success) {
            menuHolder.noteShiftDownBy(12);
            refreshPatternDisplay();
            notifyChanged();
        }
    }

    public void stepLayerBack() {
        selectPattern(bankIndex2 - 1, true);
        refreshLayer();
    }

    public void refreshFaderPosition() {
        if (cutoffListener != null) {
            try {
                if (autoInit) {
                    GridBase cb = getSelectedTrack();
                    byte cutoff = readParam8(9, cb);
                    // -128 from readParam8 means the effect's parameter 9 is used instead, the
                    // same rule as refreshSeekValue.
                    cutoffListener.setPosition(cutoff == -128 ? cb.engine.getParameterByte(9) : cutoff);
                } else {
                    cutoffListener.setPosition(getSelectedTrack().engine.getParameterByte(9));
                }
            } catch (RuntimeException e) {
            }
        }
    }


    public void handlePadTouch(KeyState selector, int note) {
        int pressedNote = INVALID_PAD;
        if (note == pressedNote && (enabled || armed2)) {
            EventQueue2 eventBuf = eventQueue2;
            if (armed && eventBuf.size() > 0) {
                int bufferSize = eventBuf.size();
                boolean firstNoteWasReleased = false;
                if (bufferSize > 0) {
                    try {
                        EditRecord oldestRecord = (EditRecord) eventBuf.peekFirst();
                        if (oldestRecord.index == note) {
                            Iterator it = eventBuf.iterator();
                            if (it.hasNext()) {
                                it.next();
                            }
                            while (it.hasNext()) {
                                if (((EditRecord) it.next()).index != oldestRecord.index) {
                                    firstNoteWasReleased = true;
                                    break;
                                }
                            }
                            if (activeSegment.index != note) {
                                firstNoteWasReleased = true;
                            }
                        } else {
                            firstNoteWasReleased = true;
                        }
                    } catch (NoSuchElementException e) {
                    }
                }
                if (cursorActive && activeSegment.index == pressedNote) {
                    try {
                        Iterator it = eventBuf.descendingIterator();
                        while (it.hasNext() && ((EditRecord) it.next()).index == pressedNote) {
                        }
                    } catch (NoSuchElementException e) {
                    }
                }
                if (!firstNoteWasReleased) {
                    PatternList history = this.history;
                    int historySize = history.count;
                    if (inputActive && historySize > 0) {
                        int index = currentIndex;
                        EditRecord[] entries = history.entries;
                        for (int i = index + 1; i < historySize && entries[i].index == INVALID_PAD; i++) {
                        }
                    }
                }
            } else if (armed && cursorActive && activeSegment.index == pressedNote) {
                int lastEventIndex = currentIndex;
                PatternList history = this.history;
                EditRecord[] data = history.entries;
                int historySize = history.count;
                if (inputActive && historySize > 0) {
                    for (int i = lastEventIndex + 1; i < historySize && data[i].index == INVALID_PAD; i++) {
                    }
                }
            } else {
                int noteOnIndex;
                if ((!cursorActive || (noteOnIndex = activeSegment.index) < 0 || noteOnIndex == pressedNote) && (inputActive && !recording)) {
                    PatternList history = this.history;
                    int historySize = history.count;
                    if (historySize > 0) {
                        int index = currentIndex;
                        if (index != -1) {
                            EditRecord[] data = history.entries;
                            int selectedIndex = data[index].index;
                            if (selectedIndex >= 0 && selectedIndex < AppFlags.patternCount && selectedIndex == pressedNote) {
                                for (int j = index - 1; j >= countA && data[j].index == selectedIndex; j--) {
                                }
                                for (int j = index + 1; j < historySize && data[j].index == selectedIndex; j++) {
                                }
                            } else {
                                for (int j = index + 1; j < historySize && data[j].index == INVALID_PAD; j++) {
                                }
                            }
                        }
                    }
                }
            }
        } else if (armed) {
            EventQueue2 eventBuf = eventQueue2;
            if (eventBuf.size() > 0) {
                try {
                    EditRecord oldestRecord = (EditRecord) eventBuf.peekFirst();
                    if (oldestRecord.index == note) {
                        Iterator it = eventBuf.iterator();
                        if (it.hasNext()) {
                            it.next();
                        }
                        while (it.hasNext() && ((EditRecord) it.next()).index == oldestRecord.index) {
                        }
                        int noteOnIndex = activeSegment.index;
                    }
                } catch (NoSuchElementException e) {
                }
            } else if (armed && cursorActive) {
                int noteOnIndex = activeSegment.index;
            }
        }
        triggerRelease(note, false);
    }

	@Override
	public void setPatternParams(int activeMark, int offsetMark, boolean fineEnabled, boolean lengthLocked, boolean zoomEnabled) {
		
		// The superclass applies the parameters first, and the page reset then works on the new
		// state.
		super.setPatternParams(activeMark,offsetMark,fineEnabled,lengthLocked,zoomEnabled);
		
		resetForPage(activeMark);
		
	}

	public void setValueAndRefresh(Note param, byte value, int source) {
		
		param.setEffect(value);
		if(source != -1){
			// A value of -1 is sent as 0. A source of -1 means nothing is sent.
			sendMidiMessage(source, (value==-1 ? 0 : value), -1, -1, false);
		}
		refreshDisplay();
	}

	public void applyEditValue(byte value) {
		
		// Acts only when an edit slot is pending and the track has changed.
		if (lastSlot2 != -1 && hasTrackChanged()) {
		
			StateTracker[] auxs = (StateTracker[]) getActiveSlot().queues[pageIndex].items;
		
			StateTracker aux = auxs[activeTrack];
			
			if (aux != null) {
			
				CellValues data = aux.history;
				
				switch (lastSlot2) {
				
					// Case 6 sets the upper bound and pulls the lower one down if needed, so low
					// never ends above high.
					case 6:{
						data.paramC = value;
						if (value < data.paramF) {
							data.paramF = value;
						}
						break;
					}
					// Case 5 sets the lower bound and pushes high up if needed, keeping low <=
					// high.
					case 5:{
						data.paramF = value;
						if (value > data.paramC) {
							data.paramC = value;
						}
						break;
					}
					case 4:{
						data.paramB = value;
						break;
					}
				}
				// Clearing the pending slot makes later calls do nothing until a new slot is
				// chosen. It stays set when the track entry is null.
				lastSlot2 = -1;
				refreshDisplay();
				notifyChanged();
			}
		}
	}

	public void refreshButtonViews() {
		
		if (buttonArray != null) {
			try {
				// Assumes at least 12 entries. An exception stops the loop, leaving the earlier
				// views refreshed.
				for (int i = 0; i < 12; i++) {
					buttonArray[i].button.refresh();
				}
			} catch (RuntimeException re) {
				// views not ready yet
			}
		}
	}

	public void refreshAll3(){
		
		pushMixerState();
		
		refreshRowViews();
		
		refreshLabels();

		updateStepMeters();
		
		refreshRows(false);
		
		updateTrackProgress();
		
		refreshSwitchStates();
		
		updateRowValues();
		
	}

	/**
	 * The timer is created once. Later calls only restart it, so setFilterFrozen(true) runs on the
	 * first call only.
	 */
	public void triggerDecayTimer() {
		if(redrawTimer!=null){
			redrawTimer.restart();
		} else {
			setFilterFrozen(true);
			redrawTimer = new Marker(120, 1, decayListener);	
		}
	}

	public void updateParameter(int paramIndex, int trackIndex) {
		
		if(busArray != null) {
		
			try {
				
				Engine2 device = currentTrack.tracks[paramIndex];
				
				StepKey[] param = busArray[paramIndex].keys;
				
				Cell v = device.cells[bankIndex2][trackIndex];

				param[trackIndex].update(v.active ? v.velocity : 0, v.mode, autoEnabled);
				
			} catch (RuntimeException re) {

			}
		
		}
	}

	public void removeTrack(int track){

		// Track indexes at or beyond the track count are ignored.
		if (AppFlags.trackCount > track) {
			
			closeSlot2(track, -1);
			resetTrackControllers(track);
		}
		
	}

	@Override
	public void handleKeyEvent(EffectSlot button, int gridButtonCode, int id, int velocity, int parentID) {
		
		if (!isFineGridActive()) {
			
			return;
			
		}
		
		// Bit 0 of inputMode turns on realtime input. Without it, key events are dropped.
		boolean rt = ((AppFlags.inputFlags & 1) == 1);
		
		if (rt) {

			// A velocity curve of 0 leaves the raw velocity untouched.
			if (AppFlags.velocityCurve != 0) {
				velocity = clampVelocity(velocity);
			}

			int trackIndex = activeIndex2;
			for(int i = 0, max = AppFlags.trackCount; i < max; i++){

				if(AppFlags.matchesTrackKey(i, trackIndex, gridButtonCode, id)){
					sendLevelIfAllowed(i, (byte) velocity);
				}
			}

			int slotIndex = currentSlot;
			for(int i = 0, max = AppFlags.trackCount; i < max; i++){
				
				if(AppFlags.matchesSlotKey(i, slotIndex, gridButtonCode, id)){
					setStepState(i, false);
				}
				
			}

			if(AppFlags.matchesControlKey(gridButtonCode, id)){

				// keys 0-23 address steps, 24-47 address slots
				int key = Keys.controlMap.indexOf(velocity);
				if (key == 200) {
					clearAllSteps();
				} else if (key >= 0 && key < 24) {
					setStepState(key, false);
				} else if (key >= 24 && key < 48) {
					selectItemAt(key - 24);
				}
			}
			
			triggerDecayTimer();
			
		}
		
	}

	@Override
	public void advance(boolean flag, boolean b2, boolean api) {
		
		// State is captured before super.advance so the changes it makes can be detected
		// afterwards.
		int originalProp = activeIndex;
		
		if (api && canResume()) {
			setMasterValue(1);
		}
		
		boolean armedProp = armed2;
		
		boolean originalPlaying = enabled;
		
		super.advance(flag, b2, api);

		// Runs only on the stopped-to-playing transition, not when playback was already running.
		if (enabled && !originalPlaying) {
			
			if(!armedProp && inputActive) {				
				countA = currentIndex;
			}
			
			if (followEnabled) {			
				scrollToPlayhead();
			} else {			
				refreshPlayhead();				
			}
			
		}
		
		syncPlaybackController();
		
		if(inputActive){
			if(!flagReady){
				// If the active index is unchanged, loading finishes at once; otherwise only
				// onPresetLoaded runs, later.
				if(activeIndex == originalProp){
					onInitHook();dispatchTransport();
				} else {
					
					// the index changed meanwhile, so finish loading later
					HandlerProvider.get().post(new Runnable() {

						@Override
						public void run() {
							dispatchTransport();
						}
						
					});
				}
			}
		}
		
	}

	public void setParamValue(int index, byte value) {
		
		setValueAndRefresh(currentTrack.busTracks[index], value, -1);
		
		refreshPatternRows();
		
	}

	public void selectItemAt(int position) {
		// Positions at or beyond the slot count are ignored.
		if(AppFlags.trackCount > position)
			releaseSlot(position);
	}

	public void refreshBufferViews() {
		
		if (bufferChannels != null) {
			try {
				for (SeekStepSet channel : bufferChannels) {
					channel.view.refresh();
				}
			} catch (RuntimeException re) {
			}
		}
	}

	public void updateFrequencyLabels(int alias, int index) {

			FilterViews facade = envelopeArray[index];
			if (facade != null) {
				try {
					Envelope filter = findSourceModel(alias, index);

					DynamicTextView[] displayViews = facade.labels;
					DynamicTextView[] displayViews2 = facade.mirrorLabels;
					int size = displayViews.length;
					int[] frequencies = filter.getFrequencies(size);
					for (int i = 0; i < size; i++) {
						// A hair space separates the number from the unit. The same text goes to
						// both label rows, so they must be at least as long as labels.
						String s1 = String.valueOf(frequencies[i]) + "\u200aHz";
						displayViews[i].setText(s1);
						displayViews2[i].setText(s1);
					}
				} catch (RuntimeException ex) {

				}
			}
		
	}

	public void triggerHoldTimer() {
		// Without a detail panel no hold timer is started.
		if(detailPanel == null)
			return;
		
		if(gateListener!=null){
			gateListener.restart();
		} else {
			gateListener = new Marker(300, 1, holdListener);
		}
	}

	/**
	 * lastTick -1 marks that no tick has been seen yet.
	 */
	public void resetTickState() {
		tickCountdown = 48;
		lastTick = -1;
		lastTempo = getClampedTempo();
	}

	public void toggleFlags(){
		// Flips pendingInstant and copies the new value into instantMode, so both fields always
		// match after this call.
		instantMode = (pendingInstant ^= true);
		
	}

	@Override
	public void handleMidiEvent(EffectSlot button, int gridButtonCode, int id, int velocity, int source) {
		if (!isFineGridActive())
			return;
		
		Handler messageHandler = handler;
		// While a handler is installed, every event goes to it and realtime handling is skipped.
		// The message carries velocity as what, the grid code as arg1 and the id as arg2.
		if(messageHandler != null){
			// stop the first phase - selection - of the automation feature
			clearHandlers();
			
			messageHandler.sendMessage(messageHandler.obtainMessage(velocity, gridButtonCode, id));
			return;
		}
		
		boolean rt =  (AppFlags.inputFlags & 1) == 1;
		
		if(rt){

			if (AppFlags.velocityCurve != 0) {
				velocity = clampVelocity(velocity);
			}
			
			int trackIndex = activeIndex2;
			for(int i = 0, max = AppFlags.trackCount; i < max; i++){

				if(AppFlags.matchesTrackKey(i, trackIndex, gridButtonCode, id)){
					setRowValue(i, (byte) velocity, (byte) source);
				}
			}
			
			int slotIndex = currentSlot;
			for(int i = 0, max = AppFlags.trackCount; i < max; i++){
				
				if(AppFlags.matchesSlotKey(i, slotIndex, gridButtonCode, id)){
					sendNoteOff(i, (byte) velocity, (byte) source);
				}
				
			}

			if(AppFlags.matchesControlKey(gridButtonCode, id)){

				// control keys are laid out in blocks: 24 slots, 24 slot toggles, 24 mutes,
				// 12 tracks, 24 links, 12 track clears, 64 steps and transport keys
				int key = Keys.controlMap.indexOf(velocity);
				if (key >= 0 && key < 24) {
					refreshSlot(key, (byte) source);
				} else if (key >= 24 && key < 48) {
					toggleSlot(key - 24);
				} else if (key >= 48 && key < 72) {
					resetTrackMute(key - 48);
				} else if (key >= 72 && key < 84) {
					removeTrack(key - 72);
				} else if (key == 84) {
					currentTrack.clearTrackSolo();
					refreshDisplay();
					refreshAllStates();
				} else if (key >= 85 && key < 109) {
					toggleTrackLink(key - 85, -1);
				} else if (key >= 109 && key < 121) {
					clearTrackSteps(key - 109);
				} else if (key == 121) {
					currentTrack.clearOpenFlags();
					refreshDisplay();
					refreshAllStates();
				} else if (key == 126) {
					selectPreviousStep();
				} else if (key == 127) {
					selectNextStep();
				} else if (key >= 128 && key < 192) {
					selectStep(key - 128);
				} else if (key == 200) {
					stopPlayback(false, true, false);
					resetPosition(true);
				} else if (key == 201) {
					advance(true, false, true);
				} else if (key == 202) {
					scheduleUpdate(true, true);
				} else if (key == 203) {
					setArmed(true, true);
				}
			}
			
			triggerDecayTimer();
		}
		
	}

	@Override
	public void setSelectedIndex(int mode) {
		
		int previous = activeIndex2;
		
		super.setSelectedIndex(mode);
		
		// The full refresh runs only when the selection really changed. Both the previous group
		// and the new one are redrawn.
		if (previous != activeIndex2) {
			refreshTrackHeader();
			refreshTrackControls();
			refreshTrackLabels();
			refreshTrackColors();
			if (pageIndex != -1) {
				refreshEditPage();
			}
			refreshMixerRow();
			refreshSlotPanels();
			refreshSlotStates();
			if (hasPendingEdit) {
				refreshEditOverlay();
			}
			refreshMeters();
			refreshPatternRows();
			updateTuning();
			if (envelopeGroups != null) {
				refreshEnvelopeGroup(previous);
				refreshEnvelopeGroup(mode);
			}
			if (controlGroups != null) {
				refreshControlGroup(previous);
				refreshControlGroup(mode);
			}
			if (filterGroups != null) {
				refreshFilterGroup(previous);
				refreshFilterGroup(mode);
			}
			refreshSelection();
			return;
		}
		
		// With an unchanged selection, only the groups for mode are refreshed.
		if (envelopeGroups != null) {
			refreshEnvelopeGroup(mode);
		}
		if (controlGroups != null) {
			refreshControlGroup(mode);
		}
		if (filterGroups != null) {
			refreshFilterGroup(mode);
		}
		
	}

	public void setPatchValueByIndex(int trackIndex, int paramIndex, byte value) {
		
		applyPatchValue(currentTrack.busTracks[trackIndex], paramIndex, value, false, -1);

		refreshPatternRows();
		
	}

	public void selectPreviousItem() {
		// With no patterns there is nothing to select.
		if(history.count == 0)
			return;
		
		selectPattern(activeIndex - 1);
	}

	public int stepSelection(boolean forward) {
		
		boolean follow = followEnabled;
		
		int activeInstanceId = -1;
		
		int selected = -1;
		
		int ctt = -1;
		
		// a failed lookup leaves the defaults in place
		try {
			if (follow) {
				activeInstanceId = (eventQueue2.size() > 0 ? ((EditRecord) eventQueue2.peekLast()).index : -1);
			}
			try {
				// A failure here still leaves the follow lookup's result in activeInstanceId.
				selected = (selectionActive ? activeSegment.index : -1);
				ctt = activeIndex;
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		
		// A queued play entry in follow mode wins over the selection, which wins over the active
		// index.
		if (follow && activeInstanceId >= 0) {
			ctt = activeInstanceId;
		} else if (selected >= 0) {
			ctt = selected;
		}
		
		int maxnt = AppFlags.patternCount - 1;
		
		if (forward) {
			ctt++;
		} else {
			ctt--;
		}
		
		// Wraps at both ends. With 8 patterns maxnt is 7, so 7 forward gives 0. If every lookup
		// failed, ctt is -1, so backward gives 7 and forward gives 0.
		if (ctt < 0) {
			ctt = maxnt;
		} else if (ctt > maxnt) {
			ctt = 0;
		}
		
		return ctt;
	}

	public void refreshHeader() {
		// update header
		final OscillatorPanelState headerPanel = this.headerPanel;
		if (headerPanel == null)
			return;

		try {
			final boolean cutoffActive = this.cutoffActive;
			// With cutoffActive, the header shows heldPressed and the bar shows maxValue.
			// Otherwise it shows hasPressed() and bpmValue.
			headerPanel.update(cutoffActive, cutoffActive ? isHeld : hasPressed());

			if (this.cutoffActive) {
				headerPanel.bar.setProgress(maxValue);
			} else {
				headerPanel.bar.setProgress(bpmValue);
			}
			
			// The pitch bar is centred at step 50. Step 50 shows as 0 and step 62 as 12.
			headerPanel.pitchBar.setProgress(getCurrentStep() - 50);
		} catch (RuntimeException e) {
		}
	}
	
	public void updateDisplayValues() {
		final StripView[] cacheRows = this.cacheRows;
		if (cacheRows == null)
			return;

		try {			
			final ParameterBank s = currentTrack;
			
			final int bankModeB = this.bankModeB;
			// With bankModeB 2, the twelve rows show instruments. Any other value shows bank
			// tracks.
			if (bankModeB == 2) {
				final Instrument[] tracks = s.auxTracks;
				final int r = AppFlags.synthTrackCount;
				for (int i = 0; i < 12; i++) {
					if (i >= r)
						break;

					final Instrument b = tracks[i];

					cacheRows[i].setLabel(b.getLabel());
				}
			} else {
				final ChannelBuffer[] tracks = s.tracks;
				final int q = AppFlags.trackCount;
				for (int i = 0; i < 12; i++) {
					// With bankModeB 1, row i shows bank track i+12. For example, row 3 shows
					// bankStates[15]. The loop stops at the first index past bankTrackCount, so
					// rows beyond it keep their old labels.
					var index = bankModeB == 1 ? i+12 : i;
					if (index >= q)
						break;

					final ChannelBuffer b = tracks[index];
					
					cacheRows[i].setLabel(b.getLabel());
				}
			}
		} catch (RuntimeException e) {
		}	
	}
	
	public void updateSlotDisplay(int trackIndex) {
		final StripView[] pendingViews = this.pendingViews;
		if (pendingViews == null)
			return;
		
		final ParameterBank s = currentTrack;
		// The row mapping here follows bankMode, not the displayMode field.
		final int displayMode = bankMode;
		if (displayMode == 2) {
			if (trackIndex < 0 || trackIndex >= 12) 
				return;
			
			final int i = trackIndex;

			if (i >= 0 && i < AppFlags.synthTrackCount) {
				final StripView p = pendingViews[i];
				final Instrument b = s.auxTracks[trackIndex];
				// With multiMute, the row shows the stored state value from the bank, with both
				// flags false, instead of the track's own flag and value.
				if (multiMute) {
					p.setState(false,s.auxSolo[i],false);
				} else {
					p.setState(b.open,b.isMuted(),channel == 4);
				}
				p.setLabel(b.getLabel());
			}
		} else {
			// In mode 1 the rows show tracks 12 to 23. Track 14 lands on row 2, and track 5 gives
			// row -7, so it returns without change.
			var rowIndex = displayMode == 1 ? trackIndex - 12 : trackIndex;
			
			if (rowIndex < 0 || rowIndex >= 12)
				return;

			if (trackIndex >= 0 && trackIndex < AppFlags.trackCount) {
				StripView p = pendingViews[rowIndex];
				final ChannelBuffer b = s.tracks[trackIndex];
				if (multiMute) {
					p.setState(false,s.trackEnabled[trackIndex],false);
				} else {
					p.setState(b.open,b.isMuted(),channel == 4);
				}
				p.setLabel(b.getLabel());
			}
		}
	}	

    public void selectPreset(int bankIndex, boolean forceReload) {
        int oldIndex = baseOffset2;

        // An index past the last preset falls back to 0. For example, with presetCount 4,
        // bankIndex 4 becomes 0.
        if (currentTrack.panValue < bankIndex + 1) bankIndex = 0;
        baseOffset2 = bankIndex;

        // The stored values are replayed only when the preset index changes or a reload is forced.
        // The three refresh calls at the end of this block also run when enabled is true.
        if (oldIndex != bankIndex || forceReload) {
            if (!enabled) {
                // -128 (or -32640 for 16-bit values) means no stored value
                ChannelBuffer bankState;

                ChannelBuffer[] bankStates = currentTrack.tracks;
                for (int i = 0, l = bankStates.length; i < l; i++) {
                    byte p;

                    bankState = bankStates[i];
                    for (int j = 0, m = bankState.rollCount; j < m; j++) {
                        p = readParam8(j, bankState);
                        if (p != -128) {
                            // For bank states, stored parameter 15 goes to selectorValue instead
                            // of the parameter set. Parameter 14 is stored but never sent on.
                            if (j == 15) {
                                bankState.savedTone = p;
                            } else {
                                bankState.engine.setParameterByte(j,p);
                            }
                            if (j != 14) sendControlEvent(i, j, p, -1, -1, false);
                        }
                    }
                }

                Instrument pitchState;

                Instrument[] pitchStates = currentTrack.auxTracks;
                for (int i = 0, l = pitchStates.length; i < l; i++) {
                    byte p;

                    pitchState = pitchStates[i];
                    for (int j = 0, m = pitchState.rollCount; j < m; j++) {
                        p = readParam8(j, pitchState);
                        if (p != -128) {
                            pitchState.engine.setParameterByte(j,p);
                            sendPitchEvent(i, j, p, -1, -1, false);
                        }
                    }
                }

                ChannelArray groupState;

                ChannelArray[] groupStates = currentTrack.busTracks;
                for (int i = 0, l = groupStates.length; i < l; i++) {
                    byte p;

                    groupState = groupStates[i];
                    for (int j = 0, m = groupState.rollCount; j < m; j++) {
                        p = readParam8(j, groupState);
                        if (p != -128) {
                            groupState.params.setParameterByte(j,p);
                            sendMappedEvent(j, p, i, -1, -1);
                        }
                    }
                }

                ChannelArray setState;

                ChannelArray[] setStates = currentTrack.auxBuses;
                for (int i = 0, l = setStates.length; i < l; i++) {
                    byte p;

                    setState = setStates[i];
                    for (int j = 0, m = setState.rollCount; j < m; j++) {
                        p = readParam8(j, setState);
                        if (p != -128) {
                            setState.params.setParameterByte(j,p);
                            sendSlotParamMidi(j, p, i, -1, -1);
                        }
                    }
                }

                MasterBank globalState = currentTrack.master;
                for (int j = 0, m = globalState.rollCount; j < m; j++) {
                    byte p = readParam8(j, globalState);
                    if (p != -128) {
                        globalState.params.setParameterByte(j,p);
                        sendControlChange(j, p, -1, -1);
                    }
                }

                SourceBuffer globalConfigState = currentTrack.sourceBuffer;
                for (int j = 0, m = globalConfigState.rollCount; j < m; j++) {
                    // Parameter 1 of the global config is read as a 16-bit value, with -32640 as
                    // its empty marker, and goes through setHiresParameter. Every other index is
                    // read as a byte.
                    if (j == 1) {
                        short p = readParam16(1, globalConfigState);
                        if (p != -32640) {
                            setHiresParameter(1,p);
                        }
                    } else {
                        byte p = readParam8(j, globalConfigState);
                        if (p != -128) {
                            globalConfigState.holder.setParameterByte(j,p);
                            sendMixParamMidi(j, p, -1, -1);
                        }
                    }
                }
            }

            pushMixerState();
            updateMixers();
            refreshAll(false);
        }
    }

    /**
     * refreshProgressBars skips a channel header that is null here. channelRows has no such check
     * there.
     */
    public void clearSlot(int trackIndex) {
        channelRows[trackIndex] = null;
        channelHeaders[trackIndex] = null;
    }
	

	@Override
	public void applyDisplayState(boolean active, boolean dispatch) {
    	// The parent state is set first so the playback controller syncs to the new value.
    	super.applyDisplayState(active, dispatch);
    	
    	syncPlaybackController();
    }
	
	public void setParamValue(int paramIndex,byte value,int effectParam) {
		currentTrack.master.params.setFlagByte(paramIndex,value);
		
		// -1 means no MIDI message. The value is still stored and committed.
		if (effectParam != -1) sendMidiMessage(effectParam, value, -1, -1, false);
		notifyChanged();
	}

	public Engine2 getParamSource(int p, int sourceIndex) {
		// 0 is a bank track, 1 an instrument, and 2 the global state, which ignores p. Any other
		// source gives null.
		switch (sourceIndex) {
			case 0 : {
				return getCurrentGrid().tracks[p];
			}
			case 1 : {
				return getCurrentGrid().auxTracks[p];
			}
			case 2 : {
				return getCurrentGrid().master;
			}
			default : {
				return null;
			}
		}
    }

    public byte computeSwitchValue(ChannelBuffer bankState) {
        byte oldValue = 0;
        // With autoInit, the stored value is used. When nothing is stored (-128), or autoInit is
        // off, the live parameter 8 is used instead.
        if (autoInit)
            oldValue = readParam8(8, bankState);

        if (oldValue == -128 || !autoInit)
            oldValue = bankState.engine.getParameterByte(8);

    	// Toggles between 0 and 1: 0 becomes 1, and 1 becomes 0 because 2 is above 1.
    	byte newValue = (byte) (oldValue + 1);
    	return newValue > 1 ? 0 : newValue;
    }
    
	public void notifyPresetChanged() {
		final MeterConfig ampEnvelope = this.ampEnvelope;
		if (ampEnvelope == null)
			return;
		
		try {
			// In status mode 1, the meter selects octaveOffset with the flag on. Otherwise it
			// selects bankIndex2 with the flag off.
			if (Preferences.arrowMode == 1) ampEnvelope.select(octaveOffset, true, AppFlags.patternLabels);
				else ampEnvelope.select(bankIndex2, false, AppFlags.patternLabels);
		} catch (RuntimeException e) {
		}
	}

    public void updateRowValues() {
    	final StripView[] cacheRows = this.cacheRows;
    	if (cacheRows == null)
    		return;
    	
		try {
	    	final ParameterBank s = currentTrack;
			
			StripView p;
	    	
			final int bankModeB = this.bankModeB;
			if (bankModeB == 2) {
		    	final Instrument[] tracks = s.auxTracks;
				final int r = AppFlags.synthTrackCount;				
				for (int i = 0; i < 12; i++) {
					if (i >= r)
						break;
	
					final Instrument b = tracks[i];
					p = cacheRows[i];
					
					p.setHighlight(s.isAvailable(b));
				}
			} else {
		    	final ChannelBuffer[] tracks = s.tracks;
				final int q = AppFlags.trackCount;
				for (int i = 0; i < 12; i++) {
					var index = bankModeB == 1 ? i+12 : i;
					if (index >= q)
						break;

					final ChannelBuffer b = tracks[index];
					p = cacheRows[i];
					
					p.setHighlight(s.isAvailable(b));
				}
			}
		} catch (RuntimeException e) {
		}	
	}

    public void updateLevelDisplay(int trackIndex) {
		final SliderRow[] buttonArray = this.buttonArray;
		if (buttonArray == null)
			return;

		final SliderRow p;
		final boolean instrumentMode;
		
		try {
			final int displayMode = this.displayMode;
			// Instrument rows read parameter 3 and option 0. Bank rows read parameter 9 and option
			// 1, with row = trackIndex - 12 in mode 1.
			if (displayMode == 2) {
				if (trackIndex < 0 || trackIndex >= 12)
			        return;

			    if (trackIndex < 0 || trackIndex >= AppFlags.synthTrackCount)
			        return;

	    		p = buttonArray[trackIndex];
	    		instrumentMode = true;
	    	} else {
				int rowIndex = displayMode == 1 ? trackIndex - 12 : trackIndex;
				if (rowIndex < 0 || rowIndex >= 12)
					return;

				if (trackIndex < 0 || trackIndex >= AppFlags.trackCount)
					return;

	    		p = buttonArray[rowIndex];
	    		instrumentMode = false;
	    	}
		} catch (RuntimeException e) {
			return;
		}
		
		ParameterBank s = currentTrack;
		try {
			if (!instrumentMode) {
				// With autoInit, the stored value wins. -128 means nothing is stored, so the live
				// parameter is shown instead.
				if (autoInit) {
	    			final GridBase b = s.tracks[trackIndex];
	    			
	    			int value = readParam8(9, b);
	    			if (value == -128) {
	    				value = b.engine.getParameterByte(9);
	    			}
	    			
	    			p.bindValue(value, b.engine.getFlagByte(1) == 1);
				} else {
	    			final GridBase b = s.tracks[trackIndex];
	    			p.bindValue(b.engine.getParameterByte(9), b.engine.getFlagByte(1) == 1);
				}
			} else {
		    	if (autoInit) {
		    		final GridBase b = s.auxTracks[trackIndex];
		    		
		    		int value = readParam8(3, b);
		    		if (value == -128) {
		    			value = b.engine.getParameterByte(3);
		    		}
		
		    		p.bindValue(value, b.engine.getFlagByte(0) == 1);
		    	} else {
		    		final GridBase b = s.auxTracks[trackIndex];
		    		p.bindValue(b.engine.getParameterByte(3), b.engine.getFlagByte(0) == 1);
		    	}
			}
		} catch (RuntimeException e) {
		}
	}

    /**
     * Redraws the parameter rows and header of one channel from its current source. Does nothing
     * when the channel has no rows. With full set it also refreshes enabled, active and mode
     * states and the source label.
     */
    public void refreshSliders(boolean full, int channel) {
        ParamRowView[] rows = channelRows[channel];
        if (rows != null) {
            try {
                PanelControl header = channelHeaders[channel];
                int source = header.sourceIndex;
                Engine2 engine = getParamSource(source, channel);
                ParameterHolder holder = findStepTarget(source, channel);
                StepAdapter slotState = findStepAdapter(source, channel);
                Preferences.ChannelSettings map = Preferences.channelSettings[channel];
                // With autoInit the engine's value wins and the pattern slot is only the fallback;
                // without it the bars always show the pattern slot values and the engine is not
                // read.
                if (autoInit) {
                    for (int row = 0; row < rows.length; row++) {
                        ParamRowView rowView = rows[row];
                        int offsetParam;
                        int timeParam;
                        int amountParam;
                        // Only rows 0 to 2 have mapped parameters; any further row gets -1 for
                        // every lookup, so the map must grow before more rows are added.
                        if (row != 0) {
                            if (row != 1) {
                                if (row != 2) {
                                    offsetParam = -1;
                                    timeParam = -1;
                                    amountParam = -1;
                                } else {
                                    amountParam = map.sliderAParam2;
                                    timeParam = map.sliderCParam2;
                                    offsetParam = map.sliderBParam2;
                                }
                            } else {
                                amountParam = map.sliderAParam1;
                                timeParam = map.sliderCParam1;
                                offsetParam = map.sliderBParam1;
                            }
                        } else {
                            amountParam = map.sliderAParam0;
                            timeParam = map.sliderCParam0;
                            offsetParam = map.sliderBParam0;
                        }
                        // -128: no stored value, fall back to the pattern slot
                        byte amount = readParam8(amountParam, engine);
                        CustomProgressBar amountBar = rowView.sliderA;
                        // readParam8 returns -128 when it has no value for this parameter; the
                        // pattern slot value is used instead, so a real value of -128 can never
                        // come from the engine here.
                        if (amount == -128) {
                            amount = holder.getParameter(amountParam);
                        }
                        amountBar.setProgress(amount);
                        int offset = readParam8(offsetParam, engine);
                        CustomProgressBar offsetBar = rowView.sliderB;
                        if (offset == -128) {
                            offset = holder.getParameter(offsetParam);
                        }
                        // Shifts the signed offset up by 100 before it goes to the bar, so a
                        // stored -100 shows as progress 0 and a stored 0 shows as 100; the header
                        // value at 135 and 180 uses the same shift.
                        offset += 100;
                        offsetBar.setProgress(offset);
                        // Row 1 has no mode parameter, so its linked state is never set here; rows
                        // 0 and 2 count as linked only when their mode option equals exactly 1.
                        if (row != 1) {
                            rowView.setLinked(holder.getStaticParameter(row != 0 ? row != 2 ? -1 : map.buttonParam2 : map.buttonParam0) == 1);
                        }
                        byte time = readParam8(timeParam, engine);
                        CustomProgressBar timeBar = rowView.sliderC;
                        if (time == -128) {
                            time = holder.getParameter(timeParam);
                        }
                        timeBar.setProgress(time);
                    }
                    // On a partial refresh of a disabled slot the header bar is left where it is;
                    // only a full refresh parks it at the midpoint, for example max 200 gives 100.
                    if (slotState.enabled) {
                        if (full) {
                            header.setValueEnabled(true);
                        }
                        int center = readParam8(map.masterParam, engine);
                        CustomProgressBar valueBar = header.valueBar;
                        if (center == -128) {
                            center = holder.getParameter(map.masterParam);
                        }
                        center += 100;
                        valueBar.setProgress(center);
                    } else if (full) {
                        header.setValueEnabled(false);
                        CustomProgressBar valueBar = header.valueBar;
                        valueBar.setProgress(valueBar.getMax() / 2);
                    }
                } else {
                    for (int row = 0; row < rows.length; row++) {
                        ParamRowView rowView = rows[row];
                        int amountParam;
                        int timeParam;
                        int offsetParam;
                        if (row != 0) {
                            if (row != 1) {
                                if (row != 2) {
                                    amountParam = -1;
                                    timeParam = -1;
                                    offsetParam = -1;
                                } else {
                                    amountParam = map.sliderAParam2;
                                    timeParam = map.sliderCParam2;
                                    offsetParam = map.sliderBParam2;
                                }
                            } else {
                                amountParam = map.sliderAParam1;
                                timeParam = map.sliderCParam1;
                                offsetParam = map.sliderBParam1;
                            }
                        } else {
                            amountParam = map.sliderAParam0;
                            timeParam = map.sliderCParam0;
                            offsetParam = map.sliderBParam0;
                        }
                        rowView.sliderA.setProgress(holder.getParameter(amountParam));
                        rowView.sliderB.setProgress(holder.getParameter(offsetParam) + 100);
                        if (row != 1) {
                            rowView.setLinked(holder.getStaticParameter(row != 0 ? row != 2 ? -1 : map.buttonParam2 : map.buttonParam0) == 1);
                        }
                        rowView.sliderC.setProgress(holder.getParameter(timeParam));
                    }
                    if (slotState.enabled) {
                        if (full) {
                            header.setValueEnabled(true);
                        }
                        header.valueBar.setProgress(holder.getParameter(map.masterParam) + 100);
                    } else if (full) {
                        header.setValueEnabled(false);
                        CustomProgressBar valueBar = header.valueBar;
                        valueBar.setProgress(valueBar.getMax() / 2);
                    }
                }
                if (full) {
                    for (int row = 0; row < rows.length; row++) {
                        ParamRowView rowView = rows[row];
                        int activeParam;
                        int modeParam;
                        if (row != 0) {
                            if (row != 1) {
                                if (row == 2) {
                                    activeParam = map.toggleParam2;
                                    modeParam = map.buttonParam2;
                                } else {
                                    activeParam = -1;
                                    modeParam = -1;
                                }
                            } else {
                                activeParam = map.toggleParam1;
                                // Row 1 has no mode, so setMode is skipped for it at 210 rather
                                // than being passed -1.
                                modeParam = -1;
                            }
                        } else {
                            activeParam = map.toggleParam0;
                            modeParam = map.buttonParam0;
                        }
                        rowView.setActive(holder.getStaticParameter(activeParam) == 1);
                        if (row != 1) {
                            rowView.setMode(holder.getStaticParameter(modeParam));
                        }
                    }
                    header.setActive(holder.getStaticParameter(map.lockParam) == 1);
                    // Only channels 0 and 1 get a source label, and the engine is cast by channel:
                    // a ChannelBuffer for 0 and an Instrument for 1. Any other channel keeps its
                    // label.
                    if (channel != 0) {
                        if (channel == 1) {
                            header.setSourceLabel(((Instrument) engine).label);
                            return;
                        }
                    } else {
                        header.setSourceLabel(((ChannelBuffer) engine).getLabel());
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void resetLayout() {}

    public void refreshAllRows2() {
        // Each group is skipped while it is null, so groups can be bound in any order.
        ChannelStrip[] gainRowsB = this.gainRowsB;
        if (gainRowsB != null) {
            setRowsActive(gainRowsB);
        }
        ChannelStrip[] rowsC = gainRowsC;
        if (rowsC != null) {
            setRowsActive(rowsC);
        }
        ChannelStrip[] gainRowsD = this.gainRowsD;
        if (gainRowsD != null) {
            setRowsActive(gainRowsD);
        }
        ChannelStrip[] rowsA = gainRowsA;
        if (rowsA != null) {
            setRowsActive(rowsA);
        }
    }

    /**
     * The loop state is copied into the lane only when one is given; otherwise the previous
     * chorusRack is kept.
     */
    public void setPrimaryRows(ChannelStrip[] rows, SequenceInfo laneState) {
        gainRowsA = rows;
        setRowsActive(rows);
        clearIndex();
        if (laneState != null) {
            chorusRack = laneState;
            laneState.setLoopActive(loopEnabled);
        }
    }

    /**
     * Setting the current mode again does nothing. Any new mode other than 5 releases held step
     * buttons first. Without levelMeter the mode is still recorded.
     */
    public void setViewMode(int mode) {
        if (mode != cycleIndex) {
            // The release happens before cycleIndex changes, so it still sees the previous mode.
            if (mode != 5) {
                releaseStepButtons();
            }
            int previous = cycleIndex;
            cycleIndex = mode;
            trackButtonMode = mode;
            ControlButtons buttons = levelMeter;
            if (buttons != null) {
                try {
                    // cycleIndex is already updated, so handlers run from the message see the new
                    // mode. Only a move into or out of the group {4, 5} posts message 0 and flips
                    // long-click on the mute button. Moves inside or outside the group only
                    // dispatch the transport.
                    if ((mode == 4 || mode == 5) && previous != 4 && previous != 5) {
                        buttons.handler.sendEmptyMessage(0);
                        levelMeter.muteButton.setLongClickable(false);
                        return;
                    }
                    if (mode != 4 && mode != 5 && (previous == 4 || previous == 5)) {
                        buttons.handler.sendEmptyMessage(0);
                        levelMeter.muteButton.setLongClickable(true);
                        return;
                    }
                    dispatchTransport();
                } catch (RuntimeException e) {}
            }
        }
    }

    public void onFocusChanged(boolean focused, boolean animate) {}

    public void applyRemoteValue(int slot, byte value) {
        setTrackVelocity(slot, value, -1);
        // The value is applied to any slot but is only pushed to the panel when it is the current
        // slot.
        if (slot == currentSlot) {
            sendCurrentValue();
        }
    }

    public void applyRemoteToggle(int slot, byte value) {
        // Only a value of exactly 1 counts as set; any other byte clears the flag.
        setTrackFlag(value == 1, slot);
        refreshTrackControls(slot);
    }

    public void confirmMonoLock(boolean monoLock, Context context) {
        // The dialog appears only when enabling with the preference on; turning mono lock off, or
        // having the preference off, applies the change straight away.
        if (Prefs.get(context).getBoolean("showMonoLockConfirm", true) && monoLock) {
            Object[] args = new Object[1];
            Resources resources = context.getResources();
            String title = resources.getString(StringIds.monoLockTitle);
            int messageId = StringIds.monoLockMessage;
            args[0] = resources.getString(StringIds.monoLockTarget);
            // The preference key passed here must be the same string read at 300, or the dialog
            // and the check will track different settings.
            DialogHelper.showConfirm(context, title, resources.getString(messageId, args), "showMonoLockConfirm", new Callback() {
                @Override
                public void invoke() {
                    SequencerScreen.this.applyDisplayState(monoLock, true);
                }
            }, new Callback() {
                @Override
                public void invoke() {
                    // On cancel every bound toggle is unchecked, so the controls stay in line with
                    // the state that was not applied.
                    ControlPanel controllerPanel = SequencerScreen.this.controller;
                    if (controllerPanel != null) {
                        controllerPanel.setChecked(false);
                    }
                    ControlPanel panel = SequencerScreen.this.controlPanel;
                    if (panel != null) {
                        panel.setChecked(false);
                    }
                    ControlPanel binding = SequencerScreen.this.bottomBar;
                    if (binding != null) {
                        binding.setChecked(false);
                    }
                }
            });
            return;
        }
        applyDisplayState(monoLock, true);
    }

    public void refreshAll() {
        // The mixer is turned off before any view is redrawn, so the refreshes below see it
        // disabled.
        if (autoInit) {
            setMixerEnabled(false);
        }
        refreshDisplay();
        // pageIndex starts at -1, so the sequencer is stopped only once a page has been set.
        if (pageIndex != -1) {
            refreshEditPage();
        }
        refreshOverlay();
        resetSlotTargets();
        onHide();
        refreshSlots();
        updateLevelMeter();
        notifyPeakLevel();
        onResetSteps();
        onModeChanged();
        resetLayout();
        onPatternChanged();
        refreshFaderPosition();
        refreshSeekValue();
        refreshLayers();
        refreshRows(true);
        refreshLanes(true);
        notifyLevel();
        refreshAll3();
        refreshAllViews(false);
        triggerHoldTimer();
        refreshPatternRows();
        refreshPatternInfo();
        refreshSequencerMode();
        ControlPanel binding = bottomBar;
        if (binding != null) {
            binding.setSelection(currentTrack.owner);
        }
        refreshMeters();
        applyTrackPatterns();
        applyGateStates();
        updateMixerProgress();
        refreshMixerPanel();
    }

    public void refreshChannel(int source, int channel) {
        PanelControl header = channelHeaders[channel];
        // Channel 2 has no source label. The label is rewritten only when the header still shows
        // the given source.
        if (header != null && channel != 2) {
            try {
                if (header.sourceIndex == source) {
                    Engine2 engine = getParamSource(source, channel);
                    if (channel != 0) {
                        if (channel == 1) {
                            header.setSourceLabel(((Instrument) engine).label);
                            return;
                        }
                    } else {
                        header.setSourceLabel(((ChannelBuffer) engine).getLabel());
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSlots2() {
        if (controlGroups != null) {
            try {
                ParameterBank bank = currentTrack;
                int visibleCount = AppFlags.trackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < visibleCount) {
                        KnobControl knob = controlGroups[i];
                        boolean visible = !bank.tracks[i].envelopeOn;
                        // always ends the loop through the catch below
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshEnvelopes() {
        if (envelopePanel != null) {
            try {
                boolean[] states = getPatternFlags();
                CustomToggleButton[] toggles = envelopePanel.toggles;
                int length = toggles.length;
                int count = AppFlags.cycleLength(getTrackLength());
                // Toggle 0 is never changed here. Toggles from count onward are unchecked and
                // disabled; states must hold an entry for every index below both count and the
                // toggle count.
                for (int i = 1; i < length; i++) {
                    if (i < count) {
                        toggles[i].setChecked(states[i]);
                        toggles[i].setEnabled(true);
                    } else {
                        toggles[i].setChecked(false);
                        toggles[i].setEnabled(false);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void bindRow(ControlButtons buttons, MenuHost cell) {
        cell.prepare();
        cell.firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                // Every handler reads cycleIndex when clicked, not when bound, so one binding
                // serves all modes.
                screen.handleMenuCommit(screen.cycleIndex, false, cell, view.getContext());
            }
        });
        cell.firstButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.handleSlotSelect(screen.cycleIndex, false, cell, view.getContext());
                return true;
            }
        });
        cell.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.handleStateChange(screen.cycleIndex, false, cell, view.getContext());
            }
        });
        cell.secondButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.handleMenuSelection(screen.cycleIndex, false, cell, view.getContext());
                return true;
            }
        });
        buttons.muteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                boolean handled = screen.handleMenuAction(screen.cycleIndex);
                SequencerScreen current = SequencerScreen.this;
                int mode = current.cycleIndex;
                // The handled result is returned in every mode; the Multi-Mute info appears only
                // in modes 0 and 1.
                if (mode != 0 && mode != 1) {
                    return handled;
                }
                ((CustomButton) view).showInfo("Multi-Mute: ".concat(current.multiMute ? "ON" : "OFF"));
                return handled;
            }
        });
        buttons.autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setAutoEnabled(checked, true);
            }
        });
        buttons.autoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The new state is read back from Preferences after the call, so the info shows
                // the value that was actually stored.
                SequencerScreen.this.setTrigAccentChained(!AppSettings.trigAccentChained, view.getContext());
                ((CustomToggleButton) view).showMessage("Chain Trig~Acc: ".concat(AppSettings.trigAccentChained ? "ON" : "OFF"));
                return true;
            }
        });
        buttons.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Resources resources = context.getResources();
                Object[] args = {StringRes.channelLabel(SequencerScreen.this.currentSlot)};
                new DialogBuilder(context).setTitle(resources.getString(StringIds.clearTitle, args)).setMessage(resources.getString(StringIds.clearMessage))
                        .setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SequencerScreen.this.getCurrentGrid().clearSteps(SequencerScreen.this.currentSlot, AppFlags.rangeStart, SequencerScreen.this.bankIndex2, AppFlags.stepCount);
                        // The grid is marked dirty before the views redraw from it.
                        SequencerScreen.this.notifyChanged();
                        SequencerScreen.this.refreshSlots();
                        SequencerScreen.this.checkSelection();
                        SequencerScreen.this.triggerHoldTimer();
                        SequencerScreen screen = SequencerScreen.this;
                        screen.updateAllParameters(screen.currentSlot);
                    }
                }).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
            }
        });
        buttons.fillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen.this.getCurrentGrid().fillSteps(SequencerScreen.this.currentSlot, true);
                SequencerScreen.this.notifyChanged();
                SequencerScreen.this.updateStepRows();
                SequencerScreen.this.triggerHoldTimer();
                SequencerScreen screen = SequencerScreen.this;
                screen.updateAllParameters(screen.currentSlot);
            }
        });
        buttons.inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.refreshStep(screen.currentSlot);
            }
        });
        buttons.inputButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                boolean second = screen.toggleTrackEnabled(screen.currentSlot);
                ((CustomButton) view).showInfo("Input: ".concat(second ? "2" : "1"));
                return true;
            }
        });
        // The buttons take the current auto and chain states before the fields are stored and the
        // transport is dispatched, so the first redraw sees them.
        buttons.setAutoChecked(autoEnabled);
        buttons.setAccentChained(AppSettings.trigAccentChained);
        lastItemHolder = cell;
        levelMeter = buttons;
        dispatchTransport();
        notifyPeakLevel();
    }

    public void onParamChanged(int slot, int param, byte value) {
        // Slots at or past trackCount are ignored, including the store.
        if (AppFlags.trackCount > slot) {
            sendParamChange(slot, param, value, false, -1);
            // Param 2 and param 27 both redraw only the progress bars; 17 to 26 redraw channel 0
            // sliders without a full refresh; any other param redraws knobs only for the current
            // slot.
            if (param != 2) {
                if (param == 9) {
                    // Param 9 refreshes the whole current-slot panel, but the level display is
                    // updated for every slot.
                    if (slot == currentSlot) {
                        refreshSlots();
                        refreshSeekValue();
                        notifyPeakLevel();
                        refreshKnobs(true);
                    }
                    updateLevelDisplay(slot);
                    return;
                }
                switch (param) {
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        refreshSliders(false, 0);
                        return;
                    case 27:
                        refreshProgressBars();
                        return;
                    default:
                        if (slot == currentSlot) {
                            refreshKnobs(false);
                            return;
                        }
                        break;
                }
            } else {
                refreshProgressBars();
            }
        }
    }

    /** A parameter of synth part slot (a drum track's goes through sendParamChange). */
    public void applyParamValue(int slot, int param, byte value, boolean fromUser, int controlNumber) {
        GridBase track = currentTrack.auxTracks[slot];
        // With autoInit the controls are updated first, and the value is stored and sent only
        // while remote is off. Otherwise it is always stored, after the remote echo when both
        // flags are on.
        if (autoInit) {
            writeCellValue(track, param, value, bankIndex2, baseOffset2, AppFlags.propagateEdits);
            if (!recording) {
                track.sendParam(param, value);
                // A controlNumber of -1 means nothing is sent out. Params 1 and 2 also send a MIDI
                // message on the controller that Tables gives for that param and slot.
                if (controlNumber != -1) {
                    sendControlEvent(slot, controlNumber, value, -1, -1, false);
                    if (param == 1 || param == 2) {
                        sendMidiMessage(Keys.trackParamIndex(param, slot), value, -1, -1, false);
                    }
                }
            }
        } else {
            if (recording && enabled) {
                writeParamAt(track, param, value, fromUser);
            }
            track.sendParam(param, value);
            if (controlNumber != -1) {
                sendControlEvent(slot, controlNumber, value, -1, -1, false);
                if (param == 1 || param == 2) {
                    sendMidiMessage(Keys.trackParamIndex(param, slot), value, -1, -1, false);
                }
            }
        }
        // Runs on every path, even when the value was not stored.
        notifyChanged();
    }

    public void toggleHints() {
        // Flips the hint state; each present panel redraws before its hint visibility is set.
        showHints ^= true;
        refreshSlotHints();
        refreshKnobs2();
        refreshChannelPanels();
        ControlPanel panel = controlPanel;
        if (panel != null) {
            refreshSequencerMode();
            panel.setHintsVisible(showHints);
        }
        ControlPanel controllerPanel = controller;
        if (controllerPanel != null) {
            refreshSlots2();
            controllerPanel.setHintsVisible(showHints);
        }
        ControlPanel binding = bottomBar;
        if (binding != null) {
            binding.setSelection(currentTrack.owner);
            binding.setHintsVisible(showHints);
        }
    }

    public final void onPageVisible(int page) {
        // Track mode and auto are reset before the redraws so every view is drawn from the reset
        // state.
        setTrackMode(0, false, false);
        setAutoEnabled(false, true);
        refreshDisplay();
        onHide();
        refreshSlots();
        updateLevelMeter();
        notifyPeakLevel();
        refreshFaderPosition();
        refreshSeekValue();
        refreshLayers();
        refreshSliders(true, 0);
        refreshRowPanel(0);
        applyLaneCells(0);
        cancelTimers();
        refreshStartStep(true);
        refreshFaderValue();
        triggerHoldTimer();
        updateStepRows();
        updateAllParameters(page);
        refreshAll3();
        // Runs last so it sees the refreshed state of the active pattern.
        startHoldRepeat(activeIndex);
    }

    public void sendCurrentValue() {
        if (arpController != null) {
            try {
                // Display modes 0, 1 and 2 choose the primary, secondary or tertiary view; any
                // other mode shows nothing.
                ChannelBuffer track = getSelectedTrack();
                int mode = track.mode;
                if (mode != 0) {
                    if (mode == 1) {
                        arpController.showSecondary(track.frameLength);
                        return;
                    }
                    if (mode == 2) {
                        arpController.showTertiary(track.frameLength);
                        return;
                    }
                } else {
                    arpController.showPrimary(track.frameLength);
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSlotPanels() {
        KnobControl[] knobs = controlGroups;
        if (knobs != null) {
            try {
                int visibleCount = AppFlags.trackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < visibleCount) {
                        GridBase track = currentTrack.tracks[i];
                        KnobControl knob = knobs[i];
                        track.getLabel();
                        // always ends the loop through the catch below
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void onTrackChanged(PatternOptions selection) {}

    public void bindDetail(MeterConfig config) {
        config.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen.this.editPosBack();
                // The edit position is stored from 0, so 1 is added for the label: index 0 shows
                // as "Edit-Pos: 1".
                config.infoLabel.flash("Edit-Pos: " + String.valueOf(SequencerScreen.this.bankIndex2 + 1));
            }
        });
        config.backButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                // Back moves the play position down by one, then the position is read again
                // through its own accessor for the label, so the label shows whatever value was
                // actually stored.
                screen.position = screen.position - 1;
                config.infoLabel.flash("Play-Pos: " + String.valueOf(SequencerScreen.this.position + 1));
                return true;
            }
        });
        config.forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen.this.editPosForward();
                config.infoLabel.flash("Edit-Pos: " + String.valueOf(SequencerScreen.this.bankIndex2 + 1));
            }
        });
        config.forwardButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.position = screen.position + 1;
                config.infoLabel.flash("Play-Pos: " + String.valueOf(SequencerScreen.this.position + 1));
                return true;
            }
        });
        config.loopToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                config.loopChecked = checked;
                SequencerScreen.this.setLoop(checked);
            }
        });
        config.loopToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen.this.setPlayPosLinked(!Preferences.linkEditPlayPos, view.getContext());
                config.infoLabel.flash("Link Edit/Play-Pos: ".concat(Preferences.linkEditPlayPos ? "ON" : "OFF"));
                return true;
            }
        });
        // The field is set before the state is copied in, so later refreshes reach this config.
        automationListener = config;
        config.setDisplayMode(displayMode);
        automationListener.linkPlayPos(Preferences.linkEditPlayPos);
        automationListener.setLoopActive(loopEnabled);
        automationListener.setPosition(bankIndex2, false, AppFlags.stepCount);
    }

    public void onRemoteSelect(int slot, byte value) {
        setTrackParameter(slot, 14, value, -1);
        SamplePanelState panel = arpController;
        // The panel is updated only for the current slot; other slots change in the bank only.
        if (slot == currentSlot && panel != null) {
            panel.setValue(value);
        }
    }

    public void setTrackEnabled(int slot, boolean enabled, int controlNumber) {
        // The flag is stored before the event is sent and the pattern restarts, so both see the
        // new value.
        currentTrack.tracks[slot].primary = enabled;
        if (controlNumber != -1) {
            sendControlEvent(slot, controlNumber, (byte) (enabled ? 1 : 0), -1, -1, false);
        }
        notifyChanged();
        startHoldRepeat(activeIndex);
    }

    public void applyTrackToggle(boolean enabled, int slot) {
        setTrackParameter(slot, 12, (byte) (enabled ? 1 : 0), 33);
        refreshDisplay();
        SamplePanelState panel = arpController;
        if (panel != null) {
            panel.setEnabled(enabled);
        }
    }

    /**
     * Does a partial or full refresh of channels 0, 1 and 2 in that order.
     */
    public void refreshRows(boolean full) {
        refreshSliders(full, 0);
        refreshSliders(full, 1);
        refreshSliders(full, 2);
    }

    public void applyLaneCells(int channel) {
        ChannelRow[] rows = gridCells[channel];
        if (rows == null) {
            return;
        }
        // The lane is picked by the selection in the first row, so rows must hold at least one
        // entry when not null.
        int index = rows[0].selectedIndex;
        // The same lane index picks both flag sets, and flagsB is passed before flagsA.
        applyCells(rows, findStepEntry(index, channel).cells, flagsB[channel][index], flagsA[channel][index]);
    }

    public void refreshSlotStates() {
        if (controlGroups != null) {
            try {
                ParameterBank bank = currentTrack;
                int visibleCount = AppFlags.trackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < visibleCount) {
                        KnobControl knob = controlGroups[i];
                        bank.isAvailable(bank.tracks[i]);
                        // always ends the loop through the catch below
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshOverlay() {
        refreshOverlayState(true);
    }

    /**
     * Same as setPrimaryRows, but for the D rows, with the lane kept as phaserRack.
     */
    public void setGainRowsD(ChannelStrip[] gainRowsD, SequenceInfo laneState) {
        this.gainRowsD = gainRowsD;
        setRowsActive(gainRowsD);
        clearIndex();
        if (laneState != null) {
            phaserRack = laneState;
            laneState.setLoopActive(loopEnabled);
        }
    }

    public void onBoolParam(int slot, byte value) {
        // Only a value of exactly 1 counts as on; any other byte turns the switch off.
        setTrackSwitch(slot, value == 1, -1);
        updateSlotDisplay(slot);
    }

    public void applyParamOffset(int slot, int param, byte value, int controlNumber) {
        currentTrack.tracks[slot].sendParam(param, value);
        if (controlNumber != -1) {
            sendControlEvent(slot, controlNumber, value, -1, -1, false);
        }
        notifyChanged();
    }

    public void onRowChanged(int from, int to) {
        // The grid is marked dirty only when the move took place, but the views redraw either way.
        if (getCurrentGrid().moveRow(from, to)) {
            notifyChanged();
        }
        refreshSlots();
        triggerHoldTimer();
    }


    /**
     * Setting the same page again does nothing. Callbacks go out only when
     * Preferences.pageCallbacks is set, to each non-null row group in the order B, C, D, A, with
     * the new page first and the previous page second.
     */
    public void setCurrentPage(int page) {
        if (page != currentPage) {
            int previous = currentPage;
            currentPage = page;
            if (Preferences.pageCallbacks) {
                if (gainRowsB != null) {
                    dispatchRangeCallbacks(gainRowsB, page, previous);
                }

                if (gainRowsC != null) {
                    dispatchRangeCallbacks(gainRowsC, page, previous);
                }

                if (gainRowsD != null) {
                    dispatchRangeCallbacks(gainRowsD, page, previous);
                }

                if (gainRowsA != null) {
                    dispatchRangeCallbacks(gainRowsA, page, previous);
                }
            }
        }
    }

    /**
     * Values for a channel at or beyond AppFlags.trackCount are dropped without any signal.
     */
    public void sendLevelIfAllowed(int channel, byte value) {
        if (AppFlags.trackCount > channel) {
            dispatchUpdate(channel, value, false, false);
        }
    }



/**
 * Panel modes 2, 3 and 4 select mute, solo and play display; any other mode leaves the display as
 * is but still updates the active state.
 */
public void refreshSequencerMode() {
    if (auxSliderRowsB != null && controlPanel != null) {
        try {
            ParameterBank gridSel = getCurrentGrid();
            int channelIdx = channel;
            if (channelIdx == 2) {
                controlPanel.showMuteMode();
            } else if (channelIdx == 3) {
                controlPanel.showSoloMode();
            } else if (channelIdx == 4) {
                controlPanel.showPlayMode();
            }
            controlPanel.setActive(gridSel.enabled);
        } catch (RuntimeException ignored) {}
    }
}



/**
 * Only the strip whose index equals level is highlighted, and only when highlightSelection is on;
 * all others are unhighlighted. A null array throws inside the try and is ignored.
 */
public void setRowsActive(ChannelStrip[] stripArray) {
    try {
        int len = stripArray.length;
        for (int i = 0; i < len; i++) {
            if (Preferences.highlightSelection && level == i) {
                stripArray[i].highlight();
            } else {
                stripArray[i].unhighlight();
            }
        }
    } catch (RuntimeException ignored) {}
}

public void refreshPatternRows() {
    if (auxSliderRowsB == null) {
        return;
    }
    ParameterBank track = getCurrentGrid();
    refreshRowControls(auxSliderRowsB, track.busTracks, channelFlip, channelChecked);
}

	public void setRowValue(final int x, final byte key, final byte velocity) {
		if (AppFlags.synthTrackCount > x) {
			// Velocity is forced to 127 unless hiresFlag is set, and rows at or past the slider
			// count are ignored.
			dispatchNoteEvent(x, key, !AppFlags.velocityEnabled ? (byte) 127 : velocity, false);
		}
	}

	public void onInitHook() {}

	public void storeParamValue(final int trackIndex, final Note track, final int index, final byte value, final int controlIndex) {

		// A controlIndex of -1 means no control event is sent, matching applyTrackParam.
		track.params.setParameterByte(index, value);

		if (controlIndex != -1) {
			sendControlEvent(trackIndex, controlIndex, value, -1, -1, false);
		}

		redrawNow();
	}
    @Override
    public void resetState(boolean thisIsEnabled, boolean thisIsRunning, boolean composIsEnabled, boolean composIsRunning) {
        // Captured before super.resetState, which may change enabled.
        boolean wasEnabled = this.enabled;
        // The master value is zeroed before the state changes whenever the composition becomes
        // enabled and this screen cannot resume.
        if (composIsEnabled && !this.canResume()) {
            this.setMasterValue(0);
        }

        super.resetState(thisIsEnabled, thisIsRunning, composIsEnabled, composIsRunning);
        // The display refresh and onSessionEnd run only when this screen was not enabled before
        // the call.
        if (!wasEnabled) {
            this.updateDisplay();
            this.onSessionEnd();
        }

    }

    public void refreshMeters() {}

    public void clearAllSteps() {
        KeyState[] keys = keyStates;
        if (keys != null) {
            try {
                int currentPad = activeIndex;
                int padCount = AppFlags.patternCount;
                // Each key bank shows 16 pads
                for (int i = 0; i < 16; i++) {
                    KeyState pad = keys[i];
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

    public void updateState() {
        captureState();
    }

    public void setTrackParameter(int track, int param, byte value, int control) {
        currentTrack.tracks[track].sendParam(param, value);
        if (control != -1) {
            sendControlEvent(track, control, value, -1, -1, false);
        }
        notifyChanged();
    }

    @Override
    public void setEditMode(boolean enabled) {
        // Captured before the superclass call; the record button is redrawn only if edit mode was
        // on before this call and the screen is visible.
        boolean wasEditing = editEnabled;
        super.setEditMode(enabled);
        refreshEditButtons(true);
        updateState();
        refreshEditTools();
        refreshModeButtons();
        if (active2 && wasEditing) {
            refreshRecordButton();
        }
    }

    public void switchBank(byte slot, int mode) {
        setTrackCount(slot);

        // As in applyPageChange, -1 suppresses the MIDI message.
        if (mode != -1) {
            sendMidiMessage(mode, (byte) getCurrentSize(), -1, -1, false);
        }

        requestRedraw();
    }

    public void refreshSlot(int index, byte value) {
        // Only the upper bound is checked, so a negative index passes this test.
        if (AppFlags.trackCount > index) {
            // With velocity disabled every slot gets full velocity 127 instead of the given value.
            triggerDrum(index, (AppFlags.velocityEnabled ? value : (byte) 127), false);
        }
    }

    public void onHide() {
    }

    public void refreshSlider(int slotIndex) {
        StepRow[] rows = busArray;
        if (rows != null) {
            try {
                // The track index is used directly as the index into busArray, so busArray must
                // have one entry per track.
                ChannelBuffer state = currentTrack.tracks[slotIndex];
                StepRow row = rows[slotIndex];
                // Here the last flag depends on cycleIndex, not mode.
                row.setFlags(state.primary, !state.envelopeOn, slotIndex == currentSlot, cycleIndex == 4 || cycleIndex == 5);
                busArray[slotIndex].setValue(currentTrack.isOpen(state));
            } catch (RuntimeException ignored) {
            }
        }
    }


    public int keyBankIndex;

public void dispatchNoteEvent(int chnbank, byte prostart, byte proend, boolean printendio) {
    // Notes are sent at once unless the sequencer is both enabled and recording, in which case
    // they are queued.
    if (!enabled || !recording) {
        sendNoteOn(chnbank, prostart, proend, printendio);
    } else {
        queueOutputSample(chnbank, prostart, proend, printendio);
        onIdle();
    }
    // A dragOffset of -1 means no edit is in progress, so the note is not written into the edit
    // value.
    if (dragOffset != -1) {
        applyEditValue(prostart);
    }
}

    public void refreshEditTools() {}


    public void handleTrackAction(int track, int action, Handler handler, ClickTimer tapTimer, View view) {
        if (track >= 0 && track < AppFlags.trackCount) {
            // A pending copy or move takes priority over every action code. The action argument is
            // ignored in that case.
            boolean copyPending = isCopyPending();
            int moveWhat = 2;
            if (copyPending) {
                boolean move = moveMode;
                // Read before the move or copy so the message and the row refresh refer to the
                // origin track.
                int source = activeProgramIndex;
                if (move) {
                    swapTrack(track);
                    refreshPlayhead();
                } else {
                    switchPattern(track);
                    refreshTrackSelection(currentSlot);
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
                refreshStepGrid();
                return;
            }
            if (action != 0) {
                if (action == 1) {
                    setColumnIndex(track);
                    return;
                }
                if (action == 2) {
                    toggleMute(track, 29);
                    refreshSlotStates();
                    return;
                }
                if (action == 3) {
                    toggleSolo(track, 28);
                    refreshSlotStates();
                    return;
                }
                if (action == 4) {
                    triggerDrum(track, (byte) 127, true);
                    return;
                }
                if (action == 5) {
                    // A second tap within 180 ms focuses the track
                    if (tapTimer.elapsed() < 180L) {
                        setColumnIndex(track);
                    } else {
                        // A slower tap restarts the timer; a quick second tap leaves it running.
                        // The track is triggered in both cases.
                        tapTimer.restart();
                    }
                    triggerDrum(track, (byte) 127, true);
                    // The trigger above has already happened; the toast only reports that edit
                    // mode is off.
                    if (!editEnabled) {
                        Toast.makeText(view.getContext(), view.getResources().getString(StringIds.editModeOff), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else {
                // Action 0 unmutes first so the preview that follows is audible.
                if (currentTrack.tracks[track].envelopeOn) {
                    setMuted(track, false, 29);
                }
                setColumnIndex(track);
                triggerDrum(track, (byte) 127, true);
                resetTrackPitch(track);
                resetTrackLength(track);
                resetTrackVelocity(track);
            }
        }
    }

    public boolean handleTrackLongAction(int track, int action, Handler handler, Handler copyHandler) {
        if (track >= 0 && track < AppFlags.trackCount) {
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
                            setColumnIndex(track);
                        }
                    } else {
                        setColumnIndex(track);
                    }
                } else {
                    toggleMute(track, 29);
                    refreshSlotStates();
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

    public void handleTrackRelease(int track, int action) {
        // Release matters only for action 5, the tap action in handleTrackAction.
        if (track >= 0 && track < AppFlags.trackCount && action == 5) {
            releaseTrack(track);
        }
    }


    public void toggleSolo(int track, int control) {
        // Out-of-range tracks, including negative ones, are ignored.
        if (track >= 0 && track < AppFlags.trackCount) {
            setSoloed(track, !currentTrack.tracks[track].open, control);
        }
    }

    public void setMuted(int track, boolean muted, int control) {
        // Unlike the other setters, mute and solo also refresh the track selection after marking
        // dirty.
        currentTrack.tracks[track].envelopeOn = muted;
        if (control != -1) {
            sendControlEvent(track, control, (byte) (muted ? 1 : 0), -1, -1, false);
        }
        notifyChanged();
        refreshTrackSelection(currentSlot);
    }

    public boolean getPlaybackPosition;

public boolean fxLevelEnabled;
	public PadRow[] padRows;
	public MenuHost primaryTimer;
    public boolean automationMode;
    public TrackIndicator[] trackIndicators;
    public PageSelector stepPageSelector;
    public SliderRow[] functionButtons;
    public NoteEditor[] noteEditors;
    public PageSelector notePageSelector;
    public PianoRollRow[] pianoRollRows;
    public StepRow[] stepRows;
    public SliderRow[] mainButtons;
    public PositionDisplay positionDisplay;
    public SliderRow[] extraButtons;
    public TrackRow[] trackRows;
    public PageSelector trackPageSelector;
    public NoteGrid noteGrid;
    public KnobControl[] padControls;
    public MixerStrip[] mixerStrips;
    public Handler triggerHandler;
    public KnobControl[] trackControls;
    public KnobControl[] stepControls;
    public ControllerDevice activeController;
    public long lastTapNanos;
    public KnobControl[] noteControls;
    public boolean showNoteDetail = false;
    public int noteDetailMode = 0;
    public int trackButtonMode = 0;
    public boolean accentMode = false;
    public int mixerPage;
    public int octave;
    public Marker tempoRepeat;
    public boolean layoutReady;
    public Marker stepRepeat;
    public Marker pageRepeat;
    public Meter[] meters;
    public ControlButtons[] levelMeters;
    /**
     * -1 means no tap sequence is running.
     */
    public int tapCount = -1;
    public boolean tapRestarted;
    /**
     * Running tempo estimate fed back into Config.smoothTempo on each group of taps.
     */
    public double smoothedBpm;
    public EffectSlotView[] effectSlotViews;
    public PageSelector effectPageSelector;
    public MixerSliders masterSliders;
    public SlotStrip[] primarySlotStrips;
    public Indicator syncIndicator;
    public Indicator clockIndicator;
    public byte pendingCommand;
    public TitleBar titleBar;
    public SlotStrip[] secondarySlotStrips;
    public PageMarker[] pageMarkers;
    public ScaleView scaleView;
    public StatusView statusView;
    public ChordView chordView;
    public TimerButton timerButton;
    public LevelView slotLevelView;
    public WaveView waveView;
    public PageSelector patternPageSelector;
    public LaneView[] laneViews;
    public Indicator recordIndicator;
    public SyncTarget syncTarget;
    public Marker holdTimer;
    /**
     * -1 means no selection is pending.
     */
    public int pendingSelection = -1;
    public boolean patternDialogOpen = false;
    public boolean mixerDialogOpen = false;
    public int visibleRows = 4;
    public boolean showVelocity = false;
    public int laneMode;
    public int effectViewMode;
    public int selectedBar;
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
    public long pendingPosition;
    public Marker positionTimer;
    public ChangeListener positionListener;
    public long pendingTicks;
    public TrackButton[] trackButtons;
    public boolean stepEditActive;
    public int editStep;
    public StepLed[] stepLeds;
    public StepCell[] stepCells;
    public TrackStateButton[] trackStateButtons;
    public ModePanel modePanel;
    public AuxPanel auxPanel;
    public InputPanel inputPanel;
    public LevelPanel levelPanel;
    public MasterPanel masterPanel;
    public SettingsPanel settingsPanel;
    public LanePanel lanePanel;
    public ModeTogglePanel modeToggles;
    public NavButtons navButtons;
    public TrackButton[] secondaryTrackButtons;
    /**
     * Starts at 4 and follows every change setOctave actually makes.
     */
    public int lastOctave = 4;
    public boolean highlightActiveSteps = false;
    public boolean altSliderMode = false;
    public boolean levelPanelMode = false;
    /**
     * 0 step, 1 note, 2 accent, 3 gate, 4 mute, 5 solo, matching the toggles in bindModeToggles
     * and the switch in refreshModePanel.
     */
    public int editMode = 0;
    public boolean panelExpanded = false;
    public int trackStateBank = 0;
    public int trackButtonBank;
    public int laneBank;
    public int layoutIndex;
    public boolean showPendingMutes;
    public int editLayer;
    public boolean linkMode;
    public boolean swapLaneBars;
    public int storedIndex;
    public int storedOffset;
    public boolean refreshPending;
    public double smoothedValue;

    public void applyKnobState(int index) {
        if (filterGroups != null) {
            try {
                final ParameterBank x = currentTrack;

                // The index must be below both 12 and EngineOutput.BUS_COUNT.
                if ((index < 0) || (index >= 12)) {
                    return;
                }

                if ((index < 0) || (index >= EngineOutput.BUS_COUNT)) {
                    return;
                }

                final KnobControl revc = filterGroups[index];
                final boolean enabled = x.busTracks[index].isEnabled();
            } catch (RuntimeException e) {
            }
        }
    }

    public void applyVoiceState(int index) {
        if (envelopeGroups != null) {
            try {
                final ParameterBank x = currentTrack;

                if ((index < 0) || (index >= 12)) {
                    return;
                }

                if ((index < 0) || (index >= EngineOutput.BUS_COUNT)) {
                    return;
                }

                final KnobControl revc = envelopeGroups[index];
                final boolean enabled = x.busTracks[index].isEnabled();
            } catch (RuntimeException e) {
            }
        }
    }

    public void setBankFlags(boolean pressed, boolean released) {
        if (arpController != null) {
            try {
                // If any bar is null the exception stops the loop of assignments, so earlier bars
                // keep the new flags and later ones keep the old.
                arpController.startBar.pressedFlag = pressed;
                arpController.endBar.pressedFlag = pressed;
                arpController.loopStartBar.pressedFlag = pressed;
                arpController.loopEndBar.pressedFlag = pressed;
                arpController.attackBar.pressedFlag = pressed;
                arpController.releaseBar.pressedFlag = pressed;
                arpController.pitchBar.pressedFlag = pressed;
                arpController.fineTuneBar.pressedFlag = pressed;
                arpController.volumeBar.pressedFlag = pressed;
                arpController.panBar.pressedFlag = pressed;
                arpController.filterPad.pressedFlag = pressed;

                arpController.startBar.releasedFlag = released;
                arpController.endBar.releasedFlag = released;
                arpController.loopStartBar.releasedFlag = released;
                arpController.loopEndBar.releasedFlag = released;
                arpController.attackBar.releasedFlag = released;
                arpController.releaseBar.releasedFlag = released;
                arpController.pitchBar.releasedFlag = released;
                arpController.fineTuneBar.releasedFlag = released;
                arpController.volumeBar.releasedFlag = released;
                arpController.panBar.releasedFlag = released;
                arpController.filterPad.releasedFlag = released;
            } catch (RuntimeException e) {
            }
        }
    }

    public void setPadBankFlags(boolean pressed, boolean released) {
        if (auxSliderRowsB != null) {
            try {
                // A null row or bar ends the loop early; rows before it are already updated.
                for (ChannelRow revi : auxSliderRowsB) {
                    revi.firstBar.pressedFlag = pressed;
                    revi.secondBar.pressedFlag = pressed;
                    revi.xyPad.pressedFlag = pressed;

                    revi.firstBar.releasedFlag = released;
                    revi.secondBar.releasedFlag = released;
                    revi.xyPad.releasedFlag = released;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void applyPageChange(byte slot, int mode) {
        selectPage(slot);

        // A mode of -1 means change the page without sending a MIDI message.
        if (mode != -1) {
            // The length is cast to a byte, so values above 127 wrap to negative.
            sendMidiMessage(mode, (byte) getCurrentLength(), -1, -1, false);
        }

        requestRedraw();
    }

    public void sendNoteOff(int index, byte note, byte velocity) {
        if (AppFlags.trackCount > index) {
            // Velocity is forced to 127 the same way as in refreshSlot.
            sendSliderValue(index, note, (AppFlags.velocityEnabled ? velocity : (byte) 127), false, false);
        }
    }

    @Override
    public void sendNoteOn(int index, byte note, byte velocity, boolean active) {
        // The parent handles the note first; playback here only follows for the playing track.
        super.sendNoteOn(index, note, velocity, active);

        if (active22 && (refreshTask2 != null)) {
            try {
                throw null;
            } catch (RuntimeException e) {
            }
        }

        if (index == activeIndex2) {
            playNote(index, note, velocity > 0, true);
        }
        // The part's own voice sounds the live note too (its zones' samples, else its tone).
        if (active && velocity > 0) {
            currentTrack.auxTracks[index].engine.startRoll(false, velocity, 0, (byte) 0, 0);
        }
    }

    public void setStrips(StripView views[]) {
        int y = 0;

        for (int x = 0; x < views.length; x++) {
            // In bank mode 1 the strips address the second half: with 8 views, view 3 maps to slot
            // 11.
            if (bankMode == 1) {
                y = x + views.length;
            } else {
                y = x;
            }

            // A final copy per iteration is needed so each listener keeps its own slot.
            final int slot = y;

            final StripView revi = views[x];

            revi.mainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // channel and bankMode are read when the button is clicked, not when the
                    // listener is set.
                    handleStepTouch(slot, channel, bankMode);
                }
            });

            // Every main button must be a ReleasableView, or the cast throws.
            final ReleasableView sb = (ReleasableView) revi.mainButton;

            sb.setOnReleaseListener(new ReleasableView.OnReleaseListener() {
                @Override
                public void onRelease(View view) {
                    onReleaseTap(slot, channel, bankMode);
                }
            });

            revi.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    revi.toggle();
                }
            });
        }

        // The views are stored before the refresh calls below.
        pendingViews = views;

        refreshPanAndLevels();
        refreshSwitchStates();
    }

    public void handleMenuSelection(int index, boolean active, MenuHost callback, Context context) {
        boolean active2 = true;

        // Index 3 selects everything at once; any other index acts on the selected track.
        if (index == 3) {
            active2 = getCurrentGrid().selectAll();

            if (active2) {
                updateStepRows();
            } else {
                // On failure the callback and the display refresh below are skipped.
                showSaveErrorToast(context);
            }
        } else {
            // A range is used only when requested and the track already has a selection; otherwise
            // only the track itself.
            if (active && getCurrentGrid().isMultiSelected(currentSlot)) {
                getCurrentGrid().setTrackFlagsD(currentSlot, autoSelect, true);
            } else {
                getCurrentGrid().select(currentSlot);
            }

            updateAllParameters(currentSlot);
        }

        if (active2) {
            callback.noteShiftDownBy(currentTrack.panValue);

            refreshDisplays();
            updateStepRows();
            requestRedraw();
        }
    }

    public void handleMenuCommit(int index, boolean active, MenuHost callback, Context context) {
        boolean active2 = true;

        // Index 3 commits everything; a failed commit skips the callback and refresh.
        if (index == 3) {
            active2 = getCurrentGrid().commitAll();

            if (active2) {
                updateStepRows();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            // Same rule as in handleMenuSelection: a range only when requested and a selection
            // exists.
            if (active && getCurrentGrid().isMultiSelected(currentSlot)) {
                getCurrentGrid().setTrackFlags(currentSlot, autoSelect, true);
            } else {
                getCurrentGrid().commit(currentSlot);
            }

            updateAllParameters(currentSlot);
        }

        if (active2) {
            callback.noteShiftUp();

            refreshDisplays();
            updateStepRows();
            requestRedraw();
        }
    }

    public void pushLedState() {
        if (cutoffListener != null) {
            try {
                // Values 0 to 5 pick the LED display; any other value leaves the LEDs as they are.
                // The field starts at 4, the idle display.
                switch (defaultLength2) {
                    case 0:
                        cutoffListener.showSelection(currentSlot);
                        break;

                    case 1:
                        cutoffListener.showSelectionInverted(currentSlot);
                        break;

                    case 2:
                        cutoffListener.showMeter();
                        break;

                    case 3:
                        cutoffListener.showChase();
                        break;

                    case 4:
                        cutoffListener.showIdle();
                        break;

                    case 5:
                        cutoffListener.turnOff();
                        break;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setHandler2(Handler handler) {
        handler2 = handler;
    }

    /**
     * Wires the three sliders, the toggle and the label controls of each row, plus the master
     * panel, for one channel slot. Rows 0..2 read their parameter ids and step indices from the
     * slot's settings. Any other row gets -1 for both.
     */
    public void bindChannelControls(ParamRowView[] rowViews, PanelControl panel, final int slotIndex) {
        // --- bind rows
        final int panelIndex = panel.index;
        // The settings object is captured once. Its fields are read when each event fires, so
        // later changes to those fields take effect without rebinding.
        final Preferences.ChannelSettings strip = Preferences.channelSettings[slotIndex];

        for (int i = 0, j = rowViews.length; i < j; i++) {
            final ParamRowView row = rowViews[i];
            row.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    row.checked = isChecked;
                }
            });
            // Copy of the loop index for the anonymous listeners to capture, since the loop
            // variable itself changes.
            final int rowCopy = i;
            row.toggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    final int paramId;
                    final int stepIndex;
                    switch (rowCopy) {
                        case 0:
                            paramId = strip.toggleParam0;
                            stepIndex = strip.toggleStep0;
                            break;
                        case 1:
                            paramId = strip.toggleParam1;
                            stepIndex = strip.toggleStep1;
                            break;
                        case 2:
                            paramId = strip.toggleParam2;
                            stepIndex = strip.toggleStep2;
                            break;
                        default:
                            paramId = -1;
                            stepIndex = -1;
                            break;
                    }
                    // A checked toggle writes 1 and an unchecked one writes 0.
                    byte paramValue = (byte) (((CompoundButton) arg0).isChecked() ? 1 : 0);

                        // The source is looked up before the edit is dispatched. The type test
                        // below uses that instance.
                        Engine2 soundModule = getParamSource(panelIndex, slotIndex);
                        dispatchStepEdit(panelIndex, paramId, paramValue, slotIndex, stepIndex);
                        refreshSliders(true, slotIndex);
                        if (soundModule instanceof MasterBank) {
                            if (((MasterBank) soundModule).params.getFlagByte(0) == 1)
                                setParamValue(0, (byte) 0, 54);
                            refreshMixerPanel();
                        } else {
                            updateVelocity(panelIndex);
                        }
                }
            });
            // the middle row has no label button binding
            if (i != 1) {

                // Row 1 never reaches this listener, so the switch has no case for it.
                row.labelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        final int flag;
                        final int stepIndex;
                        switch (rowCopy) {
                            case 0:
                                flag = strip.buttonParam0;
                                stepIndex = strip.buttonStep0;
                                break;

                            case 2:
                                flag = strip.buttonParam2;
                                stepIndex = strip.buttonStep2;
                                break;

                            default:
                                flag = -1;
                                stepIndex = -1;
                                break;
                        }
                        // Flips the stored value: 0 becomes 1 and any nonzero value becomes 0.
                        int flagValue = findStepTarget(panelIndex, slotIndex).getParameter(flag) == 0 ? 1 : 0;
                        dispatchStepEdit(panelIndex, flag, (byte) flagValue, slotIndex, stepIndex);
                        refreshSliders(true, slotIndex);
                    }
                });
            }

            // --- bind first slider
            final VerticalSeekBar sliderA = row.sliderA;
            // A max of 100 keeps the progress within signed byte range when it is cast below.
            sliderA.setMax(100);
            sliderA.setOnSeekBarChangeListener(new SeekListener() {
                public void onProgressChanged(VerticalSeekBar seekBar,
                                              int progress,
                                              boolean fromTouch) {
                    // Only user drags, or the long-press handlers that pass true, dispatch a
                    // value. Programmatic progress changes only redraw.
                    if (fromTouch) {

                        final int paramId, stepIndex;
                        switch (rowCopy) {
                            case 0:
                                paramId = strip.sliderAParam0;
                                stepIndex = strip.sliderAStep0;
                                break;
                            case 1:
                                paramId = strip.sliderAParam1;
                                stepIndex = strip.sliderAStep1;
                                break;
                            case 2:
                                paramId = strip.sliderAParam2;
                                stepIndex = strip.sliderAStep2;
                                break;
                            default:
                                paramId = -1;
                                stepIndex = -1;
                                break;
                        }
                        StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                        byte paramValue = (byte) progress;

                        dispatchValue(panelIndex, paramId, paramValue, slotIndex, false, stepIndex);

                        String text;
                        switch (rowCopy) {
                            case 1:
                                text = stepAdapter.formatSliderA1(paramValue);
                                sliderA.showValue(text);
                                break;
                            case 0:
                                text = stepAdapter.formatSliderA0(paramValue);
                                sliderA.showValue(text);
                                break;
                            case 2:
                                text = stepAdapter.formatSliderA2(paramValue);
                                sliderA.showValue(text);
                                break;
                            default:
                                text = null;
                                sliderA.showValue(text);
                                break;
                        }
                    }
                }
            });
            row.labelA.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Shows the current value without changing it.
                    int a2 = sliderA.getProgress();
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderA1(a2);
                            sliderA.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderA0(a2);
                            sliderA.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderA2(a2);
                            sliderA.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderA.showValue(text);
                            break;
                    }
                }
            });
            row.labelA.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    int a2;
                    switch(rowCopy) {
                        default:
                            a2 = 0;
                            break;
                        case 1:
                            a2 = sliderA.getMax() / 2;
                            break;
                        case 2:
                            a2 = sliderA.getMax();
                            break;
                    }
                    // Calls the listener directly with fromTouch set to true so that it takes the
                    // dispatch branch, exactly as a drag would. Row 0 resets to 0, row 1 to 50
                    // (half of 100), and any other row to the max of 100.
                    sliderA.getOnSeekBarChangeListener().onProgressChanged(sliderA, a2, true);
                    refreshSliders(false, slotIndex);
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderA1(a2);
                            sliderA.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderA0(a2);
                            sliderA.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderA2(a2);
                            sliderA.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderA.showValue(text);
                            break;
                    }
                    return true;
                }
            });

            // --- bind centered slider (-100..100)
            final VerticalSeekBar sliderB = row.sliderB;
            // A range of 200 gives a value range of -100..100 after the offset below.
            sliderB.setMax(200);
            sliderB.setOnSeekBarChangeListener(new SeekListener() {
                public void onProgressChanged(VerticalSeekBar seekBar,
                                              int progress,
                                              boolean fromTouch) {
                    if (fromTouch) {

                        final int paramId, stepIndex;
                        switch (rowCopy) {
                            case 0:
                                paramId = strip.sliderBParam0;
                                stepIndex = strip.sliderBStep0;
                                break;
                            case 1:
                                paramId = strip.sliderBParam1;
                                stepIndex = strip.sliderBStep1;
                                break;
                            case 2:
                                paramId = strip.sliderBParam2;
                                stepIndex = strip.sliderBStep2;
                                break;
                            default:
                                paramId = -1;
                                stepIndex = -1;
                                break;
                        }
                        // Maps the 0..200 progress onto -100..100 so the middle of the bar is
                        // zero. For example, progress 150 gives 50 and progress 0 gives -100. Both
                        // ends fit in a signed byte.
                        final byte paramValue = (byte) (progress - 100);

                        final StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);

                        dispatchValue(panelIndex, paramId, paramValue, slotIndex, false, stepIndex);

                        String text;
                        switch (rowCopy) {
                            case 1:
                                text = stepAdapter.formatSliderB1(paramValue);
                                sliderB.showValue(text);
                                break;
                            case 0:
                                text = stepAdapter.formatSliderB0(paramValue);
                                sliderB.showValue(text);
                                break;
                            case 2:
                                text = stepAdapter.formatSliderB2(paramValue);
                                sliderB.showValue(text);
                                break;
                            default:
                                text = null;
                                sliderB.showValue(text);
                                break;
                        }
                    }
                }
            });
            row.labelB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    int a2 = sliderB.getProgress();
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            // The progress is shifted by 100 here so the label shows the same
                            // value the drag listener dispatched, not the raw 0..200 position.
                            text = stepAdapter.formatSliderB1(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderB0(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderB2(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderB.showValue(text);
                            break;
                    }
                }
            });
            row.labelB.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Half of 200 is 100, which maps to a value of 0, so a long press puts the
                    // centered slider back at its middle.
                    int a2 = sliderB.getMax() / 2;
                    sliderB.getOnSeekBarChangeListener().onProgressChanged(sliderB, a2, true);
                    refreshSliders(false, slotIndex);
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderB1(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderB0(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderB2(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderB.showValue(text);
                            break;
                    }
                    return true;
                }
            });

            // --- bind third slider
            final VerticalSeekBar sliderC = row.sliderC;
            // Same 0..100 range as the first slider, so the byte cast cannot overflow.
            sliderC.setMax(100);
            sliderC.setOnSeekBarChangeListener(new SeekListener() {
                public void onProgressChanged(VerticalSeekBar seekBar,
                                              int progress,
                                              boolean fromTouch) {
                    if (fromTouch) {

                        final int paramId, stepIndex;
                        switch (rowCopy) {
                            case 0:
                                paramId = strip.sliderCParam0;
                                stepIndex = strip.sliderCStep0;
                                break;
                            case 1:
                                paramId = strip.sliderCParam1;
                                stepIndex = strip.sliderCStep1;
                                break;
                            case 2:
                                paramId = strip.sliderCParam2;
                                stepIndex = strip.sliderCStep2;
                                break;
                            default:
                                paramId = -1;
                                stepIndex = -1;
                                break;
                        }
                        final byte paramValue = (byte) progress;

                        final StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);

                        dispatchValue(panelIndex, paramId, paramValue, slotIndex, false, stepIndex);

                        String text;
                        switch (rowCopy) {
                            case 1:
                                text = stepAdapter.formatSliderC1(paramValue);
                                sliderC.showValue(text);
                                break;
                            case 0:
                                text = stepAdapter.formatSliderC0(paramValue);
                                sliderC.showValue(text);
                                break;
                            case 2:
                                text = stepAdapter.formatSliderC2(paramValue);
                                sliderC.showValue(text);
                                break;
                            default:
                                text = null;
                                sliderC.showValue(text);
                                break;
                        }
                    }
                }
            });
            row.labelC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    int a2 = sliderC.getProgress();
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderC1(a2);
                            sliderC.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderC0(a2);
                            sliderC.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderC2(a2);
                            sliderC.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderC.showValue(text);
                            break;
                    }
                }
            });
            row.labelC.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Half of 100, so the third slider resets to 50 and not to 0.
                    int a2 = sliderC.getMax() / 2;
                    sliderC.getOnSeekBarChangeListener().onProgressChanged(sliderC, a2, true);
                    refreshSliders(false, slotIndex);
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderC1(a2);
                            sliderC.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderC0(a2);
                            sliderC.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderC2(a2);
                            sliderC.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderC.showValue(text);
                            break;
                    }

                    return true;
                }
            });
        }

        // --- bind panel buttons (not for slot 2)

        if (slotIndex != 2) {
            // Slot 2 gets neither the panel button nor the panel toggle bound.
            panel.button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    final byte KEY_DOWN = 60;
                    final byte VEL_DOWN = 127;
                    if (slotIndex == 0) {
                        // Slot 0 sends a note-on through sendNoteOn. Other slots go through
                        // dispatchNoteEvent.
                        sendNoteOn(panelIndex, VEL_DOWN, true);
                    } else {
                        dispatchNoteEvent(panelIndex, KEY_DOWN, VEL_DOWN, true);
                    }
                }
            });
            panel.button.setOnReleaseListener(new OnReleaseListener() {
                public void onRelease(View view) {

                    final byte KEY_DOWN = 60;
                    // Only non-zero slots send a release. It uses the same key as the press, so
                    // the two must stay equal.
                    if (slotIndex != 0) {
                        dispatchUpdate(panelIndex, KEY_DOWN, true, true);
                    }
                }
            });
            panel.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    panel.checked = isChecked;
                }
            });
            panel.toggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Slot 0 toggles solo and refreshes every track view. Other slots toggle hold
                    // and refresh only this track's controls.
                    if (slotIndex == 0) {
                        toggleSolo(panelIndex, 28);
                        refreshAllTrackViews(panelIndex);
                    } else {
                        toggleTrackHold(panelIndex, 91);
                        refreshTrackControls(panelIndex);
                    }
                    refreshSliders(true, slotIndex);
                }
            });
        }

        // --- bind master slider

        final VerticalSeekBar slider = panel.valueBar;
        slider.setMax(200);
        slider.setOnSeekBarChangeListener(new SeekListener() {
            public void onProgressChanged(VerticalSeekBar seekBar,
                                          int progress,
                                          boolean fromTouch) {
                if (fromTouch) {

                    final int paramId = strip.masterParam;
                    // Uses the same -100..100 mapping as the centered row sliders. The 200 set as
                    // max on this slider is what keeps the result within that range.
                    final byte paramValue = (byte) (progress - 100);

                    final StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);

                    dispatchValue(panelIndex, paramId, paramValue, slotIndex, false, strip.masterStep);

                    String text = stepAdapter.formatMaster(paramValue);
                    slider.showValue(text);
                }
            }
        });
        // A short press only shows the current master value, shifted by 100 to match what the
        // listener dispatched.
        panel.resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                int a2 = slider.getProgress();
                StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                String text = stepAdapter.formatMaster(a2 - 100);
                slider.showValue(text);
            }
        });
        panel.resetButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Progress 100 maps to 0, recentring the master slider and dispatching that value
                // as a touch change.
                int a2 = slider.getMax() / 2;
                slider.getOnSeekBarChangeListener().onProgressChanged(slider, a2, true);
                refreshSliders(false, slotIndex);
                StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                String text = stepAdapter.formatMaster(a2 - 100);
                slider.showValue(text);
                return true;
            }
        });
        panel.lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                panel.locked = checked;
            }
        });
        // Like the row toggles, a checked state writes 1. Mixer-backed sources refresh the mixer
        // panel, and all others update velocity.
        panel.lockToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                boolean isChecked = ((CompoundButton) arg0).isChecked();
                byte paramValue = (byte) (isChecked ? 1 : 0);

                Engine2 soundModule = getParamSource(panelIndex, slotIndex);
                dispatchStepEdit(panelIndex, strip.lockParam, paramValue, slotIndex, strip.lockStep);
                refreshSliders(true, slotIndex);
                if (soundModule instanceof MasterBank) {
                    refreshMixerPanel();
                } else {
                    updateVelocity(panelIndex);
                }
            }
        });
        // Both registrations must come before setSliderFlags below, which reads
        // channelHeaders[slotIndex] and channelRows[slotIndex] for this slot.
        channelHeaders[slotIndex] = panel;

        // --- bind row collection

        channelRows[slotIndex] = rowViews;

        // --- init dependent views

        setSliderFlags(fxEnabled, stickyMode, slotIndex);
        // Pushes the stored values into the newly bound views once everything is registered.
        refreshSliders(true, slotIndex);
    }

    /**
     * Applies the track-bar and log-scale flags to every slider of a slot. A slot with no rows
     * bound yet is skipped.
     */
    public void setSliderFlags(boolean withTrackBar, boolean logScale, final int slotIndex) {

        final ParamRowView[] rows = channelRows[slotIndex];
        if (rows != null) {
            // Any RuntimeException is swallowed, for example when no panel is registered for the
            // slot. The rows already updated keep their new flags while the panel slider keeps its
            // old ones.
            try {
                for (ParamRowView row : rows) {
                    row.sliderA.pressedFlag = withTrackBar;
                    row.sliderB.pressedFlag = withTrackBar;
                    row.sliderC.pressedFlag = withTrackBar;
                    row.sliderA.releasedFlag = logScale;
                    row.sliderB.releasedFlag = logScale;
                    row.sliderC.releasedFlag = logScale;
                }
                PanelControl panel = channelHeaders[slotIndex];
                panel.valueBar.pressedFlag = withTrackBar;
                panel.valueBar.releasedFlag = logScale;
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * A programId of -1 means the resolution is applied without sending a message.
     */
    public void applyPresetIndex(byte presetIndex, int programId) {
        setResolution(presetIndex);
        if (programId != -1) {
            sendMidiMessage(programId, (byte) getCurrentStep(), -1, -1, false);
        }
        refreshUi();
    }

    /**
     * Mode 3 closes the parent only when the grid has pending data. Otherwise an error toast is
     * shown and the parent stays open. In every other mode the parent always closes.
     */
    public void handleStateChange(final int cycleMode, final boolean chainMode, final MenuHost parent, Context context) {
        boolean done;

        if (cycleMode == 3) {
            done = getCurrentGrid().hasPending();
            if (done) {
                updateStepRows();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            done = true;
            boolean activateSteps = chainMode;
            // The slot is activated only when chainMode is set and the slot is already active.
            // Every other case deactivates it.
            if (activateSteps && getCurrentGrid().isMultiSelected(currentSlot))
                getCurrentGrid().setTrackFlagsB(currentSlot, autoSelect, true);
            else
                getCurrentGrid().deactivateSlot(currentSlot);
            updateAllParameters(currentSlot);
        }

        if (done) {
            parent.noteShiftDown();
            clearAllState();
            updateStepRows();
            refreshUi();
        }
    }

    /**
     * With autoInit set, the control change is always sent and also applied locally only while not
     * enabled. Without autoInit, the value is written as a note only while both enabled and
     * recording. Otherwise it is applied.
     */
    public void sendSliderValue(int trackId, byte paramId, byte paramValue, boolean doSingle, boolean doAll) {
        if (autoInit) {
            writeCellValue(getCurrentGrid().tracks[trackId], 14, paramId, bankIndex2, baseOffset2, AppFlags.propagateEdits);
            if (!enabled) {
                applyControlChange(trackId, paramId, paramValue, doSingle, doAll);
            }
        } else {
            if (enabled && recording)
                writeNoteAt(trackId, paramId, paramValue, doSingle, doAll);
            else
                applyControlChange(trackId, paramId, paramValue, doSingle, doAll);
        }

        refreshUi();
    }

    public void refreshAllValues() {
        Channel[] buttons = channelButtons;
        if (buttons != null) {
            try {
                ParameterBank track = currentTrack;
                for (int gl = 0, gll = AppFlags.trackCount; gl < gll; gl++) {
                    // Assumes buttons holds at least trackCount entries. An out-of-range index is
                    // caught below and the remaining buttons are not refreshed.
                    ChannelBuffer state = track.tracks[gl];
                    buttons[gl].setValue(track.isOpen(state));
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshVisibleSliders() {
        Channel[] views = stepViews;
        if (views != null) {
            try {
                ParameterBank track = currentTrack;
                int trackCount = AppFlags.trackCount;
                // 12 slots per bank
                for (int slotIndex = 0; slotIndex < 12; slotIndex++) {
                    // In bank 1 view slot n shows track n + 12, so view slot 3 shows track 15.
                    int i2 = (bankIndex3 == 1 ? slotIndex + 12 : slotIndex);
                    // Tracks at or beyond trackCount are skipped and their views are left as they
                    // were. With 16 tracks, bank 1 refreshes only view slots 0..3.
                    if (i2 < trackCount) {

                        Channel v = views[slotIndex];
                        ChannelBuffer state = track.tracks[i2];
                        boolean select = state.primary;
                        boolean visible = !state.envelopeOn;
                        boolean active = i2 == currentSlot;
                        // Mode 4 or 5 sets the last flag.
                        v.setFlags(select, visible, active, mode == 4 || mode == 5);
                        v.setValue(track.isOpen(state));
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

// Refreshes every attached view, either forced or when changes are pending.
public void detachControls(boolean forceSync) {
    // Runs when forced, or when enabled with changes pending; otherwise this is a no-op.
    if (!forceSync && (!enabled || !dirtyFlag2)) {
        return;
    }
    // The flag is cleared before refreshing, so a change marked during the refresh stays pending
    // for the next pass.
    dirtyFlag2 = false;
    
    if (arpController != null) {
        updateControls(false);
    }
    
    if (levelMeter != null) {
        updateLevelMeter();
    }

    if (cutoffListener != null) {
        refreshFaderPosition();
    }
    
    // With buttonArray set, gridCells and channelRows must already be arrays of at least two
    // entries; only the entries are null-checked.
    if (buttonArray != null) {
        updateTrackViews(false);
        if (gridCells[0] != null) refreshRowPanel(0);
        if (gridCells[1] != null) refreshRowPanel(1);
        if (channelRows[0] != null) refreshSliders(false, 0);
        if (channelRows[1] != null) refreshSliders(false, 1);
    }
    
    if (auxSliderRowsB != null) {
        refreshPatternRows();
    }
    
    if (actionButtons != null) {
        notifyLevel();
    }
    
    if (controlPanel != null) {
        sendValue(currentSlot, 0);
    }
    
    if (lockListener != null) {
        applyTrackPatterns();
        updateMixerProgress();
        // channelRows needs a third entry whenever lockListener is attached.
        if (channelRows[2] != null) refreshSliders(false, 2);
    }

    if (ConfigCheck.isKitEdition()) {
        // Pitch bend is refreshed only when neither detail panel nor overlay is shown; either one
        // present switches to the level refresh.
        if (detailPanel == null && overlayView == null) {
            updatePitchBend();
        }
        else {
            refreshLevels();
        }
    }
}

public void bindControls(final ControlPanel controlBinding) {
    // Checked-change listeners only mirror toggle state into controlBinding; the click listeners
    // run the sequencer actions, so setting a toggle in code updates the mirror without acting.
    controlBinding.holdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.holdOn = isChecked;
        }
    });
    controlBinding.holdToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            setHold(((CompoundButton)v).isChecked());
        }
    });
    controlBinding.holdToggle.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            setStickyMode(!stickyMode);
            ((CustomToggleButton)v).showMessage("Sticky Mode: ".concat(stickyMode ? "ON" : "OFF"));
            // Returning true consumes the long press, so the plain click action does not also
            // fire.
            return true;
        }
    });
    controlBinding.autoInitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.autoInitOn = isChecked;
            controlBinding.setAutoInitActive(isChecked);
        }
    });
    controlBinding.autoInitToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            setStepInit(((CompoundButton)v).isChecked());
        }
    });
    controlBinding.autoInitToggle.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            setAutoInitEnabled(!AppSettings.stepEditAutoInit, v.getContext());
            ((CustomToggleButton)v).showMessage("Auto-Init Steps: ".concat(AppSettings.stepEditAutoInit ? "ON" : "OFF"));
            return true;
        }
    });
    controlBinding.leftButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            editPosBack();
        }
    });
    controlBinding.leftButton.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            position = position - 1;
            return true;
        }
    });
    controlBinding.rightButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            editPosForward();
        }
    });
    controlBinding.rightButton.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            position = position + 1;
            return true;
        }
    });
    controlBinding.muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.muteOn = isChecked;
        }
    });
    controlBinding.muteToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            setMute(((CompoundButton)v).isChecked(), true);
        }
    });
    controlBinding.muteToggle.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            toggleMultiMute();
            ((CustomToggleButton)v).showMessage("Multi-Mute Cfg: ".concat(multiMute ? "ON" : "OFF"));
            return true;
        }
    });
    controlBinding.modeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            releasePressedPads();
            int oldViewIndex = viewIndex;
            // When the index changes, buttonArray is dropped and message 0 is sent before the new
            // view is built, so detachControls stops refreshing the old buttons. An unchanged
            // index re-shows the same view with the flag set to true.
            viewIndex = nextViewIndex(oldViewIndex);
            
            if (viewIndex != oldViewIndex) {
                if (buttonArray != null) {
                    buttonArray = null;
                    controlBinding.handler.sendEmptyMessage(0);
                }
                showView(viewIndex, v.getContext(), false);
            } else {
                showView(viewIndex, v.getContext(), true);
            }
        }
    });
    controlBinding.singleButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            releasePressedPads();
            dualValues = false;
            controlBinding.setDualValues(false);
            refreshValueMode();
            updateTrackViews(false);
        }
    });
    controlBinding.singleButton.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            showButtonMenu((CustomButton)v);
            return true;
        }
    });
    controlBinding.dualButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            releasePressedPads();
            dualValues = true;
            controlBinding.setDualValues(true);
            refreshValueMode();
            updateTrackViews(false);
        }
    });
    controlBinding.clearFlagsButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Clears flags on the primary track, then releases gate, filter and envelope for both
            // indices 0 and 1 before restarting hold repeat.
            currentTrack.clearOpenFlags();
            onIdle();
            refreshAllStates();
            releaseGateHandle(0);
            releaseGateHandle(1);
            releaseFilter(0);
            releaseFilter(1);
            releaseEnvelope(0);
            releaseEnvelope(1);
            startHoldRepeat(activeIndex);
        }
    });
    controlBinding.clearSoloButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            currentTrack.clearTrackSolo();
            onIdle();
            refreshAllStates();
            startHoldRepeat(activeIndex);
        }
    });
    controlBinding.extraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.extraOn = isChecked;
        }
    });
    controlBinding.extraToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            boolean isChecked = ((CompoundButton)v).isChecked();
            setExtra(isChecked, v.getContext());
        }
    });
    controlBinding.auxToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.auxOn = isChecked;
        }
    });
    controlBinding.auxToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            boolean isChecked = ((CompoundButton)v).isChecked();
            setAux(isChecked, v.getContext());
        }
    });
    // Pushes current sequencer state into the new binding; dragListener must be non-null here.
    // bottomBar is assigned only after the binding is fully wired and synced.
    controlBinding.setActive(currentTrack.enabled);
    controlBinding.setMultiMute(multiMute);
    controlBinding.setDualValues(dualValues);
    controlBinding.setFxLevelEnabled(fxLevelEnabled);
    dragListener.setDragging(false);
    controlBinding.setAutoInit(autoInit);
    controlBinding.setAutoInitSteps(AppSettings.stepEditAutoInit);
    controlBinding.setFxEnabled(fxEnabled);
    controlBinding.setStickyMode(stickyMode);
    controlBinding.setAutoInitActive(autoInit);
    controlBinding.setBank(baseOffset2, bankIndex2);
    controlBinding.setPrimarySetting(barCount);
    controlBinding.setSecondarySetting(beatCount);
    bottomBar = controlBinding;
}

public void setDisplayMode(int mode) {
    if (mode != displayMode) {
        // displayMode is stored even without a controller, so the long-click state is fixed up on
        // the next transition instead.
        int oldDisplayMode = displayMode;
        displayMode = mode;
        if (controller != null) {
            try {
                // Long-click is not available in mode 4
                if (displayMode == 4 && oldDisplayMode != 4) {
                    controller.triggerView.setLongClickable(false);
                } else if (displayMode != 4 && oldDisplayMode == 4) {
                    controller.triggerView.setLongClickable(true);
                }
                refreshTrackStatus();
                updateRowSliders();
            } catch (RuntimeException ignored) {}
        }
    }
}

/**
 * The first argument sets pressedFlag and the second sets releasedFlag on every row's two sliders
 * and pad, then on the lockListener sliders. An exception partway leaves earlier rows already
 * changed.
 */
public void setSeekBarFlags(boolean enabled, boolean includeCrossCtrl) {
    if (auxSliderRowsC != null) {
        try {
            int len = auxSliderRowsC.length;
            for (int i = 0; i < len; i++) {
                ChannelRow row = auxSliderRowsC[i];
                AbsVerticalSeekBar firstSlider = row.firstBar;
                firstSlider.pressedFlag = enabled;
                AbsVerticalSeekBar secondSlider = row.secondBar;
                secondSlider.pressedFlag = enabled;
                AbsXyPad xyPad = row.xyPad;
                xyPad.pressedFlag = enabled;
                firstSlider.releasedFlag = includeCrossCtrl;
                secondSlider.releasedFlag = includeCrossCtrl;
                xyPad.releasedFlag = includeCrossCtrl;
            }
            lockListener.firstBar.pressedFlag = enabled;
            lockListener.secondBar.pressedFlag = enabled;
            lockListener.firstBar.releasedFlag = includeCrossCtrl;
            lockListener.secondBar.releasedFlag = includeCrossCtrl;
        } catch (RuntimeException ignored) {}
    }
}

@Override
public void onTrackSelected(int grid) {
    // The base class handles the selection first so that updateFilters sees the new track.
    super.onTrackSelected(grid);
    updateFilters();
    refreshTrackSelection();
}

public void applyRowValue(int row, Note aNonObj, byte refVal, int posVal) {
    aNonObj.setEffect(refVal);
    // A position of -1 stores the value on the note only. A value of -1 is kept on the note but
    // sent to the step as 0.
    if (posVal != -1) {
        sendControlEvent(row, posVal, refVal == -1 ? (byte) 0 : refVal, -1, -1, false);
    }
    onIdle();
}

public void triggerStep(int steplit, int playmodus, int toglitch, byte velovalue) {
    // steplit selects the secondary voice and playmodus the note within it.
    storeParamValue(steplit, currentTrack.auxTracks[steplit].slots[playmodus], toglitch, velovalue, -1);
    applyLaneCells(1);
}

// togix 2 addresses the secondary lane; progix selects the action (2, 3 or 4)
public void handleStepTouch(int step, int progix, int togix) {
    // Multi-mute flips the lane's mute flag; it reaches the live voice and restarts hold repeat
    // only while the track is active. Otherwise progix picks link (2), hold (3) or trigger (4);
    // any other value does nothing.
    boolean multiOn = multiMute;
    if (togix == 2) {
        if (multiOn) {
            boolean newVal = (currentTrack.auxSolo[step] = !currentTrack.auxSolo[step]);
            if (currentTrack.enabled) {
                currentTrack.auxTracks[step].deferred = newVal;
                startHoldRepeat(activeIndex);
            }
            onIdle();
        } else {
            switch (progix) {
                case 2:
                    toggleTrackLink(step, 92);
                    break;
                case 3:
                    toggleTrackHold(step, 91);
                    break;
                case 4:
                    dispatchNoteEvent(step, (byte) 60, (byte) 127, true);
                    break;
            }
        }
    } else {
        if (multiOn) {
            boolean newVal = (currentTrack.trackEnabled[step] = !currentTrack.trackEnabled[step]);
            if (currentTrack.enabled) {
                currentTrack.tracks[step].envelopeOn = newVal;
                startHoldRepeat(activeIndex);
            }
            onIdle();
        } else {
            switch (progix) {
                case 2:
                    toggleMute(step, 29);
                    break;
                case 3:
                    toggleSolo(step, 28);
                    break;
                case 4:
                    triggerDrum(step, (byte) 127, true);
                    break;
            }
        }
    }

    // A plain trigger (progix 4 without multi-mute) skips the view refresh; every other path
    // refreshes the touched lane's views.
    if (multiMute || progix != 4) {
        if (togix == 2) refreshTrackControls(step);
        else            refreshAllTrackViews(step);
    }
}

public void refreshSliderUi() {
    if (detailPanel != null) {
        try {
            ParameterBank track = getCurrentGrid();
            float volume = getClampedTempo();
            StepLayout sl = detailPanel;
            sl.update(volume, track.pan, track.rateValue, track.transpose, track.scale);
            sl.levelBar.setProgress(Preferences.toProgress(volume));
            // Pan is offset by 50 for the bar, e.g. pan 50 gives progress 0 and pan 100 gives 50.
            sl.panBar.setProgress(track.pan - 50);
            refreshEnvelopes();
            // Length starts at 1, so length 1 maps to progress 0 and length 16 to 15.
            sl.lengthBar.setProgress(track.rateValue - 1);
        } catch (RuntimeException ignored) {}
    }
}

public void refreshAllRows() {
    // Rows are updated in the order B, C, D, A; each group is skipped while null.
    if (gainRowsB != null) setRowsActive(gainRowsB);
    if (gainRowsC != null) setRowsActive(gainRowsC);
    if (gainRowsD != null) setRowsActive(gainRowsD);
    if (gainRowsA != null) setRowsActive(gainRowsA);
}

	public void applyEnabledState(final boolean enabled) {

		// Compare before setEnabled overwrites the flag. The refreshes and notifications below run
		// only when the state really flips, so setting the same value twice costs nothing.
		final boolean change = enabled != currentTrack.enabled;

		currentTrack.setEnabled(enabled);

		if (change) {

			refreshAllStates();

			if (controlPanel != null) {
				refreshSequencerMode();
			}
			
			if (controller != null) {
				refreshTrackStatus();
			}

			if (bottomBar != null) {
				bottomBar.setState(currentTrack.enabled);
			}
			
			notifyChanged();
			updateModeState(activeIndex);
		}
	}
	
	public void refreshRowStep(final int step)
	{
		if (bufferChannels == null) {
			return;
		}

		try {
			final ChannelBuffer track = getSelectedTrack();
			final boolean editing = autoInit;
			final int mode = editMode;
            final Cell cell = track.cells[bankIndex2][step];
            final SeekStepSet row = bufferChannels[step];

			// The default label sits before cases 3 to 5, but Java matches labels by value, not
			// position. Only modes other than 1, 3, 4 and 5 land here. Mode 2 differs from mode 0
			// only by the third flag.
			switch (mode) {
			case 1: {

				byte startNote;

				if (editing) {
					byte note = readParam8(14, track);
					final AudioSource params = track.engine;
					// A per-step read of -128 means no per-step value, so the track's own
					// parameter 14 is used instead.
					if (note == -128) {
						note = params.getParameterByte(14);
					}
					startNote = note;
				} 
				else {
					startNote = track.engine.getParameterByte(14);
				}

				// The step is turned into an absolute note by adding whole octaves. For example,
				// step 5 with octaveOffset 3 gives 5 + 4 * 12 = 53.
				final byte endNote = (byte) (step + (octaveOffset + 1) * 12);
				// The row is highlighted when its step is the start note moved down by the same
				// octave shift. The row is visible only up to note 108. The octave label comes
				// from rounding down to a multiple of 12, so 53 gives 48 / 12 - 1 = 3.
				row.showNote(step == startNote - (octaveOffset + 1) * 12,
						!(endNote > 108), (endNote - endNote % 12) / 12 - 1);
				break;
			}
			default: {
				if (editing) {
					row.showEditedStep(cell.active, cell.accent, mode == 2, baseOffset2 == step);
				}
				else {
					row.showStep(cell.active, cell.accent, mode == 2);
				}
				break;
			}
			case 3: {
				// Velocity, pitch and length are shown only for active cells inside the current
				// pattern length. Every other row has its value hidden.
				if (step < getCurrentLength() && cell.active) {
					row.setValueVisible(true);
					row.showVelocity(cell.velocity);
				} else {
					row.setValueVisible(false);
				}
				break;
			}
			case 4: {
				if (step < getCurrentLength() && cell.active) {
					row.setValueVisible(true);
					row.showPitch(cell.params[14]);
				} else {
					row.setValueVisible(false);
				}
				break;
			}
			case 5: {
				if (step < getCurrentLength() && cell.active) {
					row.setValueVisible(true);
					row.showLength(cell.gate);
				} else {
					row.setValueVisible(false);
				}
				break;
			}
			}

		} catch (final RuntimeException ex) {/* ignore */}
	}

	public void setupSliderRows(final SliderRow[] rows) {
		final int mode = displayMode;

		if (mode == 2) {
			{
				final int size = rows.length;

				for (int i = 0; i < size; i++) {
					final int index = i;
					
					final SliderRow row = rows[index];

					final VerticalSeekBar slider = row.mainBar;
					slider.setMax(200); // 0 - 200
					
					slider.setOnSeekBarChangeListener(new SeekListener() {

						// Each slider's listener keeps its own flag. It is set when onDragBegin
						// returns false. While it is set, single-value progress is not applied,
						// and the stop handler only clears it and redraws the bars.
						public boolean tracking = false;
						
						@Override
						public void onStartTrackingTouch(final VerticalSeekBar seekBar) { // 1
							/* The user starts sliding the seekbar. */
							if(index >= 0 && index < AppFlags.synthTrackCount) {
								if(!dualValues && dirtyLfoFlag) {
									final Instrument engine = currentTrack.auxTracks[index]; 
									
									if(!dragListener.onDragBegin(seekBar, engine, index, 1)) {
										tracking = true;
									}
								}
							}
						}

						@Override
						public void onStopTrackingTouch(final VerticalSeekBar seekBar) { // 3
							/* The user stops sliding the seekbar. */
							if(index >= 0 && index < AppFlags.synthTrackCount) {
								if(!dualValues && dirtyLfoFlag) {
									
									if(tracking) {
										tracking = false;
									
										refreshProgressBars();
									}
									else {
										final GridBase engine = currentTrack.auxTracks[index]; 
										
										final float value = engine.engine.getParameterByte(1);
										
										if(dragListener.onDrag(seekBar, engine, index, 1, value)) {
											refreshAll();
											
											seekBar.showValue(String.valueOf(engine.engine.getParameterByte(1)));
										}
										
										dragListener.onDragEnd();	
									}
								}
							}
						}

						@Override
						public void onProgressChanged(final VerticalSeekBar seekBar, final int total, final boolean fromUser) { // 2
							/* Notification that the progress level has changed. */
							if(index >= 0 && index < AppFlags.synthTrackCount) {
								if(fromUser) {
									if(dualValues) {
										// The slider range 0..200 maps to a signed -100..100, so
										// progress 150 sends 50 and progress 100 sends 0.
										final byte value = (byte) (total - 100); // shift to signed [-100 - 100]
										applyParamValue(index, 2, value, false, 112);
										slider.showValue(Formatter.format(value));
									}
									else if(!tracking) {
										// Integer halving maps 0..200 to 0..100, so progress 171
										// sends 85.
										final byte value = (byte) (total / 2); // scale [0, 200] to [0, 100]
										applyParamValue(index, 1, value, false, 111);
										slider.showValue(String.valueOf(value));
									}
								}
							}
							else slider.setProgress(0);
						}
					});
					
					row.valueButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if(index >= 0 && index < AppFlags.synthTrackCount) {
								final int progress = slider.getProgress();
								if(dualValues) {
									slider.showValue(Formatter.format(progress - 100));
								}
								else {
									slider.showValue(String.valueOf(progress / 2));
								}
							}
						}
					});
					
					row.valueButton.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							if(index >= 0 && index < AppFlags.synthTrackCount) {

								if(!dualValues && dirtyLfoFlag) {
									// In single-value mode with the flag set, values go through
									// the drag listener, so a long-press reset is refused with a
									// hint and the press is not consumed.
									Toast.makeText(v.getContext(), v.getResources().getString(R.string.loop_ahead_text), Toast.LENGTH_SHORT).show();
									return false;
								}
								
								// Long press resets to the centre (0) in dual mode, or to 85
								// otherwise. The listener is called directly with fromUser true,
								// so the value goes through the same apply path as a real drag.
								final int progress = dualValues ? 100 : 170; // NOTE 170/2 = 85
								
								row.mainBar.getOnSeekBarChangeListener().onProgressChanged(row.mainBar, progress, true);
								
								refreshProgressBars();
								
								slider.showValue(dualValues ? Formatter.format(progress - 100) : String.valueOf(progress / 2));
								
					            return true;
							}
							return false;
						}
					});
					
					row.resetButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							row.reset();
						}
					});
					
					row.firstToggle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.synthTrackCount) {
								
								if(multiMute) {
									// The new link state is read from one set and written to
									// another. When sync is enabled it is also mirrored into the
									// sync target, and the sync mode is refreshed.
									final boolean ok = !currentTrack.auxSolo[index];
									currentTrack.auxSolo[index] = ok;
									if (currentTrack.enabled) {
										currentTrack.auxTracks[index].deferred = ok;
										updateModeState(activeIndex);
									}
									redrawNow();
								}
								else {
									toggleTrackLink(index, 92);
								}

								refreshTrackControls(index);
							}
						}
					});

					row.secondToggle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.synthTrackCount) {
								toggleTrackHold(index, 91);

								refreshTrackControls(index);
							}
						}
					});
					
					row.inputButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.synthTrackCount) {
								refreshStep(index);
							}
						}
					});

					row.inputButton.setOnLongClickListener(new View.OnLongClickListener() { // toggle input
						
						@Override
						public boolean onLongClick(final View v) {
							if(index >= 0 && index < AppFlags.synthTrackCount) {
								final boolean value = toggleTrackEnabled(index);
								
								((CustomButton) v).showInfo("Input: " + (value ? "2" : "1"));
								
								return true;
							}
				            return false;
						}
					});
				}
			}
		}
		else {
			{
				final int size = rows.length;
				
				// In mode 1 the rows drive the second bank. With 8 rows, row 0 controls index 8
				// and row 7 controls index 15.
				final int offset = mode == 1 ? size : 0;
				
				for (int i = 0, p = offset; i < size; i++, p++) {
					// The index is copied into a final local so every listener keeps the index of
					// its own row.
					final int index = p;
					
					final SliderRow row = rows[i];

					final VerticalSeekBar slider = row.mainBar;
					slider.setMax(200); // 0 - 200
					
					slider.setOnSeekBarChangeListener(new SeekListener() {

						public boolean tracking = false;
						
						@Override
						public void onStartTrackingTouch(final VerticalSeekBar seekBar) { // 1
							/* The user starts sliding the seekbar. */
							if(index >= 0 && index < AppFlags.trackCount) {
								if(!dualValues && dirtyLfoFlag) {
									final ChannelBuffer channel = currentTrack.tracks[index]; 
									
									if(!dragListener.onDragBegin(seekBar, channel, index, 27)) {
										tracking = true;
									}
								}
							}
						}

						@Override
						public void onStopTrackingTouch(final VerticalSeekBar seekBar) { // 3
							/* The user stops sliding the seekbar. */
							if(index >= 0 && index < AppFlags.trackCount) {
								if(!dualValues && dirtyLfoFlag) {
									
									if(tracking) {
										tracking = false;
										
										refreshProgressBars();
									}
									else {
										final GridBase engine2 = currentTrack.tracks[index]; 
										
										final float value = engine2.engine.getParameterByte(27);
										
										if(dragListener.onDrag(seekBar, engine2, index, 27, value)) {
											refreshAll();
											
											seekBar.showValue(String.valueOf(engine2.engine.getParameterByte(27)));
										}
											
										dragListener.onDragEnd();	
									}
								}
							}
						}

						@Override
						public void onProgressChanged(final VerticalSeekBar seekBar, final int total, final boolean fromUser) { // 2
							/* Notification that the progress level has changed. */
							if(index >= 0 && index < AppFlags.trackCount) {
								if(fromUser) {
									if(dualValues) {
										final byte value = (byte) (total - 100); // shift to signed [-100 - 100]
										sendParamChange(index, 2, value, false, 112);
										slider.showValue(Formatter.format(value));
									}
									else if(!tracking) {
										final byte value = (byte) (total / 2); // scale [0, 200] to [0, 100]
										sendParamChange(index, 27, value, false, 111);
										slider.showValue(String.valueOf(value));
									}
								}
							}
							else slider.setProgress(0);
						}
					});

					row.valueButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if(index >= 0 && index < AppFlags.trackCount) {
								final int progress = slider.getProgress();
								if(dualValues) {
									slider.showValue(Formatter.format(progress - 100));
								}
								else {
									slider.showValue(String.valueOf(progress / 2));
								}
							}
						}
					});

					row.valueButton.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							if(index >= 0 && index < AppFlags.trackCount) {

								if(!dualValues && dirtyLfoFlag) {
									Toast.makeText(v.getContext(), v.getResources().getString(R.string.loop_ahead_text), Toast.LENGTH_SHORT).show();
									return false;
								}
								
								final int progress = dualValues ? 100 : 170; // NOTE 170/2 = 85
								
								row.mainBar.getOnSeekBarChangeListener().onProgressChanged(row.mainBar, progress, true);
								
								refreshProgressBars();
								
								slider.showValue(dualValues ? Formatter.format(progress - 100) : String.valueOf(progress / 2));
								
					            return true;
							}
							return false;
						}
					});
					
					row.resetButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							row.reset();
						}
					});
					
					row.firstToggle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.trackCount) { 
								
								if(multiMute) {
									final boolean ok = !currentTrack.trackEnabled[index];
									currentTrack.trackEnabled[index] = ok;
									if (currentTrack.enabled) {
										currentTrack.tracks[index].envelopeOn = ok;
										updateModeState(activeIndex);
									}
									redrawNow();
								}
								else {
									toggleMute(index, 29);
								}

								refreshStepControls(index);
							}
						}
					});

					row.secondToggle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.trackCount) {
								toggleSolo(index, 28);

								refreshStepControls(index);
							}
						}
					});
					
					row.inputButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.trackCount) {
								refreshStep(index);
							}
						}
					});

					row.inputButton.setOnLongClickListener(new View.OnLongClickListener() { // toggle input
						
						@Override
						public boolean onLongClick(final View v) {
							if(index >= 0 && index < AppFlags.trackCount) {
								final boolean value = toggleTrackEnabled(index);
								
								((CustomButton) v).showInfo("Input: " + (value ? "2" : "1"));
								
								return true;
							}
				            return false;
						}
					});
				}
			}
		}

		// The rows must be stored before applySliderFlags, which reads buttonArray. Otherwise the
		// new sliders would miss the fx and sticky flags.
		buttonArray = rows;
		
		updateTrackLevels();

		refreshAll();
		
		updateStepBars();
		updateRowSliders();
		
		applySliderFlags(fxEnabled, stickyMode);
	}
	
	public void applySliderFlags(final boolean enableFx, final boolean enableSticky) {

		// The array is read once so the loop works on one array even if the field is reassigned.
		final SliderRow[] arr = buttonArray;

		if (arr != null) {
			try {
				final int length = arr.length;

				for (int i = 0; i < length; i++) {
					final AbsVerticalSeekBar bar = arr[i].mainBar;
					bar.pressedFlag = enableFx;
					bar.releasedFlag = enableSticky;
				}
			} catch (final RuntimeException ex) {/* ignore */}
		}
	}

	public void resetParam(final int trackIndex,
			final int paramIndex, final byte value) {

		final Note track = currentTrack.tracks[trackIndex].slots[paramIndex];
		// Passing -1 as the control index sends no control event for this reset. Only row 0's
		// values and panel are refreshed afterwards.
		applyRowValue(trackIndex, track, value, -1);

		refreshRowValues(0);
		refreshRowPanel(0);

		updateLevelMeter(trackIndex);
	}

	public void applyTrackParam(final int trackIndex, final Note track,
			final int paramIndex, final byte value, final boolean noteEditSilent, final int controlIndex) {

		// With autoInit the value goes out as a per-step update for the current bank and step. The
		// stored track parameter is written directly only when not enabled.
		if (autoInit) {
			writeCellValue(track, paramIndex, value, bankIndex2, baseOffset2, AppFlags.propagateEdits);
			if(!enabled) {
				track.params.setParameterByte(paramIndex, value);

				if (controlIndex != -1) {
					sendControlEvent(trackIndex, controlIndex, value, -1, -1, false);
				}
			}
		} 
		else {
			// Without autoInit the value is recorded into the slot only while enabled and
			// recording, but the parameter itself is always stored.
			if (enabled && recording) {
				writeParamAt(track, paramIndex, value, noteEditSilent);
			}

			track.params.setParameterByte(paramIndex, value);

			if (controlIndex != -1) {
				sendControlEvent(trackIndex, controlIndex, value, -1, -1, false);
			}
		}

		redrawNow();
	}

	public void onReleaseTap(final int step, final int x, final int y) {
		// Only the combination x 4, y 2 triggers, with fixed note 60, and never in multi-mute
		// mode. On release these arguments carry pageIndex2 and bankModeB.
		if (!multiMute && x == 4 && y == 2) {
			dispatchUpdate(step, (byte) 60, true, true);
		}
	}

	public void refreshRowControls(final ChannelRow[] pads,
			final Note[] tracks, final boolean[] onenabled, final boolean[] xenabled) {
		if (pads != null) {
			try {
				final int padSize = pads.length;

				// With autoInit, each control shows the per-step value, falling back to the track
				// parameter when the read gives -128. Otherwise the track parameters are shown
				// directly.
				if (autoInit) {
					for (int i = 0; i < padSize; i++) {
						final Note track = tracks[i];
						final ChannelRow pad = pads[i];
						final ParameterGroup tt = track.params;

						// The onenabled flag swaps the pairs. When it is set, parameters 3 and 4
						// are primary and 0 and 1 are secondary. When it is clear, the pairs are
						// reversed.
						if (onenabled[i]) {
							if (xenabled[i]) {
								final byte a1 = readParam8(0, track);
								final byte a2 = readParam8(1, track);

								final byte b1 = readParam8(3, track);
								final byte b2 = readParam8(4, track);

								// The point takes the second parameter of a pair first, so the
								// primary point here is (parameter 4, parameter 3).
								pad.xyPad.setPrimaryPoint(b2 != -128 ? b2
										: tt.getParameterByte(4),
										b1 != -128 ? b1
												: tt.getParameterByte(3));
								pad.xyPad.setSecondaryPoint(a2 != -128 ? a2
										: tt.getParameterByte(1),
										a1 != -128 ? a1
												: tt.getParameterByte(0));
							} 
							else {
								final byte a1 = readParam8(3, track);
								pad.firstBar.setProgress(a1 != -128 ? a1
										: tt.getParameterByte(3));

								final byte a2 = readParam8(4, track);
								pad.secondBar.setProgress(a2 != -128 ? a2
										: tt.getParameterByte(4));

								final byte b1 = readParam8(0, track);
								pad.firstBar.setSecondaryProgress(b1 != -128 ? b1
										: tt.getParameterByte(0));

								final byte b2 = readParam8(1, track);
								pad.secondBar.setSecondaryProgress(b2 != -128 ? b2
										: tt.getParameterByte(1));
							}
						} 
						else if (xenabled[i]) {
							final byte a1 = readParam8(0, track);
							final byte a2 = readParam8(1, track);

							final byte b1 = readParam8(3, track);
							final byte b2 = readParam8(4, track);

							pad.xyPad.setPrimaryPoint(a2 != -128 ? a2
									: tt.getParameterByte(1),
									a1 != -128 ? a1 : tt
											.getParameterByte(0));

							pad.xyPad
									.setSecondaryPoint(b2 != -128 ? b2 : tt
											.getParameterByte(4),
											b1 != -128 ? b1
													: tt.getParameterByte(3));
						} else {
							final byte a1 = readParam8(0, track);
							pad.firstBar.setProgress(a1 != -128 ? a1
									: tt.getParameterByte(0));

							final byte a2 = readParam8(1, track);
							pad.secondBar.setProgress(a2 != -128 ? a2
									: tt.getParameterByte(1));

							final byte b1 = readParam8(3, track);
							pad.firstBar.setSecondaryProgress(b1 != -128 ? b1
									: tt.getParameterByte(3));

							final byte b2 = readParam8(4, track);
							pad.secondBar.setSecondaryProgress(b2 != -128 ? b2
									: tt.getParameterByte(4));
						}

						final byte a3 = readParam8(2, track);

						// A pad is active only when parameter 2 equals exactly 1.
						pad.setActive((a3 == -128 ? tt.getParameterByte(2) : a3) == 1);
					}
				} 
				else {
					for (int i = 0; i < padSize; i++) {
						final ChannelRow pad = pads[i];
						final ParameterGroup tt = tracks[i].params;

						if (onenabled[i]) {
							if (xenabled[i]) {
								pad.xyPad
										.setPrimaryPoint(tt.getParameterByte(4),
												tt.getParameterByte(3));
								pad.xyPad.setSecondaryPoint(tt.getParameterByte(1),
										tt.getParameterByte(0));
							} else {
								pad.firstBar.setProgress(tt.getParameterByte(3));
								pad.secondBar.setProgress(tt.getParameterByte(4));
								pad.firstBar.setSecondaryProgress(tt.getParameterByte(0));
								pad.secondBar.setSecondaryProgress(tt.getParameterByte(1));
							}
						} 
						else if (xenabled[i]) {
							pad.xyPad.setPrimaryPoint(tt.getParameterByte(1), tt
									.getParameterByte(0));
							pad.xyPad.setSecondaryPoint(tt.getParameterByte(4),
									tt.getParameterByte(3));
						} else {
							pad.firstBar.setProgress(tt.getParameterByte(0));
							pad.secondBar.setProgress(tt.getParameterByte(1));
							pad.firstBar.setSecondaryProgress(tt.getParameterByte(3));
							pad.secondBar.setSecondaryProgress(tt.getParameterByte(4));
						}

						pad.setActive(tt.getParameterByte(2) == 1);
					}
				}
			} catch (final RuntimeException ex) {/* ignore */}
		}
	}

	public void startPulse() {

		// Nothing pulses until key states exist.
		if (keyStates == null) {
			return;
		}

		final Marker timer = pulseTimer;

		// An existing timer is restarted rather than replaced, so repeated calls keep a single
		// timer.
		if (timer != null) {
			timer.restart();
		} 
		else {
			pulseTimer = new Marker(500, 1, tickListener);
		}
	}

	public void setupPadRows(final PadRow[] rows) {
		final int length = rows.length;

		for (int i = 0; i < length; i++) {
			// When bankModeB is 1, the pads address the second half. For example, with 16 pads,
			// pad 0 maps to index 16.
			final int index = bankModeB == 1 ? i + length : i;
			final PadRow row = rows[i];

			row.triggerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					handleStepTouch(index, pageIndex2, bankModeB);
				}
			});

			((ReleaseButton) row.triggerButton)
					.setOnReleaseListener(new ReleaseButton.OnReleaseListener() {

				@Override
				public void onRelease(final View v) {
					onReleaseTap(index, pageIndex2, bankModeB);
				}
			});

			row.resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					row.reset();
				}
			});
		}

		padRows = rows;
		refreshPadButtons();
		refreshPadLabels();
	}

	public void saveNoteEditSilent(final boolean v, final Context context) {
		// The in-memory preference is updated first and then persisted. The view below reads it
		// back from Preferences, not from the argument.
		Preferences.noteEditSilent = v;

		final Prefs.Store.Editor editor = Prefs.get(context).edit();
		editor.putBoolean("noteEditSilent", v);
		editor.commit();

		try {
			final MixerViews mozaData = clock2;

			if (mozaData != null) {
				mozaData.setSilent(Preferences.noteEditSilent);
			}
		} catch (final RuntimeException ex) {/* ignore */}
	}
	
	@Override
	public void refreshOutput() {
		// The base refresh runs before the filters are updated.
		super.refreshOutput();

		updateFilters();
	}

	public void setParamFromRow(final int trackIndex, final int rowIndex, final int paramIndex, final byte value) {

		final Note track = currentTrack.tracks[trackIndex].slots[rowIndex];
		applyPatchValue(track, paramIndex, value, false, -1);

		refreshRowPanel(0);
	}

    public void onPatternChange(ChangeInfo info) {}

    /**
     * rows must hold at least AppFlags.trackCount entries, each with 16 step cells. Track and step
     * are copied into fresh locals per iteration so each listener keeps its own indexes.
     */
    public void bindTrackRows(TrackRow[] rows, Handler longClickHandler, Handler clickHandler) {
        int trackCount = AppFlags.trackCount;
        for (int track = 0; track < trackCount; track++) {
            TrackRow row = rows[track];
            int rowTrack = track;
            row.trackButton.setOnClickListener(new View.OnClickListener() {
                // Each track button has its own ClickTimer, passed with every click.
                public final ClickTimer clickTracker = new ClickTimer();

                @Override
                public void onClick(View view) {
                    SequencerScreen screen = SequencerScreen.this;
                    screen.handleTrackAction(rowTrack, screen.trackButtonMode, clickHandler, this.clickTracker, view);
                }
            });
            row.trackButton.setOnReleaseListener(new ReleaseButton.OnReleaseListener() {
                @Override
                public void onRelease(View view) {
                    SequencerScreen screen = SequencerScreen.this;
                    screen.handleTrackRelease(rowTrack, screen.trackButtonMode);
                }
            });
            row.trackButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    SequencerScreen screen = SequencerScreen.this;
                    return screen.handleTrackLongAction(rowTrack, screen.trackButtonMode, longClickHandler, clickHandler);
                }
            });
            row.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    row.toggleMenu();
                }
            });
            StepCell[] cells = row.stepCells;
            for (int step = 0; step < 16; step++) {
                int cellTrack = track;
                int cellStep = step;
                cells[step].button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The page is read at click time, so a cell toggles the step on whichever
                        // page is shown then, not the page shown at binding.
                        Cell[][] steps = SequencerScreen.this.currentTrack.tracks[cellTrack].cells;
                        SequencerScreen screen = SequencerScreen.this;
                        screen.toggleStep(steps[screen.bankIndex2][cellStep], screen.autoEnabled);
                        SequencerScreen.this.onStepToggled(cellTrack, cellStep);
                        // The step editor follows the clicked step only for the selected track.
                        if (cellTrack == SequencerScreen.this.currentSlot) {
                            SequencerScreen.this.selectStep(cellStep);
                            SequencerScreen.this.showStepLength(cellStep);
                            SequencerScreen.this.showStepVelocity(cellStep);
                        }
                        if (AppFlags.syncActive) {
                            SequencerScreen.this.syncTarget.sendStep(SequencerScreen.this.bankIndex2, cellTrack, cellStep, AppFlags.patternLabels);
                        }
                        SequencerScreen.this.notifyChanged();
                    }
                });
            }
        }
        // The rows are stored only after every listener is bound. The refresh calls below read
        // trackRows, so they must stay after this assignment.
        trackRows = rows;
        refreshTrackRowNames();
        refreshTrackRowStates();
        refreshTrackRowPage();
        refreshTrackRowSelection();
        refreshTrackRowSteps();
    }

    /**
     * Synchronized so a cancel cannot race another cancel or a new task. The field is cleared so
     * later calls do nothing.
     */
    public synchronized void cancelPageRepeat() {
        Marker task = pageRepeat;
        if (task != null) {
            task.cancel();
            pageRepeat = null;
        }
    }

    /**
     * The value is stored before the switch, so each branch only refreshes views. Param 13 and
     * params 2–4 reach the shared sound refresh at the end. Every other param returns inside the
     * switch.
     */
    public void onTrackParamReceived(int track, int param, byte value) {
        setTrackParameter(track, param, value, -1);
        if (param != 13) {
            switch (param) {
                case 1:
                    // Track-level views refresh only when the change concerns the selected track.
                    // The mixer strip refreshes for any track.
                    if (track == currentSlot) {
                        refreshSelectedTrackView();
                        refreshTrackTitle();
                        refreshTrackSounds();
                        refreshSelectedTrack(true);
                    }
                    refreshMixerStrip(track);
                    return;
                case 2:
                case 3:
                case 4:
                    break;
                case 5:
                case 6:
                    refreshSoundViews(true, 0);
                    return;
                default:
                    if (track == currentSlot) {
                        refreshSelectedTrack(true);
                    }
                    return;
            }
        }
        refreshTrackSound(track);
        refreshSoundViews(true, 0);
    }

    /**
     * controlId -1 changes the state without sending a control message; the project is marked
     * modified either way.
     */
    public void setChannelMute(int channel, boolean muted, int controlId) {
        currentTrack.tracks[channel].envelopeOn = muted;
        if (controlId != -1) {
            sendControlEvent(channel, controlId, (byte) (muted ? 1 : 0), -1, -1, false);
        }
        notifyChanged();
    }

    /**
     * Without the three-state option, the accent flag and the active flag toggle independently.
     */
    public void toggleStep(Cell step, boolean accent) {
        // Three-state accent mode: an empty step becomes active and accented in one press; any
        // other state clears both.
        if (accent) {
            if (AppSettings.trigAccentChained) {
                if (!step.active && !step.accent) {
                    step.active = true;
                    step.accent = true;
                    step.update();
                } else {
                    step.active = false;
                    step.accent = false;
                    step.update();
                }
            } else {
                step.accent ^= true;
            }
        } else if (AppSettings.trigAccentChained) {
            if (step.accent && step.active) {
                step.active = false;
                step.accent = false;
                step.update();
            } else if (step.active) {
                step.accent = true;
            } else {
                step.active = true;
                step.accent = false;
                step.update();
            }
        } else {
            step.active ^= true;
            step.update();
        }
        // The step buttons redraw for the shown track whichever branch ran.
        refreshStepButtons(currentSlot);
    }

    public void refreshLoopMarkers() {}

    public void refreshSelectedMixerChannel() {}

    /**
     * A RuntimeException, including a failed cast to ReleaseButton, ends the loop and leaves the
     * remaining buttons pressed.
     */
    public void releaseMainButtons() {
        SliderRow[] holders = mainButtons;
        if (holders != null) {
            try {
                for (SliderRow holder : holders) {
                    if (holder.button.isPressed()) {
                        ((ReleaseButton) holder.button).release();
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Same cancel-then-clear rule as cancelPageRepeat.
     */
    public synchronized void cancelStepRepeat() {
        Marker task = stepRepeat;
        if (task != null) {
            task.cancel();
            stepRepeat = null;
        }
    }

    @Override
    public void onNoteTriggered(int track, byte value, byte velocity, boolean first, boolean second) {
        super.onNoteTriggered(track, value, velocity, first, second);
        setTrackLit(track, true);
        if (Preferences.flashActiveSteps) {
            refreshStepHighlights();
        }
        Handler handler = triggerHandler;
        // the delayed message switches the track light off again
        handler.sendMessageDelayed(handler.obtainMessage(track), releaseDelayMs);
    }

    /**
     * Only a value of exactly 1 counts as active; any other byte deactivates.
     */
    public void applyTrackActive(int track, byte value) {
        setTrackActive(track, value == 1);
        if (track == currentSlot) {
            refreshSelectedTrack(true);
        }
    }

    /**
     * Same rule as setChannelMute. The step buttons also redraw after a solo change.
     */
    public void setChannelSolo(int channel, boolean solo, int controlId) {
        currentTrack.setTrackOpen(channel, solo);
        if (controlId != -1) {
            sendControlEvent(channel, controlId, (byte) (solo ? 1 : 0), -1, -1, false);
        }
        notifyChanged();
        refreshStepButtons(currentSlot);
    }

    public void notifyMixerChange() {
        onMixerChange(null);
        onMixerChange(null);
    }

    /**
     * No position yet means the display keeps its last value. Any exception is swallowed.
     */
    public void refreshPositionDisplay() {
        if (positionDisplay != null) {
            try {
                PlaybackState.Position position = playbackPosition();
                if (position != null) {
                    positionDisplay.show(position.bar(), position.step());
                }
            } catch (Exception e) {}
        }
    }

    public void refreshPianoRollHeader() {
        if (pianoRollRows != null) {
            try {
                stepsPerPage();
                PianoRollRow[] rows = pianoRollRows;
                if (rows.length > 0) {
                    PianoRollRow row = rows[0];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void releaseExtraButtons() {
        SliderRow[] holders = extraButtons;
        if (holders != null) {
            try {
                for (SliderRow holder : holders) {
                    if (holder.button.isPressed()) {
                        ((ReleaseButton) holder.button).release();
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Same cancel-then-clear rule as cancelPageRepeat.
     */
    public synchronized void cancelTempoRepeat() {
        Marker task = tempoRepeat;
        if (task != null) {
            task.cancel();
            tempoRepeat = null;
        }
    }

    @Override
    public void onControlChange(EffectSlot source, int device, int channel, int control, int value) {
        // Only handled while the screen is active and bit 0 of the control filter is set. The
        // controller display refreshes for any control number on an accepted path.
        if (isFineGridActive() && (AppFlags.controlFlags & 1) == 1) {
            if (AppFlags.matchesGlobal(device, channel) && control == 138) {
                // The incoming value is clamped in encoded tempo units to the codes for 20 and 999
                // BPM, then converted back to BPM.
                applyTempo(TimeFormatter.decode(Keys.clamp(value, TimeFormatter.encode(20.0F), TimeFormatter.encode(999.0F))), false);
                refreshTempoDisplay();
            }
            refreshControllerDisplay();
        }
    }

    /**
     * The view state is compared before and after, so unchanged options skip the full refresh.
     * Each view group refreshes only when its views exist.
     */
    @Override
    public void applyViewOption(int option, boolean enabled) {
        int previousState = viewState();
        super.applyViewOption(option, enabled);
        if (previousState != viewState()) {
            refreshStepRows();
            if (stepRows != null) {
                refreshStepRowLabels();
                refreshStepHighlights();
            }
            if (noteEditors != null) {
                refreshNoteEditors();
                refreshNoteEditorValues();
            }
            if (pianoRollRows != null) {
                refreshPianoRollKeys();
                refreshPianoRoll();
            }
            if (trackRows != null) {
                refreshTrackRowPage();
                refreshTrackRowSteps();
            }
            refreshNoteGrid();
            refreshStepEditor();
        }
    }

    /**
     * The message carries the track index so the handler can switch that track's light off after
     * releaseDelayMs.
     */
    @Override
    public void onDrumTriggered(int track, byte value, boolean flag) {
        super.onDrumTriggered(track, value, flag);
        setTrackLit(track, true);
        Handler handler = triggerHandler;
        handler.sendMessageDelayed(handler.obtainMessage(track), releaseDelayMs);
    }

    public void applyChannelEnabled(int channel, byte value) {
        setTrackEnabled(channel, value == 1, -1);
        refreshChannelStrip(channel);
    }

    public void adjustTempo(float delta) {
        // Both branches clamp to 20–999 BPM. clamped starts at the lower bound, so a result below
        // 20 becomes 20. Example: 998.5 + 1.0 = 999.5 gives 999.0; 20.3 - 1.0 = 19.3 gives 20.0.
        boolean automation = automationMode;
        float clamped = 20.0F;
        // With tempo automation in automation mode, the step starts from its automated tempo when
        // one is recorded, otherwise from the live tempo.
        if (automation && AppFlags.automationEnabled) {
            short automated = readParam16(1, currentTrack.sourceBuffer);
            // -32640 marks a step without a recorded tempo value
            float bpm = TimeFormatter.format((automated == -32640 ? getClampedTempo() : TimeFormatter.decode(automated)) + delta);
            if (bpm > 999.0F) {
                clamped = 999.0F;
            } else if (!(bpm < 20.0F)) {
                clamped = bpm;
            }
            applyTempo(clamped, true);
        } else {
            float bpm = TimeFormatter.format(TimeFormatter.format(getClampedTempo()) + delta);
            if (bpm > 999.0F) {
                clamped = 999.0F;
            } else if (!(bpm < 20.0F)) {
                clamped = bpm;
            }
            applyTempo(clamped, true);
        }
        // commitTempo runs once after either branch, so both paths finish the same way.
        commitTempo(true, true);
    }

    /**
     * Wraps within the current page. With 16 steps per page, step 15 moves to 0.
     */
    public void selectNextStep() {
        int next = selectedStep + 1;
        selectStep(next > stepsPerPage() - 1 ? next - stepsPerPage() : next);
    }

    /**
     * The stored pattern is walked page by page from currentPage, wrapping from the last page to
     * 0, until currentPage is reached a second time. The first lap only carries note lengths
     * forward. A note begun on an earlier page, or on a late page before the wrap, still marks its
     * remaining steps on the shown page. The second visit is the visible pass, and the row then
     * ends.
     */
    public void refreshPianoRoll() {
        PianoRollRow[] rows = pianoRollRows;
        if (rows != null) {
            int rowCount = rows.length;
            try {
                Cell[][] steps = getSelectedTrack().cells;
                int pages = pageCount();
                int stepCount = stepsPerPage();
                int startPage = currentPage;
                boolean showDetail = showNoteDetail;
                int detailMode = noteDetailMode;
                int row = 0;
                while (row < rowCount) {
                    int page = startPage;
                    int passes = 0;
                    // remaining counts steps still covered by the last note on this row. 1 means
                    // none is held, so a fresh row starts empty.
                    int remaining = 1;
                    int heldLength = 1;
                    byte heldVelocity = 0;
                    byte heldDetail = 0;
                    int visible = 0;
                    while (true) {
                        if (page == startPage) {
                            if (++passes == 2) {
                                visible = 1;
                            } else {
                                visible = 0;
                            }
                        }
                        for (int stepIndex = 0; stepIndex < stepCount; stepIndex++) {
                            Cell step = steps[page][stepIndex];
                            int cellState;
                            // Cell state: 1 marks a step still covered by a held note, -1 an empty
                            // step, 0 a step where a note on this row starts.
                            if (remaining > 1) {
                                remaining--;
                                cellState = 1;
                            } else {
                                cellState = -1;
                            }
                            for (int noteIndex = 0; noteIndex < step.noteCount; noteIndex++) {
                                short noteLength = step.noteLengths[noteIndex];
                                byte pitch = step.notePitches[noteIndex];
                                byte velocity = step.noteVelocities[noteIndex];
                                byte detail = step.noteOffsets[noteIndex];
                                boolean flag = step.noteFlags[noteIndex];
                                // Each row is one pitch counted from the start of the shown
                                // octave. With octave 3, row 0 is pitch (3 + 1) * 12 = 48 and row
                                // 11 is pitch 59.
                                if (pitch - (octave + 1) * 12 == row) {
                                    if (visible != 0) {
                                        if (showDetail) {
                                            if (detailMode != 0) {
                                                if (detailMode != 1) {
                                                    if (detailMode == 2) {
                                                        String.valueOf(detail);
                                                    }
                                                } else {
                                                    String.valueOf(velocity);
                                                }
                                            } else {
                                                String.valueOf(noteLength);
                                            }
                                        } else {
                                            String.valueOf(velocity);
                                        }
                                        PianoRollRow rollRow = rows[row];
                                        throw null;
                                    }
                                    // A note starting here replaces any note still held on this
                                    // row. Its length counts down over the following steps and may
                                    // run across page boundaries.
                                    remaining = noteLength;
                                    heldLength = remaining;
                                    heldVelocity = velocity;
                                    heldDetail = detail;
                                    cellState = 0;
                                }
                            }
                            if (visible != 0) {
                                if (cellState == -1) {
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                                if (cellState == 1) {
                                    if (stepIndex != 0) {
                                        PianoRollRow rollRow = rows[row];
                                        throw null;
                                    }
                                    if (showDetail) {
                                        if (detailMode != 0) {
                                            if (detailMode != 1) {
                                                if (detailMode == 2) {
                                                    String.valueOf(heldDetail);
                                                }
                                            } else {
                                                String.valueOf(heldVelocity);
                                            }
                                        } else {
                                            String.valueOf(heldLength);
                                        }
                                    } else {
                                        String.valueOf(heldVelocity);
                                    }
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                            }
                        }
                        // passes > 1 means the visible pass over the start page has just finished.
                        if (page == startPage && passes > 1) {
                            row++;
                            break;
                        }
                        page++;
                        if (page == pages) {
                            page = 0;
                        }
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshAutomationLanes() {}

    public void releaseFunctionButtons() {
        SliderRow[] holders = functionButtons;
        if (holders != null) {
            try {
                for (SliderRow holder : holders) {
                    if (holder.button.isPressed()) {
                        ((ReleaseButton) holder.button).release();
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Taps are timed in groups of four. A tapCount of -1 means no sequence is running, so the next
     * tap only records its time and returns.
     */
    public void tapTempo() {
        flashTapButton();
        int count = tapCount;
        if (count == -1) {
            lastTapNanos = System.nanoTime();
            tapCount = 1;
            tapRestarted = true;
            startTapDisplay();
            return;
        }
        // The first group after a restart holds four taps but only three intervals. tapCount is
        // stepped back to 3 so the division averages the right number of gaps; later groups span
        // four full intervals since the previous group's last tap.
        if ((tapCount = count + 1) % 4 == 0) {
            if (tapRestarted) {
                tapCount = count;
            }
            long now = System.nanoTime();
            // Example: four taps at 120 BPM, starting a fresh sequence, span 1.5 s. That is 1.5e9
            // ns / 3 = 5e8 ns per beat.
            long interval = (now - lastTapNanos) / tapCount;
            lastTapNanos = now;
            tapCount = 0;
            // beats per minute from the average tap interval in nanoseconds
            double bpm = 6E10 / interval;
            if (AppFlags.clockSyncFlags != 0 || AppFlags.transportSyncFlags != 0) {
                refreshSyncState();
            }
            // The smoothed value is rounded half-up to one decimal: 119.96 * 10 + 0.5 = 1200.1,
            // truncated to 1200, giving 120.0. smoothedBpm keeps the unrounded value for the next
            // group.
            float rounded = (float) ((int) ((smoothedBpm = AppFlags.smoothTempo(bpm, smoothedBpm, tapRestarted)) * 10.0 + 0.5) / 10.0);
            float difference = getClampedTempo() - rounded;
            // Any nonzero difference from the current tempo applies the new value. An identical
            // result leaves the project unmodified.
            if ((difference < 0.0F ? -difference : difference) > 0.0F) {
                setTempo(rounded, false, false);
                refreshTempoDisplay();
                notifyChanged();
            }
            // Only the first group after a restart uses the three-interval count.
            tapRestarted = false;
        }
    }

    /**
     * The connected flag is cleared first and set again only if a controller remains.
     */
    @Override
    public void onControllerRemoved(ControllerDevice device) {
        boolean connected = false;
        AppFlags.controllerConnected = false;
        ControllerDevice current = activeController;
        if (current instanceof ControllerDevice && device == current) {
            activeController = null;
        } else if (current instanceof ControllerGroup) {
            ControllerGroup group = (ControllerGroup) current;
            group.remove(device);
            // A group shrunk to one member is replaced by that member and the group is disposed.
            if (group.size() == 1) {
                activeController = group.get(0);
                group.dispose();
            }
        }
        AppFlags.controllerConnected = activeController != null ? true : connected;
        if (!isFineGridActive()) {
            return;
        }
        refreshControllerState();
    }

    /**
     * In automation mode the value is recorded for the selected step of the current page. It
     * becomes the live value only while stopped. Outside automation mode it always applies, and it
     * is also recorded when playing and recording at once.
     */
    public void setInstrumentParam(int track, int param, byte value, boolean live, int controlId) {
        Instrument instrument = currentTrack.auxTracks[track];
        if (automationMode) {
            writeCellValue(instrument, param, value, currentPage, selectedStep, AppFlags.propagateEdits);
            if (!enabled) {
                instrument.sendParam(param, value);
                // controlId -1 updates the value without sending any control message.
                if (controlId != -1) {
                    sendControlEvent(track, controlId, value, -1, -1, false);
                    // Params 2 and 27 also go out as a global control, with an id derived from
                    // param and track.
                    if (param == 2 || param == 27) {
                        sendMidiMessage(Keys.partParamIndex(param, track), value, -1, -1, false);
                    }
                }
            }
        } else {
            if (enabled && recording) {
                writeParamAt(instrument, param, value, live);
            }
            instrument.sendParam(param, value);
            if (controlId != -1) {
                sendControlEvent(track, controlId, value, -1, -1, false);
                if (param == 2 || param == 27) {
                    sendMidiMessage(Keys.partParamIndex(param, track), value, -1, -1, false);
                }
            }
        }
        notifyChanged();
    }

    public void applyTempoPreset(int preset, boolean first, boolean second) {
        applyTempo(AppFlags.tempoPreset(preset, AppFlags.tempoPresetTable), false);
        commitTempo(first, second);
    }

    /**
     * Wraps backward within the page. With 16 steps per page, step 0 moves to 15.
     */
    public void selectPreviousStep() {
        int previous = selectedStep - 1;
        selectStep(previous < 0 ? previous + stepsPerPage() : previous);
    }

    /**
     * All three page selectors show the same currentPage; missing selectors are skipped.
     */
    public void refreshPageSelectors() {
        refreshPageButtons();
        PageSelector stepSelector = stepPageSelector;
        if (stepSelector != null) {
            stepSelector.setPage(currentPage, false, AppFlags.patternLabels);
        }
        PageSelector noteSelector = notePageSelector;
        if (noteSelector != null) {
            noteSelector.setPage(currentPage, false, AppFlags.patternLabels);
        }
        PageSelector trackSelector = trackPageSelector;
        if (trackSelector != null) {
            trackSelector.setPage(currentPage, false, AppFlags.patternLabels);
        }
    }

    public void refreshAllControls() {
        KnobControl[] trackGroups = this.trackControls;
        if (trackGroups != null) {
            refreshControls();
        }
        KnobControl[] stepGroups = stepControls;
        if (stepGroups != null) {
            refreshControls();
        }
        KnobControl[] noteGroups = this.noteControls;
        if (noteGroups != null) {
            refreshControls();
        }
        KnobControl[] padGroups = padControls;
        if (padGroups != null) {
            refreshControls();
        }
    }

    /**
     * Same two-lap walk as refreshPianoRoll, limited to the row of a single key. Keys outside the
     * shown octave range are ignored.
     */
    public void refreshPianoRollNote(byte key) {
        PianoRollRow[] rows = pianoRollRows;
        if (rows != null) {
            int rowCount = rows.length;
            // Example: key 62 with octave 4 gives row 62 - 60 = 2. Key 59 gives -1, which the
            // range check rejects.
            int row = key - (octave + 1) * 12;
            if (row < rowCount && row >= 0) {
                try {
                    Cell[][] steps = getSelectedTrack().cells;
                    int pages = pageCount();
                    int stepCount = stepsPerPage();
                    int startPage = currentPage;
                    boolean showDetail = showNoteDetail;
                    int detailMode = noteDetailMode;
                    int remaining = 1;
                    int heldLength = 1;
                    int page = startPage;
                    int passes = 0;
                    int visible = 0;
                    byte heldVelocity = 0;
                    byte heldDetail = 0;
                    while (true) {
                        if (page == startPage) {
                            if (++passes == 2) {
                                visible = 1;
                            } else {
                                visible = 0;
                            }
                        }
                        for (int stepIndex = 0; stepIndex < stepCount; stepIndex++) {
                            Cell step = steps[page][stepIndex];
                            int cellState;
                            if (remaining > 1) {
                                remaining--;
                                cellState = 1;
                            } else {
                                cellState = -1;
                            }
                            int noteIndex = 0;
                            while (noteIndex < step.noteCount) {
                                short noteLength = step.noteLengths[noteIndex];
                                byte pitch = step.notePitches[noteIndex];
                                byte velocity = step.noteVelocities[noteIndex];
                                byte detail = step.noteOffsets[noteIndex];
                                boolean flag = step.noteFlags[noteIndex];
                                // Only the first note in a step matching the key is taken; the
                                // break below stops the scan of that step.
                                if (pitch != key) {
                                    noteIndex++;
                                    continue;
                                }
                                if (visible != 0) {
                                    if (showDetail) {
                                        if (detailMode != 0) {
                                            if (detailMode != 1) {
                                                if (detailMode == 2) {
                                                    String.valueOf(detail);
                                                }
                                            } else {
                                                String.valueOf(velocity);
                                            }
                                        } else {
                                            String.valueOf(noteLength);
                                        }
                                    } else {
                                        String.valueOf(velocity);
                                    }
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                                remaining = noteLength;
                                heldLength = remaining;
                                heldVelocity = velocity;
                                heldDetail = detail;
                                cellState = 0;
                                break;
                            }
                            if (visible != 0) {
                                if (cellState == -1) {
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                                if (cellState == 1) {
                                    if (stepIndex != 0) {
                                        PianoRollRow rollRow = rows[row];
                                        throw null;
                                    }
                                    if (showDetail) {
                                        if (detailMode != 0) {
                                            if (detailMode != 1) {
                                                if (detailMode == 2) {
                                                    String.valueOf(heldDetail);
                                                }
                                            } else {
                                                String.valueOf(heldVelocity);
                                            }
                                        } else {
                                            String.valueOf(heldLength);
                                        }
                                    } else {
                                        String.valueOf(heldVelocity);
                                    }
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                            }
                        }
                        // The walk ends once the start page has been visited a second time.
                        if (page == startPage && passes > 1) {
                            return;
                        }
                        page++;
                        if (page == pages) {
                            page = 0;
                        }
                    }
                } catch (RuntimeException e) {}
            }
        }
    }

    public void refreshTrackIndicators() {
        if (trackIndicators != null) {
            try {
                ParameterBank current = currentTrack;
                int count = AppFlags.trackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < count) {
                        TrackIndicator indicator = trackIndicators[i];
                        boolean armed = current.armed[i];
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void releaseTrackButtons() {
        TrackRow[] rows = trackRows;
        if (rows != null) {
            try {
                for (TrackRow row : rows) {
                    if (row.trackButton.isPressed()) {
                        row.trackButton.release();
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Track indexes outside 0 to trackCount - 1 are ignored.
     */
    public void toggleInstrumentActive(int track, int controlId) {
        if (track >= 0 && track < AppFlags.synthTrackCount) {
            setInstrumentActive(track, !currentTrack.auxTracks[track].primary, controlId);
        }
    }

    @Override
    public void onProgramChange(EffectSlot source, int device, int channel, int program) {
        // Bit 0 of the program filter gates this the same way as control changes.
        if (isFineGridActive() && (AppFlags.programFlags & 1) == 1) {
            if (AppFlags.matchesGlobal(device, channel)) {
                selectPatternByProgram(program);
            }
            refreshControllerDisplay();
        }
    }

    /**
     * Same automation and recording rules as setInstrumentParam, with swing recorded as param 15.
     */
    public void setInstrumentSwing(int track, byte value, boolean live, int controlId) {
        Instrument instrument = currentTrack.auxTracks[track];
        if (automationMode) {
            writeCellValue(instrument, 15, value, currentPage, selectedStep, AppFlags.propagateEdits);
            if (!enabled) {
                instrument.sendParam(15, value);
                if (controlId != -1) {
                    sendControlEvent(track, controlId, value, -1, -1, false);
                }
            }
        } else {
            if (enabled && recording) {
                writeParamAt(instrument, 15, value, live);
            }
            instrument.sendParam(15, value);
            if (controlId != -1) {
                sendControlEvent(track, controlId, value, -1, -1, false);
            }
        }
        notifyChanged();
    }

    /**
     * Unless forced, the notice shows only when neither track-count setting has been stored. -1 is
     * the default for a missing key. Any exception skips the notice.
     */
    public void showSetupNotice(Context context, boolean force) {
        try {
            if (!force) {
                Prefs.Store store = Prefs.get(context);
                boolean configured;
                if (store.getInt("nrOfSequencerTracks", -1) != -1) {
                    configured = true;
                } else {
                    configured = false;
                }
                if (!configured) {
                    if (store.getInt("nrOfSynthTracks", -1) != -1) {
                        configured = true;
                    } else {
                        configured = false;
                    }
                }
                force = !configured;
            }
            if (force) {
                Toast.makeText(context, context.getResources().getString(StringIds.trackSetupMissing), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {}
    }

    /**
     * The channel's param 3 is re-sent from its stored value. The strip redraws only when the
     * mixer shows page 2.
     */
    public void refreshChannelParam(int channel) {
        sendParamChange(channel, 3, currentTrack.tracks[channel].engine.getParameterByte(3), true, 88);
        if (channel == currentSlot) {
            refreshSelectedMixerChannel();
        }
        if (mixerStrips != null && mixerPage == 2) {
            refreshMixerStrip(channel);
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
                int slotCount = AppFlags.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        Instrument slot = currentTrack.auxTracks[i];
                        SlotStrip strip = strips[i];
                        slot.refresh();
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void toggleLooped(int track, int control) {
        setLooped(track, !currentTrack.tracks[track].looped, control);
    }

    @Override
    public void onSysex(EffectSlot port, int channel, byte[] data) {}

    @Override
    public void setTempo(float tempo, boolean notify, boolean refreshDisplay) {
        // Read before the superclass call so the display and playhead refresh only when the stored
        // tempo actually changed. Setting the same value again does nothing here.
        float previous = getClampedTempo();
        super.setTempo(tempo, notify, refreshDisplay);
        if (previous != getClampedTempo()) {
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
        currentTrack.tracks[track].direction = (byte) (reversed ? 1 : 0);
        // A control of -1 changes the value without recording a hold. The same rule applies in
        // every setter below.
        if (control != -1) {
            sendControlEvent(track, control, (byte) (reversed ? 1 : 0), -1, -1, false);
        }
        notifyChanged();
    }

    public void showPadLimitToast(Context context) {
        Toast.makeText(context, context.getResources().getString(StringIds.padLimit, Integer.valueOf(AppFlags.patternCount)), Toast.LENGTH_SHORT).show();
    }

    public boolean toggleSlotEnabled(int slot) {
        // Flag 1 becomes 0 and any other value becomes 1. Returns the new enabled state.
        byte flag = currentTrack.auxTracks[slot].engine.getFlagByte(0);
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
                ParameterBank bank = getCurrentGrid();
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
                effectPageSelector.setAltMode(bank.enabled);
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
                int slotCount = AppFlags.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        SlotStrip strip = primarySlotStrips[i];
                        bank.isAvailable(bank.auxTracks[i]);
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    @Override
    public void onShortMessage(EffectSlot port, int channel, int status, int data1, int data2) {}

    public void setSwingMode(int track, byte mode, int control) {
        currentTrack.tracks[track].swingMode = mode;
        if (control != -1) {
            sendControlEvent(track, control, mode, -1, -1, false);
        }
        notifyChanged();
    }

    public void checkTrackCountPrefs(Context context) {
        try {
            Prefs.Store store = Prefs.get(context);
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
                Toast.makeText(context, context.getResources().getString(StringIds.trackSetupMissing), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {}
    }

    public void resetWaveViews() {
        updateWaveView(null);
        updateWaveView(null);
    }

    public void refreshMasterToggles() {
        if (masterSliders != null) {
            try {
                ParameterGroup params = getCurrentGrid().master.params;
                MixerSliders sliders = masterSliders;
                // A toggle counts as active only when its flag equals 1.
                sliders.setPrimaryActive(params.getFlagByte(0) == 1);
                sliders.setSecondaryActive(params.getFlagByte(1) == 1);
                sliders.setSourceMode(getCurrentGrid().master.mode);
                sliders.setLinked(linked);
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
        if (AppFlags.trackCount > track) {
            toggleMute(track, -1);
            refreshSlotStates();
        }
    }

    @Override
    public void restoreState() {
        setBank(captureState(), activeIndex);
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

    public void refreshAllSlots() {
        refreshSlots(true);
    }

    public void bindEffectSlots() {
        EffectSlotView[] views = effectSlotViews;
        if (views == null) {
            return;
        }
        bindEffectSlotViews(views, getCurrentGrid().busTracks, effectSlotEnabled, effectSlotBypassed);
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
        if (AppFlags.trackCount > track) {
            toggleSolo(track, -1);
            refreshSlotStates();
        }
    }

    @Override
    public void addSyncClient(SyncClient client) {
        // The flag is cleared first and then set true whenever any target exists after the add.
        boolean active = false;
        AppFlags.syncActive = false;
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
        AppFlags.syncActive = syncTarget != null ? true : active;
        refreshSyncState();
        // Sync starts only when it is enabled. The target list is updated either way.
        if (!syncEnabled) {
            return;
        }
        syncPlaybackController();
    }

    @Override
    public void onTransportChanged(boolean stopped, boolean silent, boolean resetPosition, boolean external) {
        // Measured before the superclass call, so the later branch depends on the note queue as it
        // was before the transport change.
        int hadNotes = eventQueue2.size() > 0 ? 1 : 0;
        super.onTransportChanged(stopped, silent, resetPosition, external);
        // Follow the playhead only while running, with auto-follow on and scrolling not locked.
        // Otherwise the keyboard is refreshed only if notes were queued.
        if (!stopped && followMode && !scrollLocked) {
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
                public void onChange() {
                    SequencerScreen.this.refreshAll(true);
                    SequencerScreen screen = SequencerScreen.this;
                    if (!screen.liveOverrideMode) {
                        screen.updateSliderEnabled();
                    }
                }
            });
        }
    }

    public void checkBankReady(Context context) {
        try {
            if (!getCurrentGrid().hasActiveTrack()) {
                Toast.makeText(context, context.getResources().getString(StringIds.bankNotReady), Toast.LENGTH_SHORT).show();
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
                    currentTrack.resetAllTracks();
                    notifyChanged();
                    refreshAfterBankChange();
                    collapseFilterPanel(0);
                    collapseFilterPanel(1);
                    collapseEnvelopePanel(0);
                    collapseEnvelopePanel(1);
                    collapseLfoPanel(0);
                    collapseLfoPanel(1);
                }
            } else {
                currentTrack.clearOpenFlags();
                notifyChanged();
                refreshAfterBankChange();
            }
        } else {
            setAltMode(!currentTrack.enabled, 99);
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
                ParameterBank bank = getCurrentGrid();
                int length = effectSlotViews.length;
                for (int i = 0; i < length; i++) {
                    bindEffectSlot(effectSlotViews[i], bank.busTracks[i].params, effectSlotEnabled[i], false);
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSecondaryStripStates() {
        if (secondarySlotStrips != null) {
            try {
                ParameterBank bank = currentTrack;
                int slotCount = AppFlags.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        SlotStrip strip = secondarySlotStrips[i];
                        boolean soloed = bank.auxTracks[i].open;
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
        setSlotMuted(slot, !currentTrack.auxTracks[slot].deferred, control);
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
            sendControlEvent(track, control, (byte) (looped ? 1 : 0), -1, -1, false);
        }
        notifyChanged();
    }

    public void closePendingSelection() {
        clearPendingSelection(true);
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
                ParameterBank bank = getCurrentGrid();
                if (liveOverrideMode) {
                    MasterBank master = bank.master;
                    MixerSliders sliders = masterSliders;
                    ParameterGroup params = master.params;
                    // -128 marks a parameter without a live value
                    int offset = readParam8(0, master);
                    CustomProgressBar offsetBar = sliders.firstBar;
                    if (offset == -128) {
                        offset = params.getParameterByte(0);
                    }
                    // Progress runs from zero while the stored offset is signed, so it is shifted
                    // up by 100. Example: -30 becomes 70, and 0 becomes 100.
                    offset += 100;
                    offsetBar.setProgress(offset);
                    byte level = readParam8(1, master);
                    // Level needs no shift. A -128 live value falls back to the stored level.
                    sliders.secondBar.setProgress(level == -128 ? (int) params.getParameterByte(1) : (int) level);
                    return;
                }
                MasterBank master = bank.master;
                MixerSliders sliders = masterSliders;
                ParameterGroup params = master.params;
                // Same +100 shift as the live path, so both modes put the bar in the same place
                // for the same value.
                sliders.firstBar.setProgress(params.getParameterByte(0) + 100);
                sliders.secondBar.setProgress(params.getParameterByte(1));
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSecondaryStripLabels() {
        if (secondarySlotStrips != null) {
            try {
                int slotCount = AppFlags.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        Instrument slot = currentTrack.auxTracks[i];
                        SlotStrip strip = secondarySlotStrips[i];
                        slot.refresh();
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
                int trackCount = AppFlags.trackCount;
                for (int track = 0; track < trackCount; track++) {
                    // Steps come from the current page only. Each row reads as many steps as it
                    // has buttons.
                    Cell[] steps = currentTrack.tracks[track].cells[pageIndex];
                    StepKey[] buttons = rows[track].keys;
                    int length = buttons.length;
                    for (int i = 0; i < length; i++) {
                        Cell step = steps[i];
                        buttons[i].show(step.params[14], step.velocity, showVelocity);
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
        setSlotSoloed(slot, !currentTrack.auxTracks[slot].open, control);
    }

    @Override
    public void onClockReset() {
        // The clock is reset first and the current page index is reapplied before the view
        // redraws.
        AppFlags.resetState();
        AppFlags.syncEditPos(pageIndex);
        refreshPageView();
    }

    @Override
    public void reselectTrack(boolean force) {
        // The view scrolls only when the selection ends up unchanged. A changed selection is left
        // to the superclass.
        int previous = currentSlot;
        super.reselectTrack(force);
        if (currentSlot == previous && followMode && !scrollLocked) {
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
                applyLiveMode(false);
            }
            if (!Preferences.keepEffectPage) {
                showEffectPage(0, false, false);
            }
            if (!locked) {
                refreshTempoDisplay();
            }
            // A selected bar past the new bank's length resets to bar 0. Example: barCount 2 and
            // selectedBar 2 give 2 < 3, so the selection resets.
            if (currentTrack.currentLevel < selectedBar + 1) {
                selectedBar = 0;
                PageSelector stepSelector = stepPageSelector;
                if (stepSelector != null) {
                    stepSelector.select(0, pageIndex);
                }
                PageSelector effectSelector = effectPageSelector;
                if (effectSelector != null) {
                    effectSelector.select(0, pageIndex);
                }
                PageSelector patternSelector = patternPageSelector;
                if (patternSelector != null) {
                    patternSelector.select(0, pageIndex);
                }
            }
            refreshPageSelectors();
            showEffectPage(0, false, false);
            setRecordArmed(false);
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
            refreshTransportButtons(true);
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
            PageSelector patternSelector = patternPageSelector;
            if (patternSelector != null) {
                patternSelector.setAltMode(currentTrack.enabled);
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
            refreshHeader();
            if (titleBar != null) {
                titleBar.refresh(true);
            }
        }
        // A stopped transport (state 0) scrolls even when scrolling is locked.
        if (!scrollLocked || !enabled) {
            scrollToPlayhead();
        }
        refreshKeyboard();
    }

    public void setSoloed(int track, boolean soloed, int control) {
        // Solo goes through the bank rather than the track field, unlike mute, loop and reverse.
        currentTrack.setTrackOpen(track, soloed);
        if (control != -1) {
            sendControlEvent(track, control, (byte) (soloed ? 1 : 0), -1, -1, false);
        }
        notifyChanged();
        refreshTrackSelection(currentSlot);
    }

    public void clearPendingSelection(boolean notify) {
        pendingSelection = -1;
    }

    public void refreshCurrentKey() {
        KeyState[] keys = keyStates;
        if (keys != null) {
            try {
                int track = activeIndex;
                // Pick the pad to highlight, then shift it into the visible bank. Example: bank 1
                // and track 20 give key 20 - 16 = 4. When no track is selected (-1) and playback
                // is active, the currently playing pad is used instead.
                int key = (track == -1 && cursorActive ? activeSegment.index : track) - keyBankIndex * 16;
                // Only keys 0 to 15 exist in a bank, so a track in another bank highlights nothing
                // here.
                if (key >= 0 && key <= 15) {
                    KeyState pad = keys[key];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshAltModeViews() {
        try {
            ParameterBank bank = getCurrentGrid();
            ScaleView scale = scaleView;
            if (scale != null) {
                scale.setAltMode(bank.enabled);
            }
            ChordView chord = chordView;
            if (chord != null) {
                chord.setAltMode(bank.enabled);
            }
            LevelView level = slotLevelView;
            if (level != null) {
                level.setAltMode(bank.enabled);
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
                int slotCount = AppFlags.synthTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < slotCount) {
                        SlotStrip strip = secondarySlotStrips[i];
                        bank.isAvailable(bank.auxTracks[i]);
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
                    Instrument slot = getActiveSlot();
                    byte value = readParam8(9, slot);
                    // Parameter 9 uses the same -128 fallback as the master sliders. The second
                    // argument is true only when flag 1 equals 1.
                    view.setLevel(value == -128 ? (int) slot.engine.getParameterByte(9) : (int) value, slot.engine.getFlagByte(1) == 1 ? true : enabled);
                    return;
                }
                Instrument slot = getActiveSlot();
                view.setLevel(slot.engine.getParameterByte(9), slot.engine.getFlagByte(1) == 1 ? true : enabled);
            } catch (RuntimeException e) {}
        }
    }

    public void toggleSlotMuteAndRefresh(int slot) {
        if (AppFlags.synthTrackCount > slot) {
            toggleSlotMute(slot, -1);
            refreshSlotState(slot);
        }
    }

    /**
     * Redraws mute and solo for one track, only if that track sits in the lane bank on screen. A
     * track from another bank, or one past the configured count, is ignored. With showPendingMutes
     * the lane shows the queued mute instead of the current one, but solo always shows the current
     * state. Runtime exceptions are swallowed so a redraw never aborts its caller.
     */
    public void refreshLaneMute(int track) {
        LaneView[] lanes = laneViews;
        if (lanes != null) {
            try {
                ParameterBank current = currentTrack;
                int bank = laneBank;
                // bank 2 shows the synth tracks, banks 0 and 1 the sample tracks in groups of 12
                if (bank == 2) {
                    if (track >= 0 && track < 12 && track >= 0 && track < AppFlags.synthTrackCount) {
                        LaneView lane = lanes[track];
                        Instrument synthTrack = current.auxTracks[track];
                        if (showPendingMutes) {
                            lane.setMuted(current.auxSolo[track]);
                        } else {
                            lane.setMuted(synthTrack.deferred);
                        }
                        lane.setSoloed(synthTrack.open);
                        return;
                    }
                } else {
                    int index;
                    if (bank == 1) {
                        // Bank 1 offsets by 12, so track 15 lands on lane 3. In bank 0, track 15
                        // gives index 15 and fails the range check.
                        index = track - 12;
                    } else {
                        index = track;
                    }
                    if (index >= 0 && index < 12 && track >= 0 && track < AppFlags.trackCount) {
                        LaneView lane = lanes[index];
                        ChannelBuffer sampleTrack = current.tracks[track];
                        if (showPendingMutes) {
                            lane.setMuted(current.trackEnabled[track]);
                        } else {
                            lane.setMuted(sampleTrack.envelopeOn);
                        }
                        lane.setSoloed(sampleTrack.open);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Wires the nav buttons and the edit mode toggles, then shows the current state on the panel.
     * Both are stored in fields only after every listener is set.
     */
    public void bindModeToggles(ModeTogglePanel panel, NavButtons buttons) {
        buttons.prepare();
        buttons.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each click, so a change of nav mode takes effect without rebinding.
                int navMode = Preferences.arrowMode;
                SequencerScreen screen = SequencerScreen.this;
                if (navMode == 1) {
                    screen.shiftLeft(screen.editMode, false, buttons, view.getContext());
                    return;
                }
                screen.moveLeft(screen.editMode, false, buttons, view.getContext());
            }
        });
        buttons.leftButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int navMode = Preferences.arrowMode;
                SequencerScreen screen = SequencerScreen.this;
                if (navMode == 1) {
                    screen.shiftLeftFar(screen.editMode, false, buttons, view.getContext());
                } else {
                    screen.moveLeftFar(screen.editMode, false, buttons, view.getContext());
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
        buttons.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int navMode = Preferences.arrowMode;
                SequencerScreen screen = SequencerScreen.this;
                if (navMode == 1) {
                    screen.shiftRight(screen.editMode, false, buttons, view.getContext());
                    return;
                }
                screen.moveRight(screen.editMode, false, buttons, view.getContext());
            }
        });
        buttons.rightButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int navMode = Preferences.arrowMode;
                SequencerScreen screen = SequencerScreen.this;
                if (navMode == 1) {
                    screen.shiftRightFar(screen.editMode, false, buttons, view.getContext());
                } else {
                    screen.moveRightFar(screen.editMode, false, buttons, view.getContext());
                }
                return true;
            }
        });
        panel.accentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                // Checked selects the mode, unchecked falls back to mode 0. The same applies to
                // gate 3, mute 4, solo 5 and note 1 below.
                SequencerScreen.this.setEditMode(checked ? 2 : 0, true, true);
            }
        });
        panel.accentToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen.this.setTrigAccentChained(!AppSettings.trigAccentChained, view.getContext());
                ((CustomToggleButton) view).showMessage("Chain Trig~Acc: ".concat(AppSettings.trigAccentChained ? "ON" : "OFF"));
                return true;
            }
        });
        panel.gateToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setEditMode(checked ? 3 : 0, true, true);
            }
        });
        panel.muteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setEditMode(checked ? 4 : 0, true, true);
            }
        });
        panel.soloToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setEditMode(checked ? 5 : 0, true, true);
            }
        });
        panel.noteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checked = ((CompoundButton) view).isChecked() ? 1 : 0;
                SequencerScreen.this.setEditMode(checked, true, true);
            }
        });
        panel.noteToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen.this.saveNoteEditSilent(!Preferences.noteEditSilent, view.getContext());
                ((CustomToggleButton) view).showMessage("Note Edit Silent: ".concat(Preferences.noteEditSilent ? "ON" : "OFF"));
                return true;
            }
        });
        panel.initToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Fires on every check change, programmatic ones included, while the click
                // listener below runs only for user clicks.
                panel.initChecked = checked;
            }
        });
        panel.initToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setStepInit(checked);
            }
        });
        panel.initToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen.this.setAutoInitEnabled(!AppSettings.stepEditAutoInit, view.getContext());
                ((CustomToggleButton) view).showMessage("Auto-Init Steps: ".concat(AppSettings.stepEditAutoInit ? "ON" : "OFF"));
                return true;
            }
        });
        panel.holdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                panel.holdChecked = checked;
            }
        });
        panel.holdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setHold(checked);
            }
        });
        panel.holdToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.setStickyMode(!screen.stickyMode);
                ((CustomToggleButton) view).showMessage("Sticky Mode: ".concat(SequencerScreen.this.stickyMode ? "ON" : "OFF"));
                return true;
            }
        });
        // Reapplies the stored states, because the panel may be freshly created.
        panel.showLinkMode(linkMode);
        panel.showStickyMode(stickyMode);
        panel.showNavMode(Preferences.arrowMode);
        panel.showChainTrigAcc(AppSettings.trigAccentChained);
        panel.showStepEdit(stepEditActive);
        panel.showAutoInitSteps(AppSettings.stepEditAutoInit);
        panel.showNoteEditSilent(Preferences.noteEditSilent);
        modeToggles = panel;
        navButtons = buttons;
    }

    /**
     * Sets the sample octave from parameter 14: the edit step's note if fromStep, else the step
     * override while step editing, else the track value. Note 60 gives 60 / 12 - 1 = 4, and note
     * 11 gives -1.
     */
    public void syncSampleOctave(boolean fromStep) {
        ChannelBuffer track = getSelectedTrack();
        byte note;
        // -128 marks a step without a value of its own
        if (fromStep) {
            int step = editStep;
            ParameterBank current = currentTrack;
            note = track.noteAt(editLayer, step);
            if (note == -128) {
                note = track.engine.getParameterByte(14);
            }
        } else if (stepEditActive) {
            note = readParam8(14, track);
            if (note == -128) {
                note = track.engine.getParameterByte(14);
            }
        } else {
            note = track.engine.getParameterByte(14);
        }
        setOctave(note / 12 - 1, false);
    }

    /**
     * refreshLaneMute and refreshLaneLevels skip their work while laneViews is null.
     */
    public void releaseLanePanel() {
        lanePanel = null;
        laneViews = null;
    }

    /**
     * Acts only when the page really changed. Without keepEditStep the edit step goes back to 0,
     * and if it is already 0 the step grid is redrawn here instead. The stepCells check skips that
     * redraw when no grid is bound.
     */
    @Override
    public void selectPage(int page) {
        int previous = currentPage();
        super.selectPage(page);
        if (previous != currentPage()) {
            if (!Preferences.keepEditStep) {
                if (editStep != 0) {
                    setEditStep(0, false);
                } else if (stepCells != null) {
                    refreshSteps();
                }
            } else if (stepCells != null) {
                refreshSteps();
            }
            refreshTrackHeader();
            refreshKeyboard();
        }
    }

    /**
     * The value is converted to a short once, for recording. In step edit with automation it is
     * written to editStep on editLayer, and it is applied only while stopped; while playing it is
     * just recorded. Outside step edit it is recorded only while playing and recording, and it is
     * always applied.
     */
    public void setMasterValue(float value, boolean live) {
        SourceBuffer target = currentTrack.sourceBuffer;
        short raw = TimeFormatter.encode(value);
        if (stepEditActive && AppFlags.automationEnabled) {
            writeControlAtStep(target, 1, raw, editLayer, editStep, AppSettings.stepEditAutoInit);
            if (!enabled) {
                setTempo(value, false, false);
            }
        } else {
            if (enabled && recording && AppFlags.automationEnabled) {
                writeControlAt(target, 1, raw, live);
            }
            setTempo(value, false, false);
        }
        refreshMasterValue();
    }

    /**
     * Does nothing if the division is unchanged. Each variant has its own preference key,
     * defaulting to true, and while that is set the change waits for confirmation.
     */
    public void requestBeatDivision(int division, boolean rearrange, Context context) {
        if (division != beatDivision()) {
            Prefs.Store prefs = Prefs.get(context);
            String key;
            if (rearrange) {
                key = "showBeatDivReArrConfirm";
            } else {
                key = "showBeatDivConfirm";
            }
            if (prefs.getBoolean(key, true)) {
                Resources resources = context.getResources();
                String title;
                String message;
                if (rearrange) {
                    title = resources.getString(StringIds.beatDivReArrTitle);
                    message = resources.getString(StringIds.beatDivReArrMessage);
                } else {
                    title = resources.getString(StringIds.beatDivTitle);
                    message = resources.getString(StringIds.beatDivMessage);
                }
                DialogHelper.showConfirm(context, title, message, key, new Callback() {
                    @Override
                    public void invoke() {
                        SequencerScreen.this.applyBeatDivision(division, rearrange);
                    }
                });
                // The change is applied only from onConfirm, so dismissing the dialog leaves the
                // division as it was.
                return;
            }
            applyBeatDivision(division, rearrange);
        }
    }

    /**
     * Cycles 0, 1, 2, then -1. For example 2 gives -1 and -1 gives 0. In step edit it starts from
     * the step override, or from the track value when the override is -128.
     */
    public int nextParamState(GridBase track, int param) {
        if (stepEditActive) {
            int value = readParam8(param, track);
            if (value == -128) {
                value = track.engine.getParameterByte(param);
            }
            if (++value > 2) {
                return -1;
            }
            return value;
        }
        int value = track.engine.getParameterByte(param) + 1;
        if (value > 2) {
            return -1;
        }
        return value;
    }

    /**
     * Twelve buttons. Bank 1 shows sample tracks 12 to 23, any other bank 0 to 11. Buttons past
     * sampleTrackCount are left as they are, and the highlight is on only in mute or solo mode.
     */
    public void refreshTrackStateButtons() {
        if (trackStateButtons != null) {
            try {
                ParameterBank current = currentTrack;
                int trackCount = AppFlags.trackCount;
                for (int i = 0; i < 12; i++) {
                    int bank = trackStateBank;
                    boolean highlight = true;
                    int track;
                    if (bank == 1) {
                        track = i + 12;
                    } else {
                        track = i;
                    }
                    if (track < trackCount) {
                        TrackStateButton button = trackStateButtons[i];
                        ChannelBuffer sampleTrack = current.tracks[track];
                        boolean soloed = sampleTrack.open;
                        boolean muted = sampleTrack.envelopeOn;
                        boolean selected = track == currentSlot;
                        int mode = editMode;
                        if (mode != 4 && mode != 5) {
                            highlight = false;
                        }
                        button.updateState(soloed, muted, selected, highlight);
                        button.updateColor(current.trackColor(sampleTrack));
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshStepLeds() {
        if (stepLeds != null) {
            try {
                stepCount();
                StepLed led = stepLeds[0];
                throw null;
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Lanes map as in refreshLaneMute. The level is parameter 1 for synth tracks and 27 for sample
     * tracks, and pan is parameter 2 for both. In step edit, step overrides win unless they are
     * -128.
     */
    public void refreshLaneLevels(int track) {
        LaneView[] lanes = laneViews;
        if (lanes != null) {
            try {
                LaneView lane;
                GridBase laneTrack;
                int levelParam;
                int bank = laneBank;
                if (bank == 2) {
                    if (!(track >= 0 && track < 12 && track >= 0 && track < AppFlags.synthTrackCount)) {
                        return;
                    }
                    lane = lanes[track];
                    laneTrack = currentTrack.auxTracks[track];
                    levelParam = 1;
                } else {
                    int index;
                    if (bank == 1) {
                        index = track - 12;
                    } else {
                        index = track;
                    }
                    if (index < 0 || index >= 12 || track < 0 || track >= AppFlags.trackCount) {
                        return;
                    }
                    lane = lanes[index];
                    laneTrack = currentTrack.tracks[track];
                    levelParam = 27;
                }
                int pan;
                int level;
                if (stepEditActive) {
                    int panOverride = readParam8(2, laneTrack);
                    pan = panOverride == -128 ? laneTrack.engine.getParameterByte(2) : panOverride;
                    byte levelOverride = readParam8(levelParam, laneTrack);
                    level = levelOverride == -128 ? laneTrack.engine.getParameterByte(levelParam) : levelOverride;
                } else {
                    pan = laneTrack.engine.getParameterByte(2);
                    level = laneTrack.engine.getParameterByte(levelParam);
                }
                if (swapLaneBars) {
                    // Pan is shifted by 100 and the level doubled: pan -100 gives 0, pan 0 gives
                    // 100, level 50 gives 100. swapLaneBars only chooses which of the two is the
                    // primary progress.
                    lane.levelBar.setProgress(pan + 100);
                    lane.levelBar.setSecondaryProgress(level * 2);
                    return;
                }
                lane.levelBar.setProgress(level * 2);
                lane.levelBar.setSecondaryProgress(pan + 100);
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Click applies the current input value. Long click toggles the input source and shows 1 or 2.
     * Reset writes the default value to index 0 and redraws.
     */
    public void bindInputPanel(InputPanel panel) {
        panel.inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.refreshStep(screen.currentSlot);
            }
        });
        panel.inputButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                boolean second = screen.toggleTrackEnabled(screen.currentSlot);
                ((CustomButton) view).showInfo("Input: ".concat(second ? "2" : "1"));
                return true;
            }
        });
        panel.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = SequencerScreen.this.defaultInputValue();
                SequencerScreen.this.sendStepValue(0, (byte) value, true, 0);
                SequencerScreen.this.refreshInputPanel();
                SequencerScreen.this.refreshInputState();
            }
        });
        inputPanel = panel;
        // Shows the current input state as soon as the panel is bound.
        refreshInputPanel();
    }

    /**
     * Clamps to 0..7, so -1 gives 0 and 9 gives 7. Nothing changes and nothing is redrawn when the
     * clamped value equals the current octave.
     */
    public void setOctave(int value, boolean refresh) {
        int previous = octave;
        if (value < 0) {
            value = 0;
        } else if (value > 7) {
            value = 7;
        }
        if (previous != value) {
            octave = value;
            lastOctave = value;
            if (refresh) {
                refreshSteps();
            }
        }
    }

    /**
     * After this, refreshes have no settings view to update.
     */
    public void releaseSettingsPanel() {
        settingsPanel = null;
    }

    @Override
    public void setSlotValue(int slot, byte value, boolean notify) {
        super.setSlotValue(slot, value, notify);
        showSlotValue(value);
        refreshPart(activeIndex2);
    }

    public void setInputValue(int index, byte value) {
        sendStepValue(index, value, false, -1);
        refreshInputPanel();
        refreshInputState();
    }

    /**
     * The settings panel may be unbound, and only its display is skipped then. With rearrange it
     * also redisplays the current pattern.
     */
    public void applyBeatDivision(int division, boolean rearrange) {
        setBeatDivision((byte) division, rearrange);
        SettingsPanel settings = settingsPanel;
        if (settings != null) {
            settings.showBeatDivision(division);
            if (rearrange) {
                settingsPanel.showPattern(activeIndex);
            }
        }
        refreshBeatDivision();
        refreshSettings();
    }

    /**
     * Cycles 2, 3, 4, back to 2. From 0 it gives 1 and from 1 it gives 2.
     */
    public int nextLayout() {
        int next = layoutIndex + 1;
        return next > 4 ? 2 : next;
    }

    /**
     * An unknown mode leaves the editor as it is, but the expanded state is still applied.
     */
    public void refreshModePanel() {
        ModePanel panel = modePanel;
        if (panel != null) {
            try {
                switch (editMode) {
                    case 0:
                        panel.showStepEditor(selectedStep);
                        break;
                    case 1:
                        panel.showNoteEditor(selectedStep);
                        break;
                    case 2:
                        panel.showAccentEditor();
                        break;
                    case 3:
                        panel.showGateEditor();
                        break;
                    case 4:
                        panel.showMuteEditor();
                        break;
                    case 5:
                        panel.showSoloEditor();
                        break;
                    default:
                        break;
                }
                modePanel.setExpanded(panelExpanded);
            } catch (RuntimeException e) {}
        }
    }

    public void refreshStepAccents() {
        if (stepLeds != null) {
            try {
                Cell[] steps = getSelectedTrack().cells[editStep];
                int count = stepCount();
                StepLed[] leds = stepLeds;
                boolean highlight = highlightActiveSteps;
                if (count > 0) {
                    Cell first = steps[0];
                    byte note = first.params[14];
                    if (highlight) {
                        boolean active = first.active;
                    }
                    StepLed led = leds[0];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Same bank mapping as the lanes. The pending mute view shows no solo and no highlight.
     * Otherwise the highlight is on only in track button mode 4.
     */
    public void refreshTrackButton(int track) {
        TrackButton[] buttons = trackButtons;
        if (buttons != null) {
            ParameterBank current = currentTrack;
            int bank = trackButtonBank;
            boolean highlight = true;
            if (bank == 2) {
                if (track >= 0 && track < 12 && track >= 0 && track < AppFlags.synthTrackCount) {
                    TrackButton button = buttons[track];
                    Instrument synthTrack = current.auxTracks[track];
                    if (showPendingMutes) {
                        button.showState(false, current.auxSolo[track], false);
                    } else {
                        button.showState(synthTrack.open, synthTrack.deferred, trackButtonMode != 4 ? false : highlight);
                    }
                    button.showColor(current.trackColor(synthTrack));
                    return;
                }
            } else {
                int index;
                if (bank == 1) {
                    index = track - 12;
                } else {
                    index = track;
                }
                if (index >= 0 && index < 12 && track >= 0 && track < AppFlags.trackCount) {
                    TrackButton button = buttons[index];
                    ChannelBuffer sampleTrack = current.tracks[track];
                    if (showPendingMutes) {
                        button.showState(false, current.trackEnabled[track], false);
                    } else {
                        button.showState(sampleTrack.open, sampleTrack.envelopeOn, trackButtonMode != 4 ? false : highlight);
                    }
                    button.showColor(current.trackColor(sampleTrack));
                }
            }
        }
    }

    /**
     * The level bar drives one of two sliders, chosen by altSliderMode. Start prepares it,
     * progress sets it and updates the label, and stop commits it and shows a hint when the
     * transport is stopped.
     */
    public void bindMasterPanel(MasterPanel panel) {
        VerticalSeekBar levelBar = panel.levelBar;
        levelBar.setMax(100);
        levelBar.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar bar) {
                SequencerScreen screen = SequencerScreen.this;
                if (screen.altSliderMode) {
                    screen.isOutputEnabled = true;
                    return;
                }
                screen.releaseHold();
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar bar) {
                SequencerScreen screen = SequencerScreen.this;
                if (screen.altSliderMode) {
                    screen.commitFineFaderValue();
                    SequencerScreen.this.resetOutputState();
                    if (!SequencerScreen.this.enabled) {
                        Toast.makeText(bar.getContext(), bar.getResources().getString(StringIds.fineFaderHint), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    screen.commitFaderValue();
                    if (!SequencerScreen.this.enabled) {
                        Toast.makeText(bar.getContext(), bar.getResources().getString(StringIds.faderHint), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                // Only user drags are handled, so setProgress calls, such as the mirror below, do
                // not feed back.
                if (fromUser) {
                    SequencerScreen screen = SequencerScreen.this;
                    if (screen.altSliderMode) {
                        screen.setBarLength(progress);
                        levelBar.showValue(SequencerScreen.this.describeSteps());
                    } else {
                        screen.setBpmValue(progress);
                        levelBar.showValue(SequencerScreen.faderText(SequencerScreen.this));
                    }
                    SequencerScreen current = SequencerScreen.this;
                    // the level panel mirrors this bar while both show the same slider
                    if (current.altSliderMode == current.levelPanelMode) {
                        LevelPanel mirror = current.levelPanel;
                        if (mirror != null) {
                            mirror.levelBar.setProgress(progress);
                        }
                    }
                }
            }
        });
        // Flips the slider mode. Leaving alt mode releases the alt slider, and entering it
        // prepares the normal one.
        panel.modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                boolean wasAlt = screen.altSliderMode;
                screen.altSliderMode = !wasAlt;
                if (wasAlt) {
                    screen.resetOutputState();
                } else {
                    screen.releaseHold();
                }
                SequencerScreen.this.refreshMasterPanel();
            }
        });
        VerticalSeekBar swingBar = panel.swingBar;
        // Progress 0..25 maps to swing 50..75, stored as global parameter 102. Progress 8 gives
        // 58.
        swingBar.setMax(25);
        swingBar.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    int swing = progress + 50;
                    SequencerScreen.this.applyPresetIndex((byte) swing, 102);
                    swingBar.showValue(String.valueOf(swing));
                    SettingsPanel settings = SequencerScreen.this.settingsPanel;
                    if (settings != null) {
                        settings.swingBar.setProgress(progress);
                        SequencerScreen.this.settingsPanel.showSwing(swing);
                    }
                }
            }
        });
        panel.swingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swingBar.showValue(String.valueOf(SequencerScreen.this.getCurrentStep()));
            }
        });
        panel.swingButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Goes through the listener with progress 0, so swing is set to 50 and the
                // settings panel stays in step.
                swingBar.getOnSeekBarChangeListener().onProgressChanged(swingBar, 0, true);
                SequencerScreen.this.refreshMasterPanel();
                swingBar.showValue(String.valueOf(SequencerScreen.this.getCurrentStep()));
                return true;
            }
        });
        masterPanel = panel;
        refreshMasterPanel();
        // Runs after the first refresh, with the stored link and sticky states.
        applyToggleStates(linkMode, stickyMode);
    }

    /**
     * Moves the octave to that of the edit step's note. Note 60 gives setOctave(4), and note 5
     * gives -1, which setOctave clamps to 0. A step with no note (-128) leaves the octave
     * unchanged, and the steps are not redrawn here.
     */
    public void syncNoteOctave() {
        Instrument track = getActiveSlot();
        int step = editStep;
        ParameterBank current = currentTrack;
        byte note = track.noteAt(editLayer, step);
        if (note != -128) {
            setOctave(note / 12 - 1, false);
        }
    }

    public void releaseAuxPanel() {
        auxPanel = null;
    }


		//-------------------------------------------
		public void handleSlotSelect(int which, boolean isLongClick, MenuHost menuHost, Context context) {
			boolean save=true;
			if (which==3) {
				save=getCurrentGrid().saveSlots();
				if (save) updateStepRows();
				else showSaveErrorToast(context);
			} else {
				// A long click loads the slot only if it holds data. A short click, or an empty
				// slot, starts it fresh.
				if (isLongClick && getCurrentGrid().isMultiSelected(currentSlot)) {
					getCurrentGrid().setTrackFlagsC(currentSlot, autoSelect, true);
				} else {
					getCurrentGrid().initSlot(currentSlot);
				}
				updateAllParameters(currentSlot);
			}

			// After a failed save, only the error toast is shown and the views keep their previous
			// state.
			if (save) {
				menuHost.noteShiftUpBy(currentTrack.panValue);
				refreshSlotView();
				updateStepRows();
				refreshDisplay();
			}
		}

    public void setRecordArmed(boolean isRecording) {
        recordArmed = isRecording;
        // linkSink may be absent. The armed flag is stored even then.
        if (linkSink != null) {
            linkSink.setLocked(isRecording);
        }
    }

    /**
     * A param of -1 only stores the value without sending a control event. A value of -1 is sent
     * as 0. Listeners are notified in both cases.
     */
    public void setSlotValue(int track, Note slot, byte value, int param) {
        slot.setEffect(value);
        if (param != -1) {
            sendControlEvent(track, param, value == -1 ? (byte) 0 : value, -1, -1, false);
        }
        notifyChanged();
    }

    public void setTrackActive(int trackIndex, boolean active) {
        int track;
        // Indices outside the drum track range are ignored before any view is touched.
        if (trackIndex < 0 || trackIndex >= AppFlags.trackCount) {
            return;
        }
        if (buttonViews != null) {
            try {
                track = trackIndex;
                // The 12 buttons show one bank at a time. Bank 1 covers tracks 12 to 23, so track
                // 15 lights button 3 there and is skipped while bank 0 is shown.
                if (bankIndex3 == 1) {
                    track -= 12;
                }
                if (track >= 0 && track < 12) {
                    if (active) {
                        buttonViews[track].turnOn();
                    } else {
                        buttonViews[track].turnOff();
                    }
                }
            } catch (RuntimeException rex) {
                // squelch
            }
        }
        if (channelButtons != null) {
            try {
                // channelButtons are indexed by the absolute track, not by bank. Each block
                // catches its own exception, so a failure in one still lets the other update.
                if (active) {
                    channelButtons[trackIndex].turnOn();
                } else {
                    channelButtons[trackIndex].turnOff();
                }
            } catch (RuntimeException rex) {
                // squelch
            }
        }
    }

	// -------------------------------------------------------------------------------------------
	// Members that the merged pieces call on the player and no piece holds, written from their
	// callers: transport and tempo, steps and pages, pads and tracks.
	// -------------------------------------------------------------------------------------------

	/** The pattern's end moves right (longer) or left (shorter) by delta steps. */
	public void adjustLength(byte delta, boolean toRight) {
		setLength(getCurrentLength() + (toRight ? delta : -delta));
	}

	/** Sets the working tempo; a change the user made also redraws the tempo display. */
	public void applyTempo(float bpm, boolean fromUser) {
		setTempo(bpm, false, fromUser);
	}

	/** Finishes a tempo change: notify marks the pattern changed, refresh redraws the display. */
	public void commitTempo(boolean notify, boolean refresh) {
		if (notify) {
			notifyChanged();
		}
		if (refresh) {
			refreshTempoDisplay();
		}
	}

	/** Sounds drum track track at once; while recording and playing the hit is also entered
	 * into the pattern at the nearest step. */
	public void triggerDrum(int track, byte velocity, boolean live) {
		ChannelBuffer channel = currentTrack.tracks[track];
		channel.engine.startRoll(false, velocity, channel.frameLength, (byte) 0, 0);
		if (live && enabled && recording) {
			writeNoteAt(track, (byte) -128, velocity, false, false);
		}
		onDrumTriggered(track, velocity, live);
	}

	/** Mutes an unmuted drum track and unmutes a muted one. */
	public void toggleMute(int track, int control) {
		setMuted(track, !currentTrack.tracks[track].envelopeOn, control);
	}

	public boolean hasPressed() {
		return holdCount > 0;
	}

	/** The bars of the pattern, which the edit position (bankIndex2) steps over. */
	public int getPatternCount() {
		return getCurrentSize();
	}

	public int currentPage() {
		return selectedPage;
	}

	public int stepsPerPage() {
		return getCurrentLength();
	}

	/** The pattern's bars: each bar is a page of steps. */
	public int pageCount() {
		return currentTrack.currentLevel;
	}

	public int stepCount() {
		return getCurrentLength();
	}

	public void selectStep(int step) {
		selectStep(step, true, false);
	}

	/** Selects the step that the step editor shows; -1 selects none. */
	public void selectStep(int step, boolean refresh, boolean scroll) {
		selectedStep = step;
		if (refresh) {
			refreshStepEditor(true);
		}
		if (scroll) {
			scrollToPlayhead();
		}
	}

	public void setEditStep(int step, boolean refresh) {
		editStep = step;
		if (refresh) {
			refreshStepGrid();
		}
	}

	/** A MIDI program change picks the pattern of that number, as its pattern pad does. */
	public void selectPatternByProgram(int program) {
		if (program >= 0 && program < tracks.length) {
			triggerSilent(program, false);
		}
	}

	/** The first and last step of the page shown. */
	public int getPageStart() {
		return selectedPage * stepsPerPage();
	}

	public int getPageEnd() {
		return getPageStart() + stepsPerPage() - 1;
	}

	/** Steps per beat of the working pattern. */
	public int beatDivision() {
		return getTrackLength();
	}

	/** Sets the steps per beat; with rearrange the pattern's timing follows at once. */
	public void setBeatDivision(byte division, boolean rearrange) {
		currentTrack.setRate(division);
		if (rearrange) {
			updateTiming();
			refreshTempo();
		}
		notifyChanged();
	}

	/** A step of the shown page was switched on or off on a track's row. */
	public void onStepToggled(int track, int step) {
		notifyChanged();
		updateAllParameters(track);
	}

	/**
	 * A switch of a channel panel: the flag (static parameter) param of the part that the panel
	 * shows (panel, of kind slot) goes to its voice, as refreshSliders reads it back; control is
	 * the MIDI key that echoes it (the panel's "step" keys, as dispatchValue takes them).
	 */
	public void dispatchStepEdit(int panel, int param, byte value, int slot, int control) {
		((GridBase) findStepEntry(panel, slot)).engine.setStaticParameter(param, value);
		if (control != -1) {
			routeParamEvent(panel, control, value, -1, -1, false);
		}
		notifyChanged();
	}

	/** Stops the sound of a drum track that plays as taps (let go of its pad). */
	public void releaseTrack(int track) {
		currentTrack.tracks[track].engine.resetPlayback();
	}

	public void setStepState(int track, boolean pressed) {
		if (pressed) {
			triggerDrum(track, (byte) 127, true);
		} else {
			releaseTrack(track);
		}
	}

	public void setHold(boolean on) {
		setMute(on, true);
	}

	public void toggleMultiMute() {
		multiMute ^= true;
	}

	/** Lights a track's button while its note plays. */
	public void setTrackLit(int track, boolean lit) {
		Channel[] buttons = buttonViews;
		if (buttons != null && track < buttons.length && buttons[track] != null) {
			buttons[track].setActive(lit);
		}
	}

	/** The tracks moved up or down in the pattern. */
	public void onTracksShifted() {
		refreshTrackViews();
		notifyChanged();
	}

	/** Controller keys: a slot key switches its track on or off, a mute key mutes or unmutes it,
	 * a clear key turns all its steps off. */
	public void toggleSlot(int track) {
		setTrackEnabled(track, !currentTrack.tracks[track].primary, -1);
	}

	public void resetTrackMute(int track) {
		toggleMute(track, -1);
	}

	public void clearTrackSteps(int track) {
		currentTrack.tracks[track].startTrack(currentTrack.currentLevel);
		notifyChanged();
		updateAllParameters(track);
	}

	public boolean toggleTrackEnabled(int track) {
		boolean on = !currentTrack.tracks[track].primary;
		setTrackEnabled(track, on, -1);
		return on;
	}

	/** Holds or lets go of a synth part's notes. */
	public void toggleTrackHold(int part, int control) {
		Instrument instrument = currentTrack.auxTracks[part];
		instrument.held = !instrument.held;
		if (control != -1) {
			sendControlEvent(part, control, (byte) (instrument.held ? 1 : 0), -1, -1, false);
		}
		notifyChanged();
	}

	/** A track copy moves the track instead (the copy menu's move entry). */
	public boolean moveMode;
	/** How long a track's button stays lit after its note, in ms. */
	public int releaseDelayMs = 100;


		//-------------------------------------------
		public void setPlayPosLinked(boolean linked, Context context) {
			// The global flag is set before anything else, so code reached from selectPattern and
			// linkPlayPos already sees the new value.
			Preferences.linkEditPlayPos=linked;
			Prefs.Store prefs=Prefs.get(context);
			Prefs.Store.Editor e=prefs.edit();
			e.putBoolean("editPlayPosLinked", linked);
			e.apply();
			// Linking moves the edit selection to the current play column. Unlinking leaves the
			// selection where it is.
			if (linked) selectPattern(columnPos, false);
			// Each config is optional. A RuntimeException from one of them skips the ones after it
			// and is discarded.
			try {
				if (ampEnvelope!=null) ampEnvelope.linkPlayPos(linked);
				if (filterBank!=null) filterBank.linkPlayPos(linked);
				if (clipListener!=null) clipListener.linkPlayPos(linked);
				if (automationListener!=null) automationListener.linkPlayPos(linked);
			} catch (RuntimeException ex) {}
		}

	/** The bar and step that play now; null while stopped. */
	public PlaybackState.Position playbackPosition() {
		if (!enabled) {
			return null;
		}
		return new PlaybackState.Position(barIndex, y);
	}

	/** A tap sequence began: it ends (tapCount -1) when no tap follows for two seconds. */
	public void startTapDisplay() {
		if (tapTimeout == null) {
			tapTimeout = new Marker(2000, new ChangeListener() {
				@Override
				public void onChange() {
					tapCount = -1;
					tapTimeout = null;
					refreshTempoDisplay();
				}
			});
		}
		refreshTempoDisplay();
	}

	public Marker tapTimeout;

	/** Redraws the step buttons of a drum track. */
	public void refreshStepButtons(int track) {
		updateAllParameters(track);
	}

	/** Redraws the controls of a synth part. */
	public void refreshPart(int part) {
		refreshTrackControls(part);
	}

	/** The nav buttons: move the edit step by one or by a beat (four steps), wrapping at the
	 * pattern's length, or shift the selected track's steps of the page by as much. */
	public void moveLeft(int mode, boolean silent, NavButtons buttons, Context context) {
		moveEditStep(-1);
	}

	public void moveLeftFar(int mode, boolean silent, NavButtons buttons, Context context) {
		moveEditStep(-4);
	}

	public void moveRight(int mode, boolean silent, NavButtons buttons, Context context) {
		moveEditStep(1);
	}

	public void moveRightFar(int mode, boolean silent, NavButtons buttons, Context context) {
		moveEditStep(4);
	}

	public void shiftLeft(int mode, boolean silent, NavButtons buttons, Context context) {
		shiftSteps(-1);
	}

	public void shiftLeftFar(int mode, boolean silent, NavButtons buttons, Context context) {
		shiftSteps(-4);
	}

	public void shiftRight(int mode, boolean silent, NavButtons buttons, Context context) {
		shiftSteps(1);
	}

	public void shiftRightFar(int mode, boolean silent, NavButtons buttons, Context context) {
		shiftSteps(4);
	}

	private void moveEditStep(int by) {
		int length = getCurrentLength();
		setEditStep(((editStep + by) % length + length) % length, true);
	}

	private void shiftSteps(int by) {
		Cell[] row = getSelectedTrack().cells[editBar()];
		int length = getCurrentLength();
		Cell[] moved = new Cell[length];
		for (int i = 0; i < length; i++) {
			moved[((i + by) % length + length) % length] = row[i];
		}
		System.arraycopy(moved, 0, row, 0, length);
		notifyChanged();
		refreshStepGrid();
	}
	/** Beats per bar of the link session; a change waits for the next timer tick (pendingQuantum). */
	public int quantum = 4;
	public boolean pendingQuantum;

    /**
     * The setting is saved first, so a failure while updating the layouts does not undo the saved
     * value.
     */
    public void setAutoInitEnabled(boolean newVal, Context ctx) {

        AppSettings.stepEditAutoInit = newVal;

        Prefs.Store.Editor editor = Prefs.get(ctx).edit();
        editor.putBoolean("stepEditAutoInit", newVal);
        editor.apply();


        try {
            if (this.clock2 != null) {
                this.clock2.setAutoInit(AppSettings.stepEditAutoInit);
            }

            if (this.bottomBar != null) {
                this.bottomBar.setAutoInit(AppSettings.stepEditAutoInit);
            }

            if (this.controlPanel != null) {
                this.controlPanel.setAutoInit(AppSettings.stepEditAutoInit);
            }

            if (this.controller != null) {
                this.controller.setAutoInit(AppSettings.stepEditAutoInit);
            }
        } catch (RuntimeException ignored) {
        }

    }

	/** Redraws the headers of all sections, or the drum track header of track. */
	public void refreshTrackHeader() {
		for (int section = 0; section < trackHeaders.length; section++) {
			refreshTrackHeader(-1, section);
		}
	}

	public void refreshTrackHeader(int track) {
		refreshTrackHeader(track, 0);
	}

	/**
	 * The edit mode toggles: 0 step, 1 note, 2 accent, 3 gate, 4 mute, 5 solo. The step rows show
	 * the mode too (refreshCells: 3 velocity, 4 pitch, 5 length) and their sliders edit it.
	 */
	public void setEditMode(int mode, boolean refresh, boolean notify) {
		editMode = mode;
		if (refresh) {
			refreshModePanel();
			refreshCells();
		}
		if (notify) {
			notifyChanged();
		}
	}

	// ========================================================================
	// View refreshers, releases and timers that the merged pieces call.
	// Several are the same job under another piece's name; those hand on to the method
	// that holds it.
	// ========================================================================

	// --- timers ---

	/**
	 * A MIDI clock came in (onMidiMessage, at most every 0.5 s): the time is kept in
	 * elapsedTicks2, the screen shows the clock input active, and idleTask switches it off again
	 * (idleCallback) once no clock has come for a second.
	 */
	public void startBlinkTask(long timestamp)
	{
		this.elapsedTicks2 = timestamp;
		setActive(true);
		if (idleTask != null)
		{
			idleTask.restart();
		}
		else
		{
			idleTask = new Marker(1000, 1, idleCallback, false);
		}
	}

	/**
	 * Stops the hold repeat of the key pads (fadeTask, started by startHoldRepeat) before their
	 * views are let go; the notes gathered for it are dropped.
	 */
	public void stopTimer()
	{
		if (fadeTask != null)
		{
			fadeTask.cancel();
			fadeTask = null;
		}
		noteSender.clear();
	}

	/**
	 * Before a page is drawn again: the decay timer (redrawTimer) is cancelled and its frozen
	 * state ended as decayListener would, and the hold repeat and the step and mode press timers
	 * of the old page are dropped.
	 */
	public void cancelTimers()
	{
		if (redrawTimer != null)
		{
			redrawTimer.cancel();
			redrawTimer = null;
			setFilterFrozen(false);
		}
		stopTimer();
		onSessionEnd();
	}

	public void refreshStartStep(boolean full)
	{
		// the start step of the selected track; no view of this screen shows it
	}

	/**
	 * The step views show the edit pattern again: the channel effect views of the selected
	 * track (as after clearing steps) and the step buttons of every track.
	 */
	public void updateStepRows()
	{
		refreshSlots();
		checkSelection();
		if (busArray != null)
		{
			for (int i = 0; i < AppFlags.trackCount; i++)
			{
				updateAllParameters(i);
			}
		}
	}

	/**
	 * The step view of one track (stepViews): solo, mute, selection and playing state, mapped
	 * through the bank (bankIndex3) as the channel buttons are. Tracks off the shown bank are
	 * skipped.
	 */
	public void updateStepView(int index)
	{
		Channel[] views = this.stepViews;
		if (views != null)
		{
			try
			{
				int button = this.bankIndex3 == 1 ? index - 12 : index;
				if (button >= 0 && button < 12 && index >= 0 && index < AppFlags.trackCount)
				{
					ParameterBank bank = this.currentTrack;
					ChannelBuffer track = bank.tracks[index];
					views[button].setState(track.open, track.envelopeOn, index == this.currentSlot, this.cycleIndex == 4 || this.cycleIndex == 5);
					views[button].setActive(bank.isActive(track));
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** A pad changed a parameter of the selected synth part: the synth panel shows it. */
	public void refreshActiveTrackView()
	{
		refreshSliders(false, 1);
	}

	// --- release ---

	/** Lets go of the key pads still shown pressed. */
	public void releasePressedPads()
	{
		KeyState[] keys = this.keyStates;
		if (keys != null)
		{
			try
			{
				for (int i = 0; i < keys.length; i++)
				{
					if (keys[i] != null && keys[i].pressed)
					{
						keys[i].setPressed(false);
						releasePad(this.pageIndex2 * 16 + i);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The track pads (buttonViews) held in touch mode 5 are let go. */
	public void releaseTrackPads()
	{
		Channel[] buttons = this.buttonViews;
		if (buttons != null)
		{
			try
			{
				for (Channel button : buttons)
				{
					button.padButton.setPressed(false);
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The channel buttons' side buttons held in pad mode 5 are let go. */
	public void releaseSideButtons()
	{
		Channel[] buttons = this.channelButtons;
		if (buttons != null)
		{
			try
			{
				for (Channel button : buttons)
				{
					button.sideButton.setPressed(false);
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The header buttons of the step rows (busArray) held in view mode 5 are let go. */
	public void releaseStepButtons()
	{
		StepRow[] rows = this.busArray;
		if (rows != null)
		{
			try
			{
				for (StepRow row : rows)
				{
					row.header.setPressed(false);
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/**
	 * Shows a key of the key page released: key is the view, or null for the key of note index on
	 * the shown key bank (keyBankIndex).
	 */
	public void updateKey(KeyState key, int index)
	{
		if (key == null)
		{
			int k = index - this.keyBankIndex * 16;
			if (this.keyStates == null || k < 0 || k > 15)
			{
				return;
			}
			key = this.keyStates[k];
		}
		if (key != null)
		{
			key.setPressed(false);
		}
	}

	// --- pads, fader and mode buttons ---

	/** buttonViews were just bound: each shows the state of its track. */
	public void refreshButtonStates()
	{
		if (buttonViews != null)
		{
			for (int i = 0; i < AppFlags.trackCount; i++)
			{
				updatePageStepButton(i);
			}
		}
	}

	public void refreshNoteRows()
	{
		// the note rows of the track pads; no view of this screen shows notes on them
	}

	/** The track pad buttons show the pads' nature (instant or normal) and are drawn again. */
	public void refreshTrackPads()
	{
		if (glideControl != null)
		{
			try
			{
				glideControl.setInstant(instantMode);
				glideControl.uiHandler.sendEmptyMessage(0);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** Lets the user pick the track pads' nature; the pick is stored as toggleFlags does. */
	public void showNatureMenu(Context context)
	{
		new DialogBuilder(context).setTitle("Track-Pads Nature").setItems(new String[] { "Normal", "Instant" }, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if ((which == 1) != SequencerScreen.this.pendingInstant)
				{
					SequencerScreen.this.toggleFlags();
				}
				SequencerScreen.this.refreshTrackPads();
			}
		}).show();
	}

	/** The pad mode moved into or out of modes 4 and 5: the fader's buttons are built again. */
	public void rebuildFaderLayout()
	{
		if (cutoffListener != null)
		{
			try
			{
				cutoffListener.uiHandler.sendEmptyMessage(0);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The fader's mode button names the pad mode (defaultLength2 0..5). */
	public void updateFaderLabels()
	{
		if (cutoffListener != null)
		{
			try
			{
				String[] labels = { cutoffListener.label1, cutoffListener.label2, cutoffListener.label3,
						cutoffListener.label4, cutoffListener.label5, cutoffListener.label6 };
				cutoffListener.modeButton.setText(labels[this.defaultLength2]);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The action could not be done (no track could be moved); a short toast says so. */
	public void showSaveErrorToast(Context context)
	{
		Toast.makeText(context, context.getResources().getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
	}

	/** The control panels show the page and bank after a switch, the voice panel its values. */
	public void refreshControls()
	{
		updateMixers();
		refreshDisplay();
	}

	/** The step grid of the sample panel is drawn again. */
	public void refreshStepGrid()
	{
		if (arpController != null)
		{
			try
			{
				arpController.stepGrid.invalidateAll();
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** A redraw asked for after a selection or page change: the step grid. */
	public void requestRedraw()
	{
		refreshStepGrid();
	}

	/** A stored value is shown at once on the track rows (refreshButtonViews). */
	public void redrawNow()
	{
		refreshButtonViews();
	}

	// --- pattern, layer and bank ---

	/** The edit position on the position panel and the control panels. */
	public void refreshLayer()
	{
		notifyPresetChanged();
		updateMixers();
	}

	public void refreshLayers()
	{
		refreshLayer();
	}

	/** The speed (octaveOffset) on the position panel in status mode 1 (notifyPresetChanged). */
	public void refreshSpeedLabel()
	{
		notifyPresetChanged();
	}

	/**
	 * The views of the newly selected pattern: the plain pattern selector, the position panel,
	 * the step length and the step panel.
	 */
	public void refreshPatternView()
	{
		if (patternSelector != null)
		{
			try
			{
				patternSelector.select(this.bankIndex2, false, AppFlags.patternLabels);
			}
			catch (RuntimeException x)
			{

			}
		}
		notifyPresetChanged();
		refreshStepLength();
		triggerHoldTimer();
	}

	/** The bank changed: the control panels and the pattern views. */
	public void refreshBankViews()
	{
		updateMixers();
		refreshPatternView();
	}

	public void checkChordMatches()
	{
		// the lane views (lanes) of the edit pattern; Lane shows nothing that any code sets
	}

	public void refreshModulators()
	{
		// the lanes' modulation views (lanes); Lane shows nothing that any code sets
	}

	/**
	 * The pattern parameters of a track changed: its step button row shows them, with its
	 * steps.
	 */
	public void resetForPage(int track)
	{
		refreshSlider(track);
		updateAllParameters(track);
	}

	// --- rows, lanes and strips ---

	/**
	 * Redraws the entry bars of gridCells[channel] (channel 0 drum, 1 synth) from the insert slots
	 * of the track the rows show: bar y is slot parameter 0 and bar x parameter 1, or 3 and 4 on
	 * the alternate page (flagsB).
	 */
	public void refreshRowPanel(int channel)
	{
		ChannelRow[] rows = gridCells[channel];
		if (rows != null)
		{
			try
			{
				int track = rows[0].selectedIndex;
				GridBase source = instrumentAt(track, channel);
				for (int i = 0; i < rows.length; i++)
				{
					boolean alternate = flagsB != null && flagsB[channel][track][i];
					ParameterGroup params = source.slots[i].params;
					rows[i].firstBar.setProgress(params.getParameterByte(alternate ? 3 : 0));
					rows[i].secondBar.setProgress(params.getParameterByte(alternate ? 4 : 1));
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The lane rows (gridCells) redraw their values; full also sets their pages again. */
	public void refreshLanes(boolean full)
	{
		for (int channel = 0; channel < 2; channel++)
		{
			if (gridCells[channel] != null)
			{
				refreshRowPanel(channel);
				if (full)
				{
					applyLaneCells(channel);
				}
			}
		}
	}

	/** Row views of the track rows and the buffer channels are drawn again. */
	public void refreshRowViews()
	{
		refreshButtonViews();
		refreshBufferViews();
	}

	/** The strip labels and the frequency labels of the envelope panels. */
	public void refreshLabels()
	{
		updateDisplayValues();
		for (int kind = 0; kind < 3; kind++)
		{
			FilterViews views = envelopeArray[kind];
			if (views != null)
			{
				updateFrequencyLabels(views.index, kind);
			}
		}
	}

	/** The switch states of the strips (pendingViews) on the shown bank. */
	public void refreshSwitchStates()
	{
		if (pendingViews != null)
		{
			for (int i = 0; i < 12; i++)
			{
				updateSlotDisplay(this.bankMode == 1 ? i + 12 : i);
			}
		}
	}

	/** Solo, mute and playing state of every track view after flags were cleared or reset. */
	public void refreshAllStates()
	{
		notifyOverlayChanged();
		updateRowSliders();
		updatePadStates();
		refreshSwitchStates();
		refreshButtonStates();
		if (channelButtons != null)
		{
			for (int i = 0; i < AppFlags.trackCount; i++)
			{
				updateStepButton(i);
			}
		}
	}

	/** The strips, pads and track rows; withHeader also the header. */
	public void refreshAllViews(boolean withHeader)
	{
		refreshAllRows2();
		updatePadStates();
		updateRowSliders();
		notifyOverlayChanged();
		if (withHeader)
		{
			refreshHeader();
		}
	}

	/** The twelve track sliders: their values and their mute, solo and playing lights. */
	public void refreshTracks()
	{
		updateTrackViews(false);
		notifyOverlayChanged();
	}

	/** The envelope rows need their curves reset on the next meter refresh. */
	public void resetSlotTargets()
	{
		this.dirtyBankFlagA = true;
		this.dirtyBankFlagB = true;
		this.dirtyBankFlagC = true;
	}

	/**
	 * The toggle of an envelope row (kind 0 drum track, 1 synth part) is checked while its track
	 * is soloed.
	 */
	public void bindRowToggles(int index, int kind)
	{
		FilterViews views = envelopeArray[kind];
		if (views != null && kind != 2)
		{
			try
			{
				views.toggle.setChecked(instrumentAt(index, kind).open);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	// --- mixer selection (setMixerSelectionState) ---

	/** The selected synth part's controls, envelope and filter groups. */
	public void refreshTrackControls()
	{
		refreshTrackControls(this.activeIndex2);
	}

	public void refreshTrackControls(int track)
	{
		refreshControlGroup(track);
		refreshEnvelopeGroup(track);
		refreshFilterGroup(track);
	}

	/** A control group shows whether its part is the selected one. */
	public void refreshControlGroup(int index)
	{
		if (controlGroups != null && index >= 0 && index < controlGroups.length)
		{
			try
			{
				controlGroups[index].setSelected(index == this.activeIndex2);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	public void refreshEnvelopeGroup(int index)
	{
		if (envelopeGroups != null && index >= 0 && index < envelopeGroups.length)
		{
			try
			{
				envelopeGroups[index].setSelected(index == this.activeIndex2);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	public void refreshFilterGroup(int index)
	{
		if (filterGroups != null && index >= 0 && index < filterGroups.length)
		{
			try
			{
				filterGroups[index].setSelected(index == this.activeIndex2);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The names of the tracks on the twelve track sliders (mapped as in updateTrackViews). */
	public void refreshTrackLabels()
	{
		SliderRow[] rows = this.buttonArray;
		if (rows != null)
		{
			try
			{
				int mode = this.displayMode;
				int count = mode == 2 ? AppFlags.synthTrackCount : AppFlags.trackCount;
				for (int i = 0; i < 12; i++)
				{
					int j = mode == 1 ? i + 12 : i;
					if (j < count)
					{
						GridBase track = mode == 2 ? this.currentTrack.auxTracks[j] : this.currentTrack.tracks[j];
						rows[i].setLabel(track.getLabel());
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
		updateDisplayValues();
	}

	/** The colours of the tracks on the twelve track sliders. */
	public void refreshTrackColors()
	{
		SliderRow[] rows = this.buttonArray;
		if (rows != null)
		{
			try
			{
				int mode = this.displayMode;
				int count = mode == 2 ? AppFlags.synthTrackCount : AppFlags.trackCount;
				for (int i = 0; i < 12; i++)
				{
					int j = mode == 1 ? i + 12 : i;
					if (j < count)
					{
						GridBase track = mode == 2 ? this.currentTrack.auxTracks[j] : this.currentTrack.tracks[j];
						rows[i].setColor(track.info.color);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The sample panel shows the edit page of the selected part. */
	public void refreshEditPage()
	{
		if (arpController != null)
		{
			try
			{
				arpController.refresh();
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The mixer strip of the selected track: its value, velocity and state. */
	public void refreshMixerRow()
	{
		int track = this.displayMode == 2 ? this.activeIndex2 : this.currentSlot;
		updateLevelDisplay(track);
		updateVelocity(track);
		updateLevelMeter(track);
	}

	/** The overlay shows the level of the pending edit. */
	public void refreshEditOverlay()
	{
		refreshOverlayState(false);
	}

	/** The overlay shows the level; full also moves the step panel's level bar. */
	public void refreshOverlayState(boolean full)
	{
		updateVolume(full, true);
	}

	public void resetOverlay()
	{
		// the overlay keeps no state of its own; clearOverlay has already let go of its view
	}

	// --- knobs and hints ---

	/** The knobs show their tracks' values; full also binds the sound headers again. */
	public void refreshKnobs(boolean full)
	{
		restoreKnobValues(0);
		restoreKnobValues(1);
		if (full)
		{
			refreshTrackHeader(-1, 0);
			refreshTrackHeader(-1, 1);
		}
	}

	/** Every knob is drawn again (the hints were switched). */
	public void refreshKnobs2()
	{
		for (Knob[] section : knobs)
		{
			if (section != null)
			{
				for (Knob knob : section)
				{
					knob.invalidate();
				}
			}
		}
	}

	/** The effect slots show or hide their hints (showHints). */
	public void refreshSlotHints()
	{
		if (effectSlots != null)
		{
			try
			{
				for (int i = 0; i < effectSlots.length; i++)
				{
					effectSlots[i].setHintsVisible(showHints);
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The channel panels redraw and show or hide their hints (showHints). */
	public void refreshChannelPanels()
	{
		refreshRows(false);
		for (PanelControl header : channelHeaders)
		{
			if (header != null)
			{
				header.setHintsVisible(showHints);
			}
		}
	}

	/** After an incoming MIDI stop: the link panel and the transport buttons. */
	public void refreshTransportView()
	{
		syncPlaybackController();
		updateTransportState();
	}

	/** The record state on the link panel. */
	public void refreshRecordButton()
	{
		if (linkSink != null)
		{
			try
			{
				linkSink.setRecording(recording);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The edit mode on the transport bar. */
	public void refreshEditButtons(boolean full)
	{
		if (transportBar != null)
		{
			try
			{
				transportBar.showEditMode(editEnabled);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The edit and follow modes on the transport bar. */
	public void refreshModeButtons()
	{
		refreshEditButtons(false);
		if (transportBar != null)
		{
			try
			{
				transportBar.showFollowMode(followMode);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/**
	 * The controller shows the mute, solo or play mode of displayMode (2, 3, 4) and whether the
	 * pattern is enabled, as refreshSequencerMode does for the control panel.
	 */
	public void refreshTrackStatus()
	{
		if (controller != null)
		{
			try
			{
				int mode = this.displayMode;
				if (mode == 2)
				{
					controller.showMuteMode();
				}
				else if (mode == 3)
				{
					controller.showSoloMode();
				}
				else if (mode == 4)
				{
					controller.showPlayMode();
				}
				controller.setActive(currentTrack.enabled);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/**
	 * The master sliders show master parameters 0 (main level, -100..100) and 1 (sub level);
	 * in auto-init mode a value locked on the step wins unless it is -128.
	 */
	public void updateMixerProgress()
	{
		if (lockListener != null)
		{
			try
			{
				MasterBank master = this.currentTrack.master;
				byte main = this.autoInit ? readParam8(0, master) : -128;
				if (main == -128)
				{
					main = master.params.getParameterByte(0);
				}
				byte sub = this.autoInit ? readParam8(1, master) : -128;
				if (sub == -128)
				{
					sub = master.params.getParameterByte(1);
				}
				lockListener.firstBar.setProgress(main + 100);
				lockListener.secondBar.setProgress(sub);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	/** The master panel's link button (master flag 0) and on/off mode (master flag 1). */
	public void refreshMixerPanel()
	{
		if (lockListener != null)
		{
			try
			{
				ParameterGroup params = this.currentTrack.master.params;
				lockListener.setPrimaryActive(params.getFlagByte(0) == 1);
				lockListener.setSecondaryActive(params.getFlagByte(1) == 1);
			}
			catch (RuntimeException x)
			{

			}
		}
	}

	// ========================================================================
	// View refreshers, shows and releases that the merged pieces call.
	// Many are the same job under another piece's name; those hand on to the method that does
	// it. The ones left empty refresh a view that nothing here binds or describes.
	// ========================================================================

	// --- track selection, mute and solo ---

	/**
	 * The selection moved to track: every track's button and step row header is drawn again, so
	 * the old one loses its mark and the new one gets it.
	 */
	public void refreshTrackSelection(int track) {
		for (int i = 0; i < AppFlags.trackCount; i++) {
			refreshSlider(i);
			updateStepButton(i);
			updatePageStepButton(i);
		}
		refreshTrackRowSelection();
	}

	public void refreshTrackSelection() {
		refreshTrackSelection(this.currentSlot);
	}

	/** A solo or mute of track changes how every track shows; the track's controls as well. */
	public void refreshAllTrackViews(int track) {
		refreshAllStates();
		refreshTrackControls(track);
	}

	/** Link or solo of a track changed on a slider row: every track's state and its step row. */
	public void refreshStepControls(int index) {
		refreshAllStates();
		refreshSlider(index);
	}

	/** The step row (busArray) of one track: its header flags and its steps. */
	public void refreshTrackRow(int track) {
		refreshSlider(track);
		updateAllParameters(track);
	}

	/** The steps of one track on its step row. */
	public void refreshStep(int track) {
		updateAllParameters(track);
	}

	/** A track's enabled state changed: its step row and its strip. */
	public void refreshChannelStrip(int channel) {
		refreshTrackRow(channel);
		updateSlotDisplay(channel);
	}

	/** The channel page's buttons (channelButtons), mapped through the shown page. */
	public void refreshBankButtons() {
		if (channelButtons != null) {
			for (int i = 0; i < AppFlags.trackCount; i++) {
				updateStepButton(i);
			}
		}
	}

	/** The drum page's track buttons (buttonViews), mapped through the shown bank. */
	public void refreshPageButtons() {
		if (buttonViews != null) {
			for (int i = 0; i < AppFlags.trackCount; i++) {
				updatePageStepButton(i);
			}
		}
	}

	/** Mute and solo of every lane, and of the track rows. */
	public void refreshSoloButtons() {
		for (int track = 0; track < AppFlags.trackCount; track++) {
			refreshLaneMute(track);
		}
		refreshTrackRowStates();
	}

	/** The track buttons and the track state buttons. */
	public void refreshTrackButtons() {
		for (int track = 0; track < AppFlags.trackCount; track++) {
			refreshTrackButton(track);
		}
		refreshTrackStateButtons();
	}

	public void refreshTrackNames() {
		refreshTrackLabels();
	}

	/** The strips' meters and the step rows' playing lights. */
	public void refreshTrackMeters() {
		updateMeterLevels();
		updateStepMeters();
	}

	/** A channel parameter changed: the track strips show their values again. */
	public void updateTrackDisplay(int pattern) {
		updateTrackViews(false);
	}

	/** The link panel shows the run state again (the sync mode of a link or enable change). */
	public void updateModeState(int mode) {
		syncPlaybackController();
	}

	public void refreshSyncState() {
		syncPlaybackController();
	}

	// --- track rows (trackRows, bound by bindTrackRows) ---

	/** Each row's track button shows its track's name. */
	public void refreshTrackRowNames() {
		if (trackRows != null) {
			try {
				for (int track = 0; track < AppFlags.trackCount; track++) {
					trackRows[track].trackButton.setText(currentTrack.tracks[track].getLabel());
				}
			} catch (RuntimeException e) {}
		}
	}

	/** Each row's track button is selected while its track is soloed and dimmed while muted. */
	public void refreshTrackRowStates() {
		if (trackRows != null) {
			try {
				for (int track = 0; track < AppFlags.trackCount; track++) {
					ChannelBuffer state = currentTrack.tracks[track];
					trackRows[track].trackButton.setSelected(state.open);
					trackRows[track].trackButton.setAlpha(state.envelopeOn && !state.open ? 0.5f : 1.0f);
				}
			} catch (RuntimeException e) {}
		}
	}

	public void refreshTrackRowPage() {
		// a track row has no page view of its own; refreshTrackRowSteps draws the shown page
	}

	/** The selected track's row is activated. */
	public void refreshTrackRowSelection() {
		if (trackRows != null) {
			try {
				for (int track = 0; track < AppFlags.trackCount; track++) {
					trackRows[track].trackButton.setActivated(track == this.currentSlot);
				}
			} catch (RuntimeException e) {}
		}
	}

	/** Each row's step cells show the steps of the edit position they toggle (bankIndex2). */
	public void refreshTrackRowSteps() {
		if (trackRows != null) {
			try {
				for (int track = 0; track < AppFlags.trackCount; track++) {
					Cell[] cells = currentTrack.tracks[track].cells[bankIndex2];
					for (int step = 0; step < 16; step++) {
						trackRows[track].stepCells[step].button.setSelected(cells[step].active);
					}
				}
			} catch (RuntimeException e) {}
		}
	}

	// --- lanes ---

	public void refreshLane(int track) {
		refreshLaneMute(track);
		refreshLaneLevels(track);
	}

	/** Level and pan of every lane. */
	public void refreshLaneValues() {
		for (int track = 0; track < AppFlags.trackCount; track++) {
			refreshLaneLevels(track);
		}
	}

	public void refreshLaneRanges() {
		// a lane (LaneView) shows only mute, solo and its level bar; it has no range view
	}

	public void refreshLaneModes() {
		// a lane (LaneView) shows only mute, solo and its level bar; it has no mode view
	}

	public void refreshLaneHeaders() {
		// a lane (LaneView) shows only mute, solo and its level bar; it has no header
	}

	// --- steps and step editor ---

	/** The step LEDs and their accents. */
	public void refreshSteps() {
		refreshStepLeds();
		refreshStepAccents();
	}

	/** The step editor is the mode panel (refreshModePanel). */
	public void refreshStepEditor() {
		refreshModePanel();
	}

	public void refreshStepEditor(boolean full) {
		refreshModePanel();
	}

	/** The pad row of the step shows the value its pad mode picks (length in mode 5). */
	public void showStepLength(int step) {
		refreshRowStep(step);
	}

	/** The pad row of the step shows the value its pad mode picks (velocity in mode 3). */
	public void showStepVelocity(int step) {
		refreshRowStep(step);
	}

	public void refreshStepRowLabels() {
		// the step rows (StepRow) have no label view
	}

	/** The step groups are shaded by the beat division (updateGates). */
	public void refreshBeatDivision() {
		updateGates();
	}

	public void refreshTimeSignature() {
		updateGates();
	}

	public void refreshResolution() {
		updateGates();
	}

	/** The pattern length: the step length panel and which step keys are in range. */
	public void refreshLengthDisplay() {
		refreshStepLength();
		updateStepStates();
	}

	/** The progress of each track on the slider rows. */
	public void updateStepBars() {
		updateTrackProgress();
	}

	// --- pads and strips ---

	/** The pad rows of setupPadRows are the bankModeB strips (cacheRows): their states. */
	public void refreshPadButtons() {
		updateRowSliders();
	}

	/** The names on the bankModeB strips (cacheRows). */
	public void refreshPadLabels() {
		updateDisplayValues();
	}

	/** Level and pan bars of the track sliders and of the voice panel. */
	public void refreshPanAndLevels() {
		updateTrackViews(false);
		refreshLevelSlider();
	}

	/** The slider rows swap their level and pan bars for the dual values. */
	public void refreshValueMode() {
		SliderRow[] rows = this.buttonArray;
		if (rows != null) {
			try {
				for (SliderRow row : rows) {
					row.setSwapped(dualValues);
				}
			} catch (RuntimeException e) {}
		}
	}

	/** One track's mixer strip: its value, velocity and meter. */
	public void refreshMixerStrip(int track) {
		updateLevelDisplay(track);
		updateVelocity(track);
		updateLevelMeter(track);
	}

	// --- slots (synth parts) ---

	public void refreshSlotVolumes() {
		updateTrackViews(false);
	}

	/** Pan shares the level bars: refreshSlotVolumes draws the strips', this the voice panel's. */
	public void refreshSlotPans() {
		refreshLevelSlider();
	}

	public void refreshSlotLevels() {
		updateTrackLevels();
	}

	public void refreshSlotMeters() {
		refreshProgressBars();
	}

	/** The part names on the strips. */
	public void refreshSlotNames() {
		updateDisplayValues();
	}

	/** The preset, bank and program bars of the step panel. */
	public void refreshSlotPresets() {
		updateMeterProgress();
	}

	public void refreshSlotPreviews() {
		// no view of this screen previews a part's sound
	}

	/** The selected part's controls, envelope and filter groups. */
	public void refreshSlotSelection() {
		refreshTrackControls();
	}

	/** The parts' mute, solo and playing lights on the strips. */
	public void refreshSlotButtons() {
		notifyOverlayChanged();
		updateRowSliders();
	}

	/** A part was muted: its lights on the strips and its envelope row. */
	public void refreshSlotState(int slot) {
		refreshSlotButtons();
		sendValue(slot, 1);
	}

	/** The channel effect views of the edit row (refreshSlots). */
	public void refreshSlotEffects() {
		refreshSlots();
	}

	public void refreshSlotFilters() {
		updateFilters();
	}

	/** A slot was loaded or started fresh: every track view shows its state again. */
	public void refreshSlotView() {
		refreshAllStates();
	}

	/** The arp panel is the sample panel (refreshEditPage). */
	public void refreshArpPanel() {
		refreshEditPage();
	}

	/** The sample panel shows the slot value. */
	public void showSlotValue(byte value) {
		if (arpController != null) {
			try {
				arpController.setValue(value);
			} catch (RuntimeException e) {}
		}
	}

	// --- sounds ---

	/** The voice panel shows the selected track's level and pan. */
	public void refreshSelectedTrackView() {
		refreshLevelSlider();
	}

	/** The sound header of the selected track. */
	public void refreshTrackTitle() {
		refreshTrackHeader(this.currentSlot, 0);
	}

	public void refreshTrackSounds() {
		refreshKnobs(false);
	}

	public void refreshTrackSound(int track) {
		refreshTrackHeader(track, 0);
		restoreKnobValues(0);
	}

	/** One section's sound panel; full also its knobs and header (as refreshSoundPanels). */
	public void refreshSoundViews(boolean full, int section) {
		refreshSoundPanel(section);
		if (full) {
			restoreKnobValues(section);
			refreshTrackHeader(-1, section);
		}
	}

	// --- panels that show several things ---

	/** After a selection or commit: the voice panel and every track's state. */
	public void refreshDisplays() {
		refreshDisplay();
		refreshAllStates();
	}

	/** The three channel panels (channelRows) show their values again. */
	public void refreshUi() {
		for (int channel = 0; channel < 3; channel++) {
			refreshSliders(false, channel);
		}
	}

	/** The value rows of one channel panel (channelRows). */
	public void refreshRowValues(int channel) {
		refreshSliders(false, channel);
	}

	/** The panels are editable again unless frozen or locked (updateRunState). */
	public void updateSliderEnabled() {
		updateRunState();
	}

	/** The pattern selectors of the steps, lanes and mixer, and the plain one. */
	public void refreshPatternList() {
		PatternSelector[] selectors = { stepPatternSelector, lanePatternSelector, mixerPatternSelector };
		for (PatternSelector selector : selectors) {
			if (selector != null) {
				try {
					selector.select(this.bankIndex2, false, AppFlags.patternLabels);
				} catch (RuntimeException e) {}
			}
		}
		refreshPatternView();
	}

	public void refreshPatternName() {
		// the pattern's name (titleA) has no view here; selectTrack redraws the title bar itself
	}

	/** The loop toggles of the lane racks and the position panels. */
	public void refreshLoopControls(boolean full) {
		try {
			SequenceInfo[] racks = { chorusRack, phaserRack };
			for (SequenceInfo rack : racks) {
				if (rack != null) {
					rack.setLoopActive(loopEnabled);
				}
			}
			MeterConfig[] panels = { ampEnvelope, filterBank, clipListener, automationListener };
			for (MeterConfig panel : panels) {
				if (panel != null) {
					panel.setLoopActive(loopEnabled);
				}
			}
		} catch (RuntimeException e) {}
	}

	public void refreshMasterPan() {
		refreshMasterSliders();
	}

	public void refreshMasterValue() {
		refreshMasterSliders();
	}

	/** The mode button of the master panel is selected while the alt slider is shown. */
	public void refreshMasterPanel() {
		if (masterPanel != null) {
			try {
				masterPanel.modeButton.setSelected(altSliderMode);
			} catch (RuntimeException e) {}
		}
	}

	public void refreshMasterEffects() {
		// the master effect page is shown by refreshEffectPages; no other view shows master effects
	}

	/** The settings panel shows the selected pattern. */
	public void refreshSettings() {
		if (settingsPanel != null) {
			try {
				settingsPanel.showPattern(this.activeIndex);
			} catch (RuntimeException e) {}
		}
	}

	/** The effect slot views of page page are shown and bound to the edit bank's slots. */
	public void showEffectPage(int page, boolean animate, boolean notify) {
		EffectSlotView[][] pages = effectSlotViewPages;
		if (pages != null && page >= 0 && page < pages.length) {
			effectSlotViews = pages[page];
			bindEffectSlots();
			bindEffectSlotParams();
		}
	}

	// --- pages, playhead and keyboard ---

	public void refreshPageView() {
		refreshPageSelectors();
	}

	public void refreshPlayhead() {
		refreshPositionDisplay();
	}

	/** The track views scroll to the playing step (as stopPlayback does). */
	public void scrollToPlayhead() {
		try {
			followPlayhead();
			TrackScroller trackScroller = scroller;
			if (trackScroller != null) {
				trackScroller.scrollTo(scrollOffset);
			}
		} catch (RuntimeException e) {}
	}

	public void refreshKeyboard() {
		refreshCurrentKey();
	}

	// --- piano roll and notes ---

	public void refreshNoteView() {
		refreshPianoRoll();
	}

	/** The shown octave's keys head the piano roll rows. */
	public void refreshNoteRange() {
		refreshPianoRollHeader();
	}

	public void refreshPianoRollKeys() {
		refreshPianoRollHeader();
	}

	public void updateNoteLabels(ChangeInfo info) {
		refreshPianoRollHeader();
	}

	public void refreshNoteEditors() {
		// noteEditors: nothing binds them and NoteEditor shows nothing that any code sets
	}

	public void refreshNoteEditorValues() {
		// noteEditors: nothing binds them and NoteEditor shows nothing that any code sets
	}

	public void refreshNoteGrid() {
		// noteGrid: nothing binds it and NoteGrid shows nothing that any code sets
	}

	public void updateWaveView(ChangeInfo info) {
		// waveView: nothing binds it and WaveView shows nothing that any code sets
	}

	// --- releases ---

	/** The trigger (gate) button of envelope row kind is let go. */
	public void releaseGateHandle(int kind) {
		FilterViews views = envelopeArray[kind];
		if (views != null) {
			try {
				views.triggerButton.setPressed(false);
			} catch (RuntimeException e) {}
		}
	}

	public void releaseFilter(int kind) {
		// filterArray[kind] (FilterSlider) holds no pressed state to let go
	}

	/** After the solo flags were cleared, the envelope row's toggle shows its track's state. */
	public void releaseEnvelope(int kind) {
		FilterViews views = envelopeArray[kind];
		if (views != null) {
			bindRowToggles(views.index, kind);
		}
	}

	public static void releaseSlider(SequencerScreen screen) {
		// ends the master panel's alt slider; the state prepareAltSlider sets up is not in the tree
	}

	// --- shows with nothing to draw ---

	/** Each tap keeps the tap sequence going (the timeout starts again). */
	public void flashTapButton() {
		Marker timeout = tapTimeout;
		if (timeout != null) {
			timeout.restart();
		}
	}

	public void refreshCopyState() {
		// no view shows a pending copy or move
	}

	public void refreshControllerDisplay() {
		// no view shows the MIDI controller input
	}

	public void refreshControllerState() {
		// no view shows whether a MIDI controller is connected
	}

	public void refreshMidiState() {
		// no view shows the MIDI state
	}

	public void refreshGroovePanel() {
		// no field holds a groove panel; swing is shown by refreshSwingDisplay
	}

	public void refreshScalePanel() {
		// scaleView shows only the alt mode (refreshAltModeViews)
	}

	public void refreshScaleSelection() {
		// scaleView shows only the alt mode (refreshAltModeViews)
	}

	public void refreshChordPanel() {
		// chordView shows only the alt mode (refreshAltModeViews)
	}

	public void refreshVoicing() {
		// chordView shows only the alt mode (refreshAltModeViews)
	}

	public void refreshInputPanel() {
		// inputPanel has only its input and reset buttons; a press shows its result by showInfo
	}

	public void refreshInputState() {
		// inputPanel has only its input and reset buttons; a press shows its result by showInfo
	}

	public void showModeHint(Context context, boolean flag) {
		// no string or view in the tree says what the mode hint tells
	}

	public void showView(int index, Context context, boolean same) {
		// the host builds the view for viewIndex on message 0 of the panel's handler
	}

	public void showButtonMenu(CustomButton button) {
		// nothing in the tree says what the single-value button's menu offers
	}

	// ========================================================================
	// Player members that the merged pieces call and no piece holds: the
	// fader, the seek-bar flags, copies of drum tracks, synth part and drum track settings,
	// and a few refresh hooks. Calls that name a member the class already has under another
	// name were pointed at it instead.
	// ========================================================================

	// --- the fader (bindFader) and the master panel's level bar (bindMasterPanel) ---

	/**
	 * The normal fader's value as a note length: bpmValue picks beatCount (setBpmValue), shown like
	 * describeSteps shows the fine fader's barCount.
	 */
	public static String faderText(SequencerScreen screen) {
		int length = screen.getTrackLength();
		int count = screen.beatCount;
		int numerator = harmonicIndex(count, length);
		if (numerator == 0) {
			return "ERR";
		}
		return String.valueOf(numerator) + "/" + String.valueOf((int) (length * 4.0F / count * numerator));
	}

	/** The normal fader is let go: its value (bpmValue) goes out as global control 121. */
	public void commitFaderValue() {
		sendMidiMessage(121, (byte) bpmValue, -1, -1, false);
	}

	/** The fine fader is let go: its value (maxValue) goes out as global control 123. */
	public void commitFineFaderValue() {
		sendMidiMessage(123, (byte) maxValue, -1, -1, false);
	}

	// --- seek-bar flags of the control panels ---

	/**
	 * Sticky mode of the seek bars: stored, and pushed with fxEnabled to every bar group and to the
	 * bound control panels.
	 */
	public void setStickyMode(boolean sticky) {
		stickyMode = sticky;
		applySeekFlags();
		// The drum machine page's mixer strip shows it (its hold toggle selected).
		if (clock2 != null) {
			clock2.setStickyMode(sticky);
		}
	}

	/** The control panel's extra toggle: the effect edit flag (fxEnabled) of every seek bar. */
	public void setExtra(boolean on, Context context) {
		fxEnabled = on;
		applySeekFlags();
		if (bottomBar != null) {
			bottomBar.setFxEnabled(on);
		}
	}

	/** The control panel's aux toggle: the effect level flag (fxLevelEnabled), shown by its lamp. */
	public void setAux(boolean on, Context context) {
		fxLevelEnabled = on;
		if (bottomBar != null) {
			bottomBar.setFxLevelEnabled(on);
		}
	}

	/** fxEnabled and stickyMode go to the bar groups and panels that are bound. */
	private void applySeekFlags() {
		setBankFlags(fxEnabled, stickyMode);
		setPadBankFlags(fxEnabled, stickyMode);
		setSeekBarFlags(fxEnabled, stickyMode);
		applySliderFlags(fxEnabled, stickyMode);
		applyToggleStates(linkMode, stickyMode);
		if (bottomBar != null) {
			bottomBar.setStickyMode(stickyMode);
		}
		if (controlPanel != null) {
			controlPanel.setStickyMode(stickyMode);
		}
	}

	/** The master panel's two bars take the two seek-bar flags (see AbsVerticalSeekBar). */
	public void applyToggleStates(boolean locked, boolean sticky) {
		MasterPanel panel = masterPanel;
		if (panel != null) {
			panel.levelBar.pressedFlag = locked;
			panel.levelBar.releasedFlag = sticky;
			panel.swingBar.pressedFlag = locked;
			panel.swingBar.releasedFlag = sticky;
		}
	}

	/**
	 * Step locks on or off (autoInit): parameter changes then go to the edit step. The bound
	 * control panel shows the state.
	 */
	public void setStepInit(boolean on) {
		autoInit = on;
		if (bottomBar != null) {
			bottomBar.setAutoInit(on);
			bottomBar.setAutoInitActive(on);
		}
		refreshValueMode();
	}

	/**
	 * The auto state of the step buttons (autoEnabled, passed to each key's update); refresh
	 * redraws them.
	 */
	public void setAutoEnabled(boolean on, boolean refresh) {
		autoEnabled = on;
		if (levelMeter != null) {
			levelMeter.setAutoChecked(on);
		}
		if (refresh) {
			updateStepRows();
		}
	}

	/**
	 * A long press on a mode button: in modes 0 and 1 (mute and solo) it switches multi-mute on
	 * or off and is handled; other modes leave it to the click.
	 */
	public boolean handleMenuAction(int mode) {
		if (mode == 0 || mode == 1) {
			toggleMultiMute();
			return true;
		}
		return false;
	}

	/** The pad group after group: groups of channelsPerPage tracks, back to 0 after the last track. */
	public int nextStepIndex(int group) {
		return (group + 1) * Preferences.channelsPerPage < AppFlags.trackCount ? group + 1 : 0;
	}

	/** The value view after index: the three display modes (tracks 1-12, 13-24, slots), cyclic. */
	public int nextViewIndex(int index) {
		return index >= 2 ? 0 : index + 1;
	}

	// --- edit position ---

	public void editPosBack() {
		selectPattern(bankIndex2 - 1, Preferences.linkEditPlayPos);
		updateMixers();
	}

	public void editPosForward() {
		selectPattern(bankIndex2 + 1, Preferences.linkEditPlayPos);
		updateMixers();
	}

	// --- drum tracks and synth parts ---

	/** A copy or move of a drum track waits for its target (selectProgram set its source). */
	public boolean isCopyPending() {
		return activeProgram != null;
	}

	/**
	 * A drum track's parameter from its controls: stored and sent to its voice; while playing and
	 * recording it is also written at the playhead. A control of -1 sends no MIDI.
	 */
	public void sendParamChange(int track, int param, byte value, boolean early, int control) {
		ChannelBuffer channel = currentTrack.tracks[track];
		if (enabled && recording) {
			writeParamAt(channel, param, value, early);
		}
		channel.rollParams[param] = value;
		channel.sendParam(param, value);
		if (control != -1) {
			routeParamEvent(track, control, value, -1, -1, false);
		}
		notifyChanged();
	}

	/** A drum track's switch is its parameter 8 (see computeSwitchValue). */
	public void setTrackSwitch(int track, boolean on, int control) {
		sendParamChange(track, 8, (byte) (on ? 1 : 0), false, control);
	}

	/** A drum track's level (parameter 0, its volume). */
	public void setTrackVelocity(int track, byte value, int control) {
		setTrackParameter(track, 0, value, control);
	}

	/** The controller's track key: the track's voice closes (ParameterBank.setTrackOpen). */
	public void closeSlot2(int track, int control) {
		currentTrack.setTrackOpen(track, false);
		if (control != -1) {
			sendControlEvent(track, control, (byte) 0, -1, -1, false);
		}
	}

	/** Velocity, gate and slide of the track's steps go back to their defaults. */
	public void resetTrackControllers(int track) {
		currentTrack.tracks[track].updateState(currentTrack.currentLevel);
		notifyChanged();
		updateAllParameters(track);
	}

	public void resetTrackPitch(int track) {
		// no per-track pitch is held or shown apart from the sound's own parameters
	}

	public void resetTrackLength(int track) {
		// no per-track length is held or shown apart from the steps' own gates
	}

	public void resetTrackVelocity(int track) {
		// no per-track velocity is held or shown apart from the steps' own velocities
	}

	/** Mutes an unmuted synth part and unmutes a muted one (Instrument.deferred is its mute). */
	public void toggleTrackLink(int part, int control) {
		Instrument instrument = currentTrack.auxTracks[part];
		instrument.deferred = !instrument.deferred;
		if (control != -1) {
			sendControlEvent(part, control, (byte) (instrument.deferred ? 1 : 0), -1, -1, false);
		}
		notifyChanged();
	}

	/** A flag (staticParams) of a synth part; a control of -1 sends nothing. */
	public void setSlotParameter(int part, int flag, byte value, int control) {
		Instrument instrument = currentTrack.auxTracks[part];
		instrument.staticParams[flag] = value;
		if (control != -1) {
			sendControlEvent(part, control, value, -1, -1, false);
		}
		notifyChanged();
	}

	/**
	 * Lets go of a note that dispatchNoteEvent played on synth part part: while recording, the
	 * queued note gets its length (releaseMappedNote), and the note-off goes out.
	 */
	public void dispatchUpdate(int part, byte note, boolean quantize, boolean live) {
		if (enabled && recording) {
			releaseMappedNote(part, note, quantize);
		}
		sendNoteOn(part, note, (byte) 0, false);
	}

	/**
	 * The armed effect buses (armedChannels, one per bus row) go to the working pattern as its bus
	 * mode: 1 bus 0, 2 bus 1, 3 both (ParameterBank.setMode).
	 */
	public void applyTrackPatterns() {
		currentTrack.setMode((armedChannels[0] ? 1 : 0) | (armedChannels[1] ? 2 : 0));
	}

	/** The input panel's reset: the master level's default (MasterBank.initParams). */
	public int defaultInputValue() {
		return 100;
	}

	/**
	 * The envelope whose frequencies the labels of envelope row kind show, as refreshProgressBars draws
	 * them: 0 a drum track's (its reverb send), 1 a synth part's, 2 the master's.
	 */
	public Envelope findSourceModel(int index, int kind) {
		switch (kind) {
			case 0:
				return ((RhythmicFilterEffect) currentTrack.tracks[index].engine).reverbSend;
			case 1:
				return ((SynthEnvelopeSource) currentTrack.auxTracks[index].engine).envelope;
			case 2:
				return currentTrack.master.params.envelope;
			default:
				return null;
		}
	}

	/** Stores a copy of the edited pattern back into its slot (syncActiveTrack) and returns it. */
	public ParameterBank captureState() {
		syncActiveTrack();
		return activeIndex != -1 ? tracks[activeIndex] : null;
	}

	/** Playback started while linked: the session's beat time restarts at the current tempo. */
	public void resetLinkPosition() {
		setPositionValues(getClampedTempo(), 0);
	}

	public void setPositionPending(boolean pending) {
		// positionListener, which would apply pendingPosition and read the flag, is set by no
		// piece in the tree
	}

	// --- refresh hooks ---

	/** The lane rows show the cells (gates) of their tracks again (as after a note-off). */
	public void applyGateStates() {
		applyLaneCells(0);
		applyLaneCells(1);
	}

	/** The selected synth part's mode changed: its panel, with modes and states. */
	public void onModeChanged() {
		refreshSliders(true, 1);
	}

	public void onPatternChanged() {
		// no view of this screen follows it (like resetLayout)
	}

	public void onResetSteps() {
		// no view of this screen follows it (like resetLayout)
	}

	/** The mixer panel shows the master again; info is null for a full redraw. */
	public void onMixerChange(ChangeInfo info) {
		refreshMixerPanel();
		updateMixerProgress();
	}

	public void resetTrack() {
		// the filter strips (filterStrips) are bound by no piece in the tree
	}

	public void reopenPatternDialog() {
		// nothing marks the pattern dialog open (patternDialogOpen); the activity owns its dialogs
	}

	public void reopenMixerDialog() {
		// nothing marks the mixer dialog open (mixerDialogOpen); the activity owns its dialogs
	}

	/** Binds the effect slot views to the slots of the pattern. */
	public void bindEffectSlotViews(EffectSlotView[] views, ChannelArray[] slots, boolean[] enabled, boolean[] bypassed) {
		for (int i = 0; i < views.length && i < slots.length; i++) {
			bindEffectSlot(views[i], slots[i].params, enabled[i], bypassed[i]);
		}
	}

	/** The pattern's mute-group switch (ParameterBank.setEnabled); control is the message sent, -1 none. */
	public void setAltMode(boolean on, int control) {
		currentTrack.setEnabled(on);
		if (control != -1) {
			sendMidiMessage(control, (byte) (on ? 1 : 0), -1, -1, false);
		}
		notifyChanged();
	}

	/** Synth part flags: on (takes part in the render pass), muted, soloed. */
	public void setInstrumentActive(int part, boolean active, int control) {
		currentTrack.auxTracks[part].primary = active;
		if (control != -1) {
			sendControlEvent(part, control, (byte) (active ? 1 : 0), -1, -1, false);
		}
		notifyChanged();
	}

	public void setSlotMuted(int part, boolean muted, int control) {
		currentTrack.auxTracks[part].deferred = muted;
		if (control != -1) {
			sendControlEvent(part, control, (byte) (muted ? 1 : 0), -1, -1, false);
		}
		notifyChanged();
	}

	public void setSlotSoloed(int part, boolean soloed, int control) {
		currentTrack.setAuxOpen(part, soloed);
		if (control != -1) {
			sendControlEvent(part, control, (byte) (soloed ? 1 : 0), -1, -1, false);
		}
		notifyChanged();
	}

	/** Lights the rows of a lane whose flag is on (the lane's values show through refreshRowPanel). */
	public void applyCells(ChannelRow[] rows, Cell[][] cells, boolean[] alternate, boolean[] active) {
		for (int i = 0; i < rows.length && i < active.length; i++) {
			rows[i].setActive(active[i]);
		}
	}


    public void enterStep(int step, byte value, boolean apply, boolean record) {
        // A step is recorded and committed before it is applied; it is applied either way.
        if (recording && recordArmed) {
            recordStep(step, value, record);
            commitRecording();
        }
        applyStep(step, value, apply, record);
    }

	/** The bar of the pattern that the step editor shows (currentPage; the first before any is set). */
	public int editBar() {
		return currentPage < 0 ? 0 : currentPage;
	}

	/** Step step of the selected drum track, on the bar being edited, is switched on with velocity
	 * value; apply also sounds the track. */
	public void applyStep(int step, byte value, boolean apply, boolean record) {
		Cell cell = getSelectedTrack().cells[editBar()][step];
		cell.active = true;
		cell.velocity = value;
		cell.update();
		notifyChanged();
		updateAllParameters(currentSlot);
		if (apply) {
			triggerDrum(currentSlot, value, false);
		}
	}

	/** While recording, an entered step is also noted at the playhead, as a live hit is. */
	public void recordStep(int step, byte value, boolean record) {
		writeNoteAt(currentSlot, (byte) -128, value, record, false);
	}

	/** Makes the selected track's pending step changes final. */
	public void commitRecording() {
		for (Cell[] bar : getSelectedTrack().cells) {
			for (Cell cell : bar) {
				if (cell.hasPending()) {
					cell.commit();
				}
			}
		}
	}

	/** A pattern pad went down: the pattern plays or is queued (triggerPress). A pad of instant
	 * nature lets go at once, through the note-off thread. */
	private void pressPad(int note) {
		triggerPress(note, true, false);
		if (instantMode) {
			uiHandler.sendEmptyMessage(note);
		}
	}


    public static final int[] MODE_ORDER = {0, 1, 2, 3, 4, 5};
    public ToggleIndicator toggleView;
    public Overlay overlay;
    public Popup popup;
    public int channelPage = 0;
    public int gridMode;
    public int stepSize;
    public byte pendingValue;
    public int savedIndex;
    public int savedCount;
    public double scale;
    public Tracker tracker;
    public int controlIndex;
    public TrackStrip[] trackStrips;
    public PatternState patternState;
    public int keyIndex;
    public LaneBinding[] laneBindings = new LaneBinding[2];
    public TrackModel[] trackModels;
    public boolean useControllerValue;
    public StateView stateView;
    public FlagsView flagsView;
    public ValueDisplay valueDisplay;
    public RowView[] rowViews;
    public LinkView linkView;
    public int lastGuiSlot = -1;
    public int bankModeA = 0;
    public int stepCursor;
    public int modeCursor;
    public SelectionDialog selectionDialog;

    public GridBase[] trackSlots;
    public SamplePanelState samplePanel;
    public LayerRange firstRange;
    public LayerRange secondRange;
    public ChannelBuffer[] channelSlots;
    public boolean fxLinked;
    public Runnable pendingTask;
    public ModulationSource modSource;
  public int onPlaybackStateChanged;

    /**
     * Only a byte of 1 turns the switch on. Every other value turns it off.
     */
    public void onSwitchChanged(byte value) {
        applySwitch(value == 1, -1);
    }

    /**
     * Writes parameter 9's current value back through setStepParam, then refreshes the current
     * channel view if this is the current slot, along with any lane, detail and info views that
     * exist.
     */
    public void reapplyParam(int channel) {
        sendParamChange(channel, 9, (byte) getParamValue(currentTrack.tracks[channel], 9), true, 25);
        if (channel == currentSlot) {
            refreshCurrentChannel();
        }
        if (lanes != null && laneMode != 2) {
            refreshLane(channel);
        }
        if (detailPanel != null) {
            refreshDetail();
        }
        if (infoPanel != null) {
            refreshInfo();
        }
    }

    /**
     * Types outside 0 to 2 leave the channel untouched.
     */
    public void cycleChannelType(int channel) {
        // Each type maps to the state that follows it: 0 -> 1, 1 -> 2, 2 -> 0
        int type = currentTrack.tracks[channel].mode;
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    return;
                }
                setChannelState(channel, (byte) 0, 13);
                return;
            }
            setChannelState(channel, (byte) 2, 13);
            return;
        }
        setChannelState(channel, (byte) 1, 13);
    }

    public void notifyTracks() {
        if (buttonViews != null) {
            try {
                int end = AppFlags.trackCount;
                // Twelve buttons show one page of channels. Page 1 shows channels 12 to 23. With
                // channelCount 20, buttons 0 to 7 show channels 12 to 19, and buttons 8 to 11 are
                // left as they were.
                for (int i = 0; i < 12; i++) {
                    int k;
                    if (channelPage == 1) {
                        k = i + 12;
                    } else {
                        k = i;
                    }
                    if (k < end) {
                        ChannelBuffer buf = currentTrack.tracks[k];
                        buttonViews[i].setValue(currentTrack.isOpen(buf));
                    }
                }
            } catch (RuntimeException re) {}
        }
    }

    public void refreshDisplay2() {
        if (channelViews != null) {
            try {
                Cell[] trackArray = getSelectedTrack().cells[bankIndex2];
                int len = getCurrentLength();
                ChannelEffect[] effects = channelViews;
                boolean auto = autoAdvance;
                if (len > 0) {
                    if (auto) {
                        boolean playing = trackArray[0].active;
                    }
                    byte value = trackArray[0].params[14];
                    ChannelEffect to = effects[0];
                    throw null;
                }
            } catch (RuntimeException re) {}
        }
    }

    public void refreshChannelButton(int channel) {
        Channel[] views = stepViews;
        if (views != null) {
            try {
                ParameterBank track = currentTrack;
                int page = channelPage;
                boolean highlight = true;
                int index;
                // Maps a channel to its button on the shown page. On page 1, channel 15 maps to
                // button 3. On page 0, channel 15 fails the range check and no button changes.
                if (page == 1) {
                    index = channel - 12;
                } else {
                    index = channel;
                }
                if (index >= 0 && index < 12 && channel >= 0 && channel < AppFlags.trackCount) {
                    Channel view = views[index];
                    ChannelBuffer buf = track.tracks[channel];
                    boolean active = buf.open;
                    boolean enabled = buf.envelopeOn;
                    boolean current = channel == currentSlot;
                    int mode = viewMode;
                    // The highlight flag is passed as true only in view modes 4 and 5.
                    view.setState(active, enabled, current, mode != 4 && mode != 5 ? false : highlight);
                    view.setActive(track.isActive(buf));
                }
            } catch (RuntimeException re) {}
        }
    }

    public void attachLevelMeter(MeterConfig levelMeter) {
        levelMeter.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int arrowMode = Preferences.arrowMode;
                SequencerScreen screen = SequencerScreen.this;
                // In arrow mode 1 the arrows step the octave by one. In any other mode they move
                // the edit position instead.
                if (arrowMode == 1) {
                    screen.setOctave(screen.octave - 1, true);
                    levelMeter.infoLabel.setText("Octave: " + String.valueOf(SequencerScreen.this.octave));
                    return;
                }
                screen.editPosBack();
                // The edit position is zero-based, so the label adds 1. Position 0 shows as
                // "Edit-Pos: 1".
                levelMeter.infoLabel.setText("Edit-Pos: " + String.valueOf(SequencerScreen.this.bankIndex2 + 1));
            }
        });
        levelMeter.backButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SequencerScreen screen = SequencerScreen.this;
                // A long press moves the play position back by one. The label shows it one-based.
                screen.position = screen.position - 1;
                levelMeter.infoLabel.setText("Play-Pos: " + String.valueOf(SequencerScreen.this.position + 1));
                return true;
            }
        });
        levelMeter.forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int arrowMode = Preferences.arrowMode;
                SequencerScreen screen = SequencerScreen.this;
                if (arrowMode == 1) {
                    screen.setOctave(screen.octave + 1, true);
                    levelMeter.infoLabel.setText("Octave: " + String.valueOf(SequencerScreen.this.octave));
                    return;
                }
                screen.editPosForward();
                levelMeter.infoLabel.setText("Edit-Pos: " + String.valueOf(SequencerScreen.this.bankIndex2 + 1));
            }
        });
        levelMeter.forwardButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SequencerScreen screen = SequencerScreen.this;
                screen.position = screen.position + 1;
                levelMeter.infoLabel.setText("Play-Pos: " + String.valueOf(SequencerScreen.this.position + 1));
                return true;
            }
        });
        levelMeter.loopToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is stored on the meter before looping is applied to the
                // sequencer.
                boolean checked = ((CompoundButton) v).isChecked();
                levelMeter.loopChecked = checked;
                SequencerScreen.this.setLoop(checked);
            }
        });
        levelMeter.loopToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The label reads the preference after the call, so it shows the state left by
                // setPlayPosLinked.
                SequencerScreen.this.setPlayPosLinked(!Preferences.linkEditPlayPos, v.getContext());
                levelMeter.infoLabel.setText("Link Edit/Play-Pos: ".concat(Preferences.linkEditPlayPos ? "ON" : "OFF"));
                return true;
            }
        });
        // Tempo, link and loop state are pushed to the meter before it is stored and updated.
        levelMeter.setTempo(getClampedTempo());
        levelMeter.linkPlayPos(Preferences.linkEditPlayPos);
        levelMeter.setLoopActive(loopEnabled);
        this.ampEnvelope = levelMeter;
        updateLevelMeter();
    }

    public void selectTrackAndRefresh(int channel) {
        // The track is selected first so that every refresh below reads the new track.
        super.setColumnIndex(channel);
        refreshHeader();
        refreshButtons();
        refreshSteps();
        refreshStepRows();
        refreshLanes();
        refreshDetail();
        refreshInfoLabels();
        refreshInfo();
        Overlay current = overlay;
        if (current != null) {
            current.update();
        }
        // Playback views are refreshed only while autoAdvance is on.
        if (autoAdvance) {
            dispatchTransport();
        }
        refreshToolbar();
        updateControls(true);
        refreshKnobs();
        refreshSliders();
        refreshCells();
    }

    /**
     * The popup is cleared after closing, so a second call does nothing.
     */
    public void closePopup() {
        Popup current = popup;
        if (current != null) {
            current.close(false);
            popup = null;
        }
    }

    @Override
    public void setAutoMode(boolean autoPrivate) {
        super.setAutoMode(autoPrivate);
    }

    public void onValueChanged(byte value) {
        applyValue(value, -1);
        refreshValueViews();
    }

    public boolean toggleChannelFlag(int channel) {
        int state;
        // Any value other than 1, including 0, sets the flag to 1. Only a value of exactly 1
        // clears it to 0.
        if (currentTrack.tracks[channel].engine.getFlagByte(1) != 1) {
            state = 1;
        } else {
            state = 0;
        }
        setTrackParameter(channel, 1, (byte) state, 26);
        if (channel == currentSlot) {
            // The toggle view follows only the current slot, so other channels leave it unchanged.
            ToggleIndicator indicator = toggleView;
            if (indicator != null) {
                indicator.setChecked(state != 0);
            }
        }
        // Lanes are refreshed in every lane mode except 2.
        if (lanes != null && laneMode != 2) {
            refreshLane(channel);
        }
        if (detailPanel != null) {
            refreshDetail();
        }
        if (infoPanel != null) {
            refreshInfo();
        }
        // Returns true when the flag is now set.
        return state != 0;
    }

    /**
     * Returns the mode that would follow and leaves gridMode unchanged. Modes 0 and 1 advance
     * normally: 0 gives 1, 1 gives 2, 3 gives 4 and 4 gives 2.
     */
    public int nextGridMode() {
        // Past mode 4 the cycle starts again at 2
        int next = gridMode + 1;
        return next > 4 ? 2 : next;
    }

    public void refreshButtonLevels() {
        if (buttonViews != null) {
            try {
                ParameterBank track = currentTrack;
                int end = AppFlags.trackCount;
                for (int i = 0; i < 12; i++) {
                    int k;
                    if (channelPage == 1) {
                        k = i + 12;
                    } else {
                        k = i;
                    }
                    if (k < end) {
                        buttonViews[i].setActive(track.isActive(track.tracks[k]));
                    }
                }
            } catch (RuntimeException re) {}
        }
    }

    public void refreshEffectViews() {
        if (channelViews != null) {
            try {
                getCurrentLength();
                ChannelEffect[] effects = channelViews;
                if (effects.length > 0) {
                    ChannelEffect to = effects[0];
                    throw null;
                }
            } catch (RuntimeException re) {}
        }
    }

    public void refreshChannel(int channel) {
        refreshChannelState(channel, false);
    }

		//-------------------------------------------
		public void bindChannelButtons(final Channel[] channels, final Handler handler, final Handler handlerB) {
			final int N=channels.length;
			for (int i=0; i<N; i++) {
				// Absolute track index of this button within its group. For example, N=4,
				// groupIndex=2, i=1 gives 9. It is computed once here, so these listeners keep
				// this index even if groupIndex changes later.
				final int index=groupIndex*N+i;
				final Channel chan=channels[i];

				chan.padButton.setOnClickListener(new View.OnClickListener() {
					// Each button's click listener owns its own ClickTimer, so click state is
					// never shared between buttons.
					public final ClickTimer helper=new ClickTimer();
					@Override
					public void onClick(View v) {
						handleTrackAction(index, defaultLength2, handlerB, helper, v);
					}
				});

				((ReleasableView)chan.padButton).setOnReleaseListener
				(new ReleasableView.OnReleaseListener()
				{
					@Override
					public void onRelease(View v) {
						handleTrackRelease(index, defaultLength2);
					}
				});

				chan.padButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return handleTrackLongAction(index, defaultLength2, handler, handlerB);
					}
				});

				chan.sideButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chan.onSideClick();
					}
				});
			}
			// Stored only after every listener is bound, so the refresh below sees the new array.
			channelButtons=channels;
			refreshChannelButtons();
			refreshSliders();
		}

		//-------------------------------------------
		public void persistState() {
			// Sends the clamped tempo, not the raw one, to LinkSession.
			LinkSession.updateTempo(getClampedTempo());
		}

		/** The player's tempo changed (its clamped tempo): the link session takes it. */
		@Override
		public void onTempoChanged(float newTempo, float oldTempo) {
			super.onTempoChanged(newTempo, oldTempo);
			persistState();
		}

		//-------------------------------------------
		@Override
		public void setPlaying2(boolean bFlag, boolean sync) {
			super.setPlaying2(bFlag, sync);
		}

		//-------------------------------------------
		public void applyEnable(boolean enabled, int externalID) {
			applyEnabledState(enabled);
			// -1 means no external target, so nothing is sent. Otherwise enabled goes out as 1 and
			// disabled as 0.
			if (externalID!=-1) {
				sendMidiMessage(externalID, (byte)(enabled?1:0),-1,-1, false);
			}
			refreshDisplay();
		}

		//-------------------------------------------
		public void stepPage() {
			selectPattern(bankIndex2+1, true);
			updateMixers();
		}

		//-------------------------------------------
		public void refreshChannelButtons() {
			// This is null until bindChannelButtons has run, and then it does nothing.
			if (channelButtons!=null) {
				// A RuntimeException, such as an index past setTrackData, stops the refresh
				// partway and is discarded.
				try {
					final ParameterBank data=this.currentTrack;
					int N=channelButtons.length;
					int idx;
					for (int i=0; i<N; i++) {
						idx=groupIndex*N+i;
						final Channel chan=channelButtons[i];
						final ChannelBuffer chanData=data.tracks[idx];
						boolean contrib=chanData.open;
						boolean gateBit=chanData.envelopeOn;
						boolean played=idx==currentSlot;
						// True only while defaultLength2 is 4 or 5. The field starts at 4, so this
						// starts true.
						boolean switched=defaultLength2==4||defaultLength2==5;
						chan.setState(contrib, gateBit, played, switched);
						chan.setValue(data.isOpen(chanData));
					}
				} catch (RuntimeException ex) {}
			}
		}

		//-------------------------------------------
		public void selectSlot(int i) {
			if (controlGroups!=null) {
				try {
					final ParameterBank data=this.currentTrack;
					if (i>=0&&i<12&&i>=0&&i<AppFlags.trackCount) {
						final KnobControl ctl=controlGroups[i];
						boolean on=data.auxTracks[i].primary;
						throw null; // raises a NullPointerException that the catch below swallows
					}
				} catch (RuntimeException ex) {}
			}
		}

		//-------------------------------------------
		public void bindChannelControls(final ChannelRow[] rows, final ControlPanel panel) {
			// channelFlip, channelChecked and each Keys id array must have at least rows.length
			// entries, because every listener indexes them by rowIndex.
			final int N=rows.length;
			for (int i=0; i<N; i++) {
				final int rowIndex=i;
				final ChannelRow row=rows[i];

				// The checked-change listener mirrors every state change, including ones made in
				// code. The click listener below reacts only to taps.
				row.mixToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.mixChecked=isChecked;
					}
				});
				row.mixToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean check=((CompoundButton)v).isChecked();
						channelChecked[rowIndex]=check;
						row.setMixSelected(check);
						refreshPatternRows();
					}
				});

				final XyPad xyPad=row.xyPad;
				// With a range of 100, coordinates stay within 0..100, so the byte casts below
				// never wrap.
				xyPad.setRange(100, 100);
				xyPad.setOnXyPadChangeListener(new XyPadListener() {
					@Override
					public void onPositionChanged(XyPad sender, int x, int y, boolean fromUser) {
						// Only moves made by the user write parameters, so updating the pad from
						// code does not write them back.
						if (fromUser) {
							boolean bFlip=channelFlip[rowIndex];
							final Note track=getCurrentGrid().busTracks[rowIndex];
							ParameterGroup chan=track.params;
							float prevBoost=chan.modulation.amount;
							int state=0;
							// The alternate tab writes parameter slots 3 and 4 with the alt ids.
							// The primary tab writes slots 0 and 1.
							applyPatchValue(track, bFlip?3:state, (byte)y, false, bFlip?Keys.altYParamIds[rowIndex]:Keys.yParamIds[rowIndex]);
							applyPatchValue(track, bFlip?4:1, (byte)x, false, bFlip?Keys.altXParamIds[rowIndex]:Keys.xParamIds[rowIndex]);
							// The boost hook runs only when parameters 2 and 0 are both 1 and the
							// write actually changed boost.
							if (chan.getFlagByte(2)==1 && chan.getFlagByte(0)==1) {
								float newBoost=chan.modulation.amount;
								if (prevBoost!=newBoost) {
									afterXyBoostChange(SequencerScreen.this, track);
								}
							}

							com.jalvilix.audio.efx.Effect fx2=chan.getEffect();

							String zT=null, zB=null;
							if (fx2!=null) {
								if (bFlip) {
									// A missing alternate label leaves that side of the pad
									// unlabelled.
									zT=(fx2.altYLabel==null)?null:(fx2.altYLabel+":"+fx2.formatAltY((byte)y));
									zB=(fx2.altXLabel==null)?null:(fx2.altXLabel+":"+fx2.formatAltX((byte)x));
								} else {
									zT=fx2.yLabel+":"+fx2.formatY((byte)y);
									zB=fx2.xLabel+":"+fx2.formatX((byte)x);
								}
								// The x label comes first, then the y label.
								xyPad.setLabels(zB, zT);
							}
						}
					}
				});

				final VerticalSeekBar fader1=row.firstBar;
				fader1.setMax(100);
				fader1.setOnSeekBarChangeListener(new SeekListener() {
					@Override
					public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							boolean bFlip=channelFlip[rowIndex];
							final Note track=getCurrentGrid().busTracks[rowIndex];
							ParameterGroup chan=track.params;
							float prevBoost=chan.modulation.amount;
							applyPatchValue(track, bFlip?3:0, (byte)progress, false, bFlip?Keys.altYParamIds[rowIndex]:Keys.yParamIds[rowIndex]);
							if (chan.getFlagByte(2)==1 && chan.getFlagByte(0)==1) {
								float newBoost=chan.modulation.amount;
								if (prevBoost!=newBoost) {
									afterFader1BoostChange(SequencerScreen.this, track);
								}
							}
							com.jalvilix.audio.efx.Effect fx2=chan.getEffect();
							if (fx2!=null) {
								String z=bFlip?fx2.formatAltY((byte)progress):fx2.formatY((byte)progress);
								fader1.showValue(z);
							}
						}
					}
				});

				row.fader1Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int progress=fader1.getProgress();
						boolean bFlip=channelFlip[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().busTracks[rowIndex].params.getEffect();
						if (fx2!=null) {
							String z=bFlip?fx2.formatAltY(progress):fx2.formatY(progress);
							fader1.showValue(z);
						}
					}
				});
				row.fader1Button.setOnLongClickListener(new View.OnLongClickListener() {
					// resets the fader to its middle position
					@Override
					public boolean onLongClick(View v) {
						// Half of max, which is 50 for the max of 100 set above.
						int progress=fader1.getMax()/2;
						// The listener is invoked directly with fromUser=true, so the reset goes
						// through the same parameter write and boost check as a drag.
						fader1.getOnSeekBarChangeListener().onProgressChanged(fader1, progress, true);
						refreshPatternRows();
						boolean bFlip=channelFlip[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().busTracks[rowIndex].params.getEffect();
						if (fx2!=null) {
							String z=bFlip?fx2.formatAltY(progress):fx2.formatY(progress);
							fader1.showValue(z);
						}
						return true;
					}
				});

				final VerticalSeekBar fader2=row.secondBar;
				fader2.setMax(100);
				fader2.setOnSeekBarChangeListener(new SeekListener() {
					@Override
					public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							boolean bFlip=channelFlip[rowIndex];
							final Note track=getCurrentGrid().busTracks[rowIndex];
							ParameterGroup chan=track.params;
							float prevBoost=chan.modulation.amount;
							applyPatchValue(track, bFlip?4:1, (byte)progress, false, bFlip?Keys.altXParamIds[rowIndex]:Keys.xParamIds[rowIndex]);
							if (chan.getFlagByte(2)==1 && chan.getFlagByte(0)==1) {
								float newBoost=chan.modulation.amount;
								if (prevBoost!=newBoost) {
									afterFader2BoostChange(SequencerScreen.this, track);
								}
							}
							com.jalvilix.audio.efx.Effect fx2=chan.getEffect();
							if (fx2!=null) {
								String z=bFlip?fx2.formatAltX((byte)progress):fx2.formatX((byte)progress);
								fader2.showValue(z);
							}
						}
					}
				});
				row.fader2Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int progress=fader2.getProgress();
						boolean bFlip=channelFlip[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().busTracks[rowIndex].params.getEffect();
						if (fx2!=null) {
							String z=bFlip?fx2.formatAltX(progress):fx2.formatX(progress);
							fader2.showValue(z);
						}
					}
				});
				row.fader2Button.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int progress=fader2.getMax()/2;
						fader2.getOnSeekBarChangeListener().onProgressChanged(fader2, progress, true);
						refreshPatternRows();
						boolean bFlip=channelFlip[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().busTracks[rowIndex].params.getEffect();
						if (fx2!=null) {
							String z=bFlip?fx2.formatAltX(progress):fx2.formatX(progress);
							fader2.showValue(z);
						}
						return true;
					}
				});
				row.bypassToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.bypassOn=isChecked;
					}
				});

				row.bypassToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The toggle changes visibly even when the effect is not bypassable, but
						// then no value is sent.
						int check=((CompoundButton)v).isChecked()?1:0;
						Note track=getCurrentGrid().busTracks[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=track.params.getEffect();
						if (fx2!=null&&fx2.bypassable) {
							sendPatchValue(track, 0, (byte)check, Keys.bypassParamIds[rowIndex]);
							// The follow-up runs only when bypass is switched on, never when it is
							// switched off.
							if (check!=0) afterBypassEnabled(SequencerScreen.this, track);
						}
					}
				});
				row.sidechainToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.sidechainOn=isChecked;
					}
				});
				row.sidechainToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int check=((CompoundButton)v).isChecked()?1:0;
						Note track=getCurrentGrid().busTracks[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=track.params.getEffect();
						if (fx2!=null&&fx2.sidechainable) {
							sendPatchValue(track, 1, (byte)check, Keys.sidechainParamIds[rowIndex]);
						}
					}
				});

				row.latchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.latchOn=isChecked;
					}
				});
				row.latchToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int check=((CompoundButton)v).isChecked()?1:0;
						Note track=getCurrentGrid().busTracks[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=track.params.getEffect();
						// Latch is sent only for effects in mode 2.
						if (fx2!=null&&fx2.mode==2) {
							sendPatchValue(track, 2, (byte)check, Keys.latchParamIds[rowIndex]);
						}
					}
				});

				row.optionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Note track=getCurrentGrid().busTracks[rowIndex];
						ParameterGroup chan=track.params;
						com.jalvilix.audio.efx.Effect fx2=chan.getEffect();
						if (fx2!=null&&fx2.mode!=0) {
							// The option value is truncated to a byte before it is sent and shown.
							int bitCur=chan.nextOption();
							byte nBitCur=(byte)bitCur;
							sendPatchValue(track, 3, nBitCur, Keys.optionParamIds[rowIndex]);
							row.showOption(nBitCur);
						}
					}
				});
				row.optionButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Note track=getCurrentGrid().busTracks[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=track.params.getEffect();
						if (fx2!=null&&fx2.mode!=0) {
							// toggle invert mode
							ParameterGroup chan=track.params;
							int invIDPrev=chan.getFlagByte(4);
							// 1 becomes 0, and any other stored value becomes 1.
							int invIDNext=(invIDPrev==1)?0:1;
							byte nInvert=(byte)(invIDNext);
							sendPatchValue(track, 4, nInvert, Keys.invertParamIds[rowIndex]);
							row.showInverted(invIDNext!=0);
							((CustomButton)v).showInfo("Invert: "+((invIDNext!=0)?"ON":"OFF"));
						}
						return true;
					}
				});

				row.primaryTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is set before refreshPatternRows so the rows read the newly
						// chosen tab.
						channelFlip[rowIndex]=false;
						row.selectTab(0);
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().busTracks[rowIndex].params.getEffect();
						refreshPatternRows();
						if (fx2==null) {
							row.setTitles(null, null, null, null);
						} else {
							row.setTitles(fx2.yTitle, fx2.xTitle, fx2.altYTitle, fx2.altXTitle);
						}
						// The readouts are cleared because they still show values from the other
						// tab.
						fader1.clearValue(); fader2.clearValue(); xyPad.resetLabels();
					}
				});

				row.alternateTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						channelFlip[rowIndex]=true;
						row.selectTab(1);
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().busTracks[rowIndex].params.getEffect();
						refreshPatternRows();
						if (fx2==null) {
							row.setTitles(null, null, null, null);
						} else {
							// On the alternate tab the alt titles take the primary positions and
							// the primary titles move to the secondary ones.
							row.setTitles(fx2.altYTitle, fx2.altXTitle, fx2.yTitle, fx2.xTitle);
						}
						fader1.clearValue(); fader2.clearValue(); xyPad.resetLabels();
					}
				});

				row.positionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.positionOn=isChecked;
					}
				});
				row.positionToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						byte b=(byte)(((CompoundButton)v).isChecked()?1:0);
						applyPatchValue(getCurrentGrid().busTracks[rowIndex], 2, b, true, Keys.positionParamIds[rowIndex]);
					}
				});

				// initial setup
				row.initTab(channelFlip[rowIndex]?1:0);
				row.setMixChecked(channelChecked[rowIndex]);
				row.setMixSelected(channelChecked[rowIndex]);
			}
			// Stored before the refreshes, which iterate the new rows.
			auxSliderRowsB=rows;
			refreshPatternRows();
			refreshRowControls();

			panel.repeatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int repeat=computeRepeat();
					sendPadEvent(0, (byte)repeat, true, 0);
					notifyLevel();
					sendValue();
				}
			});

			panel.holdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					panel.holdOn=isChecked;
				}
			});
			panel.holdToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bNowBypass=((CompoundButton)v).isChecked();
					setHold(bNowBypass);
				}
			});
			panel.holdToggle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					setStickyMode(!stickyMode);
					((CustomToggleButton)v).showMessage("Sticky Mode: "+(stickyMode?"ON":"OFF"));
					return true;
				}
			});

			panel.autoInitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					panel.autoInitOn=isChecked;
					panel.setAutoInitActive(isChecked);
				}
			});
			panel.autoInitToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bPlay=((CompoundButton)v).isChecked();
					setTransportActive(bPlay);
				}
			});
			panel.autoInitToggle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					setAutoInitEnabled(!AppSettings.stepEditAutoInit, v.getContext());
					((CustomToggleButton)v).showMessage("Auto-Init Steps: "+(AppSettings.stepEditAutoInit?"ON":"OFF"));
					return true;
				}
			});

			panel.nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextPage();
				}
			});
			panel.nextButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					stepPage();
					return true;
				}
			});
			panel.prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prevPage();
				}
			});
			panel.prevButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					stepLayerBack();
					return true;
				}
			});

			panel.modeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int which=nextFlagStep();
					setPanelMode(which);
				}
			});
			panel.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return handleMenuAction(channel);
				}
			});

			panel.muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					panel.muteOn=isChecked;
				}
			});
			panel.muteToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bCheck=((CompoundButton)v).isChecked();
					// 99 is passed as the external ID, so a mute tap always sends the MIDI
					// message.
					applyEnable(bCheck, 99);
				}
			});
			panel.muteToggle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					toggleHints();
					((CustomToggleButton)v).showMessage("Multi-Mute Cfg: "+(multiMute?"ON":"OFF"));
					return true;
				}
			});

			panel.layerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If wrapLayer returns the same mode, the menu is called with true. A real
					// change first drops pendingViews and sends message 0 to the panel handler,
					// but only if views were pending.
					int prevBankMode=bankMode;
					int nextBankMode=wrapLayer(prevBankMode);
					bankMode=nextBankMode;
					if (bankMode!=prevBankMode) {
						if (pendingViews!=null) {
							pendingViews=null;
							panel.handler.sendEmptyMessage(0);
						}
						handleActionMenu(bankMode, v.getContext(), false);
					} else {
						handleActionMenu(bankMode, v.getContext(), true);
					}
				}
			});

			panel.monoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					panel.monoOn=isChecked;
				}
			});
			panel.monoToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bFlag=((CompoundButton)v).isChecked();
					confirmMonoLock(bFlag, v.getContext());
				}
			});

			// initial setup
			panel.setMultiMute(multiMute);
			panel.setAutoInit(autoInit);
			panel.setAutoInitSteps(AppSettings.stepEditAutoInit);
			panel.setFxEnabled(fxEnabled);
			panel.setStickyMode(stickyMode);
			setPadBankFlags(fxEnabled, stickyMode);

			panel.setAutoInitActive(autoInit);
			panel.setBank(baseOffset2, bankIndex2);
			panel.setPrimarySetting(barCount);

			// Assigned before refreshSequencerMode. Until this runs, setPanelMode updates only the
			// channel field.
			this.controlPanel=panel;
			refreshSequencerMode();
			sendValue();
		}

		//-------------------------------------------
		public void setPanelMode(int nextChannel) {
			// Same-value calls return early. The modeButton long-click is switched off only when
			// entering channel 4 and back on only when leaving it.
			int prev=channel;
			if (nextChannel!=prev) {
				this.channel=nextChannel;
				if (controlPanel!=null) {
					try {
						if (nextChannel==4&&prev!=4) {
							controlPanel.modeButton.setLongClickable(false);
						} else if (nextChannel!=4&&prev==4) {
							controlPanel.modeButton.setLongClickable(true);
						}
						// A RuntimeException from either refresh is discarded, and channel keeps
						// the new value.
						refreshSequencerMode();
						refreshPanAndLevels();
					} catch (RuntimeException ex) {}
				}
			}
		}

    /**
     * Wires every control of one lane and its entry columns to the pattern slot for that track and
     * mode, then refreshes the lane and applies the current touch modes.
     */
    public void bindLaneControls(LaneBinding source, ChannelRow[] cols, int row) {
        // flagsA holds each column's expanded state and flagsB holds whether its alternate page is
        // shown. Both are indexed [mode][track][column], where mode 0 is drum and mode 1 is synth.
        // The tables are created once and kept across rebinding, so a lane rebuilt later gets back
        // its previous page and expansion. Each track has room for two columns only, so cols must
        // not hold more than two entries.
        if (flagsA == null) {
            // one flag table per mode: drum tracks first, synth tracks second
            flagsA = new boolean[2][][];
            flagsA[0] = new boolean[AppFlags.trackCount][2];
            flagsA[1] = new boolean[AppFlags.synthTrackCount][2];
        }
        if (flagsB == null) {
            flagsB = new boolean[2][][];
            flagsB[0] = new boolean[AppFlags.trackCount][2];
            flagsB[1] = new boolean[AppFlags.synthTrackCount][2];
        }

        final int track = source.track;
        source.triggerButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view) {
                // Row 0 fires a drum hit, and any other row plays note 60. Both use velocity 127.
                if (row == 0) {
                    hitDrum(track, (byte)127, true);
                } else {
                    dispatchNoteEvent(track, (byte)60, (byte)127, true);
                }
            }
        });
        source.triggerButton.setOnReleaseListener(new OnReleaseListener()
        {

            @Override
            public void onRelease(View view) {
                // Drum hits have no note-off, so releasing the button only ends a note on synth
                // rows.
                if (row == 0) {
                    return;
                }
                dispatchUpdate(track, (byte)60, true, true);
            }
        });
        source.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                source.toggleChecked = chk;
            }
        });
        source.toggleButton.setOnClickListener(new View.OnClickListener()
        {


            public void onClick(View view) {
                // Rows other than 0 and 1 ignore this click.
                switch (row) {
                    case 0: {
                        toggleSolo(track, 28);
                        refreshAllTrackViews(track);
                        return;
                    }
                    case 1: {
                        toggleTrackHold(track, 91);
                        refreshTrackControls(track);
                        return;
                    }
                }
            }
        });
        // row is used as the mode, 0 for drum and 1 for synth, and also as the index into
        // laneBindings and gridCells. Both arrays must already exist with room for it.
        laneBindings[row] = source;
        int col = cols.length;
        int column = 0;
        while (column < col) {
            // mode and index are copied into finals for each column so that every listener keeps
            // its own column.
            final ChannelRow entrySeq = cols[column];
            final int mode = row;
            final int index = column;
            entrySeq.expandToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.expandChecked = chk;
                }
            });
            entrySeq.expandToggle.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    boolean chk = ((CompoundButton)view).isChecked();
                    flagsA[mode][track][index] = chk;
                    entrySeq.setExpanded(chk);
                    refreshEntries(mode);
                }
            });
            // Pad and bars run from 0 to 100. That stays inside the byte range of -128..127, so
            // the (byte) casts below never wrap. For example, 100 stays 100.
            entrySeq.xyPad.setRange(100, 100);
            entrySeq.xyPad.setOnXyPadChangeListener(new XyPadListener(){
                @Override
                public void onPositionChanged(XyPad child, int x, int y, boolean fromUser) {
                    if (fromUser) {
                        Note slot;
                        ParameterGroup parameters;
                        byte value2;
                        boolean flag = flagsB[mode][track][index];
                        GridBase channel = getVoice(track, mode);
                        slot = channel.slots[index];
                        parameters = slot.params;
                        // Tuning is read before the new value is applied so that a change in
                        // tuning can be detected afterwards. The sync only runs when flags 2 and 0
                        // are both 1 and the tuning actually moved.
                        float transpose = parameters.modulation.amount;
                        // On the main page Y writes parameter 0 and X writes parameter 1. On the
                        // alternate page they write 3 and 4. The page is read from flagsB on every
                        // event, so switching pages needs no rebinding.
                        int param = flag ? 3 : 0;
                        // Y is sent before X, so each pad move produces two separate parameter
                        // writes in that order.
                        byte value1 = (byte)y;
                        switch (mode) {
                            case 0: {
                                int offset = flag ? Tables.drumAltYOffsets[index] : Tables.drumYOffsets[index];
                                sendNoteEvent(track, slot, param, value1, false, offset);
                                break;
                            }
                            case 1: {
                                int offset = flag ? Tables.synthAltYOffsets[index] : Tables.synthYOffsets[index];
                                applyParamValue(track, slot, param, value1, false, offset);
                                break;
                            }
                        }
                        param = flag ? 4 : 1;
                        value2 = (byte)x;
                        switch (mode) {
                            case 0: {
                                int offset = flag ? Tables.drumAltXOffsets[index] : Tables.drumXOffsets[index];
                                sendNoteEvent(track, slot, param, value2, false, offset);
                                break;
                            }
                            case 1: {
                                int offset = flag ? Tables.synthAltXOffsets[index] : Tables.synthXOffsets[index];
                                applyParamValue(track, slot, param, value2, false, offset);
                                break;
                            }
                        }
                        if (parameters.getFlagByte(2) == 1 && parameters.getFlagByte(0) == 1 && transpose != parameters.modulation.amount) {
                            syncXyChange(SequencerScreen.this, slot);
                        }
                        Effect effect;
                        // With no effect in the slot the values are still sent, but the pad labels
                        // are left as they were.
                        if ((effect = parameters.getEffect()) == null) return;
                        {
                            String string2;
                            String value;
                            if (flag) {
                                // Alternate-page labels may be null. In that case the pad gets a
                                // null label instead of text.
                                value = effect.altYLabel == null ? null : effect.altYLabel+":"+effect.formatAltY(value1);
                                string2 = effect.altXLabel == null ? null : effect.altXLabel+":"+effect.formatAltX(value2);
                            } else {
                                value = effect.yLabel + ":" + effect.formatY(value1);
                                string2 = effect.xLabel + ":" + effect.formatX(value2);
                            }
                            // setLabels takes the X label first and the Y label second.
                            entrySeq.xyPad.setLabels(string2, value);
                        }
                    }
                }
            });
            final VerticalSeekBar yBar = entrySeq.firstBar;
            yBar.setMax(100);
            SeekListener listener = new SeekListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        int offset;
                        boolean flag = flagsB[mode][track][index];
                        Note slot = getVoice(track, mode).slots[index];
                        ParameterGroup parameters = slot.params;
                        float transpose = parameters.modulation.amount;
                        byte value = (byte)progress;
                        int param = flag ? 3 : 0;
                        switch (mode) {
                            case 0: {
                                offset = flag ? Tables.drumAltYOffsets[index] : Tables.drumYOffsets[index];
                                sendNoteEvent(track, slot, param, value, false, offset);
                                break;
                            }
                            case 1: {
                                offset = flag ? Tables.synthAltYOffsets[index] : Tables.synthYOffsets[index];
                                applyParamValue(track, slot, param, value, false, offset);
                                break;
                            }
                        }
                        if (parameters.getFlagByte(2) == 1 && parameters.getFlagByte(0) == 1 && transpose != parameters.modulation.amount) {
                            syncYChange(SequencerScreen.this, slot);
                        }
                        Effect effect = parameters.getEffect();
                        if (effect != null) {
                            String d0 = flag ?
                                    effect.formatAltY(value) : effect.formatY(value);
                            yBar.showValue(d0);
                        }
                    }
                }
            };
            yBar.setOnSeekBarChangeListener(listener);
            entrySeq.yValueButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    // A short press only shows the bar's current value formatted by the effect,
                    // and changes nothing.
                    int n = yBar.getProgress();
                    boolean flag = flagsB[mode][track][index];
                    Note slot = getVoice(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    String value;
                    if (effect != null) {
                        value = flag ?
                        effect.formatAltY(n) : effect.formatY(n);
                        yBar.showValue(value);
                    }
                }
            });
            entrySeq.yValueButton.setOnLongClickListener(new View.OnLongClickListener()
            {

                public boolean onLongClick(View view) {
                    String d0;
                    int n = yBar.getMax() / 2;
                    // Long press resets the value to the centre, getMax()/2, which is 50 for a
                    // maximum of 100. It calls the bar's own listener with fromUser true, so the
                    // reset goes through the same send path as a drag.
                    yBar.getOnSeekBarChangeListener().onProgressChanged(yBar, n, true);
                    refreshEntries(mode);
                    boolean flag = flagsB[mode][track][index];
                    Note slot = getVoice(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    if (effect != null) {
                        d0 = flag ?
                        effect.formatAltY(n) : effect.formatY(n);
                        yBar.showValue(d0);
                    }
                    return true;
                }
            });
            final VerticalSeekBar xBar = entrySeq.secondBar;
            xBar.setMax(100);
            listener = new SeekListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar seekBar1, int progress, boolean fromUser) {
                    int offset;
                    if (fromUser) {
                        boolean flag = flagsB[mode][track][index];
                        byte value = (byte)progress;
                        int param = flag ? 4 : 1;
                        Note slot = getVoice(track, mode).slots[index];
                        ParameterGroup parameters = slot.params;
                        float transpose = parameters.modulation.amount;
                        switch (mode) {
                            case 0: {
                                offset = flag ? Tables.drumAltXOffsets[index] : Tables.drumXOffsets[index];
                                sendNoteEvent(track, slot, param, value, false, offset);
                                break;
                            }
                            case 1: {
                                offset = flag ? Tables.synthAltXOffsets[index] : Tables.synthXOffsets[index];
                                applyParamValue(track, slot, param, value, false, offset);
                                break;
                            }
                        }
                        if (parameters.getFlagByte(2) == 1 && parameters.getFlagByte(0) == 1 && transpose != parameters.modulation.amount) {
                            syncXChange(SequencerScreen.this, slot);
                        }
                        Effect effect = parameters.getEffect();
                        if (effect != null) {
                            String d0 = flag ?
                                    effect.formatAltX(value) : effect.formatX(value);
                            xBar.showValue(d0);
                        }
                    }
                }
            };
            xBar.setOnSeekBarChangeListener(listener);
            entrySeq.xValueButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int n = xBar.getProgress();
                    boolean flag = flagsB[mode][track][index];
                    Note slot = getVoice(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    String value;
                    if (effect != null) {
                        value = flag ?
                        effect.formatAltX(n) : effect.formatX(n);
                        xBar.showValue(value);
                    }
                }
            });
            entrySeq.xValueButton.setOnLongClickListener(new View.OnLongClickListener()
            {

                public boolean onLongClick(View view) {
                    String d0;
                    int n = xBar.getMax() / 2;
                    xBar.getOnSeekBarChangeListener().onProgressChanged(xBar, n, true);
                    refreshEntries(mode);
                    boolean flag = flagsB[mode][track][index];
                    Note slot = getVoice(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    if (effect != null) {
                        d0 = flag ?
                        effect.formatAltX(n) : effect.formatX(n);
                        xBar.showValue(d0);
                    }
                    return true;
                }
            });
            entrySeq.toggle1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.toggle1Checked = chk;
                }
            });
            entrySeq.toggle1.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int enabled = ((CompoundButton)view).isChecked() ? 1 : 0;
                    GridBase channel = getVoice(track, mode);
                    Note slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    // Toggle 1 is sent only when the effect offers it. It uses slot parameter
                    // index 0, while toggle 2 uses 1, toggle 3 uses 2, cycle uses 3 and invert
                    // uses 4. Only switching it on triggers the extra sync.
                    if (effect != null && effect.bypassable) {
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumToggle1Offsets[index];
                                sendNoteOff(track, slot, 0, (byte)enabled, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthToggle1Offsets[index];
                                storeParamValue(track, slot, 0, (byte)enabled, offset);
                                break;
                            }
                        }
                        if (enabled != 0) {
                            syncToggleOn(SequencerScreen.this, slot);
                        }
                    }
                }
            });
            entrySeq.toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.toggle2Checked = chk;
                }
            });
            entrySeq.toggle2.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int enabled = ((CompoundButton)view).isChecked() ? 1 : 0;
                    GridBase channel = getVoice(track, mode);
                    Note slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    if (effect != null && effect.sidechainable) {
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumToggle2Offsets[index];
                                sendNoteOff(track, slot, 1, (byte)enabled, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthToggle2Offsets[index];
                                storeParamValue(track, slot, 1, (byte)enabled, offset);
                                break;
                            }
                        }
                    }
                }
            });
            entrySeq.toggle3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.toggle3Checked = chk;
                }
            });
            entrySeq.toggle3.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int enabled = ((CompoundButton)view).isChecked() ? 1 : 0;
                    GridBase channel = getVoice(track, mode);
                    Note slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    // Toggle 3 is only active for effects whose cycleMode is 2.
                    if (effect != null && effect.mode == 2) {
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumToggle3Offsets[index];
                                sendNoteOff(track, slot, 2, (byte)enabled, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthToggle3Offsets[index];
                                storeParamValue(track, slot, 2, (byte)enabled, offset);
                                break;
                            }
                        }
                    }
                }
            });
            entrySeq.cycleButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    Note slot = getVoice(track, mode).slots[index];
                    ParameterGroup parameters = slot.params;
                    Effect effect = parameters.getEffect();
                    // Cycling does nothing when there is no effect or when cycleMode is 0. The new
                    // value comes from the parameter group and is mirrored on the widget.
                    if (effect != null && effect.mode != 0) {
                        byte value = (byte)parameters.nextOption();
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumCycleOffsets[index];
                                sendNoteOff(track, slot, 3, value, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthCycleOffsets[index];
                                storeParamValue(track, slot, 3, value, offset);
                                break;
                            }
                        }
                        entrySeq.setCycleValue(value);
                    }
                }
            });
            entrySeq.cycleButton.setOnLongClickListener(new View.OnLongClickListener()
            {

                public boolean onLongClick(View view) {
                    Note slot = getVoice(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    if (effect != null && effect.mode != 0) {
                        // Invert flips flag 4: a current 1 becomes 0, and anything else becomes 1.
                        byte b = (byte)(slot.params.getFlagByte(4) == 1 ? 0 : 1);
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumInvertOffsets[index];
                                sendNoteOff(track, slot, 4, b, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthInvertOffsets[index];
                                storeParamValue(track, slot, 4, b, offset);
                                break;
                            }
                        }
                        entrySeq.setInverted(b != 0);
                        ((CustomButton)view).showHint("Invert: " + (b != 0 ? "ON" : "OFF"));
                    }
                    return true;
                }
            });
            entrySeq.mainPageButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    // The main page clears the alternate flag before the refresh, so the refresh
                    // and the bars see the main parameters.
                    flagsB[mode][track][index] = false;
                    entrySeq.selectPage(0);
                    GridBase channel = getVoice(track, mode);
                    Note slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    refreshEntries(mode);
                    if (effect == null) {
                        entrySeq.setParamNames(null, null, null, null);
                    } else {
                        entrySeq.setParamNames(effect.yTitle, effect.xTitle, effect.altYTitle, effect.altXTitle);
                    }
                    yBar.refresh();
                    xBar.refresh();
                    entrySeq.xyPad.refresh();
                }
            });
            entrySeq.altPageButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    flagsB[mode][track][index] = true;
                    entrySeq.selectPage(1);
                    GridBase channel = getVoice(track, mode);
                    Note slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    refreshEntries(mode);
                    if (effect == null) {
                        entrySeq.setParamNames(null, null, null, null);
                    } else {
                        // On the alternate page the name order is swapped, so the alternate names
                        // take the primary positions.
                        entrySeq.setParamNames(effect.altYTitle, effect.altXTitle, effect.yTitle, effect.xTitle);
                    }
                    yBar.refresh();
                    xBar.refresh();
                    entrySeq.xyPad.refresh();
                }
            });
            entrySeq.holdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.holdChecked = chk;
                }
            });
            entrySeq.holdToggle.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int enabled = ((CompoundButton)view).isChecked() ? 1 : 0;
                    GridBase channel = getVoice(track, mode);
                    Note slot = channel.slots[index];
                    int offset;
                    // Hold writes parameter 2 and passes true where the value controls pass false.
                    // Modes other than 0 and 1 send nothing.
                    switch (mode) {
                        case 0: {
                            offset = Tables.drumHoldOffsets[index];
                            sendNoteEvent(track, slot, 2, (byte)enabled, true, offset);
                            return;
                        }
                        case 1: {
                            offset = Tables.synthHoldOffsets[index];
                            applyParamValue(track, slot, 2, (byte)enabled, true, offset);
                            return;
                        }
                    }
                }
            });
            // Restore the stored page and expanded state for this column from the persistent
            // tables.
            entrySeq.setPage(flagsB[row][track][index] ? 1 : 0);
            entrySeq.setExpandChecked(flagsA[row][track][index]);
            entrySeq.setExpanded(flagsA[row][track][index]);
            ++column;
        }
        // gridCells must be filled before applyTouchModes, which reads gridCells[row] and does
        // nothing while it is null.
        gridCells[row] = cols;
        updateEntryLabels(row);
        refreshEntries(row);
        updateLane(track, row);
        applyTouchModes(fxEnabled, stickyMode, row);
    }

    /**
     * locked is copied to each widget's locked field and vertical to its sticky field, on both
     * bars and the pad. A missing row is skipped, and any RuntimeException ends the pass silently,
     * leaving later widgets unchanged.
     */
    public void applyTouchModes(boolean locked, boolean vertical, int row) {
        ChannelRow[] entrySequenceWidgets = gridCells[row];
        if (entrySequenceWidgets == null) {
            return;
        }
        try {
            int i = entrySequenceWidgets.length;
            int index = 0;
            do {
                if (index >= i) {
                    return;
                }
                ChannelRow entrySequenceWidget = entrySequenceWidgets[index];
                entrySequenceWidget.firstBar.pressedFlag = locked;
                entrySequenceWidget.secondBar.pressedFlag = locked;
                entrySequenceWidget.xyPad.pressedFlag = locked;
                entrySequenceWidget.firstBar.releasedFlag = vertical;
                entrySequenceWidget.secondBar.releasedFlag = vertical;
                entrySequenceWidget.xyPad.releasedFlag = vertical;
                ++index;
            } while (true);
        }
        catch (RuntimeException e) {
            return;
        }
    }

    @Override
    public void setBypassed(boolean bypassed) {
        // The base state is set first, and the playback controller is synced on every change.
        // Levels are refreshed only when the bypass is removed.
        super.setBypassed(bypassed);
        syncPlaybackController();
        if (!bypassed) {
            refreshLevels();
        }
    }

    public void toggleArpValue(byte param) {
        // Pressing the value that is already set turns it off by sending 0, and any other value is
        // sent as is. The change is sent even when no arpController is attached.
        byte value = getSelectedTrack().engine.getParameterByte(10) == param ? 0 : param;
        if (arpController != null) {
            arpController.setValue(value);
        }
        sendParamChange(currentSlot, 10, value, true, 3);
    }

    public void hitDrum(int track, byte velocity, boolean triggerSequencer) {
        // Outside an enabled recording the hit is only played. While recording it is also written
        // into the pattern and listeners are notified.
        if (!enabled || !recording) {
            dispatchNoteEvent(track, velocity, triggerSequencer);
            return;
        }
        triggerDrum(track, velocity, false);
        writeNoteAt(track, (byte) -128, velocity, triggerSequencer, false);
        notifyChanged();
    }

    public void refreshStepViews() {
        if (stepViews == null) {
            return;
        }
        try {
            int trackCount = AppFlags.trackCount;
            for (int h = 0; h < 12; h++) {
                int n;
                // Bank 1 maps views 0..11 to tracks 12..23. Views whose track is at or beyond
                // drumTrackCount are not updated and keep their previous content. For example,
                // with 16 drum tracks, views 4 to 11 of bank 1 stay as they were.
                if (bankIndex3 == 1) {
                    n = h + 12;
                } else {
                    n = h;
                }
                if (n < trackCount) {
                    ChannelBuffer channel = currentTrack.tracks[n];
                    stepViews[h].update(channel.engine.getState());
                }
            }
        }
        catch (RuntimeException e) {}
    }

    /** Highlights the cell of the current step while the transport is running. */
    public void highlightPlayingStep(StepCell[] cells) {
        try {
            int length = cells.length;
            for (int i = 0; i < length; i++) {
                // Exactly one cell can be lit; every other cell is cleared on each pass.
                if (transportRunning && y == i) {
                    cells[i].highlight();
                } else {
                    cells[i].unhighlight();
                }
            }
        } catch (RuntimeException e) {}
    }

    public void setControlPanel(ControlPanel panel) {
        controlPanel = panel;
        bindControlPanel();
    }

    public void setHandler(Handler newHandler) {
        handler = newHandler;
    }

    public void refreshAll(boolean first, boolean second) {
        refreshSelection(null, first, second);
        refreshSelection(null, first, second);
    }

    public void selectChannelIfValid(int channel) {
        if (AppFlags.trackCount > channel) {
            setColumnIndex(channel);
        }
    }

    public void loadTrackPattern(int track, int pattern, byte mode) {
        loadPattern(track, tracks[pattern].tracks[track], mode, -1);
        refreshFooter(1);
        refreshHeader(1);
        markTrackEdited(track);
    }

    /** Packs the three flags into a bit mask (1, 4, 2) and sends it. */
    public void setOutputFlags(boolean first, boolean second, boolean third) {
        int paramId = 7;
        int mask;
        if (first && second && third) {
            mask = 7;
        } else if (first && second) {
            mask = 5;
        } else if (first && third) {
            mask = 3;
        } else if (third && second) {
            mask = 6;
        } else if (first) {
            mask = 1;
        } else if (second) {
            mask = 4;
        } else if (third) {
            mask = 2;
        } else {
            mask = 0;
        }
        int target;
        // Any layout other than 0 sends parameter 28 to target 17 instead of parameter 7 to target
        // 21.
        if (layoutMode == 0) {
            target = 21;
        } else {
            paramId = 28;
            target = 17;
        }
        sendParamChange(currentSlot, paramId, (byte) mask, true, target);
        FlagsView view = flagsView;
        if (view != null) {
            view.setFlags((byte) mask);
        }
        // In layout 1, a non-zero mask also reapplies the current state; clearing all flags does
        // not.
        if (layoutMode == 1 && mask != 0) {
            applyState(currentState());
        }
    }

    public void updateValueDisplay() {
        ValueDisplay display = valueDisplay;
        if (display != null) {
            try {
                if (useControllerValue) {
                    SourceBuffer controller = currentTrack.sourceBuffer;
                    byte value = readParam8(0, controller);
                    // -128 means no value is set; fall back to the controller's default
                    valueDisplay.show(value == -128 ? (int) controller.holder.getParameter(0) : (int) value);
                    return;
                }
                display.show(currentTrack.getParameter(0));
            } catch (RuntimeException e) {}
        }
    }

    public void updateStepLabels() {
        if (stepViews != null) {
            try {
                ParameterBank current = currentTrack;
                int channelCount = AppFlags.trackCount;
                // Page 1 maps view i to channel i + 12, so view 3 shows channel 15; any other page
                // value counts as page 0.
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (channelPage == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    // Views past the last channel keep their previous label.
                    if (channel < channelCount) {
                        stepViews[i].setLabel(current.tracks[channel].getLabel());
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /** Marks every beat start and re-highlights the current step. */
    public void updateBeatMarkers(StepCell[] cells) {
        try {
            // With 4 steps per beat, cells 0, 4 and 8 start beats; a zero here throws and the
            // catch leaves every cell unmarked.
            int stepsPerBeat = getTrackLength();
            int length = cells.length;
            for (int i = 0; i < length; i++) {
                cells[i].setBeatStart(i % stepsPerBeat == 0);
                // Other cells are not unhighlighted here.
                if (transportRunning && y == i) {
                    cells[i].highlight();
                }
            }
        } catch (RuntimeException e) {}
    }

    /**
     * Attaches listeners to every row and to both panels, then pushes the current field state into
     * the views. stepFlags, armedChannels and getCurrentGrid().busTracks must each have at least
     * rows.length entries, because row i reads and writes index i of all three.
     */
    public void bindRows(final ChannelRow[] rows,
                         final ControlPanel paramPanel,
                         final MixerSliders mixerPanel) {
        int i = 0;
        final int rowCount = rows.length;

        while (i < rowCount) {
            ChannelRow rowView = rows[i];
            // Anonymous listeners may only capture effectively final locals, and i keeps changing,
            // so each row captures its own copy of the index.
            final int idx = i;
            // The checked-change listener only mirrors the button state into the row. Android also
            // fires it when setChecked is called from code, so model writes belong in the click
            // listener, which fires only on a tap.
            rowView.armButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.armChecked = checked;
                }
            });
            rowView.armButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    boolean isChecked = ((CompoundButton) view).isChecked();
                    // Arming is stored per channel before the track patterns are re-applied, so
                    // that the re-apply sees the new state.
                    armedChannels[idx] = isChecked;
                    rowView.showArmed(isChecked);
                    applyTrackPatterns();
                }
            });
            XyPad xyPad = rowView.xyPad;
            xyPad.setRange(100, 100);
            xyPad.setOnXyPadChangeListener(new XyPadListener() {
                @Override
                public void onPositionChanged(XyPad pad, int xValue, int yValue, boolean fromUser) {
                    if (fromUser) {
                        boolean isGuiMode = stepFlags[idx];
                        Note note = getCurrentGrid().busTracks[idx];
                        ParameterGroup params = note.params;
                        // The modulation amount is read before the writes below so a change caused
                        // by them can be detected afterwards.
                        float previousValue = params.modulation.amount;
                        // Both pad axes are assumed to stay within 0..100, which fits in a byte
                        // without wrapping.
                        byte y = (byte) yValue;
                        byte x = (byte) xValue;

                        // the alternate page writes slots 3/4 instead of 0/1
                        int gainSlot = isGuiMode ? 3 : 0;
                        int gainNbp = isGuiMode ? Keys.altYParamIds[idx] : Keys.yParamIds[idx];
                        applyPatchValue(note, gainSlot, y, false, gainNbp);
                        int smoothSlot = isGuiMode ? 4 : 1;
                        int smoothNbp = isGuiMode ? Keys.altXParamIds[idx] : Keys.xParamIds[idx];
                        applyPatchValue(note, smoothSlot, x, false, smoothNbp);
                        // The notification is sent only when params value 2 and value 0 are both 1
                        // and the writes actually moved the modulation amount. The sliders below
                        // use the same test.
                        if (params.getFlagByte(2) == 1) {
                            if (params.getFlagByte(0) == 1 && previousValue != params.modulation.amount) {
                                notifyFilterChanged(SequencerScreen.this, note);
                            }
                        }

                        Effect effects = params.getEffect();
                        if (effects != null) {
                            String gainLabel;
                            String smoothLabel;
                            if (isGuiMode) {
                                // On the alternate page a label is left null when its effect name
                                // is null. The primary page always builds both labels.
                                gainLabel = effects.altYLabel == null ? null : effects.altYLabel + ":" + effects.formatAltY(y);
                                smoothLabel = effects.altXLabel == null ? null : effects.altXLabel + ":" + effects.formatAltX(x);
                            } else {
                                gainLabel = effects.yLabel + ":" + effects.formatY(y);
                                smoothLabel = effects.xLabel + ":" + effects.formatX(x);
                            }

                            // The x (aux) label is passed first and the y (gain) label second.
                            xyPad.setLabels(smoothLabel, gainLabel);
                        }

                    }
                }
            });
            VerticalSeekBar slider = rowView.firstBar;
            // A maximum of 100 keeps the progress inside the byte range for the cast below, for
            // example progress 100 becomes byte 100.
            slider.setMax(100);
            slider.setOnSeekBarChangeListener(new SeekListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        boolean flag = stepFlags[idx];
                        byte value = (byte) progress;
                        // stepFlags[idx] selects the page: slot 3 and the alternate key on the
                        // second page, slot 0 and the main key on the first.
                        int slot = flag ? 3 : 0;
                        Note note = getCurrentGrid().busTracks[idx];
                        ParameterGroup patch = note.params;
                        float amt = patch.modulation.amount;
                        int nbp = flag ? Keys.altYParamIds[idx] : Keys.yParamIds[idx];
                        applyPatchValue(note, slot, value, false, nbp);
                        if (patch.getFlagByte(2) == 1) {
                            if (patch.getFlagByte(0) == 1 && amt != patch.modulation.amount) {
                                guardFilterLink(SequencerScreen.this, note);
                            }
                        }

                        Effect fx = patch.getEffect();
                        if (fx != null) {
                            String str = flag ? fx.formatAltY(value) : fx.formatY(value);
                            slider.showValue(str);
                        }
                    }
                }
            });
            // A short tap only redraws the label from the current progress. Nothing is written to
            // the patch.
            rowView.mainSliderButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int prog = slider.getProgress();
                    boolean flag = stepFlags[idx];
                    Effect fx = getCurrentGrid().busTracks[idx].params.getEffect();
                    if (fx != null) {
                        String str = flag ? fx.formatAltY(prog) : fx.formatY(prog);
                        slider.showValue(str);
                    }

                }
            });
            rowView.mainSliderButton.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // With a maximum of 100 this resets to 50.
                    int half = slider.getMax() / 2;
                    SeekListener listener = slider.getOnSeekBarChangeListener();
                    // Calling the listener with fromUser true sends the reset through the same
                    // write path as a drag, including the modulation check.
                    listener.onProgressChanged(slider, half, true);
                    applyTrackPatterns();
                    boolean flag = stepFlags[idx];
                    Effect fx = getCurrentGrid().busTracks[idx].params.getEffect();
                    if (fx != null) {
                        String str = flag ? fx.formatAltY(half) : fx.formatY(half);
                        slider.showValue(str);
                    }

                    return true;
                }
            });
            VerticalSeekBar sliderAux = rowView.secondBar;
            sliderAux.setMax(100);
            sliderAux.setOnSeekBarChangeListener(new SeekListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        boolean flag = stepFlags[idx];
                        byte value = (byte) progress;
                        // The aux slider writes slot 4 on the second page and slot 1 on the first.
                        int slot = flag ? 4 : 1;
                        Note note = getCurrentGrid().busTracks[idx];
                        ParameterGroup patch = note.params;
                        float amt = patch.modulation.amount;
                        int nbp = flag ? Keys.altXParamIds[idx] : Keys.xParamIds[idx];
                        applyPatchValue(note, slot, value, false, nbp);
                        if (patch.getFlagByte(2) == 1) {
                            if (patch.getFlagByte(0) == 1 && amt != patch.modulation.amount) {
                                disableEnvLink(SequencerScreen.this, note);
                            }
                        }

                        Effect fx = patch.getEffect();
                        if (fx != null) {
                            String str = flag ? fx.formatAltX(value) : fx.formatX(value);
                            sliderAux.showValue(str);
                        }
                    }
                }
            });
            rowView.auxSliderButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int prog = sliderAux.getProgress();
                    boolean flag = stepFlags[idx];
                    Effect fx = getCurrentGrid().busTracks[idx].params.getEffect();
                    if (fx != null) {
                        String str = flag ? fx.formatAltX(prog) : fx.formatX(prog);
                        sliderAux.showValue(str);
                    }
                }
            });
            rowView.auxSliderButton.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    int half = sliderAux.getMax() / 2;
                    SeekListener listener = sliderAux.getOnSeekBarChangeListener();
                    listener.onProgressChanged(sliderAux, half, true);
                    applyTrackPatterns();
                    boolean flag = stepFlags[idx];
                    Effect fx = getCurrentGrid().busTracks[idx].params.getEffect();
                    if (fx != null) {
                        String str = flag ? fx.formatAltX(half) : fx.formatX(half);
                        sliderAux.showValue(str);
                    }

                    return true;
                }
            });
            rowView.lfoLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.lfoLocked = checked;
                }
            });
            rowView.lfoLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int isChecked = ((CompoundButton) view).isChecked() ? 1 : 0;
                    Note note = getCurrentGrid().busTracks[idx];
                    Effect fx = note.params.getEffect();
                    // The LFO lock is sent only when the effect sets d. The link is dropped only
                    // when the lock is switched on, never when it is switched off.
                    if (fx != null && fx.bypassable) {
                        sendPatchValue(note, 0, (byte) isChecked, Keys.bypassParamIds[idx]);
                        if (isChecked != 0) {
                            disableLfoLink(SequencerScreen.this, note);
                        }
                    }
                }
            });
            rowView.envLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.envLocked = checked;
                }
            });
            rowView.envLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int isChecked = ((CompoundButton) view).isChecked() ? 1 : 0;
                    Note note = getCurrentGrid().busTracks[idx];
                    Effect fx = note.params.getEffect();
                    if (fx != null && fx.sidechainable) {
                        sendPatchValue(note, 1, (byte) isChecked, Keys.sidechainParamIds[idx]);
                    }
                }
            });
            rowView.xyLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.xyLocked = checked;
                }
            });
            rowView.xyLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int isChecked = ((CompoundButton) view).isChecked() ? 1 : 0;
                    Note note = getCurrentGrid().busTracks[idx];
                    Effect fx = note.params.getEffect();
                    // The XY lock is sent only when the effect's i field equals 2. The mode and
                    // invert handlers below require it to be non-zero.
                    if (fx != null && fx.mode == 2) {
                        sendPatchValue(note, 2, (byte) isChecked, Keys.latchParamIds[idx]);
                    }
                }
            });
            rowView.modeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Note note = getCurrentGrid().busTracks[idx];
                    ParameterGroup patch = note.params;
                    Effect fx = patch.getEffect();
                    if (fx != null && fx.mode != 0) {
                        // nextMode advances the patch's mode, and the value it returns is both
                        // sent and shown.
                        byte value = (byte) patch.nextOption();
                        sendPatchValue(note, 3, value, Keys.optionParamIds[idx]);
                        rowView.showMode(value);
                    }
                }
            });
            rowView.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    Note note = getCurrentGrid().busTracks[idx];
                    Effect fx = note.params.getEffect();
                    if (fx != null && fx.mode != 0) {
                        // Any stored value other than 1 turns invert on. Only exactly 1 turns it
                        // off.
                        int toggled = note.params.getFlagByte(4) != 1 ? 1 : 0;
                        byte invertValue = (byte) toggled;
                        sendPatchValue(note, 4, invertValue, Keys.invertParamIds[idx]);
                        rowView.showInverted(toggled != 0);
                        ((CustomButton) view).showInfo("Invert: " + (toggled != 0 ? "ON" : "OFF"));
                    }

                    return true;
                }
            });
            rowView.primaryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Switching pages changes which slots and keys every control of this row
                    // writes from now on.
                    stepFlags[idx] = false;
                    rowView.selectPage(0);
                    ChannelArray channelArray = getCurrentGrid().busTracks[idx];
                    Effect fx = channelArray.params.getEffect();
                    applyTrackPatterns();
                    if (fx == null) {
                        rowView.setLabels(null, null, null, null);
                    } else {
                        // The first page shows the labels in the order l, n, p, r. The second page
                        // swaps the pairs to p, r, l, n.
                        rowView.setLabels(fx.yTitle, fx.xTitle, fx.altYTitle, fx.altXTitle);
                    }

                    // The sliders and the pad are redrawn after the labels change so they match
                    // the newly selected page.
                    slider.refresh();
                    sliderAux.refresh();
                    xyPad.refresh();
                }
            });
            rowView.secondaryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    stepFlags[idx] = true;
                    rowView.selectPage(1);
                    ChannelArray channelArray = getCurrentGrid().busTracks[idx];
                    Effect fx = channelArray.params.getEffect();
                    applyTrackPatterns();
                    if (fx == null) {
                        rowView.setLabels(null, null, null, null);
                    } else {
                        rowView.setLabels(fx.altYTitle, fx.altXTitle, fx.yTitle, fx.xTitle);
                    }

                    slider.refresh();
                    sliderAux.refresh();
                    xyPad.refresh();
                }
            });
            rowView.pitchLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.pitchLocked = checked;
                }
            });
            rowView.pitchLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    byte isChecked = (byte) (((CompoundButton) view).isChecked() ? 1 : 0);
                    Note note = getCurrentGrid().busTracks[idx];
                    // Unlike the other lock buttons, pitch lock goes through applyPatchValue with
                    // true and has no effect-capability check.
                    applyPatchValue(note, 2, isChecked, true, Keys.positionParamIds[idx]);
                }
            });
            // Initial page and arm state come from the stored arrays, so rebuilt rows match the
            // model.
            rowView.setPage(stepFlags[idx] ? 1 : 0);
            rowView.setArmed(armedChannels[idx]);
            rowView.showArmed(armedChannels[idx]);
            ++i;
        }

        // The rows are kept only after every listener on them has been attached.
        auxSliderRowsC = rows;
        applyTrackPatterns();
        applyGateStates();
        paramPanel.holdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramPanel.holdOn = checked;
            }
        });
        paramPanel.holdToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                setHold(isChecked);
            }
        });
        paramPanel.holdToggle.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // stickyMode is read after setStickyMode, so the message shows the state as it
                // stands after the call.
                setStickyMode(!stickyMode);
                ((CustomToggleButton) view).showMessage("Sticky Mode: " + (stickyMode ? "ON" : "OFF"));
                return true;
            }
        });
        paramPanel.autoInitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramPanel.autoInitOn = checked;
                // Unlike the other checked-change listeners, this one also updates the transport
                // display, including when setChecked is called from code.
                paramPanel.setAutoInitActive(checked);
            }
        });
        paramPanel.autoInitToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                setTransportActive(isChecked);
            }
        });
        paramPanel.autoInitToggle.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                setAutoInitEnabled(!AppSettings.stepEditAutoInit, view.getContext());
                ((CustomToggleButton) view).showMessage("Auto-Init Steps: " + (AppSettings.stepEditAutoInit ? "ON" : "OFF"));
                return true;
            }
        });
        paramPanel.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nextPage();
            }
        });
        paramPanel.nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                stepPage();
                return true;
            }
        });
        paramPanel.prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                prevPage();
            }
        });
        paramPanel.prevButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                stepLayerBack();
                return true;
            }
        });
        paramPanel.modeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setDisplayMode(nextCycle());
            }
        });
        paramPanel.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return handleMenuAction(baseNote);
            }
        });
        paramPanel.muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramPanel.muteOn = checked;
            }
        });
        paramPanel.muteToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                applyEnable(isChecked, 99);
            }
        });
        paramPanel.muteToggle.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                toggleHints();
                ((CustomToggleButton) view).showMessage("Multi-Mute Cfg: " + (multiMute ? "ON" : "OFF"));
                return true;
            }
        });
        paramPanel.bankButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both handleActionMenu calls pass false when the bank actually changed and true
                // when wrapLayer left it unchanged.
                int prev = bankModeB;
                bankModeB = wrapLayer(prev);
                if (bankModeB != prev) {
                    // The cached rows are dropped, and the handler is signalled, only if a cache
                    // existed.
                    if (cacheRows != null) {
                        cacheRows = null;
                        paramPanel.handler.sendEmptyMessage(0);
                    }

                    handleActionMenu(bankModeB, view.getContext(), false);
                } else {
                    handleActionMenu(bankModeB, view.getContext(), true);
                }
            }
        });
        paramPanel.monoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramPanel.monoChecked = checked;
            }
        });
        paramPanel.monoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                confirmMonoLock(isChecked, view.getContext());
            }
        });
        // The panel is filled from the current field values before it is stored as the controller.
        paramPanel.setMultiMute(multiMute);
        paramPanel.setAutoInit(autoInit);
        paramPanel.setAutoInitSteps(AppSettings.stepEditAutoInit);
        paramPanel.setFxEnabled(fxEnabled);
        paramPanel.setStickyMode(stickyMode);
        paramPanel.setAutoInitActive(autoInit);
        paramPanel.setBank(bankIndex3, bankIndex2);
        paramPanel.setPrimarySetting(barCount);
        controller = paramPanel;
        refreshTrackStatus();
        VerticalSeekBar mainLevel = mixerPanel.firstBar;
        // Progress 0..200 maps to a signed level of -100..100, which fits in a byte. For example,
        // 150 sends 50 and 0 sends -100.
        mainLevel.setMax(200);
        mainLevel.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    byte value = (byte) (progress - 100);
                    sendStepValue(0, value, false, 53);
                    mainLevel.showValue(Formatter.format(value));
                }
            }
        });
        mixerPanel.mainLevelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int val = mainLevel.getProgress();
                mainLevel.showValue(Formatter.format(val - 100));
            }
        });
        mixerPanel.mainLevelButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // The centre is 100, which sends a level of 0.
                int center = mainLevel.getMax() / 2;
                mainLevel.getOnSeekBarChangeListener().onProgressChanged(mainLevel, center, true);
                updateMixerProgress();
                mainLevel.showValue(Formatter.format(center - 100));
                return true;
            }
        });
        VerticalSeekBar subLevel = mixerPanel.secondBar;
        subLevel.setMax(100);
        subLevel.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    byte value = (byte) progress;
                    sendStepValue(1, value, false, 52);
                    subLevel.showValue(String.valueOf(value));
                }
            }
        });
        mixerPanel.subLevelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int val = subLevel.getProgress();
                subLevel.showValue(String.valueOf(val));
            }
        });
        mixerPanel.subLevelButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Unlike the main level, a long press sets this slider to its maximum of 100, not
                // its centre.
                int max = subLevel.getMax();
                subLevel.getOnSeekBarChangeListener().onProgressChanged(subLevel, max, true);
                updateMixerProgress();
                subLevel.showValue(String.valueOf(max));
                return true;
            }
        });
        mixerPanel.primaryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mixerPanel.linkChecked = checked;
            }
        });
        mixerPanel.primaryToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The checked state is sent as byte 1 or 0.
                byte isChecked = (byte) (((CompoundButton) view).isChecked() ? 1 : 0);
                setParamValue(0, isChecked, 54);
            }
        });
        mixerPanel.offButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setParamValue(1, (byte) 0, 55);
                mixerPanel.showMode(false);
            }
        });
        mixerPanel.onButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setParamValue(1, (byte) 1, 55);
                mixerPanel.showMode(true);
            }
        });
        mixerPanel.masterLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mixerPanel.masterLocked = checked;
            }
        });
        mixerPanel.masterLockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                confirmMonoLock(isChecked, view.getContext());
            }
        });
        lockListener = mixerPanel;
        // The mixer is refreshed after all its listeners are in place and lockListener is set.
        setSeekBarFlags(fxEnabled, stickyMode);
        refreshMixerPanel();
        updateMixerProgress();
    }

    @Override
    public void pressNote() {
        super.pressNote();
        updateFilters();
    }

    /**
     * Pending task, store and load are cancelled and the thread stopped before the superclass
     * resets.
     */
    @Override
    public void onReset() {
        cancelPendingTask();
        cancelPendingStore();
        cancelPendingLoad();
        stopThread();
        super.onReset();
    }

    @Override
    public void resetCounters() {
        super.resetCounters();
        // The selection is refreshed only while enabled is false.
        if (!enabled) {
            refreshSelection();
        }

    }

    /**
     * param indexes the paramIds of the current track's slot effectIndex. The row panel is
     * refreshed after the write.
     */
    public void sendEffectValue(int effectIndex, int param, int paramId, byte value) {
        applyParamValue(effectIndex, currentTrack.auxTracks[effectIndex].slots[param], paramId, value, false, -1);
        refreshRowPanel(1);
    }

    /**
     * Pressed pads and buttons are released before the bank changes.
     */
    public void cycleBank(Context context) {
        releasePressedPads();
        releaseTrackPads();
        int previous = bankModeA;
        int next = nextPageIndex(previous);
        bankModeA = next;
        if (next != previous) {
            // The views are dropped, and the handler signalled, only when both buttonViews and
            // glideControl are present.
            if (buttonViews != null && glideControl != null) {
                buttonViews = null;
                glideControl.uiHandler.sendEmptyMessage(0);
            }

            handleActionMenu(bankModeA, context, false);
        } else {
            handleActionMenu(next, context, true);
        }
    }

    /**
     * Pushes the new fxEnabled, together with the current stickyMode, to every seek-bar group:
     * sends 0..2 and effects 0..1. Each child layout may be null and is skipped if so.
     */
    public void setEnabledState(boolean composIsEnabled) {
        this.fxEnabled = composIsEnabled;
        this.setStepSeekFlags(this.fxEnabled, this.stickyMode);
        this.setTransportSeekFlags(this.fxEnabled, this.stickyMode);
        this.setTempoSeekFlags(this.fxEnabled, this.stickyMode);
        this.setPitchSeekFlags(this.fxEnabled, this.stickyMode);
        this.setChannelSeekFlags(this.fxEnabled, this.stickyMode);
        this.setKnobSeekFlags(this.fxEnabled, this.stickyMode);
        this.setCellSeekFlags(this.fxEnabled, this.stickyMode);
        this.setMixerSeekFlags(this.fxEnabled, this.stickyMode);
        this.setSendSeekFlags(this.fxEnabled, this.stickyMode, 0);
        this.setSendSeekFlags(this.fxEnabled, this.stickyMode, 1);
        this.setSendSeekFlags(this.fxEnabled, this.stickyMode, 2);
        this.setEffectSeekFlags(this.fxEnabled, this.stickyMode, 0);
        this.setEffectSeekFlags(this.fxEnabled, this.stickyMode, 1);
        if (this.clock2 != null) {
            this.clock2.setFxEnabled(this.fxEnabled);
        }

        if (this.bottomBar != null) {
            this.bottomBar.setFxEnabled(this.fxEnabled);
        }

        if (this.controlPanel != null) {
            this.controlPanel.setFxEnabled(this.fxEnabled);
        }

        if (this.controller != null) {
            this.controller.setFxEnabled(this.fxEnabled);
        }

    }

    public void applyStepPreset() {
        this.selectPreset(this.stepSelection(false));
    }

    /**
     * Expects busTracks and channelFlip to hold at least as many entries as auxSliderRowsB. Any
     * runtime error leaves the remaining rows unchanged.
     */
    public void applyChannelParams() {
        if (this.auxSliderRowsB != null) {
            try {
                ParameterBank paramsState = this.getCurrentGrid();
                int channelCount = this.auxSliderRowsB.length;

                for(int trackIndex = 0; trackIndex < channelCount; ++trackIndex) {
                    ChannelRow channelSliderRow = this.auxSliderRowsB[trackIndex];
                    ParameterGroup trackState = paramsState.busTracks[trackIndex].params;
                    com.jalvilix.audio.efx.Effect composition = trackState.getEffect();
                    // An effect counts as enabled only when it exists and its enabled flag is set.
                    boolean isEnabled = composition != null && composition.enabled;
                    applyEffectParams(channelSliderRow, trackState, this.channelFlip[trackIndex], isEnabled);
                }
            } catch (RuntimeException ignored) {
            }
        }

    }

    public void onBindingChanged() {
    }

    /**
     * Does nothing unless both bufferChannels and clock2 are set. Any runtime error stops the
     * refresh part-way.
     */
    public void refreshCells() {
        if (bufferChannels != null && clock2 != null) {
        try {
            ChannelBuffer channelState = this.getSelectedTrack();
            Cell[] columns = channelState.cells[bankIndex2];
            boolean isAutoinit = autoInit;
            // The display mode is read once, so every cell in one pass uses the same mode.
            int dispMode = editMode;
            int currentLen = getCurrentLength();
            SeekStepSet[] cells = bufferChannels;

            // Each display mode shows a different aspect of the cells
            for(int rowIndex = 0, col=0, l=cells.length; col < l; ++col, ++rowIndex) {
                Cell cell = columns[col];
                SeekStepSet cellView = cells[col];
                boolean hasNote;
                switch(dispMode) {
                case 1:
                    byte note;
                    if (isAutoinit) {
                        // A result of -128 means there is no value to read, so the stored param 14
                        // is used instead.
                        note = readParam8(14, channelState);
                        if (note == -128) {
                            note = channelState.engine.getParameterByte(14);
                        }
                    } else {
                        note = channelState.engine.getParameterByte(14);
                    }

                    // Row r is lit when the note equals the base note plus r, where the base is
                    // (octaveOffset + 1) * 12. For example, octaveOffset 3 gives base 48, so row 5
                    // is lit for note 53.
                    boolean isOn = rowIndex == note - (octaveOffset + 1) * 12;
                    // The (byte) cast wraps values above 127 to negative numbers, so octaveOffset
                    // and the row count must keep base + row within 0..127.
                    byte noteValue = (byte) ((octaveOffset + 1) * 12 + rowIndex);
                    // Rows whose note is above 108 are shown as having no note.
                    hasNote = !(noteValue > 108);
                    // Octave number for the row's note. For example, 53 gives (53 - 5) / 12 - 1 =
                    // 3, and 48 gives 3 as well.
                    int noteOct = (noteValue - noteValue % 12) / 12 - 1;
                    cellView.showNote(isOn, hasNote, noteOct);
                    break;
                // Mode 2 and any unknown mode share the step view. Mode 2 only switches the extra
                // flag passed to the view.
                case 2:
                default:
                    if (isAutoinit) {
                        boolean isSelected = col == baseOffset2;
                        cellView.showEditedStep(cell.active, cell.accent, dispMode == 2, isSelected);
                    } else {
                        cellView.showStep(cell.active, cell.accent, dispMode == 2);
                    }
                    break;
                case 3:
                    // Modes 3 to 5 show a value only for active cells inside the current length.
                    // All other cells have their value hidden rather than left stale.
                    if (rowIndex < currentLen && cell.active) {
                        cellView.setValueVisible(true);
                        cellView.showVelocity(cell.velocity);
                    } else {
                        cellView.setValueVisible(false);
                    }
                    break;
                case 4:
                    if (rowIndex < currentLen && cell.active) {
                        cellView.setValueVisible(true);
                        cellView.showPitch(cell.params[14]);
                    } else {
                        cellView.setValueVisible(false);
                    }
                    break;
                case 5:
                    if (rowIndex < currentLen && cell.active) {
                        cellView.setValueVisible(true);
                        cellView.showLength(cell.gate);
                    } else {
                        cellView.setValueVisible(false);
                    }
                }
            }
        } catch (RuntimeException ignore) {}
        }
    }

    public void bindControls(StepLayout detailLayout, TransportLayout controlLayout) {
        detailLayout.tempoStepButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               // The tempo step cycles 1 → 5 → 10 → 1. Any value other than 1 or 5 falls back to
               // 1.
               if (AppSettings.tempoStep != 1) {
                   if (AppSettings.tempoStep != 5) {
                       AppSettings.tempoStep = 1;
                   } else {
                       AppSettings.tempoStep = 10;
                   }
               } else {
                   AppSettings.tempoStep = 5;
               }

               detailLayout.showTempoStep(AppSettings.tempoStep);
           }
        });
        detailLayout.levelBar.setMax(9790);
        detailLayout.levelBar.setOnSeekBarChangeListener(new SeekListener() {


        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               SequencerScreen.this.setTempoFromBar(progress, false, true);
            }

           }

        });
        detailLayout.tempoDownButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.adjustTempo(-AppSettings.tempoStep);
            }
        });
        detailLayout.tempoDownButton.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.adjustTempo(-0.1F);
               return true;
            }
        });
        detailLayout.tempoUpButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.adjustTempo(AppSettings.tempoStep);
            }
        });
        detailLayout.tempoUpButton.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.adjustTempo(0.1F);
               return true;
            }
        });
        // The step bar covers 0..25, which maps to step values 50..75. The same +50/-50 shift is
        // used by the buttons and by the header bar.
        detailLayout.panBar.setMax(25);
        detailLayout.panBar.setOnSeekBarChangeListener(new SeekListener() {

        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               byte newVal = (byte)(progress + 50);
               SequencerScreen.this.setStepParam(newVal, 102);
               detailLayout.showStepValue(newVal);
               if (SequencerScreen.this.headerPanel != null) {
                  SequencerScreen.this.headerPanel.pitchBar.setProgress(progress);
                  SequencerScreen.this.headerPanel.pitchBar.refreshLabel();
               }
            }

        }
    });
        detailLayout.stepDownButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               // After setting, the step is read back so both bars and the label show the value
               // that was actually stored, not the requested one.
               int newVal = SequencerScreen.this.getCurrentStep() - 1;
               SequencerScreen.this.setStepParam((byte) newVal, 102);
               newVal = SequencerScreen.this.getCurrentStep();
               detailLayout.showStepValue(newVal);
               // Keeps this bar and the header step bar on the same progress, using the 50 offset.
               detailLayout.panBar.setProgress(newVal - 50);
               if (SequencerScreen.this.headerPanel != null) {
                  SequencerScreen.this.headerPanel.pitchBar.setProgress(newVal - 50);
                  SequencerScreen.this.headerPanel.pitchBar.refreshLabel();
               }
            }
        });
        detailLayout.stepUpButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               int newVal = SequencerScreen.this.getCurrentStep() + 1;
               SequencerScreen.this.setStepParam((byte) newVal, 102);
               newVal = SequencerScreen.this.getCurrentStep();
               detailLayout.showStepValue(newVal);
               detailLayout.panBar.setProgress(newVal - 50);
               if (SequencerScreen.this.headerPanel != null) {
                  SequencerScreen.this.headerPanel.pitchBar.setProgress(newVal - 50);
                  SequencerScreen.this.headerPanel.pitchBar.refreshLabel();
               }
            }
        });
        int z = 0;
        for(int l = detailLayout.channelToggles.length; z < l; ++z) {
            final ToggleItem item = detailLayout.channelToggles[z];
            // Mirrors the button state into the item on every change, including programmatic ones.
            item.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  item.checked = isChecked;
               }
            });
            // Final copy of the loop index, so each click listener keeps its own channel.
            final int channel = z;
            // Click listeners fire only on user taps, so only taps call setChannelEnabled. A
            // programmatic setChecked on the button does not.
            item.button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  boolean isChecked = ((CompoundButton)v).isChecked();
                  SequencerScreen.this.setTrackEnabled(channel, isChecked, -1);
               }
            });
        }



        detailLayout.sizeDownButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               int newVal = SequencerScreen.this.getCurrentSize() - 1;
               SequencerScreen.this.setSizeParam((byte) newVal, 104);
               // Size is read back after setting, so the label shows the stored value.
               newVal = SequencerScreen.this.getCurrentSize();
               detailLayout.sizeText.setText(String.valueOf(newVal));
            }
        });
        detailLayout.sizeUpButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               int newVal = SequencerScreen.this.getCurrentSize() + 1;
               SequencerScreen.this.setSizeParam((byte) newVal, 104);
               newVal = SequencerScreen.this.getCurrentSize();
               detailLayout.sizeText.setText(String.valueOf(newVal));
            }
        });
        // A short press passes false and a long press passes true for the same division. Every
        // beat-division button below follows this pair.
        detailLayout.beatDiv4Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(4, false, v.getContext());
            }
        });
        detailLayout.beatDiv4Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(4, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv8Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(8, false, v.getContext());
            }
        });
        detailLayout.beatDiv8Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(8, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv16Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(16, false, v.getContext());
            }
        });
        detailLayout.beatDiv16Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(16, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv3Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(3, false, v.getContext());
            }
        });
        detailLayout.beatDiv3Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(3, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv6Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(6, false, v.getContext());
            }
        });
        detailLayout.beatDiv6Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(6, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv12Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(12, false, v.getContext());
            }
        });
        detailLayout.beatDiv12Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(12, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv2Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(2, false, v.getContext());
            }
        });
        detailLayout.beatDiv2Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(2, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv5Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(5, false, v.getContext());
            }
        });
        detailLayout.beatDiv5Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(5, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv10Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(10, false, v.getContext());
            }
        });
        detailLayout.beatDiv10Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(10, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv7Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(7, false, v.getContext());
            }
        });
        detailLayout.beatDiv7Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(7, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv11Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(11, false, v.getContext());
            }
        });
        detailLayout.beatDiv11Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(11, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv9Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(9, false, v.getContext());
            }
        });
        detailLayout.beatDiv9Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(9, true, v.getContext());
               return true;
            }
        });
        detailLayout.notationButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               // The flag is toggled and saved under "beatDivForceMathNotation" before the panel
               // is redrawn.
               AppSettings.mathNotation = !AppSettings.mathNotation;
               Prefs.Store.Editor editor = Prefs.get(v.getContext()).edit();
               editor.putBoolean("beatDivForceMathNotation", AppSettings.mathNotation);
               editor.apply();
               detailLayout.showMathNotation(AppSettings.mathNotation);
            }
        });
        // Bar progress 0..15 maps to lengths 1..16.
        detailLayout.lengthBar.setMax(15);
        detailLayout.lengthBar.setOnSeekBarChangeListener(new SeekListener() {


        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               byte newVal = (byte)(progress + 1);
               SequencerScreen.this.setLengthParam(newVal, 103);
               detailLayout.showLength(newVal);
            }

        }
    });
        detailLayout.lengthDownButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               byte newVal = (byte)(SequencerScreen.this.getCurrentLength() - 1);
               SequencerScreen.this.setLengthParam(newVal, 103);
               // The buttons change the length without touching the bar, so updateProgress is
               // called to resync it.
               SequencerScreen.this.updateProgress();
            }
        });
        detailLayout.lengthUpButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               byte newVal = (byte)(SequencerScreen.this.getCurrentLength() + 1);
               SequencerScreen.this.setLengthParam(newVal, 103);
               SequencerScreen.this.updateProgress();
            }
        });
        final HorizontalSeekBar pitchBar = detailLayout.presetBar;
        // Progress 0..200 is centred on 100, which gives an offset of -100..+100. For example,
        // progress 150 gives +50.
        pitchBar.setMax(200);
        pitchBar.setOnSeekBarChangeListener(new HorizontalSeekListener() {


        @Override
        public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               int displayVal = progress - 100;
               SequencerScreen.this.setOutputGainPercent(displayVal, true);
               // The tempo display is not refreshed while frozen2 is set.
               if (!SequencerScreen.this.frozen2) {
                  SequencerScreen.this.refreshTempoDisplay();
               }

               // The label reads "offset / tempo", with hair spaces (U+200A) around the slash.
               String gradient2 = Formatter.format(displayVal) + "\u200a/\u200a" + String.valueOf(TimeFormatter.format(SequencerScreen.this.getClampedTempo()));
               pitchBar.setLabel(gradient2);
            }
        }
    });
        detailLayout.pitchButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               int displayVal = SequencerScreen.this.frameCount;
               String gradient2 = Formatter.format(displayVal) + "\u200a/\u200a" + String.valueOf(TimeFormatter.format(SequencerScreen.this.getClampedTempo()));
               pitchBar.setLabel(gradient2);
            }
        });
        detailLayout.pitchButton.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               // A long press resets to the centre, 100, which is offset 0. It calls the listener
               // directly with fromUser true so the normal change path runs. The thumb itself is
               // not moved here.
               int defaultPos = pitchBar.getMax() / 2;
               pitchBar.getOnSeekBarChangeListener().onProgressChanged(pitchBar, defaultPos, true);
               SequencerScreen.this.updateMeterProgress();
               String gradient2 = Formatter.format(defaultPos - 100) + "\u200a/\u200a" + String.valueOf(TimeFormatter.format(SequencerScreen.this.getClampedTempo()));
               pitchBar.setLabel(gradient2);
               return true;
            }
        });

        HorizontalSeekBar rangeBar = detailLayout.bankBar;
        // Range 0..100 is applied, then saved under "bpmPitchRangePercent" on every user change.
        rangeBar.setMax(100);
        rangeBar.setOnSeekBarChangeListener(new HorizontalSeekListener() {


        @Override
        public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               SequencerScreen.this.setPitchRange(progress, true);
               Prefs.Store.Editor editor = Prefs.get(seekBar.getContext()).edit();
               editor.putInt("bpmPitchRangePercent", progress);
               editor.apply();
               if (!SequencerScreen.this.frozen2) {
                  SequencerScreen.this.refreshTempoDisplay();
               }

               // After a range change, the pitch bar is repositioned from frameCount.
               detailLayout.presetBar.setProgress(SequencerScreen.this.frameCount + 100);
               rangeBar.setLabel(SequencerScreen.this.getToleranceText());
            }
        }
    });
        detailLayout.pitchRangeButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               rangeBar.setLabel(SequencerScreen.this.getToleranceText());
            }
        });
        detailLayout.pitchRangeButton.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               // A long press resets the range to 50 through the same listener path as a drag.
               int defaultPos = rangeBar.getMax() / 2;
               rangeBar.getOnSeekBarChangeListener().onProgressChanged(rangeBar, defaultPos, true);
               SequencerScreen.this.updateMeterProgress();
               rangeBar.setLabel(SequencerScreen.this.getToleranceText());
               return true;
            }
        });

        HorizontalSeekBar offsetSeekBar = detailLayout.programBar;
        offsetSeekBar.setMax(200);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener(this, offsetSeekBar, detailLayout));



        detailLayout.frameRateButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.updateFrameRate();
            }
        });



        controlLayout.setUp();
        controlLayout.backButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               // Transport buttons do nothing unless this screen is enabled.
               if (SequencerScreen.this.enabled) {
                  SequencerScreen.stepBackward(SequencerScreen.this);
                  controlLayout.moveBack(1);
               }

            }
        });
        controlLayout.forwardButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               if (SequencerScreen.this.enabled) {
                  SequencerScreen.stepForward(SequencerScreen.this);
                  controlLayout.moveForward(1);
               }

            }
        });
        controlLayout.pageBackButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               if (SequencerScreen.this.enabled) {
                  SequencerScreen.jumpBackward(SequencerScreen.this);
                  // The page jump in steps is totalLength / pageLength, using integer division.
                  // pageLength must not be zero, or this throws.
                  controlLayout.moveBack(SequencerScreen.this.getCurrentLength());
               }

            }
        });
        controlLayout.pageForwardButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               if (SequencerScreen.this.enabled) {
                  SequencerScreen.jumpForward(SequencerScreen.this);
                  controlLayout.moveForward(SequencerScreen.this.getCurrentLength());
               }

            }
        });


        detailLayout.showTempoStep(AppSettings.tempoStep);
        this.detailPanel = detailLayout;
        this.detailPanel.channelToggles[0].setChecked(false);
        this.detailPanel.showMathNotation(AppSettings.mathNotation);
        this.controlsPanel = controlLayout;
        this.refreshSliderUi();
        this.updateMeterProgress();
        this.updateRunState();
        this.refreshTransportPanel();
        this.refreshPitchPanel();
    }
    /**
     * The first argument goes to fxEnabled and the second to stickyMode, whatever the parameter
     * names suggest.
     */
    public void setPitchSeekFlags(boolean vertical, boolean constant) {
        if (this.headerPanel != null) {
            try {
                AbsVerticalSeekBar seekBar = this.headerPanel.pitchBar;
                seekBar.pressedFlag = vertical;
                seekBar.releasedFlag = constant;
            } catch (RuntimeException ignored) {
            }
        }

    }
    @Override
    public boolean applyCursor(Cursor cursor) {
        if (!super.applyCursor(cursor)) {
            return false;
        } else {
            return true;
        }
    }

    public void releaseNote(int rowIndex, int note, int channel, byte requestedVelocity) {
        // note indexes into the slots of region rowIndex. The cells are re-applied afterwards.
        this.sendNoteOff(rowIndex, this.currentTrack.tracks[rowIndex].slots[note], channel, requestedVelocity, -1);
        this.applyLaneCells(0);
    }

    public void handlePageMessage(int rowIndex, int pageNumber, byte newByteValue) {
        // Rows at or beyond AppFlags.synthTrackCount are ignored. The value is always applied
        // before any UI refresh.
        if (AppFlags.synthTrackCount > rowIndex) {
            this.applyParamValue(rowIndex, pageNumber, newByteValue, false, -1);
            // Pages 1 and 2 refresh progress bars for any row. Page 3 refreshes mode, layout and
            // pattern only for the active row, but the level display for any row. Pages 42..51
            // refresh sliders. Pages 60 and 61 clear slots or the selection on the active row.
            // Every other page, including 52..59, only refreshes the active row.
            switch(pageNumber) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            default:
                if (rowIndex == this.activeIndex2) {
                    this.onStateRefresh(false);
                }
                break;
            case 1:
            case 2:
                this.refreshProgressBars(rowIndex);
                return;
            case 3:
                if (rowIndex == this.activeIndex2) {
                    this.onModeChanged();
                    this.onLayoutChanged();
                    this.onPatternChanged();
                }

                this.updateLevelDisplay(rowIndex);
                return;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                this.refreshSliders(false, 1);
                return;
            case 60:
                if (rowIndex == this.activeIndex2) {
                    this.clearRowSlots();
                    this.onStateRefresh(false);
                }

                return;
            case 61:
                if (rowIndex == this.activeIndex2) {
                    this.clearSelection();
                    this.onStateRefresh(false);
                }
            }
        }

    }

    /**
     * Counterpart of setEnabledState for stickyMode. It keeps fxEnabled as it is.
     */
    public void setSecondaryState(boolean thisIsEnabled) {
        this.stickyMode = thisIsEnabled;
        this.setStepSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setTransportSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setTempoSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setPitchSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setChannelSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setKnobSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setCellSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setMixerSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setSendSeekFlags(this.fxEnabled, thisIsEnabled, 0);
        this.setSendSeekFlags(this.fxEnabled, thisIsEnabled, 1);
        this.setSendSeekFlags(this.fxEnabled, thisIsEnabled, 2);
        this.setEffectSeekFlags(this.fxEnabled, thisIsEnabled, 0);
        this.setEffectSeekFlags(this.fxEnabled, thisIsEnabled, 1);
        if (this.clock2 != null) {
            this.clock2.setStickyMode(thisIsEnabled);
        }

        if (this.bottomBar != null) {
            this.bottomBar.setStickyMode(thisIsEnabled);
        }

        if (this.controlPanel != null) {
            this.controlPanel.setStickyMode(thisIsEnabled);
        }

        if (this.controller != null) {
            this.controller.setStickyMode(thisIsEnabled);
        }

    }

    /**
     * Turning on freezes the screen and resets offsets only when frameCount or activeVoices is
     * non-zero. Turning off unfreezes the screen, releases any hold with a controller sync, and
     * clears the index. Levels are refreshed in both cases.
     */
    public void setRunEnabled(boolean state) {
        if (state) {
            this.setFrozen(true);
            this.updateRunState();
            if (this.frameCount != 0 || this.activeVoices != 0) {
                this.resetOffsets();
            }
        } else {
            this.setFrozen(false);
            // A held state is cleared before the controller is synced, so the sync sees hold as
            // false.
            if (this.hold) {
                this.hold = false;
                this.syncPlaybackController();
            }

            this.clearIndex();
            this.refreshAllRows2();
            this.updateRunState();
        }

        this.refreshLevels();
    }

    /**
     * Wires every control on the panel to parameter sends, then restores the screen's layout,
     * enable and sticky state into it and makes it the current sample panel. Each slider fixes its
     * range here, so the value mappings in the listeners rely on these maxima.
     */
    public void bindControls(final SamplePanelState panel) {

        panel.enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                // A checked-change listener also fires on programmatic setChecked calls, so
                // panel.enableFlag tracks every change, while the click listener below reacts only
                // to user taps.
                panel.enableFlag = checked;
            }
        });
        panel.enableToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                // Stored on the screen, not the panel, so bindControls can restore the state into
                // a newly bound panel at the end.
                pendingRefresh = checked;
                panel.setActive(checked);
                refreshDisplay();
            }
        });

        // Display mode 2 shows a bipolar value around the slider centre, otherwise half the progress

        final VerticalSeekBar seekA = panel.pitchBar;
        seekA.setMax(200);
        seekA.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                // Programmatic progress changes are ignored so only user moves send a parameter;
                // the long-click defaults pass true to get past this check.
                if (!fromUser)
                    return;

                // The display mode is read on every move, so a preference change takes effect
                // without rebinding.
                if (AppSettings.panelLayout == 2) {

                    // Progress 0..200 maps to -100..100, which fits a byte; for example p = 150
                    // gives 50.
                    byte tuneValue = (byte) (p - 100);
                    sendParamChange(tuneParam(SequencerScreen.this), 0, tuneValue, false, 7);
                    seekA.showValue(Formatter.format(tuneValue));

                } else {

                    // Progress 0..200 halves to 0..100; for example p = 170 gives 85.
                    byte coarseValue = (byte) (p / 2);
                    sendParamChange(pitchParam(SequencerScreen.this), 1, coarseValue, false, 4);
                    seekA.showValue(String.valueOf(coarseValue));
                }
            }
        });

        panel.resetA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int p = seekA.getProgress();

                if (AppSettings.panelLayout == 2) {
                    // A tap only redraws the label from the current progress and sends nothing;
                    // the long-click sends the default.
                    seekA.showValue(Formatter.format(p - 100));
                } else {
                    seekA.showValue(String.valueOf(p / 2));
                }
            }
        });

        panel.resetA.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is progress 110 (shown as +10) in display mode 2 and 170 (shown as
                // 85) otherwise.
                int def = (AppSettings.panelLayout == 2) ? 110 : 170;

                // The listener is invoked directly with fromUser true so the default passes the
                // guard and is sent; this call alone does not set the slider's progress.
                seekA.getOnSeekBarChangeListener().onProgressChanged(seekA, def, true);

                refreshDisplay();
                // The label is set after refreshDisplay so the default value is what remains
                // shown.
                if (AppSettings.panelLayout == 2) {
                    seekA.showValue(Formatter.format(def - 100));
                } else {
                    seekA.showValue(String.valueOf(def / 2));
                }

                return true;
            }
        });

        final VerticalSeekBar seekB = panel.releaseBar;
        seekB.setMax(200);
        seekB.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                // Progress 0..200 centres to -100..100; p = 100 gives 0.
                byte decayValue = (byte) (p - 100);
                sendParamChange(decayParam(SequencerScreen.this), 31, decayValue, false, 31);
                seekB.showValue(Formatter.format(decayValue));
            }
        });

        panel.resetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekB.showValue(Formatter.format(seekB.getProgress() - 100));
            }
        });

        panel.resetB.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // 200 / 2 = 100, which sends 0.
                int def = seekB.getMax() / 2;

                seekB.getOnSeekBarChangeListener().onProgressChanged(seekB, def, true);

                refreshDisplay();
                seekB.showValue(Formatter.format(def - 100));

                return true;
            }
        });

        final VerticalSeekBar seekC = panel.attackBar;
        seekC.setMax(240);
        seekC.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                // Max is 240 here, so the centred value spans -120..120, still inside the byte
                // range of -128..127; p = 60 gives -60.
                byte dampValue = (byte) (p - 120);
                sendParamChange(attackParam(SequencerScreen.this), 5, dampValue, false, 8);
                seekC.showValue(Formatter.format(dampValue));
            }
        });

        panel.resetC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekC.showValue(Formatter.format(seekC.getProgress() - 120));
            }
        });

        panel.resetC.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // 240 / 2 = 120, which sends 0.
                int def = seekC.getMax() / 2;

                seekC.getOnSeekBarChangeListener().onProgressChanged(seekC, def, true);

                refreshDisplay();
                seekC.showValue(Formatter.format(def - 120));

                return true;
            }
        });

        final VerticalSeekBar seekD = panel.panBar;
        seekD.setMax(240);
        seekD.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                // Same -120..120 mapping as slider C.
                byte splitValue = (byte) (p - 120);
                GridBase arpState = activeBank();
                sendParamChange(filterParam(SequencerScreen.this), 32, splitValue, false, 32);
                // The label cast requires the active bank's engine to be a RhythmicFilterEffect;
                // any other engine type throws ClassCastException.
                seekD.showValue(((RhythmicFilterEffect) arpState.engine).depthPercentText(splitValue));
            }
        });

        panel.resetD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = seekD.getProgress();
                GridBase arpState = activeBank();
                seekD.showValue(((RhythmicFilterEffect) arpState.engine).depthPercentText((byte) (p - 120)));
            }
        });

        panel.resetD.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int def = seekD.getMax() / 2;

                seekD.getOnSeekBarChangeListener().onProgressChanged(seekD, def, true);

                refreshDisplay();
                GridBase arpState = activeBank();
                seekD.showValue(((RhythmicFilterEffect) arpState.engine).depthPercentText((byte) (def - 120)));

                return true;
            }
        });

        panel.toggleA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagA = checked;
            }
        });

        panel.toggleA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final boolean checked = ((CompoundButton) v).isChecked();
                Resources res = v.getResources();

                // Ask for confirmation first unless the user turned the dialog off
                if (Prefs.get(v.getContext()).getBoolean("showPitchSpeedIndConfirm", true) && checked) {

                    // The dialog appears only when the toggle turns on and the preference is still
                    // true; turning it off, or having the dialog disabled, applies the change at
                    // once below.
                    String paramName = StringRes.channelLabel(SequencerScreen.this.currentSlot);
                    final Context ctx = v.getContext();

                    DialogHelper.showConfirm(
                        ctx,
                        res.getString(StringIds.pitchSpeedIndTitle, paramName),
                        res.getString(StringIds.pitchSpeedIndMessage, paramName),
                        "showPitchSpeedIndConfirm",
                        new Callback() {
                            @Override
                            public void invoke() {
                                // On accept the change is applied with dirParam; the immediate
                                // path uses gateParam.
                                setPlaying(checked, dirParam(SequencerScreen.this));
                            }
                        },
                        new Callback() {
                            @Override
                            public void invoke() {
                                // Declining does not send the change; it calls
                                // setRecordingEnabled(false) on the panel.
                                panel.setRecordingEnabled(false);
                            }
                        }
                    );

                } else {

                    setPlaying(checked, gateParam(SequencerScreen.this));
                }
            }
        });

        final VerticalSeekBar seekE = panel.volumeBar;
        seekE.setMax(100);
        seekE.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                // Progress 0..100 fits a byte unchanged.
                byte lfoSpeedValue = (byte) p;
                sendParamChange(levelParam(SequencerScreen.this), 3, lfoSpeedValue, false, 5);
                seekE.showValue(String.valueOf(lfoSpeedValue));
            }
        });

        panel.resetE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekE.showValue(String.valueOf(seekE.getProgress()));
            }
        });

        panel.resetE.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default for this slider is its minimum.
                int def = 0;

                seekE.getOnSeekBarChangeListener().onProgressChanged(seekE, def, true);

                refreshDisplay();
                seekE.showValue(String.valueOf(def));

                return true;
            }
        });

        final VerticalSeekBar seekF = panel.fineTuneBar;
        seekF.setMax(100);
        seekF.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte noteOctaveValue = (byte) p;
                sendParamChange(noteParam(SequencerScreen.this), 4, noteOctaveValue, false, 6);
                seekF.showValue(String.valueOf(noteOctaveValue));
            }
        });

        panel.resetF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekF.showValue(String.valueOf(seekF.getProgress()));
            }
        });

        panel.resetF.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default for this slider is its maximum, 100.
                int def = seekF.getMax();

                seekF.getOnSeekBarChangeListener().onProgressChanged(seekF, def, true);

                refreshDisplay();
                seekF.showValue(String.valueOf(def));

                return true;
            }
        });

        panel.toggleB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagB = checked;
            }
        });
        panel.toggleB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                // Kept on the screen so bindControls can restore sticky mode into the next panel
                // it binds.
                stickyMode = checked;
                panel.setStickyState(checked);
                refreshDisplay();
            }
        });

        final XyPad dirPad = panel.filterPad;
        // With range 100 by 100 the coordinates stay within 0..100 and fit the byte casts below.
        dirPad.setRange(100, 100);
        dirPad.setOnXyPadChangeListener(new XyPadListener() {
            @Override
            public void onPositionChanged(XyPad pad, int x, int y, boolean fromUser) {

                if (!fromUser)
                    return;

                RhythmicFilterEffect arpState = (RhythmicFilterEffect) activeBank().engine;
                byte yValue = (byte) y;
                // The pad sends indices 11 and 12, the same indices that sliders G and H send, so
                // moving the pad changes the values those sliders drive. Y is sent before x.
                sendParamChange(yParam(SequencerScreen.this), 11, yValue, false, 1);
                byte xValue = (byte) x;
                sendParamChange(xParam(SequencerScreen.this), 12, xValue, false, 2);

                // Each label is the panel's prefix followed by the name the engine gives for the
                // value.
                dirPad.showValues(panel.offsetX + arpState.phaseNameAt(xValue),
                        panel.offsetY + arpState.filterNameAt(yValue));
            }
        });

        final VerticalSeekBar seekG = panel.endBar;
        seekG.setMax(100);
        seekG.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte filterCutoffValue = (byte) p;
                GridBase arpState = activeBank();
                sendParamChange(fillParam(SequencerScreen.this), 11, filterCutoffValue, false, 1);
                seekG.showValue(((RhythmicFilterEffect) arpState.engine).filterNameAt(filterCutoffValue));
            }
        });

        panel.resetG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = seekG.getProgress();
                GridBase arpState = activeBank();
                seekG.showValue(((RhythmicFilterEffect) arpState.engine).filterNameAt(p));
            }
        });

        panel.resetG.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is 50, the midpoint of 0..100.
                int def = 50;

                seekG.getOnSeekBarChangeListener().onProgressChanged(seekG, def, true);

                refreshDisplay();
                GridBase arpState = activeBank();
                seekG.showValue(((RhythmicFilterEffect) arpState.engine).filterNameAt(def));

                return true;
            }
        });

        final VerticalSeekBar seekH = panel.loopStartBar;
        seekH.setMax(100);
        seekH.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte filterEmphasisValue = (byte) p;
                GridBase arpState = activeBank();
                sendParamChange(rateParam2(SequencerScreen.this), 12, filterEmphasisValue, false, 2);
                seekH.showValue(((RhythmicFilterEffect) arpState.engine).phaseNameAt(filterEmphasisValue));
            }
        });

        panel.resetH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = seekH.getProgress();
                GridBase arpState = activeBank();
                seekH.showValue(((RhythmicFilterEffect) arpState.engine).phaseNameAt(p));
            }
        });

        panel.resetH.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is 25 of 0..100.
                int def = 25;

                seekH.getOnSeekBarChangeListener().onProgressChanged(seekH, def, true);

                refreshDisplay();
                GridBase arpState = activeBank();
                seekH.showValue(((RhythmicFilterEffect) arpState.engine).phaseNameAt(def));

                return true;
            }
        });

        // -------- Mode selectors --------

        panel.modeButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode button passes the byte that matches the number in its name, from 1 to
                // 8.
                selectMode((byte) 6);
            }
        });
        panel.modeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 2);
            }
        });
        panel.modeButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 5);
            }
        });
        panel.modeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 1);
            }
        });
        panel.modeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 3);
            }
        });
        panel.modeButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 4);
            }
        });
        panel.modeButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 8);
            }
        });
        panel.modeButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 7);
            }
        });

        panel.toggleC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagC = checked;
            }
        });
        panel.toggleC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles send 1 or 0 and pass true as the fourth argument, where the sliders pass
                // false.
                byte glideValue = (byte) (((CompoundButton) v).isChecked() ? 1 : 0);
                sendParamChange(holdParam(SequencerScreen.this), 6, glideValue, true, 12);
            }
        });

        panel.stereoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                // Each stereo button sends its own new state together with the other two stored
                // panel flags, not those buttons' current checked states.
                applyStereoMode(checked, panel.stereoBFlag, panel.stereoCFlag);
            }
        });
        panel.stereoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                applyStereoMode(panel.stereoAFlag, checked, panel.stereoCFlag);
            }
        });
        panel.stereoC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                applyStereoMode(panel.stereoAFlag, panel.stereoBFlag, checked);
            }
        });

        panel.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelBuffer arpState = activeBank();
                byte switchValue = computeSwitchValue(arpState);
                sendParamChange(switchParam(SequencerScreen.this), 8, switchValue, true, 24);
                panel.setSwitchValue(switchValue);
            }
        });

        panel.toggleD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagD = checked;
            }
        });
        panel.toggleD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte retrigValue = (byte) (((CompoundButton) v).isChecked() ? 1 : 0);
                sendParamChange(flagParam(SequencerScreen.this), 13, retrigValue, true, 23);
            }
        });

        // The parameter this slider drives depends on the layout mode

        final VerticalSeekBar seekI = panel.loopEndBar;
        seekI.setMax(100);
        seekI.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte loopLengthValue = (byte) p;
                // layoutMode is read on every move, so a later layout change redirects the slider
                // without rebinding: mode 0 sends index 16 with code 22, any other mode index 30
                // with code 18.
                sendParamChange(lengthParam(SequencerScreen.this),
                        layoutMode == 0 ? 16 : 30,
                        loopLengthValue, false,
                        layoutMode == 0 ? 22 : 18);
                seekI.showValue(String.valueOf(loopLengthValue));
            }
        });

        panel.resetI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekI.showValue(String.valueOf(seekI.getProgress()));
            }
        });

        panel.resetI.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is 50, the midpoint of 0..100.
                int def = 50;

                seekI.getOnSeekBarChangeListener().onProgressChanged(seekI, def, true);

                refreshDisplay();
                seekI.showValue(String.valueOf(def));

                return true;
            }
        });

        final VerticalSeekBar seekJ = panel.startBar;
        seekJ.setMax(100);
        seekJ.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte noteDivisionValue = (byte) p;
                ChannelBuffer arpState = activeBank();
                sendParamChange(offsetParam(SequencerScreen.this), 29, noteDivisionValue, false, 15);
                // Offset is reapplied only while engine parameter 8 is 1 and parameter 10 is 0,
                // which are the values the toggleE click and long-click write, so it runs only
                // with that toggle on and KB sync off.
                if (arpState.engine.getFlagByte(8) == 1 && arpState.engine.getFlagByte(10) == 0) applyOffset(SequencerScreen.this, arpState);
                seekJ.showValue(((RhythmicFilterEffect) arpState.engine).noteDivisionName(noteDivisionValue));
            }
        });

        panel.resetJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridBase arpState = activeBank();
                seekJ.showValue(((RhythmicFilterEffect) arpState.engine).noteDivisionName(seekJ.getProgress()));
            }
        });

        panel.resetJ.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is 30 of 0..100.
                int def = 30;

                seekJ.getOnSeekBarChangeListener().onProgressChanged(seekJ, def, true);

                refreshDisplay();
                GridBase arpState = activeBank();
                seekJ.showValue(((RhythmicFilterEffect) arpState.engine).noteDivisionName(def));

                return true;
            }
        });

        panel.toggleE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagE = checked;
            }
        });
        panel.toggleE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int shiftValue = ((CompoundButton) v).isChecked() ? 1 : 0;
                ChannelBuffer arpState = activeBank();
                setTrackParameter(shiftParam(SequencerScreen.this), 8, (byte) shiftValue, 19);
                // applyStep runs only when the toggle turns on and KB sync (parameter 10) is off,
                // the same condition the division slider checks before applyOffset.
                if (shiftValue != 0 && arpState.engine.getFlagByte(10) == 0) applyStep(SequencerScreen.this, arpState);
            }
        });
        panel.toggleE.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ChannelBuffer arpState = activeBank();
                // The new value is the inverse of what the engine holds now, not of any panel
                // field, so repeated long-clicks alternate even if the panel display lags.
                int inverseValue = (arpState.engine.getFlagByte(10) == 1) ? 0 : 1;
                setTrackParameter(invertParam(SequencerScreen.this), 10, (byte) inverseValue, 20);
                panel.setKbSync(inverseValue != 0);
                // applyToggle runs only when KB sync is switched off while parameter 8 is 1;
                // switching it on applies nothing extra.
                if (inverseValue == 0 && arpState.engine.getFlagByte(8) == 1) {
                    applyToggle(SequencerScreen.this, arpState);
                }
                panel.toggleE.showMessage("KB Sync: " + (inverseValue != 0 ? "ON" : "OFF"));
                return true;
            }
        });

        panel.stepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step count is narrowed to a byte, so counts above 127 wrap to negative
                // values.
                byte currentStep = (byte) ((RhythmicFilterEffect) activeBank().engine).getCount();
                setTrackParameter(rollParam(SequencerScreen.this), 9, currentStep, 16);
                panel.setCurrentByte(currentStep);
            }
        });

        panel.stepButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The inverse of engine parameter 11, so each long-click flips the invert setting.
                int inverseValue = (activeBank().engine.getFlagByte(11) == 1) ? 0 : 1;
                setTrackParameter(accentParam(SequencerScreen.this), 11, (byte) inverseValue, 30);
                panel.setInvert(inverseValue != 0);
                CustomButton btn = (CustomButton) v;
                btn.showInfo("Invert: " + (inverseValue != 0 ? "ON" : "OFF"));
                return true;
            }
        });

        // -------- Bank A/B toggle --------

        panel.bankA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setBankIndex(0);
                setZoomLevel(0);
                seekI.refreshValue();
                seekJ.refreshValue();
            }
        });

        panel.bankB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setBankIndex(1);
                setZoomLevel(1);
                seekI.refreshValue();
                seekJ.refreshValue();
            }
        });

        panel.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelBuffer engineState = activeBank();
                byte rollDirValue = mapDirection(engineState);
                sendValueChange(rollDirParam(SequencerScreen.this), rollDirValue, true, 9);
                panel.setRollDirection(rollDirValue);
            }
        });

        panel.mapButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The inverse of engine parameter 7, so each long-click flips the roll accent.
                int inverseValue = (activeBank().engine.getFlagByte(7) == 1) ? 0 : 1;
                setTrackParameter(modeParam(SequencerScreen.this), 7, (byte) inverseValue, 10);
                panel.setRollAccent(inverseValue != 0);
                CustomButton btn = (CustomButton) v;
                btn.showInfo("Roll-Internal Accent: " + (inverseValue != 0 ? "ON" : "OFF"));
                return true;
            }
        });

        panel.toggleF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagF = checked;
            }
        });
        panel.toggleF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte arpValue = (byte) (((CompoundButton) v).isChecked() ? 1 : 0);
                setTrackParameter(dirParam2(SequencerScreen.this), 0, arpValue, 11);
            }
        });

        panel.toggleG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagG = checked;
            }
        });
        panel.toggleG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                activeBank().bankFlag = checked;
            }
        });

        panel.fillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleChannelType(currentSlot);
                sendCurrentValue();
            }
        });

        panel.fillButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ChannelBuffer arpState = activeBank();
                // This sends the negation of the current needsRefresh, so each long-click requests
                // the opposite hold state.
                setLooped(currentSlot, !arpState.looped, 14);
                sendCurrentValue();
                CustomButton btn = (CustomButton) v;
                // needsRefresh is read after both sends, so the message shows whatever value it
                // holds at that point.
                btn.showInfo("Fill-in Hold: " + (arpState.looped ? "ON" : "OFF"));
                return true;
            }
        });

        // -------- Final panel setup --------

        panel.setLayoutMode(layoutMode);
        // The saved screen state is pushed into the panel only after every listener is installed;
        // pendingRefresh drives both the refresh and the active state.
        panel.applyPendingRefresh(pendingRefresh);
        panel.setActive(pendingRefresh);
        // stickyMode drives both the dual mode and the sticky state.
        panel.setDualMode(stickyMode);
        panel.setStickyState(stickyMode);
        // The panel is assigned only once it is fully wired and set up, before the display
        // refresh that follows, which shows the selected track's values on it.
        arpController = panel;
        panel.showVoice();
        voicePanel = panel;

        refreshDisplay();
        setBankFlags(fxEnabled, fxLinked);
    }


  /**
   * Routes one remote event. With a handler attached the event is forwarded. Otherwise the command
   * code what is looked up in up to three tables: parameter slots, track slots and global. Every
   * pass that matches runs, so one event can trigger calls from all three.
   */
  @Override
  public void dispatchEvent(EffectSlot bar, int track, int slot, int what, int value) {
    // Everything below, including forwarding to a handler, happens only while the fine grid is
    // active; otherwise the event is ignored.
    if (this.isFineGridActive()) {
      // With a handler attached the event is forwarded to it instead of being applied here.
      Handler h = this.handler2;
      if (h != null) {
        // The handler was copied into h before this call, so the message still goes to the handler
        // that was attached on entry, whatever clearHandlers does to the field.
        this.clearHandlers();
        // The message carries the raw command code as what, the track as arg1 and the slot as
        // arg2. Neither value nor any converted value is passed on, and none of the remote tables
        // below are consulted for this event.
        h.sendMessage(h.obtainMessage(what, track, slot));
        return;
      }

      // Bit 0 of the flags gates all remote mapping. When it is clear the event is dropped here,
      // and the decay timer at the end is not started either.
      if ((RemoteMap.flags & 1) == 1) {
        // The command index is looked up once, on the first matching slot.
        int ri = -2;
        // The count is read once per event. A count of zero skips this pass entirely.
        int paramCount = RemoteMap.paramSlotCount;
        // Parameter slots are matched against activeIndex2 as their page, while track slots below
        // use currentSlot. The two passes can therefore be on different pages for the same event.
        int paramPage = this.activeIndex2;
        // Every slot that matches the page, track and slot gets the command with its own index i.
        // The loop does not stop at the first match.
        for (int i = 0; i < paramCount; i++) {
          if (RemoteMap.matchesParamSlot(i, paramPage, track, slot)) {
            // -2 is used because indexOf returns -1 for a code that is not in the list. A miss is
            // then cached like a hit, and -1 matches no case, so the event does nothing for any
            // slot in this pass.
            ri = (ri != -2) ? ri : RemoteCommands.paramCommands.indexOf(what);
            // Case numbers are positions in RemoteCommands.paramCommands, not command codes.
            // Inserting or reordering entries in that list shifts every mapping below. Positions
            // with no case here (108, 109, 129, 130, 142 to 150 and anything past 161) do nothing.
            switch (ri) {
              // handleKeyParam and handleKeyAction take separate key numbers. Case 5 sends
              // parameter 25 while case 11 sends action 25, so a number is meaningful only
              // together with the method it is passed to.
              case 0:
                this.handleKeyParam(i,  60, RemoteCommands.paramValue(ri, value));
                break;
              case 1:
                this.handleKeyParam(i,  32, RemoteCommands.paramValue(ri, value));
                break;
              case 2:
                this.handleKeyParam(i,  33, RemoteCommands.paramValue(ri, value));
                break;
              case 3:
                this.handleKeyAction(i,  35, RemoteCommands.paramValue(ri, value));
                break;
              case 4:
                this.handleKeyAction(i,  44, RemoteCommands.paramValue(ri, value));
                break;
              case 5:
                this.handleKeyParam(i,  25, RemoteCommands.paramValue(ri, value));
                break;
              case 6:
                this.handleKeyParam(i,  21, RemoteCommands.paramValue(ri, value));
                break;
              case 7:
                this.handleKeyParam(i,  22, RemoteCommands.paramValue(ri, value));
                break;
              case 8:
                this.handleKeyParam(i,  23, RemoteCommands.paramValue(ri, value));
                break;
              case 9:
                this.handleKeyParam(i,  24, RemoteCommands.paramValue(ri, value));
                break;
              case 10:
                this.handleKeyAction(i,  45, RemoteCommands.paramValue(ri, value));
                break;
              case 11:
                this.handleKeyAction(i,  25, RemoteCommands.paramValue(ri, value));
                break;
              case 12:
                this.handleKeyParam(i,  20, RemoteCommands.paramValue(ri, value));
                break;
              case 13:
                this.handleKeyParam(i,  16, RemoteCommands.paramValue(ri, value));
                break;
              case 14:
                this.handleKeyParam(i,  17, RemoteCommands.paramValue(ri, value));
                break;
              case 15:
                this.handleKeyParam(i,  18, RemoteCommands.paramValue(ri, value));
                break;
              case 16:
                this.handleKeyParam(i,  19, RemoteCommands.paramValue(ri, value));
                break;
              case 17:
                this.handleKeyAction(i,  24, RemoteCommands.paramValue(ri, value));
                break;
              case 18:
                this.handleKeyAction(i,  26, RemoteCommands.paramValue(ri, value));
                break;
              case 19:
                this.handleKeyAction(i,  27, RemoteCommands.paramValue(ri, value));
                break;
              case 20:
                this.handleKeyParam(i,  26, RemoteCommands.paramValue(ri, value));
                break;
              case 21:
                this.handleKeyAction(i,  28, RemoteCommands.paramValue(ri, value));
                break;
              case 22:
                this.handleKeyAction(i,  29, RemoteCommands.paramValue(ri, value));
                break;
              case 23:
                this.handleKeyAction(i,  30, RemoteCommands.paramValue(ri, value));
                break;
              case 24:
                this.handleKeyParam(i,  27, RemoteCommands.paramValue(ri, value));
                break;
              case 25:
                this.handleKeyAction(i,  31, RemoteCommands.paramValue(ri, value));
                break;
              case 26:
                this.handleKeyParam(i,  28, RemoteCommands.paramValue(ri, value));
                break;
              case 27:
                this.handleKeyParam(i,  29, RemoteCommands.paramValue(ri, value));
                break;
              case 28:
                this.handleKeyAction(i,  32, RemoteCommands.paramValue(ri, value));
                break;
              case 29:
                this.handleKeyParam(i,  30, RemoteCommands.paramValue(ri, value));
                break;
              case 30:
                this.handleKeyParam(i,  31, RemoteCommands.paramValue(ri, value));
                break;
              case 31:
                this.handleKeyAction(i,  33, RemoteCommands.paramValue(ri, value));
                break;
              case 32:
                this.handleKeyAction(i,  34, RemoteCommands.paramValue(ri, value));
                break;
              case 33:
                this.handleKeyAction(i,  43, RemoteCommands.paramValue(ri, value));
                break;
              case 34:
                this.handleKeyAction(i,  39, RemoteCommands.paramValue(ri, value));
                break;
              case 35:
                this.handleKeyParam(i,  37, RemoteCommands.paramValue(ri, value));
                break;
              case 36:
                this.handleKeyAction(i,  42, RemoteCommands.paramValue(ri, value));
                break;
              case 37:
                this.handleKeyAction(i,  40, RemoteCommands.paramValue(ri, value));
                break;
              case 38:
                this.handleKeyAction(i,  41, RemoteCommands.paramValue(ri, value));
                break;
              case 39:
                this.handleKeyParam(i,  34, RemoteCommands.paramValue(ri, value));
                break;
              case 40:
                this.handleKeyParam(i,  35, RemoteCommands.paramValue(ri, value));
                break;
              case 41:
                this.handleKeyAction(i,  36, RemoteCommands.paramValue(ri, value));
                break;
              case 42:
                this.handleKeyAction(i,  38, RemoteCommands.paramValue(ri, value));
                break;
              case 43:
                this.handleKeyParam(i,  36, RemoteCommands.paramValue(ri, value));
                break;
              case 44:
                this.handleKeyAction(i,  50, RemoteCommands.paramValue(ri, value));
                break;
              case 45:
                this.handleKeyAction(i,  37, RemoteCommands.paramValue(ri, value));
                break;
              case 46:
                this.handleKeyParam(i,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 47:
                this.handleKeyAction(i,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 48:
                this.handleKeyAction(i,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 49:
                this.handleKeyParam(i,  5, RemoteCommands.paramValue(ri, value));
                break;
              case 50:
                this.handleKeyAction(i,  5, RemoteCommands.paramValue(ri, value));
                break;
              case 51:
                this.handleKeyAction(i,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 52:
                this.handleKeyAction(i,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 53:
                this.handleKeyParam(i,  6, RemoteCommands.paramValue(ri, value));
                break;
              case 54:
                this.handleKeyAction(i,  6, RemoteCommands.paramValue(ri, value));
                break;
              case 55:
                this.handleKeyAction(i,  9, RemoteCommands.paramValue(ri, value));
                break;
              case 56:
                this.handleKeyParam(i,  7, RemoteCommands.paramValue(ri, value));
                break;
              case 57:
                this.handleKeyAction(i,  10, RemoteCommands.paramValue(ri, value));
                break;
              case 58:
                this.handleKeyAction(i,  8, RemoteCommands.paramValue(ri, value));
                break;
              case 59:
                this.handleKeyAction(i,  7, RemoteCommands.paramValue(ri, value));
                break;
              case 60:
                this.handleKeyParam(i,  8, RemoteCommands.paramValue(ri, value));
                break;
              case 61:
                this.handleKeyAction(i,  11, RemoteCommands.paramValue(ri, value));
                break;
              case 62:
                this.handleKeyAction(i,  14, RemoteCommands.paramValue(ri, value));
                break;
              case 63:
                this.handleKeyParam(i,  9, RemoteCommands.paramValue(ri, value));
                break;
              case 64:
                this.handleKeyAction(i,  15, RemoteCommands.paramValue(ri, value));
                break;
              case 65:
                this.handleKeyAction(i,  13, RemoteCommands.paramValue(ri, value));
                break;
              case 66:
                this.handleKeyAction(i,  12, RemoteCommands.paramValue(ri, value));
                break;
              case 67:
                this.handleKeyParam(i,  10, RemoteCommands.paramValue(ri, value));
                break;
              case 68:
                this.handleKeyParam(i,  11, RemoteCommands.paramValue(ri, value));
                break;
              case 69:
                this.handleKeyAction(i,  19, RemoteCommands.paramValue(ri, value));
                break;
              case 70:
                this.handleKeyParam(i,  12, RemoteCommands.paramValue(ri, value));
                break;
              case 71:
                this.handleKeyAction(i,  18, RemoteCommands.paramValue(ri, value));
                break;
              case 72:
                this.handleKeyAction(i,  17, RemoteCommands.paramValue(ri, value));
                break;
              case 73:
                this.handleKeyAction(i,  16, RemoteCommands.paramValue(ri, value));
                break;
              case 74:
                this.handleKeyParam(i,  13, RemoteCommands.paramValue(ri, value));
                break;
              case 75:
                this.handleKeyParam(i,  14, RemoteCommands.paramValue(ri, value));
                break;
              case 76:
                this.handleKeyAction(i,  23, RemoteCommands.paramValue(ri, value));
                break;
              case 77:
                this.handleKeyParam(i,  15, RemoteCommands.paramValue(ri, value));
                break;
              case 78:
                this.handleKeyAction(i,  22, RemoteCommands.paramValue(ri, value));
                break;
              case 79:
                this.handleKeyAction(i,  21, RemoteCommands.paramValue(ri, value));
                break;
              case 80:
                this.handleKeyAction(i,  20, RemoteCommands.paramValue(ri, value));
                break;
              case 81:
                this.handleKeyParam(i,  38, RemoteCommands.paramValue(ri, value));
                break;
              case 82:
                this.handleKeyParam(i,  39, RemoteCommands.paramValue(ri, value));
                break;
              case 83:
                this.handleKeyAction(i,  49, RemoteCommands.paramValue(ri, value));
                break;
              case 84:
                this.handleKeyParam(i,  40, RemoteCommands.paramValue(ri, value));
                break;
              case 85:
                this.handleKeyAction(i,  48, RemoteCommands.paramValue(ri, value));
                break;
              case 86:
                this.handleKeyAction(i,  47, RemoteCommands.paramValue(ri, value));
                break;
              case 87:
                this.handleKeyAction(i,  46, RemoteCommands.paramValue(ri, value));
                break;
              case 88:
                this.handleKeyParam(i,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 89:
                this.handleKeyAction(i,  0, RemoteCommands.paramValue(ri, value));
                break;
              // Cases 90 to 92 use dedicated toggle methods and carry no key number.
              case 90:
                this.toggleStepRecord(i, RemoteCommands.paramValue(ri, value));
                break;
              case 91:
                this.applyRemoteToggle(i, RemoteCommands.paramValue(ri, value));
                break;
              case 92:
                this.toggleStepOn(i, RemoteCommands.paramValue(ri, value));
                break;
              case 93:
                this.handleKeyParam(i,  52, RemoteCommands.paramValue(ri, value));
                break;
              case 94:
                this.handleKeyParam(i,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 95:
                this.handleKeyAction(i,  57, RemoteCommands.paramValue(ri, value));
                break;
              case 96:
                this.handleKeyParam(i,  58, RemoteCommands.paramValue(ri, value));
                break;
              case 97:
                this.handleKeyParam(i,  59, RemoteCommands.paramValue(ri, value));
                break;
              case 98:
                this.handleKeyAction(i,  58, RemoteCommands.paramValue(ri, value));
                break;
              case 99:
                this.handleKeyAction(i,  59, RemoteCommands.paramValue(ri, value));
                break;
              case 100:
                this.handleKeyAction(i,  60, RemoteCommands.paramValue(ri, value));
                break;
              case 101:
                this.handleKeyParam(i,  57, RemoteCommands.paramValue(ri, value));
                break;
              case 102:
                this.handleKeyParam(i,  53, RemoteCommands.paramValue(ri, value));
                break;
              case 103:
                this.handleKeyParam(i,  54, RemoteCommands.paramValue(ri, value));
                break;
              case 104:
                this.handleKeyParam(i,  55, RemoteCommands.paramValue(ri, value));
                break;
              case 105:
                this.handleKeyParam(i,  56, RemoteCommands.paramValue(ri, value));
                break;
              case 106:
                this.handleKeyAction(i, 62, RemoteCommands.paramValue(ri, value));
                break;
              case 107:
                this.handleKeyAction(i, 61, RemoteCommands.paramValue(ri, value));
                break;

              case 110:
                this.handleKeyParam(i,  61, RemoteCommands.paramValue(ri, value));
                break;
              case 111:
                this.handleKeyParam(i,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 112:
                this.handleKeyParam(i,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 113:
                this.handleKeyAction(i,  51, RemoteCommands.paramValue(ri, value));
                break;
              case 114:
                this.handleKeyAction(i,  54, RemoteCommands.paramValue(ri, value));
                break;
              case 115:
                this.handleKeyParam(i,  42, RemoteCommands.paramValue(ri, value));
                break;
              case 116:
                this.handleKeyParam(i,  43, RemoteCommands.paramValue(ri, value));
                break;
              case 117:
                this.handleKeyParam(i,  44, RemoteCommands.paramValue(ri, value));
                break;
              case 118:
                this.handleKeyAction(i,  52, RemoteCommands.paramValue(ri, value));
                break;
              case 119:
                this.handleKeyParam(i,  45, RemoteCommands.paramValue(ri, value));
                break;
              case 120:
                this.handleKeyParam(i,  46, RemoteCommands.paramValue(ri, value));
                break;
              case 121:
                this.handleKeyParam(i,  47, RemoteCommands.paramValue(ri, value));
                break;
              case 122:
                this.handleKeyAction(i,  53, RemoteCommands.paramValue(ri, value));
                break;
              case 123:
                this.handleKeyAction(i,  55, RemoteCommands.paramValue(ri, value));
                break;
              case 124:
                this.handleKeyParam(i,  48, RemoteCommands.paramValue(ri, value));
                break;
              case 125:
                this.handleKeyParam(i,  49, RemoteCommands.paramValue(ri, value));
                break;
              case 126:
                this.handleKeyParam(i,  50, RemoteCommands.paramValue(ri, value));
                break;
              case 127:
                this.handleKeyParam(i,  51, RemoteCommands.paramValue(ri, value));
                break;
              case 128:
                this.handleKeyAction(i,  65, RemoteCommands.paramValue(ri, value));
                break;
              // The effect and step cases repeat in blocks of twenty: 131 to 141 drive group 0 and
              // 151 to 161 drive group 1. Within a block the offsets are not in index order.
              // Offsets 0 to 3 send effect indices 0, 1, 3, 4 and offset 9 sends index 2. Offsets
              // 4 to 7 and 10 trigger steps 0 to 4, and offset 8 applies the rate. For example,
              // case 153 is offset 2 in group 1 and calls sendEffectValue(i, 1, 3, ...). Cases 142
              // to 150 have no entry.
              case 131:
                this.sendEffectValue(i,  0,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 132:
                this.sendEffectValue(i,  0,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 133:
                this.sendEffectValue(i,  0,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 134:
                this.sendEffectValue(i,  0,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 135:
                this.triggerStep(i,  0,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 136:
                this.triggerStep(i,  0,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 137:
                this.triggerStep(i,  0,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 138:
                this.triggerStep(i,  0,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 139:
                this.applyRate(i,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 140:
                this.sendEffectValue(i,  0,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 141:
                this.triggerStep(i,  0,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 151:
                this.sendEffectValue(i,  1,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 152:
                this.sendEffectValue(i,  1,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 153:
                this.sendEffectValue(i,  1,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 154:
                this.sendEffectValue(i,  1,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 155:
                this.triggerStep(i,  1,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 156:
                this.triggerStep(i,  1,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 157:
                this.triggerStep(i,  1,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 158:
                this.triggerStep(i,  1,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 159:
                this.applyRate(i,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 160:
                this.sendEffectValue(i,  1,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 161:
                this.triggerStep(i,  1,  4, RemoteCommands.paramValue(ri, value));
                break;

            }
          }
        }

        int trackCount = RemoteMap.trackSlotCount;
        int trackPage = this.currentSlot;
        // The sentinel must be reset before the track pass. Otherwise an index found in
        // paramCommands would be reused as a position in trackCommands, and the track switch would
        // run whichever track case shares that number.
        ri = -2;
        for (int i = 0; i < trackCount; i++) {
          if (RemoteMap.matchesTrackSlot(i, trackPage, track, slot)) {
            ri = (ri != -2) ? ri : RemoteCommands.trackCommands.indexOf(what);
            // Case numbers here index RemoteCommands.trackCommands. Position 0 and positions 34 to
            // 110 have no entry and are ignored.
            switch (ri) {
              case 1:
                this.onParamChanged(i, 11, RemoteCommands.trackValue(ri, value));
                break;
              case 2:
                this.onParamChanged(i, 12, RemoteCommands.trackValue(ri, value));
                break;
              case 3:
                this.onParamChanged(i, 10, RemoteCommands.trackValue(ri, value));
                break;
              case 4:
                this.onParamChanged(i, 1, RemoteCommands.trackValue(ri, value));
                break;
              case 5:
                this.onParamChanged(i, 3, RemoteCommands.trackValue(ri, value));
                break;
              case 6:
                this.onParamChanged(i, 4, RemoteCommands.trackValue(ri, value));
                break;
              case 7:
                this.onParamChanged(i, 0, RemoteCommands.trackValue(ri, value));
                break;
              case 8:
                this.onParamChanged(i, 5, RemoteCommands.trackValue(ri, value));
                break;
              case 9:
                this.onRemoteSelect(i, RemoteCommands.trackValue(ri, value));
                break;
              case 10:
                this.handleChannelEvent(i, 7, RemoteCommands.trackValue(ri, value));
                break;
              case 11:
                this.handleChannelEvent(i, 0, RemoteCommands.trackValue(ri, value));
                break;
              case 12:
                this.onParamChanged(i, 6, RemoteCommands.trackValue(ri, value));
                break;
              case 13:
                this.applyRemoteValue(i, RemoteCommands.trackValue(ri, value));
                break;
              case 14:
                this.handleNoteToggle(i, RemoteCommands.trackValue(ri, value));
                break;
              case 15:
                this.onParamChanged(i, 29, RemoteCommands.trackValue(ri, value));
                break;
              case 16:
                this.handleChannelEvent(i, 9, RemoteCommands.trackValue(ri, value));
                break;
              case 17:
                this.onParamChanged(i, 28, RemoteCommands.trackValue(ri, value));
                break;
              case 18:
                this.onParamChanged(i, 30, RemoteCommands.trackValue(ri, value));
                break;
              case 19:
                this.handleChannelEvent(i, 8, RemoteCommands.trackValue(ri, value));
                break;
              case 20:
                this.handleChannelEvent(i, 10, RemoteCommands.trackValue(ri, value));
                break;
              case 21:
                this.onParamChanged(i, 7, RemoteCommands.trackValue(ri, value));
                break;
              case 22:
                this.onParamChanged(i, 16, RemoteCommands.trackValue(ri, value));
                break;
              case 23:
                this.onParamChanged(i, 13, RemoteCommands.trackValue(ri, value));
                break;
              case 24:
                this.onParamChanged(i, 8, RemoteCommands.trackValue(ri, value));
                break;
              case 25:
                this.onParamChanged(i, 9, RemoteCommands.trackValue(ri, value));
                break;
              case 26:
                this.handleChannelEvent(i, 1, RemoteCommands.trackValue(ri, value));
                break;
              case 27:
                this.setTrackState(i, RemoteCommands.trackValue(ri, value));
                break;
              case 28:
                this.setKnobValue(i, RemoteCommands.trackValue(ri, value));
                break;
              case 29:
                this.onBoolParam(i, RemoteCommands.trackValue(ri, value));
                break;
              case 30:
                this.handleChannelEvent(i, 11, RemoteCommands.trackValue(ri, value));
                break;
              case 31:
                this.onParamChanged(i, 31, RemoteCommands.trackValue(ri, value));
                break;
              case 32:
                this.onParamChanged(i, 32, RemoteCommands.trackValue(ri, value));
                break;
              case 33:
                this.handleChannelEvent(i, 12, RemoteCommands.trackValue(ri, value));
                // Track case 111 calls onParamChanged(i, 27, ...) and case 112 calls
                // onParamChanged(i, 2, ...). Global cases 141 to 164 and 181 to 204 make the same
                // calls for fixed indices 0 to 23 instead of a matched slot.
                break;
              case 111:
                this.onParamChanged(i, 27, RemoteCommands.trackValue(ri, value));
                break;
              case 112:
                this.onParamChanged(i, 2, RemoteCommands.trackValue(ri, value));
                break;
              case 113:
                this.handleChannelEvent(i, 2, RemoteCommands.trackValue(ri, value));
                break;
              case 114:
                this.handleChannelEvent(i, 5, RemoteCommands.trackValue(ri, value));
                break;
              case 115:
                this.onParamChanged(i, 17, RemoteCommands.trackValue(ri, value));
                break;
              case 116:
                this.onParamChanged(i, 18, RemoteCommands.trackValue(ri, value));
                break;
              case 117:
                this.onParamChanged(i, 19, RemoteCommands.trackValue(ri, value));
                break;
              case 118:
                this.handleChannelEvent(i, 3, RemoteCommands.trackValue(ri, value));
                break;
              case 119:
                this.onParamChanged(i, 20, RemoteCommands.trackValue(ri, value));
                break;
              case 120:
                this.onParamChanged(i, 21, RemoteCommands.trackValue(ri, value));
                break;
              case 121:
                this.onParamChanged(i, 22, RemoteCommands.trackValue(ri, value));
                break;
              case 122:
                this.handleChannelEvent(i, 4, RemoteCommands.trackValue(ri, value));
                break;
              case 123:
                this.handleChannelEvent(i, 6, RemoteCommands.trackValue(ri, value));
                break;
              case 124:
                this.onParamChanged(i, 23, RemoteCommands.trackValue(ri, value));
                break;
              case 125:
                this.onParamChanged(i, 24, RemoteCommands.trackValue(ri, value));
                break;
              case 126:
                this.onParamChanged(i, 25, RemoteCommands.trackValue(ri, value));
                break;
              case 127:
                this.onParamChanged(i, 26, RemoteCommands.trackValue(ri, value));
                break;
              case 128:
                this.handleChannelEvent(i, 13, RemoteCommands.trackValue(ri, value));
                break;
              // Same twenty-case layout as the parameter pass: 131 to 141 for group 0 and 151 to
              // 161 for group 1. Offset 9 sets row index 2 and offset 8 resets the parameter. Case
              // 160, for example, calls setParamFromRow(i, 1, 2, ...).
              case 131:
                this.setParamFromRow(i,  0,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 132:
                this.setParamFromRow(i,  0,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 133:
                this.setParamFromRow(i,  0,  3, RemoteCommands.trackValue(ri, value));
                break;
              case 134:
                this.setParamFromRow(i,  0,  4, RemoteCommands.trackValue(ri, value));
                break;
              case 135:
                this.triggerTrackStep(i,  0,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 136:
                this.triggerTrackStep(i,  0,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 137:
                this.triggerTrackStep(i,  0,  2, RemoteCommands.trackValue(ri, value));
                break;
              case 138:
                this.triggerTrackStep(i,  0,  3, RemoteCommands.trackValue(ri, value));
                break;
              case 139:
                this.resetParam(i,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 140:
                this.setParamFromRow(i,  0,  2, RemoteCommands.trackValue(ri, value));
                break;
              case 141:
                this.triggerTrackStep(i,  0,  4, RemoteCommands.trackValue(ri, value));
                break;
              case 151:
                this.setParamFromRow(i,  1,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 152:
                this.setParamFromRow(i,  1,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 153:
                this.setParamFromRow(i,  1,  3, RemoteCommands.trackValue(ri, value));
                break;
              case 154:
                this.setParamFromRow(i,  1,  4, RemoteCommands.trackValue(ri, value));
                break;
              case 155:
                this.triggerTrackStep(i,  1,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 156:
                this.triggerTrackStep(i,  1,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 157:
                this.triggerTrackStep(i,  1,  2, RemoteCommands.trackValue(ri, value));
                break;
              case 158:
                this.triggerTrackStep(i,  1,  3, RemoteCommands.trackValue(ri, value));
                break;
              case 159:
                this.resetParam(i,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 160:
                this.setParamFromRow(i,  1,  2, RemoteCommands.trackValue(ri, value));
                break;
              case 161:
                this.triggerTrackStep(i,  1,  4, RemoteCommands.trackValue(ri, value));
                break;

            }
          }
        }

        // The global entry is not paged and matches on track and slot alone. Because at most one
        // call is made, the index is looked up directly without the sentinel.
        if (AppFlags.matchesGlobal(track, slot)) {
          ri = RemoteCommands.globalCommands.indexOf(what);
          switch (ri) {
            // Case 0 sits outside the row layout below and calls setStepValue with index 0.
            case 0:
              this.setStepValue(0, RemoteCommands.globalValue(ri, value));
              break;
            // Cases 1 to 30 form three rows of ten, with base 1 + 10 × row. Within a row, offsets
            // 0 to 3 set indices 0, 1, 3, 4, and offsets 4 to 7 send notes 0 to 3. Offset 8 sets
            // the row value and offset 9 sets index 2. Case 23, for example, is row 2, offset 2,
            // giving setParamValueByIndex(2, 3, ...).
            case 1:
              this.setParamValueByIndex(0,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 2:
              this.setParamValueByIndex(0,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 3:
              this.setParamValueByIndex(0,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 4:
              this.setParamValueByIndex(0,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 5:
              this.sendNote(0,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 6:
              this.sendNote(0,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 7:
              this.sendNote(0,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 8:
              this.sendNote(0,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 9:
              this.setParamValue(0, RemoteCommands.globalValue(ri, value));
              break;
            case 10:
              this.setParamValueByIndex(0,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 11:
              this.setParamValueByIndex(1,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 12:
              this.setParamValueByIndex(1,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 13:
              this.setParamValueByIndex(1,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 14:
              this.setParamValueByIndex(1,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 15:
              this.sendNote(1,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 16:
              this.sendNote(1,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 17:
              this.sendNote(1,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 18:
              this.sendNote(1,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 19:
              this.setParamValue(1, RemoteCommands.globalValue(ri, value));
              break;
            case 20:
              this.setParamValueByIndex(1,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 21:
              this.setParamValueByIndex(2,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 22:
              this.setParamValueByIndex(2,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 23:
              this.setParamValueByIndex(2,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 24:
              this.setParamValueByIndex(2,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 25:
              this.sendNote(2,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 26:
              this.sendNote(2,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 27:
              this.sendNote(2,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 28:
              this.sendNote(2,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 29:
              this.setParamValue(2, RemoteCommands.globalValue(ri, value));
              break;
            case 30:
              this.setParamValueByIndex(2,  2, RemoteCommands.globalValue(ri, value));
              break;
            // Cases 31 to 50 repeat the pattern for rows 0 and 1, with base 31 + 10 × row. Offsets
            // 0 to 3 send note-on 0, 1, 3, 4 and offsets 4 to 7 send note events 0 to 3. Offset 8
            // sends note-off and offset 9 sends note-on 2. Case 44, for example, is sendNoteOn(1,
            // 4, ...).
            case 31:
              this.sendNoteOn(0,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 32:
              this.sendNoteOn(0,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 33:
              this.sendNoteOn(0,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 34:
              this.sendNoteOn(0,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 35:
              this.sendNoteEvent(0,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 36:
              this.sendNoteEvent(0,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 37:
              this.sendNoteEvent(0,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 38:
              this.sendNoteEvent(0,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 39:
              this.sendNoteOff(0, RemoteCommands.globalValue(ri, value));
              break;
            case 40:
              this.sendNoteOn(0,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 41:
              this.sendNoteOn(1,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 42:
              this.sendNoteOn(1,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 43:
              this.sendNoteOn(1,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 44:
              this.sendNoteOn(1,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 45:
              this.sendNoteEvent(1,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 46:
              this.sendNoteEvent(1,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 47:
              this.sendNoteEvent(1,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 48:
              this.sendNoteEvent(1,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 49:
              this.sendNoteOff(1, RemoteCommands.globalValue(ri, value));
              break;
            case 50:
              this.sendNoteOn(1,  2, RemoteCommands.globalValue(ri, value));
              break;
            // Boolean commands treat only a converted value of exactly 1 as true. A value of 0, 2
            // or anything else passes false.
            case 51:
              this.setMute(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            // Key and step-key indices are interleaved without following case order. Across cases
            // 52 to 76, onKeyPressed covers 0 to 11 and handleStepKey covers 0 to 7.
            case 52:
              this.onKeyPressed(1, RemoteCommands.globalValue(ri, value));
              break;
            case 53:
              this.onKeyPressed(0, RemoteCommands.globalValue(ri, value));
              break;
            case 54:
              this.handleStepKey(0, RemoteCommands.globalValue(ri, value));
              break;
            case 55:
              this.handleStepKey(1, RemoteCommands.globalValue(ri, value));
              break;
            case 56:
              this.handleStepKey(2, RemoteCommands.globalValue(ri, value));
              break;
            case 57:
              this.handleStepKey(5, RemoteCommands.globalValue(ri, value));
              break;
            case 58:
              this.onKeyPressed(2, RemoteCommands.globalValue(ri, value));
              break;
            case 59:
              this.onKeyPressed(3, RemoteCommands.globalValue(ri, value));
              break;
            case 60:
              this.onKeyPressed(4, RemoteCommands.globalValue(ri, value));
              break;
            case 61:
              this.handleStepKey(3, RemoteCommands.globalValue(ri, value));
              break;
            case 62:
              this.onKeyPressed(5, RemoteCommands.globalValue(ri, value));
              break;
            case 63:
              this.onKeyPressed(6, RemoteCommands.globalValue(ri, value));
              break;
            case 64:
              this.onKeyPressed(7, RemoteCommands.globalValue(ri, value));
              break;
            case 65:
              this.handleStepKey(4, RemoteCommands.globalValue(ri, value));
              break;
            case 66:
              this.handleStepKey(6, RemoteCommands.globalValue(ri, value));
              break;
            case 67:
              this.onKeyPressed(8, RemoteCommands.globalValue(ri, value));
              break;
            case 68:
              this.onKeyPressed(9, RemoteCommands.globalValue(ri, value));
              break;
            case 69:
              this.onKeyPressed(10, RemoteCommands.globalValue(ri, value));
              break;
            case 70:
              this.onKeyPressed(11, RemoteCommands.globalValue(ri, value));
              break;
            // Index 4 of sendNote and sendNoteEvent lies outside the rows above. Cases 71 to 73
            // cover sendNote for rows 0 to 2, and 74 to 75 cover sendNoteEvent for rows 0 and 1.
            case 71:
              this.sendNote(0,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 72:
              this.sendNote(1,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 73:
              this.sendNote(2,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 74:
              this.sendNoteEvent(0,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 75:
              this.sendNoteEvent(1,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 76:
              this.handleStepKey(7, RemoteCommands.globalValue(ri, value));
              break;
            // Cases 88, 89, 94, 97, 98 and 120 follow the same exactly-1 rule as case 51.
            case 88:
              this.setArmed(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            case 89:
              this.setPlaying2(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            // Cases 90 and 91 ignore the value and act only while input is active. Otherwise the
            // event has no effect.
            case 90:
              if (this.inputActive) this.nudgeUp();
              break;
            case 91:
              if (this.inputActive) this.selectPreviousItem();
              break;
            // This is the only global case that passes the raw value instead of the globalValue
            // conversion.
            case 93:
              this.selectPreset(value);
              break;
            case 94:
              this.setAutoUpdate(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            // Cases 95 and 96 act on every event for their command, whatever its value.
            case 95:
              this.applyStoredPadFlags();
              break;
            case 96:
              this.applyStepPreset();
              break;
            case 97:
              this.applyPlayState(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            case 98:
              this.applyDisplayState(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            case 99:
              this.setRecordingByte(RemoteCommands.globalValue(ri, value));
              break;
            case 101:
              this.updateFrameRate();
              break;
            case 102:
              this.sendControlAndFlush(RemoteCommands.globalValue(ri, value));
              break;
            case 103:
              this.setDirectionByte(RemoteCommands.globalValue(ri, value));
              break;
            case 104:
              this.sendControl(RemoteCommands.globalValue(ri, value));
              break;
            case 120:
              this.setLoop(RemoteCommands.globalValue(ri, value) == 1);
              break;
            // Cases 121 and 123 share the fader and header refreshes. fineMode picks which of the
            // two values refreshes the fader, and cutoffActive picks which refreshes the header.
            // Each refresh therefore runs for exactly one of the two cases.
            case 121:
              this.setBpmValue(RemoteCommands.globalValue(ri, value));
              if (!this.fineMode) this.refreshFaderValue();
              if (!this.cutoffActive) this.refreshHeader();
              break;
            // Only a converted value of 1 presses; every other value releases the hold.
            case 122:
              if (RemoteCommands.globalValue(ri, value) == 1) {
                this.pressNote();
              } else {
                this.releaseHold();
              }
              break;
            case 123:
              this.setBarLength(RemoteCommands.globalValue(ri, value));
              if (this.fineMode) this.refreshFaderValue();
              if (this.cutoffActive) this.refreshHeader();
              break;
            // With value 1 both marks are set, stopped before started. Any other value clears the
            // dirty state instead.
            case 124:
              if (RemoteCommands.globalValue(ri, value) == 1) {
                this.markStoppedLate();
                this.markStartedLate();
              } else {
                this.clearDirty();
              }
              break;
            // Cases 125 to 127 ignore the value and call with fixed arguments.
            case 125:
              this.advance(true, false, true);
              break;
            case 126:
              this.scheduleUpdate(true, true);
              break;
            case 127:
              this.updateModeState(true);
              break;
            // Cases 141 to 164 address index ri − 141, from 0 to 23, with parameter 27. Case 150,
            // for example, calls onParamChanged(9, 27, ...).
            case 141:
              this.onParamChanged(0, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 142:
              this.onParamChanged(1, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 143:
              this.onParamChanged(2, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 144:
              this.onParamChanged(3, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 145:
              this.onParamChanged(4, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 146:
              this.onParamChanged(5, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 147:
              this.onParamChanged(6, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 148:
              this.onParamChanged(7, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 149:
              this.onParamChanged(8, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 150:
              this.onParamChanged(9, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 151:
              this.onParamChanged(10, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 152:
              this.onParamChanged(11, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 153:
              this.onParamChanged(12, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 154:
              this.onParamChanged(13, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 155:
              this.onParamChanged(14, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 156:
              this.onParamChanged(15, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 157:
              this.onParamChanged(16, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 158:
              this.onParamChanged(17, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 159:
              this.onParamChanged(18, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 160:
              this.onParamChanged(19, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 161:
              this.onParamChanged(20, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 162:
              this.onParamChanged(21, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 163:
              this.onParamChanged(22, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 164:
              this.onParamChanged(23, 27, RemoteCommands.globalValue(ri, value));
              break;
            // Cases 165 to 176 call handleKeyParam(ri − 165, 1, ...) for fixed indices 0 to 11.
            // This is the same call parameter case 111 makes for a matched slot.
            case 165:
              this.handleKeyParam(0, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 166:
              this.handleKeyParam(1, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 167:
              this.handleKeyParam(2, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 168:
              this.handleKeyParam(3, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 169:
              this.handleKeyParam(4, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 170:
              this.handleKeyParam(5, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 171:
              this.handleKeyParam(6, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 172:
              this.handleKeyParam(7, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 173:
              this.handleKeyParam(8, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 174:
              this.handleKeyParam(9, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 175:
              this.handleKeyParam(10, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 176:
              this.handleKeyParam(11, 1, RemoteCommands.globalValue(ri, value));
              break;

            // Cases 181 to 204 call onParamChanged(ri − 181, 2, ...) for indices 0 to 23, the
            // fixed-index form of track case 112.
            case 181:
              this.onParamChanged(0, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 182:
              this.onParamChanged(1, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 183:
              this.onParamChanged(2, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 184:
              this.onParamChanged(3, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 185:
              this.onParamChanged(4, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 186:
              this.onParamChanged(5, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 187:
              this.onParamChanged(6, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 188:
              this.onParamChanged(7, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 189:
              this.onParamChanged(8, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 190:
              this.onParamChanged(9, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 191:
              this.onParamChanged(10, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 192:
              this.onParamChanged(11, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 193:
              this.onParamChanged(12, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 194:
              this.onParamChanged(13, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 195:
              this.onParamChanged(14, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 196:
              this.onParamChanged(15, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 197:
              this.onParamChanged(16, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 198:
              this.onParamChanged(17, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 199:
              this.onParamChanged(18, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 200:
              this.onParamChanged(19, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 201:
              this.onParamChanged(20, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 202:
              this.onParamChanged(21, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 203:
              this.onParamChanged(22, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 204:
              this.onParamChanged(23, 2, RemoteCommands.globalValue(ri, value));
              break;

            // Cases 205 to 216 call handleKeyParam(ri − 205, 2, ...) for indices 0 to 11, matching
            // parameter case 112.
            case 205:
              this.handleKeyParam(0, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 206:
              this.handleKeyParam(1, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 207:
              this.handleKeyParam(2, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 208:
              this.handleKeyParam(3, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 209:
              this.handleKeyParam(4, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 210:
              this.handleKeyParam(5, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 211:
              this.handleKeyParam(6, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 212:
              this.handleKeyParam(7, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 213:
              this.handleKeyParam(8, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 214:
              this.handleKeyParam(9, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 215:
              this.handleKeyParam(10, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 216:
              this.handleKeyParam(11, 2, RemoteCommands.globalValue(ri, value));
              break;

          }

        }
        // Runs once per event whenever bit 0 of the flags is set. It runs after all three passes,
        // whether or not any slot or the global entry matched. The forwarding path above returns
        // before reaching it, and none of this runs while the fine grid is inactive.
        this.triggerDecayTimer();
      }
    }

  }
	// ========================================================================
	// Player members that the merged pieces call and no piece holds:
	// the drum track settings of the channel buttons and lanes, the control panels' buttons, the
	// seek-bar flags of the pattern panels, the sample panel's target track and the remote
	// commands. Calls that name a member the class already has under another name were pointed
	// at it instead.
	// ========================================================================

	// --- the selected drum track (channel buttons, P2) ---

	/** A switch message for the selected drum track: its switch (parameter 8) on or off. */
	public void applySwitch(boolean on, int control) {
		setTrackSwitch(currentSlot, on, control);
		updateSlotDisplay(currentSlot);
	}

	/** A value message for the selected drum track: its level (parameter 0). */
	public void applyValue(byte value, int control) {
		setTrackVelocity(currentSlot, value, control);
	}

	/** The channel buttons show the drum tracks' levels again. */
	public void refreshValueViews() {
		refreshButtonLevels();
	}

	/** The selected drum track's button and the sample panel's mode view are drawn again. */
	public void refreshCurrentChannel() {
		refreshChannelButton(currentSlot);
		sendCurrentValue();
	}

	/** A channel's button is drawn again; full also redraws the levels of every button. */
	public void refreshChannelState(int channel, boolean full) {
		refreshChannelButton(channel);
		if (full) {
			refreshButtonLevels();
		}
	}

	/**
	 * A drum track's type (0, 1, 2: the mode sendCurrentValue shows) is set and, unless control is
	 * -1, sent as that track control.
	 */
	public void setChannelState(int channel, byte state, int control) {
		currentTrack.tracks[channel].mode = state;
		if (control != -1) {
			sendControlEvent(channel, control, state, -1, -1, false);
		}
		notifyChanged();
	}

	/** The detail panel (tempo, swing, length of the pattern) is drawn again. */
	public void refreshDetail() {
		refreshSliderUi();
		updateMeterProgress();
	}

	public void refreshInfo() {
		// the info panel (InfoPanel) holds no view that the screen fills
	}

	public void refreshInfoLabels() {
		// the info panel (InfoPanel) holds no label that the screen fills
	}

	/** The control panels show the track mode (mute, solo, play) and the pattern's state again. */
	public void refreshToolbar() {
		refreshSequencerMode();
		refreshTrackStatus();
	}

	/** Every lane is drawn again. */
	public void refreshLanes() {
		refreshLanes(true);
	}

	/** Every knob group is drawn again. */
	public void refreshKnobs() {
		refreshKnobs(true);
	}

	/** The parameter rows of all three slots are drawn again (refreshRows). */
	public void refreshSliders() {
		refreshRows(true);
	}

	/** The next button of a control panel: the edit position one on (as editPosForward). */
	public void nextPage() {
		editPosForward();
	}

	/** The previous button of a control panel: the edit position one back (as editPosBack). */
	public void prevPage() {
		editPosBack();
	}

	/**
	 * The display mode after the current one (displayMode): 0 gives 1, 1 gives 2, then 2, 3, 4 and
	 * back to 2 (mute, solo, play), as nextLayout steps the layout.
	 */
	public int nextCycle() {
		int next = displayMode + 1;
		return next > 4 ? 2 : next;
	}

	/** The panel mode after the current one (channel, set by setPanelMode), as nextCycle. */
	public int nextFlagStep() {
		int next = channel + 1;
		return next > 4 ? 2 : next;
	}

	/** The rows of the channel panel (auxSliderRowsB) show their effects' switches and titles. */
	public void refreshRowControls() {
		applyChannelParams();
	}

	// --- effect rows: a write that moved a linked value (boost, modulation, tuning) ---

	/** The xy pad of a channel panel row moved its effect's boost: the rows show the new values. */
	public static void afterXyBoostChange(SequencerScreen screen, Note effect) {
		screen.refreshPatternRows();
	}

	/** The first fader of a channel panel row moved its effect's boost: the rows show it. */
	public static void afterFader1BoostChange(SequencerScreen screen, Note effect) {
		screen.refreshPatternRows();
	}

	/** The second fader of a channel panel row moved its effect's boost: the rows show it. */
	public static void afterFader2BoostChange(SequencerScreen screen, Note effect) {
		screen.refreshPatternRows();
	}

	/** The bypass of a channel panel row was switched on: the rows show the values it left. */
	public static void afterBypassEnabled(SequencerScreen screen, Note effect) {
		screen.refreshPatternRows();
	}

	/** The xy pad of a mixer row moved its effect's modulation: the mixer rows show it. */
	public static void notifyFilterChanged(SequencerScreen screen, Note effect) {
		screen.refreshMixerRows();
	}

	/** The main slider of a mixer row moved its effect's modulation: the mixer rows show it. */
	public static void guardFilterLink(SequencerScreen screen, Note effect) {
		screen.refreshMixerRows();
	}

	/** The aux slider of a mixer row moved its effect's modulation: the mixer rows show it. */
	public static void disableEnvLink(SequencerScreen screen, Note effect) {
		screen.refreshMixerRows();
	}

	/** The LFO lock of a mixer row was switched on: the mixer rows show the values it left. */
	public static void disableLfoLink(SequencerScreen screen, Note effect) {
		screen.refreshMixerRows();
	}

	/** The xy pad of a lane entry moved its slot's tuning: both lanes show the new values. */
	public static void syncXyChange(SequencerScreen screen, Note slot) {
		screen.refreshLaneEntries();
	}

	/** The y bar of a lane entry moved its slot's tuning: both lanes show the new values. */
	public static void syncYChange(SequencerScreen screen, Note slot) {
		screen.refreshLaneEntries();
	}

	/** The x bar of a lane entry moved its slot's tuning: both lanes show the new values. */
	public static void syncXChange(SequencerScreen screen, Note slot) {
		screen.refreshLaneEntries();
	}

	/** The first toggle of a lane entry was switched on: both lanes show the values it left. */
	public static void syncToggleOn(SequencerScreen screen, Note slot) {
		screen.refreshLaneEntries();
	}

	/**
	 * The rows of the mixer (auxSliderRowsC, bound by bindRows) redraw their values, as
	 * refreshPatternRows does the channel panel's: page (stepFlags) and arm state per row.
	 */
	private void refreshMixerRows() {
		if (auxSliderRowsC != null) {
			refreshRowControls(auxSliderRowsC, getCurrentGrid().busTracks, stepFlags, armedChannels);
		}
	}

	/** The entry rows of both lanes (gridCells) that are bound redraw their values. */
	private void refreshLaneEntries() {
		for (int mode = 0; mode < gridCells.length; mode++) {
			if (gridCells[mode] != null) {
				refreshRowPanel(mode);
			}
		}
	}

	// --- lanes (bindLaneControls, P8) ---

	/** The entry rows of lane mode redraw their values (refreshRowPanel). */
	public void refreshEntries(int mode) {
		refreshRowPanel(mode);
	}

	/**
	 * The entry rows of lane mode show the titles of their slots' effects: the primary page's
	 * first, the alternate page's second (as the channel panel rows' tabs).
	 */
	public void updateEntryLabels(int mode) {
		ChannelRow[] rows = gridCells[mode];
		LaneBinding lane = laneBindings[mode];
		if (rows == null || lane == null) {
			return;
		}
		try {
			GridBase source = getVoice(lane.track, mode);
			for (int i = 0; i < rows.length; i++) {
				com.jalvilix.audio.efx.Effect effect = source.slots[i].params.getEffect();
				if (effect == null) {
					rows[i].setTitles(null, null, null, null);
				} else {
					rows[i].setTitles(effect.yTitle, effect.xTitle, effect.altYTitle, effect.altXTitle);
				}
			}
		} catch (RuntimeException e) {
		}
	}

	/** Lane mode shows the cells and flags of its track (applyLaneCells). */
	public void updateLane(int track, int mode) {
		applyLaneCells(mode);
	}

	/** A parameter of an insert slot of a drum track, from its lane (as applyTrackParam). */
	public void sendNoteEvent(int track, Note slot, int param, byte value, boolean live, int control) {
		applyTrackParam(track, slot, param, value, live, control);
	}

	/** A parameter of an insert slot of a synth part, from its lane (as applyTrackParam). */
	public void applyParamValue(int part, Note slot, int param, byte value, boolean live, int control) {
		applyTrackParam(part, slot, param, value, live, control);
	}

	/** A switch of an insert slot of a drum track, from its lane (as storeParamValue). */
	public void sendNoteOff(int track, Note slot, int param, byte value, int control) {
		storeParamValue(track, slot, param, value, control);
	}

	/** The same as applyTouchModes: the seek-bar flags of the entry rows of lane row. */
	public void setEffectSeekFlags(boolean locked, boolean sticky, int row) {
		applyTouchModes(locked, sticky, row);
	}

	// --- the sample panel (bindControls(SamplePanelState), P3): the selected drum track ---

	/** The drum track that the sample panel edits: the selected one. */
	public ChannelBuffer activeBank() {
		return getSelectedTrack();
	}

	/**
	 * The track each control of the sample panel sets: the selected drum track (currentSlot). One
	 * accessor per control, as the panel names them.
	 */
	public static int tuneParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int pitchParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int decayParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int attackParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int filterParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int dirParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int gateParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int levelParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int noteParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int yParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int xParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int fillParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int rateParam2(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int holdParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int switchParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int flagParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int lengthParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int offsetParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int shiftParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int invertParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int rollParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int accentParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int rollDirParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int modeParam(SequencerScreen screen) {
		return screen.currentSlot;
	}

	public static int dirParam2(SequencerScreen screen) {
		return screen.currentSlot;
	}

	/**
	 * The sample panel's first toggle (confirmed before it turns on): drum track track plays or
	 * not (its active flag, as setTrackEnabled).
	 */
	public void setPlaying(boolean on, int track) {
		setTrackEnabled(track, on, -1);
	}

	/** The mode buttons of the sample panel: the same as toggleArpValue (parameter 10). */
	public void selectMode(byte mode) {
		toggleArpValue(mode);
	}

	/** The voice's roll direction (parameter 15) of drum track track, with its control. */
	public void sendValueChange(int track, byte value, boolean early, int control) {
		sendParamChange(track, 15, value, early, control);
	}

	/** The track the panels read (currentState): the selected drum track. */
	public ChannelBuffer currentState() {
		return getSelectedTrack();
	}

	/** A track's voice takes the track's stored parameters again (after its sync settings changed). */
	public void applyState(GridBase track) {
		byte[] values = track.rollParams;
		if (values != null) {
			for (int param = 0; param < values.length; param++) {
				track.sendParam(param, values[param]);
			}
		}
	}

	/** The division slider changed while synced: the voice takes the track's parameters again. */
	public static void applyOffset(SequencerScreen screen, GridBase track) {
		screen.applyState(track);
	}

	/** The sync toggle turned on: the voice takes the track's parameters again. */
	public static void applyStep(SequencerScreen screen, GridBase track) {
		screen.applyState(track);
	}

	/** The keyboard sync turned off while synced: the voice takes the track's parameters again. */
	public static void applyToggle(SequencerScreen screen, GridBase track) {
		screen.applyState(track);
	}

	// --- the pattern panels (bindControls(StepLayout, TransportLayout), P13; bindRows, P10) ---

	/** The tempo bar: progress 0..9790 is 20.0..999.0 beats per minute in tenths. */
	public void setTempoFromBar(int progress, boolean notify, boolean fromUser) {
		setTempo(20.0F + progress / 10.0F, notify, fromUser);
	}

	/**
	 * The pattern's length in steps (setLength keeps 1..16); unless control is -1 the length goes
	 * out as that global control (103, as adjustAndNotify sends it).
	 */
	public void setLengthParam(byte length, int control) {
		setLength(length);
		if (control != -1) {
			sendMidiMessage(control, (byte) getCurrentLength(), -1, -1, false);
		}
		notifyChanged();
		requestRedraw();
	}

	/** The detail panel's length bar and label show the pattern's length again. */
	public void updateProgress() {
		StepLayout panel = detailPanel;
		if (panel != null) {
			try {
				int length = getCurrentLength();
				panel.lengthBar.setProgress(length - 1);
				panel.showLength((byte) length);
			} catch (RuntimeException e) {
			}
		}
	}

	/** The tempo range of the pitch bar (peakLevel, set by setPitchRange) as its label shows it. */
	public String getToleranceText() {
		return "\u00b1" + String.valueOf(peakLevel) + "%";
	}

	/** The same as requestBeatDivision: a beat division, confirmed first unless turned off. */
	public void confirmBeatDivision(int division, boolean rearrange, Context context) {
		requestBeatDivision(division, rearrange, context);
	}

	/** Frozen, the tempo display keeps its value and the panels take no edits (frozen2). */
	public void setFrozen(boolean frozen) {
		frozen2 = frozen;
		if (!frozen) {
			refreshTempoDisplay();
		}
	}

	/**
	 * The pitch bar (presetBar: the offset outputGainPercent, -100..100 as 0..200) and the range
	 * bar (bankBar: levelPercent) with their labels, as their listeners write them.
	 */
	public void refreshPitchPanel() {
		StepLayout panel = detailPanel;
		if (panel != null) {
			try {
				panel.presetBar.setProgress(outputGainPercent + 100);
				panel.presetBar.setLabel(Formatter.format(outputGainPercent) + "\u200a/\u200a"
						+ String.valueOf(TimeFormatter.format(getClampedTempo())));
				panel.bankBar.setProgress(levelPercent);
				panel.bankBar.setLabel(getToleranceText());
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshTransportPanel() {
		// the transport panel (controlsPanel) has buttons only; they show no value
	}

	/** The transport's step buttons: the playhead one step back, into the bar before at a start. */
	public static void stepBackward(SequencerScreen screen) {
		screen.moveSteps(-1);
	}

	/** The transport's step buttons: the playhead one step on, into the next bar at an end. */
	public static void stepForward(SequencerScreen screen) {
		screen.moveSteps(1);
	}

	/** The transport's page buttons: the playhead one bar back (setPosition wraps). */
	public static void jumpBackward(SequencerScreen screen) {
		screen.setPosition(screen.position - 1);
	}

	/** The transport's page buttons: the playhead one bar on (setPosition wraps). */
	public static void jumpForward(SequencerScreen screen) {
		screen.setPosition(screen.position + 1);
	}

	/** Moves the playhead by delta steps (-1 or 1) within the pattern's bars. */
	private void moveSteps(int delta) {
		int step = noteStep + delta;
		int length = getCurrentLength();
		if (step < 0) {
			setPosition(position - 1);
			step = length - 1;
		} else if (step >= length) {
			setPosition(position + 1);
			step = 0;
		}
		scheduleStep(step);
	}

	/** The same as setPadBankFlags: the seek-bar flags of the channel panel rows (auxSliderRowsB). */
	public void setChannelSeekFlags(boolean locked, boolean sticky) {
		setPadBankFlags(locked, sticky);
	}

	/** The same as setSeekBarFlags: the mixer rows (auxSliderRowsC) and the master sliders. */
	public void setMixerSeekFlags(boolean locked, boolean sticky) {
		setSeekBarFlags(locked, sticky);
	}

	/** The same as applyToggleStates: the tempo and swing bars of the master panel. */
	public void setTempoSeekFlags(boolean locked, boolean sticky) {
		applyToggleStates(locked, sticky);
	}

	/** The same as setSliderFlags: the parameter rows and header slider of slot slot. */
	public void setSendSeekFlags(boolean locked, boolean sticky, int slot) {
		setSliderFlags(locked, sticky, slot);
	}

	/** The upright bars of the detail panel (tempo, swing, length) take the two seek-bar flags. */
	public void setStepSeekFlags(boolean locked, boolean sticky) {
		StepLayout panel = detailPanel;
		if (panel != null) {
			try {
				panel.levelBar.pressedFlag = locked;
				panel.panBar.pressedFlag = locked;
				panel.lengthBar.pressedFlag = locked;
				panel.levelBar.releasedFlag = sticky;
				panel.panBar.releasedFlag = sticky;
				panel.lengthBar.releasedFlag = sticky;
			} catch (RuntimeException e) {
			}
		}
	}

	public void setTransportSeekFlags(boolean locked, boolean sticky) {
		// the transport panel (controlsPanel) has buttons only, no seek bar
	}

	public void setKnobSeekFlags(boolean locked, boolean sticky) {
		// the effect views (channelViews) hold no seek bar that the screen reaches
	}

	/** The bars of the step cells (bufferChannels) take the two seek-bar flags. */
	public void setCellSeekFlags(boolean locked, boolean sticky) {
		SeekStepSet[] cells = bufferChannels;
		if (cells != null) {
			try {
				for (SeekStepSet cell : cells) {
					cell.seekBar.pressedFlag = locked;
					cell.seekBar.releasedFlag = sticky;
				}
			} catch (RuntimeException e) {
			}
		}
	}

	/** The same as handlePageMessage: a remote parameter of synth part part. */
	public void handleKeyParam(int part, int param, byte value) {
		handlePageMessage(part, param, value);
	}

	/** The selected synth part's panel (slot 1 of the parameter rows) shows its values again. */
	public void onStateRefresh(boolean full) {
		refreshSliders(full, 1);
	}

	/** After a synth part's slot command: the synth lane's entries (insert slots) are drawn afresh. */
	public void clearRowSlots() {
		if (gridCells[1] != null) {
			refreshRowPanel(1);
			applyLaneCells(1);
		}
	}

	/** A part's parameter reached the meters: they are drawn again, every row in one pass. */
	public void refreshProgressBars(int row) {
		refreshProgressBars();
	}

	/** Pending work of the screen's views is dropped: the task posted last. */
	public void cancelPendingTask() {
		Runnable task = pendingTask;
		View view = rootView;
		if (task != null && view != null) {
			view.removeCallbacks(task);
		}
		pendingTask = null;
	}

	/** The command posted by postCommand (commandRunnable) is dropped. */
	public void cancelPendingStore() {
		View view = rootView;
		if (view != null && commandRunnable != null) {
			view.removeCallbacks(commandRunnable);
		}
	}

	/** The slot load posted by postScroll (pendingUpdate) is dropped. */
	public void cancelPendingLoad() {
		View view = rootView;
		if (view != null) {
			view.removeCallbacks(pendingUpdate);
		}
	}

	// --- the lane's and the pattern's parts (P9) ---

	/** Drum track track was loaded or changed as a whole: it counts as modified. */
	public void markTrackEdited(int track) {
		currentTrack.tracks[track].modified = true;
		notifyChanged();
	}

	public void refreshFooter(int section) {
		// no footer view is held or bound on this screen
	}

	/**
	 * Drum track track takes the steps and sound of source (a track of another pattern), as a
	 * pasted track does; unless control is -1 it goes out as that track control with mode.
	 */
	public void loadPattern(int track, ChannelBuffer source, byte mode, int control) {
		ChannelBuffer target = currentTrack.tracks[track];
		target.copyFrom(source);
		target.mode = mode;
		if (control != -1) {
			sendControlEvent(track, control, mode, -1, -1, false);
		}
		notifyChanged();
		updateAllParameters(track);
	}

	/** The control panel set by setControlPanel gets its buttons' listeners (bindControls). */
	public void bindControlPanel() {
		if (controlPanel != null) {
			bindControls(controlPanel);
		}
	}

	/** The same as setOutputFlags: the stereo buttons of the sample panel (three flags as a mask). */
	public void applyStereoMode(boolean first, boolean second, boolean third) {
		setOutputFlags(first, second, third);
	}

	/** The same as applyPresetIndex: the swing (50..75) of the pattern with control 102. */
	public void setStepParam(byte swing, int control) {
		applyPresetIndex(swing, control);
	}

	// --- remote commands (dispatchEvent, P17) that no other control of the screen has ---

	/** The same as setPatchValueByIndex: parameter param of bus bus. */
	public void setParamValueByIndex(int bus, int param, byte value) {
		setPatchValueByIndex(bus, param, value);
	}

	/** The same as onTrackParamReceived: parameter param of drum track track, and its views. */
	public void handleChannelEvent(int track, int param, byte value) {
		onTrackParamReceived(track, param, value);
	}

	/**
	 * A flag (action) of synth part part, as setSlotParameter stores it; a flag the part does not
	 * have is ignored. The selected part's panel shows it.
	 */
	public void handleKeyAction(int part, int flag, byte value) {
		if (part < AppFlags.synthTrackCount && flag < currentTrack.auxTracks[part].staticCount) {
			setSlotParameter(part, flag, value, -1);
			if (part == activeIndex2) {
				onStateRefresh(false);
			}
		}
	}

	/** A switch of insert slot slot of drum track track (the counterpart of triggerStep). */
	public void triggerTrackStep(int track, int slot, int param, byte value) {
		storeParamValue(track, currentTrack.tracks[track].slots[slot], param, value, -1);
		applyLaneCells(0);
	}

	/** The effect of insert slot slot of synth part part (the counterpart of resetParam). */
	public void applyRate(int part, int slot, byte value) {
		applyRowValue(part, currentTrack.auxTracks[part].slots[slot], value, -1);
		refreshRowValues(1);
		refreshRowPanel(1);
	}

	/** Flag flag of the master (the mixer's switches, as setParamValue(int, byte, int)). */
	public void handleStepKey(int flag, byte value) {
		setParamValue(flag, value, -1);
		refreshMixerPanel();
	}

	/** Global parameter index of the pattern (the repeat button's parameter 0), as sendPadEvent. */
	public void setStepValue(int index, byte value) {
		sendPadEvent(index, value, false, -1);
		notifyLevel();
	}

	/** Mute (1) or unmute drum track track, as its mute button (control 29). */
	public void setTrackState(int track, byte value) {
		if (track < AppFlags.trackCount) {
			setMuted(track, value == 1, -1);
		}
	}

	/** Solo (1) or unsolo drum track track, as its solo toggle (control 28). */
	public void setKnobValue(int track, byte value) {
		if (track < AppFlags.trackCount) {
			setSoloed(track, value == 1, -1);
		}
	}

	/** Loop (1) or no loop for drum track track, as the sample panel's fill button (control 14). */
	public void handleNoteToggle(int track, byte value) {
		if (track < AppFlags.trackCount) {
			setLooped(track, value == 1, -1);
		}
	}

	/** Solo (1) or unsolo synth part part. */
	public void toggleStepRecord(int part, byte value) {
		if (part < AppFlags.synthTrackCount) {
			setSlotSoloed(part, value == 1, -1);
		}
	}

	/** Mute (1) or unmute synth part part, as toggleTrackLink (control 92). */
	public void toggleStepOn(int part, byte value) {
		if (part < AppFlags.synthTrackCount) {
			setSlotMuted(part, value == 1, -1);
		}
	}

	/** The mute group switch of the pattern, as the control panel's mute toggle (99). */
	public void setRecordingByte(byte value) {
		applyEnable(value == 1, -1);
	}

	/** The pattern's length in steps, as the detail panel's length bar (103). */
	public void setDirectionByte(byte length) {
		setLengthParam(length, -1);
	}

	/** The pattern counts as changed (unsaved): the first of the two marks notifyChanged sets. */
	public void markStoppedLate() {
		dirty = true;
	}

	/** The pattern's data changed: the second of the two marks notifyChanged sets. */
	public void markStartedLate() {
		dataChanged = true;
	}

	/** The link panel shows the run state again (as updateModeState(int)). */
	public void updateModeState(boolean sync) {
		syncPlaybackController();
	}

	/**
	 * The layer or bank of a panel changed (mode; same when it stayed): the same as showView, the
	 * host builds the views on message 0 of the panel's handler.
	 */
	public void handleActionMenu(int mode, Context context, boolean same) {
		showView(mode, context, same);
	}

	/** A refresh asked for a selection of patterns (null: the current one): it is drawn again. */
	public void refreshSelection(PatternOptions selection, boolean tracks, boolean steps) {
		refreshSelection();
	}

	/** A refresh of the header asked for one of its sections: the header is drawn again. */
	public void refreshHeader(int section) {
		refreshHeader();
	}

	/** The same as switchBank: the pattern's bar count with its control (104). */
	public void setSizeParam(byte bars, int control) {
		switchBank(bars, control);
	}

	/** The same as setStepInit: the auto-init (step lock) state that the panels' toggle shows. */
	public void setTransportActive(boolean on) {
		setStepInit(on);
	}

	/** The same as tapTempo: the detail panel's tempo tap button (and remote global command 101). */
	public void updateFrameRate() {
		tapTempo();
	}

	/** A parameter of a drum track as its sound source holds it. */
	public int getParamValue(GridBase track, int param) {
		return track.engine.getParameterByte(param);
	}

	/**
	 * A channel panel row shows its slot's effect: the titles of the page shown (flip: the alternate page
	 * first, as the tabs set them), its switches (flags 0-2: bypass, side chain, latch), the
	 * position (parameter 2), the option (flag 3) and invert (flag 4); enabled: the effect is on.
	 */
	public void applyEffectParams(ChannelRow row, ParameterGroup params, boolean flip, boolean enabled) {
		com.jalvilix.audio.efx.Effect effect = params.getEffect();
		if (effect == null) {
			row.setTitles(null, null, null, null);
		} else if (flip) {
			row.setTitles(effect.altYTitle, effect.altXTitle, effect.yTitle, effect.xTitle);
		} else {
			row.setTitles(effect.yTitle, effect.xTitle, effect.altYTitle, effect.altXTitle);
		}
		row.bypassToggle.setChecked(params.getFlagByte(0) == 1);
		row.sidechainToggle.setChecked(params.getFlagByte(1) == 1);
		row.latchToggle.setChecked(params.getFlagByte(2) == 1);
		row.positionToggle.setChecked(params.getParameterByte(2) == 1);
		row.showOption(params.getFlagByte(3));
		row.showInverted(params.getFlagByte(4) == 1);
		row.setActive(enabled);
	}

	// Selection lists
	/** The part behind an effect slot row: kind 0 is a drum track, 1 a synth track (see getVoice). */
	public GridBase findGridItem(int track, int kind) {
		return getVoice(track, kind);
	}
    // PlayerScreen: the binders of the drum machine page.

    /** The touch mode that follows the current one (pageOffset), 5 wrapping to 0. */
    public int nextShapeMode() {
        return pageOffset == 5 ? 0 : pageOffset + 1;
    }

    /** The play-mode button of the page shows the touch mode (pageOffset). */
    public void dispatchMode() {
        if (glideControl != null) {
            try {
                glideControl.showMode(pageOffset);
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * The page's step rows, one a step of the selected drum track on the bar being edited
     * (bankIndex2): a tap on a row's button switches the step (its accent in edit mode 2), its
     * slider sets the value edit mode 3, 4 or 5 shows (velocity, pitch, length).
     */
    public void bindSliderRows(final SeekStepSet[] rows) {
        for (int i = 0; i < rows.length; i++) {
            final int step = i;
            rows[i].view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleStep(getSelectedTrack().cells[bankIndex2][step], editMode == 2);
                    notifyChanged();
                    refreshCells();
                }
            });
            rows[i].seekBar.setOnSeekBarChangeListener(new SeekListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                    if (!fromUser) {
                        return;
                    }
                    ChannelBuffer track = getSelectedTrack();
                    Cell cell = track.cells[bankIndex2][step];
                    switch (editMode) {
                        case 3:
                            cell.velocity = (byte) progress;
                            break;
                        case 4:
                            writeCellValue(track, 14, (byte) progress, bankIndex2, step, AppFlags.propagateEdits);
                            break;
                        case 5:
                            cell.gate = (byte) progress;
                            break;
                        default:
                            return;
                    }
                    cell.update();
                    notifyChanged();
                    refreshRowStep(step);
                }
            });
        }
        bufferChannels = rows;
        refreshCells();
    }

    /**
     * The page's mixer strip is the edit mode panel (bindModeToggles): its seven toggles are the
     * mode toggles, the four with a selected image those whose long press switches an option that
     * the strip shows (hpf: accent, trig~acc chained; eq: step edit, auto-init steps; d: note, note
     * edits silent; ks: hold, sticky mode), clip, r and p the gate, mute and solo modes; its pan
     * buttons are the nav buttons, and its two rows light for link mode and shift nav.
     */
    public void bindPanelListeners(final MixerViews views, final MenuHost host) {
        views.join();
        ModeTogglePanel panel = new ModeTogglePanel();
        panel.accentToggle = views.hpfButton;
        panel.gateToggle = views.clipButton;
        panel.muteToggle = views.rButton;
        panel.soloToggle = views.pButton;
        panel.noteToggle = views.dButton;
        panel.initToggle = views.eqButton;
        panel.holdToggle = views.ksButton;
        panel.linkLamp = views.upperLayout;
        panel.navModeLamp = views.lowerLayout;
        NavButtons buttons = new NavButtons();
        buttons.leftButton = host.leftButton;
        buttons.rightButton = host.rightButton;
        clock2 = views;
        bindModeToggles(panel, buttons);
        refreshCells();
    }

    /** The page's effect panel: it shows the selected track's level and peak setting. */
    public void bindActionButtons(EffectPanelState panel) {
        actionButtons = panel;
        notifyLevel();
        notifyPeakLevel();
    }

    /** The page's width panel is the header panel (the fader's mirror, its mode and the pitch bar). */
    public void bindZoomSlider(OscillatorPanelState panel) {
        panel.join();
        headerPanel = panel;
        refreshHeader();
    }
}
