/*
 * A sequencer grid view that plays and records kit, master and synth notes, keeps the per-track
 * views (mute, solo, selection, colour, level, pressed) in step with the tracks, and runs tap
 * tempo. Much of the work is deferred: timer callbacks and runnables handle release checks, blink
 * resets, clock ticks and panel refreshes, and they share this object's fields. Those fields
 * include selectedTrack, tracks, bankIndex, bankOffset, currentPage and playing. The constructor
 * starts a note-off HandlerThread whose messages carry a track index and end up in
 * setKeyPressed(track, false). Both note triggers either queue the note for quantized input or
 * play it at once, and both finish with a commit on the kit track.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

public class GridView extends BaseView implements StepListener, LevelListener, MessageHandler {
    public static final int[] DRUM_ROWS = {0, 1, 2, 3, 4};
    public static final int[] SYNTH_ROWS = {0, 1, 2, 3, 4};
    public static final int[] KIT_ROWS = {0, 1, 2, 3, 4};
    public static final int[] MIXER_ROWS = {0, 1, 2, 3, 4};
    public static final int[] DRUM_OCTAVES = {1, 2, 3};
    public static final int[] SYNTH_OCTAVES = {1, 2, 3};
    public static final int[] KIT_OCTAVES = {1, 2, 3};
    public static final int[] MIXER_OCTAVES = {1, 2, 3};
    /**
     * Holds the same array object as MathUtil2.DEFAULT_WEIGHTS, not a copy, so writes through
     * either name are seen by both.
     */
    public static final float[] DEFAULT_WEIGHTS = MathUtil2.DEFAULT_WEIGHTS;
    public static boolean defaultSharedFlag = true;
    /**
     * Written only through setSharedFlag. isSharedActive reads it together with slave mode.
     */
    public static boolean sharedFlag = false;
    public EventSink listener;
    public KnobControl[] noteLevels;
    /**
     * The System.nanoTime of the first tap, or of the last tap that closed a group of four;
     * tapTempo measures each new interval from here.
     */
    public long lastTapTime;
    public KnobControl[] innerTiles;
    /**
     * The note passed to onKeyReleased when keyReleaseRunnable runs.
     */
    public byte currentNote;
    public Marker tempoMarker;
    public long lastTickTime;
    public boolean isPlaying;
    public boolean isLocked;
    public boolean hasTouch;
    public Bridge bridge;
    /**
     * When true, triggerMasterNote and triggerRowNote queue notes with quantization instead of
     * recording them directly.
     */
    public boolean quantizeInput;
    public CellPlugin[] cellPlugins;
    public int[] rowOffsets;
    public int currentPage;
    public int[] colOffsets;
    public int currentBank;
    public Marker flashMarker;
    public int pendingIndex;
    public int scrollZ;
    public GridBase pattern;
    public MeterConfig levelMeter1;
    public ExtraView helper;
    public MenuHost controlsA;
    public SeekStepSet[] cellArrays;
    public Channel[] cellViews;
    public Channel[] knobBank2;
    public Channel[] altCellViews;
    public MeterConfig altStateSaver;
    public MenuHost controlsB;
    public MenuHost controlsC;
    public Effect[] actionItems;
    public MenuHost leftHandler;
    public MenuHost dragHandler;
    public StatusView adapter;
    public ButtonView[] bankPatterns;
    public MixerSink mainControls;
    public MeterConfig bottomSelectionListener;
    public HorizontalScroller headerPanel;
    public Channel[] knobBank4;
    public boolean isKeepScreenOn;
    public StatusPanel meterPanel;
    public ChannelStrip[] sliders;
    /**
     * The pad that padReleaseRunnable releases; it must be set before that runnable is posted.
     */
    public int pendingPad;
    public boolean isSyncing;
    public HandlerThread handlerThread;
    /**
     * Created in startNoteOffThread; it runs on handlerThread, not on the thread that builds this
     * view.
     */
    public Handler handler;
    public KnobControl[] pendingNotes = null;
    public KnobControl[] altTrackStates = null;
    public boolean busy = false;
    public int pageOffset = 0;
    /**
     * When true (the default), a tapped pad has held and latched cleared and is reset, and
     * padReleaseRunnable also resets the pad's notes and refreshes the grid.
     */
    public boolean resetOnRelease = true;
    public boolean flushing = false;
    public int gridDefault = 4;
    public int minGridSize = 4;
    public boolean locked = false;
    /**
     * The index of the selected synth slot, or -1 for none; with -1, isSlotChanged returns false.
     */
    public int selectedIndex = -1;
    public int lastLevel = 4;
    public boolean autoScroll = true;
    public boolean pressed = false;
    public int easeMode = 3;
    public int bottomLevel = 4;
    public int gridScale = 1;
    public int gridOrientation = 1;
    public int columnScale = 1;
    public int rowScale = 1;
    public int pageState = 0;
    /**
     * refreshTrackStates passes fullGrid as true only while this is 4, its initial value.
     */
    public int gridMode = 4;
    public int altPageState = 0;
    public int zoomState = 0;
    /**
     * When 1, the twelve-view track groups show tracks 12 to 23 instead of 0 to 11.
     */
    public int bankOffset = 0;
    /**
     * The record offset passed to queueNote for quantized input.
     */
    public int recordOffset = 0;
    public boolean inputPaused = false;
    public boolean inputLocked = false;
    public boolean suppressUpdates = false;
    public TimerCallback refreshTask = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.onRefreshTimer();
        }
    };
    public TimerCallback updateTask = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.onUpdateTimer();
        }
    };
    public TimerHandle noteTimer = null;
    public boolean dirty = false;
    public boolean dirty2 = false;
    public boolean pendingCheck = false;
    public boolean isDrumMode = false;
    public TimerCallback releaseTask = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.releaseHeldPads(false);
        }
    };
    public TimerHandle releaseTimer = null;
    /**
     * Must be set, with playback running, before releaseTask does anything, because
     * releaseHeldPads is called there with force false.
     */
    public boolean releasePending = false;
    public TimerCallback padTask = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.onPadTimer();
        }
    };
    public TimerHandle padTimer = null;
    /**
     * Picks which bank of tracks knobBank2 shows: view i maps to track bankIndex times the view
     * count plus i.
     */
    public int bankIndex = 0;
    public Marker padMarker = null;
    /**
     * The -1 values mean no press or release has been seen. padReleaseCheck compares the down pair
     * with the up pair and then sets all four back to -1.
     */
    public int downPad = -1;
    public byte downKey = -1;
    public int upPad = -1;
    public byte upKey = -1;
    public View pressedView = null;
    // Once the pad view is released, treats a matching press and release as a tap and releases the held pads.
    public TimerCallback padReleaseCheck = new TimerCallback() {
        @Override
        public void onTimer() {
            View view = GridView.this.pressedView;
            // With no pressed view nothing happens, and padMarker is left as it is.
            if (view != null) {
                // While the view is still held, only padMarker is cleared below; the press and
                // release fields stay so a later check can finish the gesture.
                if (!view.isPressed()) {
                    GridView outer = GridView.this;
                    int pad = outer.downPad;
                    byte key = outer.downKey;
                    if (pad != -1 || key != -1) {
                        Sequence2 track = GridView.selectedTrackOf(outer);
                        // Only mode 0 tracks, whose node is a MasterNode, are handled. The early
                        // return leaves the down/up fields and padMarker untouched.
                        if (track == null || track.mode != 0) {
                            return;
                        }
                        MasterNode node = (MasterNode) track.node;
                        PadGrid grid = node.grid;
                        Channel2[][] rows = grid.rows;
                        GridView current = GridView.this;
                        Channel2 channel = rows[current.currentPage][pad];
                        byte releasedKey = current.upKey;
                        int index = 0;
                        // A tap means the same key and pad on press and release. For example, down
                        // pad 3 key 5 and up pad 3 key 5 is a tap; up on pad 4 is not, and only
                        // the release loop below runs.
                        if (key == releasedKey && pad == current.upPad) {
                            channel.params[14] = -128;
                            if (current.resetOnRelease) {
                                channel.held = false;
                                channel.latched = false;
                                channel.reset();
                            }
                            // While recording is active, AppFlags.recordValue is recorded against
                            // the current page and this pad.
                            if (AppFlags.recordActive) {
                                node.recordAssignment(GridView.this.currentPage, pad, AppFlags.recordValue);
                            }
                            GridView.this.onPadTapped(pad, view);
                        }
                        // Runs whether or not the gesture was a tap: every pad on the current
                        // page, up to getPadCount, that is still pressed or playing is released.
                        int count = track.getPadCount();
                        Channel2[] channels = grid.rows[GridView.this.currentPage];
                        for (; index < count; index++) {
                            Channel2 other = channels[index];
                            if (other.pressed || other.playing) {
                                other.release();
                            }
                        }
                    }
                    // Clears both pairs so the next press starts a new gesture.
                    GridView current = GridView.this;
                    current.downKey = -1;
                    current.downPad = -1;
                    current.upKey = -1;
                    current.upPad = -1;
                }
                GridView.this.padMarker = null;
                return;
            }
        }
    };
    /**
     * Releases pendingPad. When resetOnRelease is set, it also resets that pad's notes and then
     * refreshes the pad before the whole grid.
     */
    public Runnable padReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            GridView outer = GridView.this;
            int pad = outer.pendingPad;
            outer.releasePad(pad);
            GridView current = GridView.this;
            if (current.resetOnRelease) {
                current.resetPadNotes(pad);
                GridView.this.refreshPadState(pad);
                GridView.this.refreshGrid();
            }
        }
    };
    public Runnable padReleaseDoneRunnable = new Runnable() {
        @Override
        public void run() {
            GridView.this.onPadRelease();
        }
    };
    public Marker synthMarker = null;
    public int synthDownPad = -1;
    public byte synthDownKey = -1;
    public int synthUpPad = -1;
    public byte synthUpKey = -1;
    public View synthPressedView = null;
    // Same check as padReleaseCheck, for synth tracks.
    public TimerCallback synthReleaseCheck = new TimerCallback() {
        @Override
        public void onTimer() {
            View view = GridView.this.synthPressedView;
            if (view != null) {
                if (!view.isPressed()) {
                    GridView outer = GridView.this;
                    int pad = outer.synthDownPad;
                    byte key = outer.synthDownKey;
                    if (pad != -1 || key != -1) {
                        // Unlike padReleaseCheck, this handles only mode 1 tracks, whose node is a
                        // SynthNode.
                        Sequence2 track = GridView.currentTrackOf(outer);
                        if (track == null || track.mode != 1) {
                            return;
                        }
                        SynthNode node = (SynthNode) track.node;
                        PadGrid grid = node.grid;
                        Channel2[][] rows = grid.rows;
                        GridView current = GridView.this;
                        Channel2 channel = rows[current.currentPage][pad];
                        // On a tap the key is tapped on the channel before any recording and
                        // before onSynthKeyTapped is called.
                        if (key == current.synthUpKey && pad == current.synthUpPad) {
                            channel.tapKey(key);
                            if (AppFlags.recordActive) {
                                node.recordAssignment(GridView.this.currentPage, pad, AppFlags.recordValue);
                            }
                            GridView.this.onSynthKeyTapped(key, view);
                        }
                        // The pressed key is released on the channel whether or not the gesture
                        // was a tap.
                        channel.releaseKey(key);
                        int count = track.getPadCount();
                        Channel2[] channels = grid.rows[GridView.this.currentPage];
                        for (int index = 0; index < count; index++) {
                            Channel2 other = channels[index];
                            // Here the release test is the channel's isActive, not its pressed or
                            // playing flags.
                            if (other.isActive()) {
                                other.release();
                            }
                        }
                    }
                    GridView current = GridView.this;
                    current.synthDownKey = -1;
                    current.synthDownPad = -1;
                    current.synthUpKey = -1;
                    current.synthUpPad = -1;
                }
                GridView.this.synthMarker = null;
                return;
            }
        }
    };
    public Runnable synthReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            GridView.this.onSynthRelease();
        }
    };
    public Runnable keyReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            GridView outer = GridView.this;
            outer.onKeyReleased(outer.currentNote);
        }
    };
    public int currentMode = 0;
    public int maxMode = 3;
    public int currentSlot = 0;
    public int slotOffset = 0;
    public boolean dragging = false;
    public int lastSelection = -1;
    public float minScale = 0.5F;
    public float maxScale = 0.667F;
    /**
     * Refreshes the header first, then the layout.
     */
    public Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            GridView.this.refreshHeader();
            GridView.this.refreshLayout();
        }
    };
    public boolean flashing = false;
    /**
     * Clears the flash state and its marker, so a new flash can schedule a fresh reset.
     */
    public TimerCallback flashReset = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView outer = GridView.this;
            outer.flashing = false;
            outer.flashMarker = null;
        }
    };
    public boolean clockEnabled = true;
    public TimerCallback clockTask = new TimerCallback() {
        // This counter belongs to the callback object, so it keeps its value from one tick to the
        // next.
        public int missedTicks = 0;

        @Override
        public void onTimer() {
            GridView outer = GridView.this;
            // Stops the ticker after more than five ticks without playback.
            if (!outer.playing) {
                // Ticks one to five without playback only count; tick six calls stopTicker. The
                // counter is not reset there, so each later idle tick calls stopTicker again until
                // playback resumes.
                if (++missedTicks > 5) {
                    outer.stopTicker();
                }
            } else {
                missedTicks = 0;
            }
            GridView current = GridView.this;
            // The clock update is gated only by clockEnabled, independent of the idle count above.
            if (current.clockEnabled) {
                current.updateClock(false);
            }
        }
    };
    public TimerCallback clockUpdateTask = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.updateClock(false);
        }
    };
    public TimerHandle clockTimer = null;
    public TimerCallback tickTask = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.onClockTick();
        }
    };
    public int tileBase = 0;
    public int countValue = 0;
    /**
     * Refreshes every panel in turn; the last four calls are passed true.
     */
    public Runnable refreshAllRunnable = new Runnable() {
        @Override
        public void run() {
            GridView.this.refreshPads();
            GridView.this.refreshPageButtons();
            GridView.this.refreshBankButtons();
            GridView.this.refreshSynthViews();
            GridView.this.refreshEffects();
            GridView.this.refreshMixer();
            GridView.this.refreshTracksPanel();
            GridView.this.refreshSliders(true);
            GridView.this.refreshKnobs(true);
            GridView.this.refreshMeters(true);
            GridView.this.refreshBottomBar(true);
        }
    };
    public Marker bottomBarMarker = null;
    /**
     * Puts the bottom bar back with false and clears its marker so another reset can be scheduled.
     */
    public TimerCallback bottomBarReset = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.refreshBottomBar(false);
            GridView.this.bottomBarMarker = null;
        }
    };
    public Runnable refreshParamsRunnable = new Runnable() {
        @Override
        public void run() {
            GridView.this.refreshPadLabels();
            GridView.this.refreshGridButtons();
            GridView.this.refreshParamViews();
            GridView.this.refreshParamLabels();
            GridView.this.refreshFilters(true);
        }
    };
    /**
     * Indexed by panel slot. releaseHeldPads refreshes kit panels 0 and 1 only when their entries
     * here are non-null.
     */
    public ChannelRow[][] patternSlots = new ChannelRow[4][];
    public Slider[] laneBindings = new Slider[4];
    public boolean[][][] stateMask1 = null;
    public boolean[][][] stateMask2 = null;
    /**
     * releaseHeldPads refreshes parameter rows 0 and 1 only when their groups here are non-null.
     */
    public ParamRowView[][] rowGroups = new ParamRowView[3][];
    public PanelControl[] groupHolders = new PanelControl[3];
    public FilterViews[] effectSlots = new FilterViews[3];
    public Marker expiryMarker = null;
    public TimerCallback expiryTask = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.onMarkerExpired();
            GridView.this.expiryMarker = null;
        }
    };
    public int pendingPosition = -1;
    public Runnable pendingRunnable = null;
    public Marker playBlinkMarker = null;
    public TimerCallback playBlinkReset = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.setPlayBlink(false);
            GridView.this.playBlinkMarker = null;
        }
    };
    public Marker recordBlinkMarker = null;
    public TimerCallback recordBlinkReset = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.setRecordBlink(false);
            GridView.this.recordBlinkMarker = null;
        }
    };
    public Handler mainHandler = null;
    public Handler uiHandler = null;
    /**
     * -1 means no tap sequence is in progress; the next tap then starts a new one.
     */
    public int tapCount = -1;
    public boolean firstTap = false;
    /**
     * The last smoothed tap tempo, fed back into AppFlags.smoothTempo on the next averaging.
     */
    public double bpm = 120.0;
    /**
     * Ends a tap sequence: resets tap tempo, clears the marker and redraws the tempo label.
     */
    public TimerCallback tempoReset = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.resetTapTempo();
            GridView outer = GridView.this;
            outer.tempoMarker = null;
            outer.refreshTempoLabel();
        }
    };
    public int ticksPerBeat = 24;
    public int tempoStep = -1;
    public double tempo = 120.0;
    public long lastUpdateTime = 0L;
    public boolean tempoLocked = false;
    public Marker quantizeBlinkMarker = null;
    public TimerCallback quantizeBlinkReset = new TimerCallback() {
        @Override
        public void onTimer() {
            GridView.this.setQuantizeBlink(false);
            GridView.this.quantizeBlinkMarker = null;
        }
    };

    /**
     * Starts the note-off thread at priority 6 here, so the handler exists before any message can
     * be sent to it.
     */
    public GridView() {
        startNoteOffThread(6);
    }

    // Adds the global velocity offset and clamps the result to the MIDI range 0..127.
    public static int clampVelocity(int velocity) {
        // For example, velocity 120 with an offset of 10 gives 127, and velocity 5 with an offset
        // of -10 gives 0.
        int result = velocity + AppFlags.velocityOffset;
        if (result > 127) {
            return 127;
        }
        return result < 0 ? 0 : result;
    }

    /**
     * Static accessor used by the anonymous callbacks; it returns the view's selectedTrack, as
     * currentTrackOf below also does.
     */
    public static Sequence2 selectedTrackOf(GridView view) {
        return view.selectedTrack;
    }

    public static Sequence2 currentTrackOf(GridView view) {
        return view.selectedTrack;
    }

    public static void setSharedFlag(boolean value) {
        if (value != GridView.sharedFlag) {
            GridView.sharedFlag = value;
        }
    }

    @Override
    public void onSelectionChanged(boolean focused, boolean resetScroll) {
        // wasVisible is read before the super call, so the comparison uses the earlier value. The
        // five refreshes run only when focus differs from it.
        boolean previous = wasVisible;
        super.onSelectionChanged(focused, resetScroll);
        if (focused != previous) {
            refreshGridButtons();
            refreshBankButtons();
            refreshPageButtons();
            refreshTopBar(true);
            refreshToolBar(true);
        }
    }

    /**
     * Plays pad on the kit track's master row. A midiNote of -1 means no MIDI note is sent. With
     * quantized input the note is queued with the current page, recordOffset and quantize mode,
     * and it is heard at once only while stopped. Without quantized input the note is recorded
     * only while playing and record-armed, and the sampler always plays it. Both paths end in
     * commit.
     */
    public void triggerMasterNote(int pad, byte velocity, boolean live, int midiNote) {
        Sequence2 track = kitTrack;
        MasterRow master = ((KitNode) track.node).master;
        if (quantizeInput) {
            track.queueNote(master, pad, velocity, currentPage, recordOffset, RecordConfig.quantizeMode);
            if (!playing) {
                master.sampler.play(pad, velocity);
                if (midiNote != -1) {
                    track.sendNote(midiNote, velocity, -1, -1, false);
                }
            }
        } else {
            if (playing && recordArmed) {
                track.recordNote(master, pad, velocity, live);
            }
            master.sampler.play(pad, velocity);
            if (midiNote != -1) {
                track.sendNote(midiNote, velocity, -1, -1, false);
            }
        }
        track.commit();
    }

    /**
     * Each set's engine is released in order. A RuntimeException is caught outside the loop, so
     * the first failure skips every set after it.
     */
    public void releaseSamplers() {
        SeekStepSet[] sets = this.cellArrays;
        if (sets != null) {
            try {
                for (SeekStepSet set : sets) {
                    set.engine.release();
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * View i shows track bankIndex times the view count plus i. For example, bankIndex 1 with 8
     * views covers tracks 8 to 15. Any RuntimeException, such as an index past the track array,
     * ends the loop, and later views keep their old state.
     */
    public void refreshTrackStates() {
        Channel[] views = this.knobBank2;
        if (views != null) {
            try {
                int length = views.length;
                for (int i = 0; i < length; i++) {
                    int trackIndex = bankIndex * length + i;
                    Channel view = views[i];
                    Sequence2 track = tracks[trackIndex];
                    boolean muted = track.muted;
                    boolean soloed = track.soloed;
                    Sequence2 selected = selectedTrack;
                    boolean fullGrid = true;
                    boolean isSelected = track == selected;
                    if (gridMode != 4) {
                        fullGrid = false;
                    }
                    view.setState(muted, soloed, isSelected, fullGrid);
                    view.setColor(getTrackColor(track));
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Twelve views are coloured. With bankOffset 1 they map to tracks 12 to 23. For example, with
     * a trackCount of 16 and bankOffset 1, views 0 to 3 are coloured and views 4 to 11 keep their
     * colour.
     */
    public void refreshAltColors() {
        if (this.altCellViews != null) {
            try {
                int count = AppFlags.trackCount;
                for (int i = 0; i < 12; i++) {
                    int trackIndex;
                    if (bankOffset == 1) {
                        trackIndex = i + 12;
                    } else {
                        trackIndex = i;
                    }
                    if (trackIndex < count) {
                        Sequence2 track = tracks[trackIndex];
                        this.altCellViews[i].setColor(getTrackColor(track));
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshNoteLevel(int index) {
        KnobControl[] controls = noteLevels;
        if (controls != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppFlags.synthTrackCount) {
                    Sequence2 track = synthTracks[index];
                    KnobControl control = controls[index];
                    boolean muted = track.muted;
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Cancels the timer and nulls the field under this object's lock, so a later schedule sees no
     * stale handle. cancelReleaseTimer and cancelNoteTimer follow the same pattern.
     */
    public synchronized void cancelPadTimer() {
        TimerHandle timer = this.padTimer;
        if (timer != null) {
            timer.cancel();
            this.padTimer = null;
        }
    }

    @Override
    public void setEditMode(boolean enabled, boolean notify) {
        super.setEditMode(enabled, notify);
    }

    /**
     * Plays the note with -1 as the third argument, then refreshes synth panel 3 and the synth
     * views.
     */
    public void triggerSynthStep(int note, byte velocity) {
        playSynthNote(note, velocity, -1);
        refreshSynthPanel(3);
        refreshSynthViews();
    }

    // Returns the pattern before or after the selected one, wrapping around the pattern count.
    public int getAdjacentPattern(boolean forward) {
        int index = getSelectedPattern();
        getQueuedPattern();
        int current = getCurrentPattern();
        int next = getNextPattern();
        // Order of precedence: the queued next pattern when followQueued is set and one exists,
        // then the selected pattern, then the current pattern when nothing is selected.
        if (followQueued && next >= 0) {
            index = next;
        } else if (index < 0) {
            index = current;
        }
        int count = AppFlags.patternCount;
        if (forward) {
            index++;
        } else {
            index--;
        }
        // Wraps below zero to the last pattern. For example, with 8 patterns, index 0 going back
        // becomes -1 and returns 7.
        if (index < 0) {
            count--;
            return count;
        }
        // The pre-decrement turns count into the last valid index. With 8 patterns, index 7 going
        // forward becomes 8, which is above 7, so 0 is returned.
        if (index > --count) {
            return 0;
        }
        return index;
    }

    /**
     * Uses the same bank mapping as refreshTrackStates. Each track's node is cast to MasterNode,
     * and a failed cast or index ends the loop through the catch.
     */
    public void refreshTrackLevels() {
        Channel[] views = this.knobBank2;
        if (views != null) {
            try {
                int length = views.length;
                for (int i = 0; i < length; i++) {
                    int trackIndex = bankIndex * length + i;
                    GridModel model = ((MasterNode) tracks[trackIndex].node).grid;
                    views[i].setLevel(model.getLevel());
                }
            } catch (RuntimeException e) {}
        }
    }

    public void onSyncChanged() {}

    public void refreshSynthLevel(int index) {
        KnobControl[] controls = noteLevels;
        if (controls != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppFlags.synthTrackCount) {
                    GridModel model = ((SynthNode) synthTracks[index].node).grid;
                    KnobControl control = controls[index];
                    model.getLevel();
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public synchronized void cancelReleaseTimer() {
        TimerHandle timer = this.releaseTimer;
        if (timer != null) {
            timer.cancel();
            this.releaseTimer = null;
        }
    }

    @Override
    public void setCompactMode(boolean compact, boolean notify) {
        boolean previous = compactMode;
        super.setCompactMode(compact, notify);
        if (compact != previous) {
            updateCompactLayout();
        }
    }

    /**
     * A kit row note with live set to false and no MIDI note, followed by a refresh of kit panel
     * 3.
     */
    public void triggerKitNote(int row, int pad, byte velocity) {
        triggerRowNote(row, pad, velocity, false, -1);
        refreshKitPanel(3);
    }

    // Note-off messages are handled on a dedicated thread; the message's what is the track index.
    public final void startNoteOffThread(int priority) {
        HandlerThread thread = new HandlerThread("autoTrgNoteOffHandlerThreadUserInput", priority);
        // The thread must be started before getLooper, because a HandlerThread has its looper only
        // once it runs.
        thread.start();
        handlerThread = thread;
        handler = HandlerFactory.createHandler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Runs on handlerThread. Returning true marks the message as handled.
                GridView.this.setKeyPressed(message.what, false);
                return true;
            }
        });
    }

    public void refreshTrackColors() {
        Channel[] views = this.knobBank2;
        if (views != null) {
            try {
                int count = AppFlags.trackCount;
                int length = views.length;
                // Views show one bank of tracks, as in refreshTrackStates. Views whose track is
                // at or above trackCount keep their old color.
                for (int i = 0; i < length; i++) {
                    int trackIndex = bankIndex * length + i;
                    if (trackIndex < count) {
                        Sequence2 track = tracks[trackIndex];
                        views[i].setColor(getTrackColor(track));
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void releaseHeldPads(boolean force) {
        // Because && binds tighter than ||, this runs when forced, or when playing with a release
        // pending. The flag is cleared first, so a repeated unforced call does nothing until it is
        // set again.
        if (force || playing && releasePending) {
            releasePending = false;
            if (cellPlugins != null) {
                refreshPlugins(false);
                if (patternSlots[0] != null) {
                    refreshKitPanel(0);
                }
                if (patternSlots[1] != null) {
                    refreshKitPanel(1);
                }
                if (rowGroups[0] != null) {
                    refreshParamRows(false, 0);
                }
                if (rowGroups[1] != null) {
                    refreshParamRows(false, 1);
                }
            }
            // When side panels are enabled, the header panel is refreshed if it exists; otherwise
            // the side panel is reset.
            if (AppFlags.sidePanelEnabled) {
                if (headerPanel != null) {
                    refreshHeaderPanel();
                    return;
                }
                resetSidePanel();
            }
        }
    }

    /**
     * Held notes are refreshed only for the active track. The note, level and indicator updates
     * run for any track, and glide is reset to 0.
     */
    public void refreshPlayState(int track) {
        if (track == activeIndex) {
            refreshHeldNotes();
        }
        refreshNoteStates(track);
        updateTrackLevels(track);
        updateNoteIndicators(track);
        updateLevelsAt(track);
        resetGlide(track, 0);
    }

    public synchronized void cancelNoteTimer() {
        TimerHandle timer = this.noteTimer;
        if (timer != null) {
            timer.cancel();
            this.noteTimer = null;
        }
    }

    /**
     * Plays the kit step with -1 as the last argument, then refreshes synth panel 3.
     */
    public void triggerKitStep(int row, int pad, byte velocity) {
        playKitStep(row, pad, velocity, -1);
        refreshSynthPanel(3);
    }

    /**
     * True only for a synth (mode 1) selected track with a selected slot whose stored value
     * differs from currentSlot.
     */
    public boolean isSlotChanged() {
        Sequence2 track = selectedTrack;
        if (track != null && track.mode == 1) {
            SynthGrid grid = ((SynthNode) track.node).grid;
            int selected = this.selectedIndex;
            if (selected == -1) {
                return false;
            }
            return currentSlot != grid.slots[selected].value;
        }
        return false;
    }

    public void setKeyPressed(int track, boolean down) {
        // Tracks outside 0 to trackCount are ignored. Each view group below has its own try block,
        // so a failure in one group does not stop the others.
        if (track >= 0 && track < AppFlags.trackCount) {
            CellPlugin[] plugins = cellPlugins;
            if (plugins != null && tileBase == 0) {
                try {
                    int first = countValue * 6;
                    if (track >= first && track <= first + 5) {
                        CellPlugin plugin = plugins[track - first];
                        throw null;
                    }
                } catch (RuntimeException e) {}
            }
            // With bankOffset 1, tracks 12 to 23 map to views 0 to 11. For example, track 14 gives
            // index 2, and track 5 gives -7 and is skipped.
            Channel[] views = this.cellViews;
            if (views != null) {
                try {
                    int index;
                    if (bankOffset == 1) {
                        index = track - 12;
                    } else {
                        index = track;
                    }
                    if (index >= 0 && index < 12) {
                        Channel view = views[index];
                        if (down) {
                            view.activate();
                        } else {
                            view.deactivate();
                        }
                    }
                } catch (RuntimeException e) {}
            }
            Channel[] altViews = this.altCellViews;
            if (altViews != null) {
                try {
                    int index;
                    if (bankOffset == 1) {
                        index = track - 12;
                    } else {
                        index = track;
                    }
                    if (index >= 0 && index < 12) {
                        Channel view = altViews[index];
                        if (down) {
                            view.activate();
                        } else {
                            view.deactivate();
                        }
                    }
                } catch (RuntimeException e) {}
            }
            Channel[] bankViews = this.knobBank4;
            if (bankViews != null) {
                try {
                    int index;
                    if (bankOffset == 1) {
                        index = track - 12;
                    } else {
                        index = track;
                    }
                    if (index >= 0 && index < 12) {
                        Channel view = bankViews[index];
                        if (down) {
                            view.activate();
                        } else {
                            view.deactivate();
                        }
                    }
                } catch (RuntimeException e) {}
            }
            Channel[] trackViews = this.knobBank2;
            if (trackViews != null) {
                try {
                    // knobBank2 shows one bank of tracks, so the index is shifted by the bank.
                    // Tracks outside the current bank are skipped.
                    int index = track - bankIndex * trackViews.length;
                    if (index >= 0 && index < trackViews.length) {
                        if (down) {
                            trackViews[index].activate();
                        } else {
                            trackViews[index].deactivate();
                        }
                    }
                } catch (RuntimeException e) {}
            }
        }
    }

    public void onLayoutChanged() {}

    public void updateClock(boolean force) {}

    // Tap tempo: averages the interval over every fourth tap and rounds the result to one decimal.
    public void tapTempo() {
        // Any pending tap reset is cancelled on every tap.
        cancelTapReset();
        int count = tapCount;
        // The first tap only stores the time, sets the count to 1, marks firstTap and starts the
        // tap timer.
        if (count == -1) {
            lastTapTime = System.nanoTime();
            tapCount = 1;
            firstTap = true;
            startTapTimer();
            return;
        }
        if ((tapCount = count + 1) % 4 == 0) {
            // Four taps span three intervals, so the first group divides by 3. Later groups start
            // at 0 after the last averaged tap, so four more taps span four intervals.
            if (firstTap) {
                tapCount = count;
            }
            long nanoTime = System.nanoTime();
            long interval = (nanoTime - lastTapTime) / tapCount;
            lastTapTime = nanoTime;
            tapCount = 0;
            // 6E10 is nanoseconds per minute, so an interval of 5E8 ns (half a second) gives 120
            // bpm before smoothing. Rounding: 120.04 times 10 plus 0.5 is 1200.9, truncated to
            // 1200, which gives 120.0.
            float rounded = (float) ((int) ((bpm = AppFlags.smoothTempo(6E10 / interval, bpm, firstTap)) * 10.0 + 0.5) / 10.0);
            float difference = getTempo() - rounded;
            // Any nonzero difference sets the new tempo, refreshes the header panel and sends the
            // tempo notification.
            if ((difference < 0.0F ? -difference : difference) > 0.0F) {
                setTempo(rounded);
                refreshHeaderPanel();
                notifyTempoChanged();
            }
            firstTap = false;
        }
    }

    @Override
    public void setSyncEnabled(boolean enabled, boolean notify) {
        boolean previous = syncEnabled;
        super.setSyncEnabled(enabled, notify);
        // syncEnabled is compared after super has run. The ticker runs only while playing with
        // sync available; otherwise it is stopped.
        if (syncEnabled != previous) {
            if (playing && isSyncAvailable()) {
                startTicker();
            } else {
                stopTicker();
            }
            refreshTransport();
            onSyncChanged();
            refreshSyncViews();
        }
    }

    /**
     * The same flow as triggerMasterNote, applied to the KitNode row at index row.
     */
    public void triggerRowNote(int row, int pad, byte velocity, boolean live, int midiNote) {
        Sequence2 track = kitTrack;
        KitRow kitRow = ((KitNode) track.node).rows[row];
        if (quantizeInput) {
            track.queueNote(kitRow, pad, velocity, currentPage, recordOffset, RecordConfig.quantizeMode);
            if (!playing) {
                kitRow.sampler.play(pad, velocity);
                if (midiNote != -1) {
                    track.sendNote(midiNote, velocity, -1, -1, false);
                }
            }
        } else {
            if (playing && recordArmed) {
                track.recordNote(kitRow, pad, velocity, live);
            }
            kitRow.sampler.play(pad, velocity);
            if (midiNote != -1) {
                track.sendNote(midiNote, velocity, -1, -1, false);
            }
        }
        track.commit();
    }

    /**
     * True only while the static shared flag is set and the view is not in slave mode.
     */
    public boolean isSharedActive() {
        return sharedFlag && !isSlaveMode();
    }
}
