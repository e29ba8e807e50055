/*
 * Runs a pattern step sequencer around currentTrack, the working pattern among the tracks slots.
 * updateTiming turns tempo, steps per bar and swing flags into a straight and a swung table of
 * step durations in nanoseconds; render, per audio block, moves positionTicks through advanceClock
 * and nextBar, renders each due step and lets a queued pattern take over at the pattern end. Live
 * input is written into cells at the rounded playhead step, and processTick moves pending values
 * in as steps pass and sends step-timed MIDI events. Copy operations stage a source that
 * clearAllState drops; exports go through tmp.rec or MIDI files.
 */
package unnamed;

import com.jalvilix.audio.composer.MidiEvent;
import com.jalvilix.audio.composer.SequencerEvent;
import com.jalvilix.audio.efx.EffectSettings;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Pattern sequencer: step position, pattern selection, recording state and cell edits.
 * positionTicks is absolute across all slots, running from 0 to slotCount * bufferLength, and
 * position is the slot it falls in.
 */
public abstract class Sequencer extends AbstractSynth implements Playable, Lifecycle2, Controllable {
	/**
	 * A note event waiting to be written into a pattern step: the cell it goes to, the delay
	 * counted since it was queued (pruning passes; it becomes the note length on release) and the
	 * channel byte. The constructor takes the channel before the delay, the reverse of the field
	 * order.
	 */
	public static class StepEvent {
		/**
		 * Cell that releaseMappedNote writes the finished note into once its pitch is released.
		 */
		public Cell target;
		public short delay;
		/**
		 * queueOutputSample stores the note velocity here, and releaseMappedNote passes it on as
		 * the third argument of the cell's set call.
		 */
		public byte channel;

		public StepEvent(Cell target, byte channel, short delay) {
			this.target = target;
			this.delay = delay;
			this.channel = channel;
		}
	}

	// Random generator for the probability conditions
	public static final Random random = new Random();
	/**
	 * initEngine replaces this with AppFlags.maxSamplesFor the device sample rate; the 50000 holds
	 * only until then.
	 */
	public static int maxSamples = 50000;
	/**
	 * Shared block buffer that every render call returns; initEngine sizes its queue's item array
	 * from the track counts, and render moves eventQueue's events into that queue.
	 */
	public static final AudioBuffer sequenceBuffer = new AudioBuffer(new EventQueue(SequencerEvent.class, 0));
	/**
	 * Events removed from synth lanes by clearStepEvent wait here until the next render hands them
	 * to sequenceBuffer's queue and empties this one.
	 */
	public static final EventQueue eventQueue = new EventQueue(SequencerEvent.class, 1700);
	/**
	 * compactMode, isPluginMode and debugEnabled choose the init patch folder (initPatchPath), the
	 * first bus effect of a default pattern, and which entries renderPattern imports through
	 * isMidiOrDemo, isDebugOrDemo and isRealtimeMode.
	 */
	public static boolean compactMode = false;
	public static boolean isPluginMode = false;
	public static boolean debugEnabled = false;
	/**
	 * With this clear, getPattern never loads the init patch file by itself.
	 */
	public static boolean allowAutoInit = true;
	/**
	 * Template pattern loaded from the init patch file; getPattern hands out copies of it, and
	 * null means the built default is used.
	 */
	public static ParameterBank initPatch = null;
	/**
	 * Set until loadInitPatch has run once; markInitPending sets it again so the file is read
	 * anew.
	 */
	public static boolean initPending = true;
	/**
	 * Filled by advanceClock with the frames to render and the engine time; render reads it after
	 * each call.
	 */
	public static final RenderStatus renderStatus = new RenderStatus();
	// Defaults
	public static final PlayMode defaultMode = PlayMode.DEFAULT;
	public boolean active = false;
	/**
	 * Kept equal to barIndex by nextBar and syncClockToPosition, and moved by setPosition,
	 * advanceBy and rewindBy.
	 */
	public int position;
	public int startStep;
	/**
	 * With this set the playhead loops one bar: recording writes wrap within the same bar, nextBar
	 * keeps barIndex, recalcTempo ignores the bar count and getProgress measures within the bar.
	 */
	public boolean fixedRate;
	/**
	 * Clock created and started in initEngine; exports set its stopped flag so it does not render,
	 * and render plays it only in renderMode 2.
	 */
	public Clock mixer;
	/**
	 * The working pattern. selectTrack sets it to a slot's bank; refreshTask may later store a
	 * copy of it in tracks[activeIndex], after which slot and working pattern are different
	 * objects.
	 */
	public ParameterBank currentTrack;
	public boolean isOutputEnabled;
	/**
	 * Pattern slots, AppFlags.patternCount of them; setBank replaces an entry and releases or
	 * reselects the old one.
	 */
	public ParameterBank[] tracks;
	/**
	 * Set by notifyChanged and cleared by clearDirty and resetPosition.
	 */
	public boolean dirty;
	/**
	 * Slot of the working pattern; setBank sets it to -1 while the replaced bank is selected
	 * again, and getActiveIndex then reports the cursor's pattern.
	 */
	public int activeIndex;
	/**
	 * When set, getProgress and seekToFraction read altLength instead of positionTicks, and
	 * processTick only latches a column that equals position; resetOutputState clears it.
	 */
	public boolean anchorSet;
	public long altLength;
	/**
	 * True while a drum pad is held (pressNote); setColumnIndex carries the hold to a newly
	 * selected track.
	 */
	public boolean isPaused;
	/**
	 * Selected drum track, kept within 0..trackCount-1 by setColumnIndex; its pad holds count
	 * through holdCount.
	 */
	public int currentSlot;
	/**
	 * Selected synth track, clamped by setSelectedIndex; output events of this lane use the
	 * selected-track mode.
	 */
	public int activeIndex2;
	/**
	 * Held flag per drum track, passed to every renderAll call; pressNote and releaseNote set
	 * entries, releaseHold, releaseSlot and resetHold clear them.
	 */
	public boolean[] activeFlags;
	/**
	 * The pattern chain: EditRecord entries naming a slot with start and terminal flags, walked by
	 * chain play.
	 */
	public PatternList history;
	/**
	 * Copied into countdown when an export starts, so it is the number of pattern passes the
	 * export renders.
	 */
	public int fieldIndex;
	/**
	 * Current chain entry, or -1 when the chain is empty.
	 */
	public int currentIndex;
	/**
	 * Together with chain play being off, decides isBypassed at the start of exportRecording.
	 */
	public boolean isChanged;
	/**
	 * Pool of MidiEvent objects, twice the event capacity, that sendEvent and queueRealtime take
	 * from and processTick and flushOutputs release back.
	 */
	public Monitor eventFifo;
	public int pendingRenders;
	/**
	 * Counts finished export batches; resetCounters2 zeroes it.
	 */
	public int batchDepth;
	public int activeSlot;
	/**
	 * Measured in nanoseconds: advanceClock adds frames * 1,000,000,000 / sampleRate on each
	 * block.
	 */
	public long positionTicks;
	/**
	 * Raised by updateTiming when the track length changes during playback.
	 */
	public boolean needsReset;
	/**
	 * percent / 100 from setOutputGainPercent; with peakLevel and speedFactor it gives
	 * fractionalPosition in updateZoom.
	 */
	public float outputGain;
	public int frameCount;
	/**
	 * Device parameters from initEngine; getClockTime and getSyncTime read its clock and sync
	 * times.
	 */
	public InitParams clock;
	/**
	 * Set by setPitchRange, which rescales outputGain to keep outputGain * peakLevel.
	 */
	public float peakLevel;
	public int sampleRate;
	public int bankIndex;
	/**
	 * Frames per device block; advanceClock renders at most this many when renderLimit is 0.
	 */
	public int bufferSize;
	public float speedFactor;
	/**
	 * One device block in nanoseconds, used by processTick as output latency.
	 */
	public long bufferDuration;
	/**
	 * Counted up by pressNote and releaseNote, never above 2, and held at 1 while no pad is held;
	 * resetHold zeroes it.
	 */
	public int activeVoices = 0;
	public boolean isBypassed;
	/**
	 * One bar in nanoseconds, from updateTiming; positions, seeks and exports all measure bars in
	 * it.
	 */
	public long bufferLength;
	/**
	 * Pattern passes still to render in an export; nextBar ends the export when it reaches 0.
	 */
	public int countdown;
	/**
	 * Samples in one straight step at the device rate.
	 */
	public int channelBase;
	public boolean pendingStop;
	/**
	 * One straight step divided by 2,000,000.
	 */
	public long periodSamples;
	/**
	 * True while playing; advance sets it and finishStop or exportRecording clear it.
	 */
	public boolean enabled;
	/**
	 * Live recording into the pattern; toggleEnabled flips it.
	 */
	public boolean recording;
	public boolean muted = false;
	/**
	 * One 62-entry modifier array per synth track, with two 5-entry arrays each in
	 * oscBuffersStereo; resetEnvelopes resets them all.
	 */
	public ModifierArray[] envelopesA;
	public boolean bypassed;
	public ModifierArray[][] oscBuffersStereo;
	public float currentLevel;
	/**
	 * One 33-entry modifier array per drum track, with two 5-entry arrays each in
	 * filterBuffersStereo.
	 */
	public ModifierArray[] envelopesB;
	public ModifierArray[][] filterBuffersStereo;
	/**
	 * Modifier arrays of the three master channels (auxA) and the two aux channels (auxB).
	 */
	public ModifierArray[] auxA;
	public ModifierArray[] auxB;
	public ModifierArray ampBuffer;
	public ModifierArray filterBuffer;
	public int position2;
	public int channelIndex;
	/**
	 * Scale factor of getProgress and the divisor of seekToFraction's target.
	 */
	public double pitchRatio;
	public int colIndex;
	public int cursorTrack;
	/**
	 * Bar column of the display and of recording writes; setColumnLatch changes it.
	 */
	public int columnPos;
	/**
	 * Whole step part of the last value setZoom accepted.
	 */
	public int level;
	public boolean followMode;
	/**
	 * Fractional playhead step within the bar from setZoom; recording writes round it to the
	 * nearest step.
	 */
	public float offset;
	public float baseOffset;
	// Control flags
	public boolean locked = false;
	/**
	 * Tempo used while locked, as long as it is above 0; applyInitialVolume seeds it.
	 */
	public float fraction = 0.0F;
	public boolean looping = false;
	/**
	 * Display state mirrored into the settings holders by applyDisplayState; exports switch it off
	 * and restore it.
	 */
	public boolean active2 = false;
	public boolean soloMode = false;
	public boolean autoUpdate = false;
	public boolean recordArmed = false;
	public boolean stepMode = false;
	public String statusText = "";
	public String errorText = null;
	/**
	 * Chain play: the chain drives which pattern plays; setPlaying2 switches it.
	 */
	public boolean inputActive = false;
	public boolean syncEnabled = false;
	public boolean pendingStart = false;
	public int stepIndex = 0;
	public boolean initialized = false;
	public int stepCounter = 0;
	public int barCounter = 0;
	public int loopCounter = 0;
	public boolean selectionActive = false;
	/**
	 * Swung step durations in nanoseconds, one per step of the swing cycle; updateTiming fills
	 * them and stepDuration reads them modulo the cycle.
	 */
	public long[] controllerValues = new long[12];
	/**
	 * Straight step durations in nanoseconds, filled alongside controllerValues.
	 */
	public long[] durationsB = new long[12];
	/**
	 * Seek distance gathered by seekToFraction; clearAccumulators zeroes this and the three fields
	 * below.
	 */
	public long accumulatedTicks = 0L;
	/**
	 * Last seek distance, which advanceClock hands to render as pendingSamples.
	 */
	public long carryOver = 0L;
	/**
	 * Part of the last seek below one whole step.
	 */
	public long carryPending = 0L;
	/**
	 * Whole bars of the last seek.
	 */
	public int pendingShift = 0;
	public boolean syncPending = false;
	public boolean stopPending = false;
	public boolean restartPending = false;
	/**
	 * Derived from maxValue by updateBarCount; describeSteps shows it as a fraction.
	 */
	public int barCount = 1;
	/**
	 * Percentage that updateBarCount turns into barCount.
	 */
	public int maxValue = 50;
	/**
	 * Steps between beat starts, passed to renderAll; derived from bpmValue by updateBeatCount.
	 */
	public int beatCount = 1;
	/**
	 * Percentage that updateBeatCount turns into beatCount.
	 */
	public int bpmValue = 50;
	public long startTime = 0L;
	public int pendingCount = 0;
	/**
	 * Notes held during live recording, keyed by pitch; pruneStaleEntries ages them and
	 * releaseMappedNote writes them.
	 */
	public StepQueue stepQueue = new StepQueue(20);
	public long lastUpdate = 0L;
	public boolean updatePending = false;
	public RecordingContext.ExportSettings importOptions = null;
	// Number of passes written on export
	public int passCount = 0;
	/**
	 * Track length last applied to the synth lanes; render resizes them from it.
	 */
	public int lastSteps = 0;
	public float smoothedLevel = 0.0F;
	public boolean clipping = false;
	// Event queue
	public EventQueue2 eventQueue2 = new EventQueue2(32);
	public boolean editing = false;
	/**
	 * The cursor: the pattern that takes over at the pattern end, with its start and terminal
	 * flags.
	 */
	public EditRecord activeSegment = new EditRecord();
	/**
	 * True while activeSegment names a pattern waiting to take over.
	 */
	public boolean cursorActive = false;
	// Stores a copy of the edited pattern back into its slot.
	public final ChangeListener refreshTask = new ChangeListener() {
		@Override
		public void onChange() {
			try {
				Sequencer sequencer = Sequencer.this;
				int index = sequencer.activeIndex;
				// -1 marks setBank's handover, when nothing may be stored.
				if (index != -1) {
					// Any exception from the copy is swallowed, leaving the slot as it was.
					sequencer.tracks[index] = PatternCopier.copy(sequencer.currentTrack);
				}
			} catch (Exception ignored) {}
		}
	};
	/**
	 * true only through setTrackMapDirect; setTrackMap and clearAllState clear it.
	 */
	public boolean dataReady = false;
	/**
	 * Source slot of copyMappedTo, applyToPatterns and exchangeGrids; -1 means none is staged.
	 */
	public int mapIndex = -1;
	/**
	 * Mask that chooses which data those merges copy.
	 */
	public NoteMask activeSink = null;
	/**
	 * Track selection of the merge source, or null for all tracks.
	 */
	public int[] mapOrder = null;
	public boolean invert = false;
	/**
	 * Bank and drum track index of the row staged by applyProgram or selectProgram.
	 */
	public ParameterBank activeBank = null;
	public int activeProgramIndex = -1;
	public ChannelBuffer activeProgram = null;
	/**
	 * Block limit of a row copy; -1 copies without a block.
	 */
	public int blockIndex = -1;
	/**
	 * includeSound, includeRouting, includeNotes and includeAutomation choose what a row copy
	 * takes.
	 */
	public boolean includeSound = false;
	public boolean includeRouting = false;
	public boolean includeNotes = false;
	public boolean includeAutomation = false;
	public boolean includeSettings = false;
	/**
	 * Track selection applied to activeBank before a row paste.
	 */
	public int[] mapping = null;
	public boolean synthCopied = false;
	public ParameterBank copiedSynthPattern = null;
	public int copiedSynthPatternIndex = -1;
	public Instrument copiedInstrument = null;
	public int copiedInstrumentIndex = -1;
	public boolean mergePending = false;
	public boolean replacePending = false;
	public boolean pastePending = false;
	public boolean insertPending = false;
	public int[] pasteSteps = null;
	public AppFlags.Entry flagEntry = null;
	/**
	 * MIDI events waiting for a step of the swung grid; processTick sends those whose delay equals
	 * the new swung step.
	 */
	public EventQueue2 bufferA = new EventQueue2(512);
	/**
	 * MIDI events waiting for a step of the straight grid, sent by processTick at the matching
	 * straight step.
	 */
	public EventQueue2 bufferB = new EventQueue2(512);
	/**
	 * Latch flag: while set, setColumnLatch, setRowCursor and setZoom only clear it once the value
	 * equals the current one; processTick sends no queued MIDI and selectTrack keeps the old tempo
	 * for rescaling only while it is set.
	 */
	public boolean isActive = false;
	/**
	 * Flushed by render at each due step while output is on.
	 */
	public ControlOutput controlOutput;
	/**
	 * Chain row shown, wrapped by setRowCursor.
	 */
	public int rowCursor;
	/**
	 * Position of the running file within an export batch.
	 */
	public int exportIndex;
	/**
	 * Files exported with counting on.
	 */
	public int exportCount;
	/**
	 * Tells render to resize the synth lanes at the next step.
	 */
	public boolean stepsChanged;
	/**
	 * Frames and time render reports while stopped.
	 */
	public int fallbackA;
	public long fallbackB;
	/**
	 * Swing value passed to every renderAll call.
	 */
	public int shuffle;
	/**
	 * Passed to resetState as the transport stop argument.
	 */
	public boolean transportArmed;
	/**
	 * Set when recording is switched on while stopped; isActiveAndReady reports it.
	 */
	public boolean armed2;
	/**
	 * Bar the clock is in; noteStep and controllerStep are the next steps of each grid to render.
	 */
	public int barIndex;
	public int controllerStep;
	public double samplePosition;
	public int noteStep;
	public int renderMode;
	/**
	 * Mute state of setMute.
	 */
	public boolean isHeld = false;
	/**
	 * When set, selecting a pattern also schedules storing the working pattern back.
	 */
	public boolean updateOnSelect = false;
	/**
	 * Queue pattern triggers behind the playing pattern instead of switching at once.
	 */
	public boolean followEnabled = false;
	/**
	 * Set by notifyChanged; triggerStep treats changed data as a reason to queue a new record.
	 */
	public boolean dataChanged = false;
	/**
	 * In chain play, restarting at the last entry goes back to entry 0.
	 */
	public boolean autoMode = false;
	public int countA = 0;
	public int countB = 0;
	public int countC = 0;
	/**
	 * Reset when a different pattern is selected.
	 */
	public int countD = 0;
	public boolean isSwapping = false;
	/**
	 * Seek ticks render applies before the next clock step: positive moves forward, negative back.
	 */
	public long pendingSamples = 0L;
	/**
	 * Pad holds counted by releaseHold and releaseSlot for the selected track.
	 */
	public int holdCount = 0;
	public long elapsedTicks = 0L;
	public boolean dirtyRender = false;
	/**
	 * Derived by updateZoom from gain, level and speed; resetOffsets zeroes it.
	 */
	public float fractionalPosition = 0.0F;
	public boolean needsRender = false;
	public ParameterBank clipboardBank = null;
	public boolean started;
	/**
	 * Step and tick saved when playback stops.
	 */
	public int savedStep;
	public int savedTick;
	public int viewIndex;
	public int viewOffset;
	/**
	 * Percent shown for outputGain; setPitchRange keeps it in step.
	 */
	public int outputGainPercent;
	public int levelPercent;
	public long tickBase;
	public int speedPercent;
	public boolean audible;
	public int stepCount;
	public long frameBase;
	/**
	 * Stopped with the position kept; advance resumes or marks the pattern finished from here.
	 */
	public boolean paused = false;
	public int step;
	public int tick;
	/**
	 * Start and tempo follow an external sync: advance waits for it and speed changes are refused.
	 */
	public boolean externalSync;
	public boolean soloed = false;
	public boolean looped = false;
	public boolean armed = false;
	/**
	 * When set, advance lets a polled pattern record switch the working pattern at once.
	 */
	public boolean followQueue = false;
	/**
	 * Starts a recording when chain play starts from the beginning with recording on.
	 */
	public boolean autoRecord = false;
	public int lastChainIndex = 0;
	public int pendingSteps = 0;
	/**
	 * Set to 1 when advance switched the pattern from the queue.
	 */
	public int queuedSwitch = 0;
	/**
	 * Set by chain mode stepping back into another pattern; resetState clears it.
	 */
	public int repeatMarker = 0;
	public long lastEventTime = 0L;
	/**
	 * Set while a start waits for the external sync; startPending marks a start in progress.
	 */
	public boolean waitingForSync = false;
	public boolean startPending = false;
	public long positionFrames = 0L;
	/**
	 * Set when the working pattern was marked finished.
	 */
	public boolean recordingFinished = false;
	public boolean modified = false;
	/**
	 * Source slot and settings of instrument copies (moveInstrument, copyInstrumentToTracks).
	 */
	public int instrumentSourceIndex = -1;
	public InstrumentSettings instrumentSettings = null;
	/**
	 * Source slot and settings of aux bus copies (moveLoopTrack, copyPatternToTracks).
	 */
	public int arpIndex = -1;
	public ArpSettings arpeggio = null;
	/**
	 * Source slot and mask of pattern settings copies (moveTrack, copyTrackSettingsToTracks).
	 */
	public int settingsSourceIndex = -1;
	public ParamMask settingsMask = null;
	/**
	 * Set to 1 by the session render.
	 */
	public int renderPass;
	public boolean renderStopped;
	public int selectedRow;
	public int renderedCount;
	public int exportedCount;
	public float deviation;
	public int stepOffset;
	public float stepFraction;
	public double stepDuration;
	public int x;
	public int y;
	/**
	 * Press mode freezes the tempo at pressTempo, saved when it starts.
	 */
	public boolean pressMode;
	public float pressTempo;
	public boolean chainMode = false;
	/**
	 * isTrackSelected then compares slot numbers instead of objects.
	 */
	public boolean singleTrackMode = false;
	public boolean overdub = false;
	public int tickCounter = 0;
	public boolean exporting = false;
	public long[] noteTimes = new long[12];
	/**
	 * Set by recalcTempo when the step duration changed or a refresh is forced.
	 */
	public boolean tempoDirty = false;
	public boolean timingDirty = false;
	/**
	 * Shifted by whole bars or beats by the advanceTime and rewindTime methods; advanceBy and
	 * rewindBy zero it.
	 */
	public long lastUpdateTime = 0L;
	/**
	 * Open recorder session; non-null means a recording is active.
	 */
	public Recorder.Session recordingSession = null;
	public boolean latchEnabled = false;
	/**
	 * Slot waiting to be handled; hasPendingSlot reports it while pendingHandled is clear.
	 */
	public int pendingSlot = -1;
	public boolean pendingHandled = false;
	public boolean loadPending = false;
	public boolean savePending = false;
	public int[] selectedSteps = null;
	/**
	 * Current swung step (bar) and straight step (beat) as processTick last found them.
	 */
	public int bar;
	public int beat;
	/**
	 * While set, requestUpdate is ignored and setBank stops playback before replacing a slot.
	 */
	public boolean armed3 = false;
	public boolean dirtyFlag = false;
	public int pendingOps = 0;
	public boolean dirtyNote = false;
	public AppFlags.Listener listener = null;
	/**
	 * Keeps exportRecording rendering blocks; nextBar clears it after the last pass.
	 */
	public boolean exportRunning;
	public float gain;
	public boolean enabled2 = false;
	public int cursorStep;
	public boolean hold = false;
	public boolean isRebuilding = false;
	public boolean updateRequested = false;
	/**
	 * Blocks hires tempo changes in setHiresParameter.
	 */
	public boolean frozen2 = false;
	public boolean isRequested = false;
	public int phaseCounter;
	public boolean outputActive;
	public int ticks;
	public int width;
	public int editIndex = -1;
	public boolean clipboardFull = false;
	public boolean drum = false;
	/**
	 * Cleared with the other copy sources in clearAllState.
	 */
	public Instrument editState = null;

	/**
	 * Recomputes bar length and both per-step duration tables from the effective tempo, rateValue,
	 * panValue and the swing amount; tempo, length, swing and step-flag changes all call it, and
	 * advanceClock, framesUntil and processTick read what it fills.
	 */
	public void updateTiming() {
		int oldTrackLen = lastSteps;
		int newTrackLen = getTrackLength();
		// While playing, a changed length only raises needsReset and lastSteps keeps the old
		// value; while stopped lastSteps takes the new length at once.
		if (enabled && oldTrackLen > 0 && oldTrackLen != newTrackLen)
			needsReset = true;
		else if (oldTrackLen != newTrackLen)
			lastSteps = newTrackLen;
		// Bar length in nanoseconds is 6e10 / tempo / rateValue * panValue: 120 BPM, rateValue 4
		// and 16 steps give 500,000,000 / 4 * 16 = 2,000,000,000 ns, two seconds a bar.
		bufferLength = (long) (6E10F / getClampedTempo() / newTrackLen * getCurrentLength());
		int shuffle = getShuffleAmount();
		// One straight step: 2,000,000,000 / 16 = 125,000,000 ns in the example.
		long timerPeriod = bufferLength / getCurrentLength();
		// periodSamples is that step over 2,000,000, 62 in the example, and channelBase the step
		// in samples, 44100 * 125,000,000 / 1e9 = 5512 at 44.1 kHz.
		periodSamples = timerPeriod / 2000000L;
		channelBase = (int) (sampleRate * timerPeriod / 1000000000L);
		// Swing works on pairs of steps, so each swung duration is a share of two straight steps.
		long period2 = timerPeriod * 2L;
		boolean[] trackStepState = getPatternFlags();
		// Only one swing cycle is filled; stepDuration reads the tables modulo the same
		// cycleLength, which must stay within their 12 entries.
		int stepCount = AppFlags.cycleLength(newTrackLen);
		for (int i = 0; i < stepCount; ++i) {
			int nextStep = i + 1;
			// The last step of the cycle pairs with the first, so the flags wrap around.
			if (nextStep == stepCount)
				nextStep = 0;
			// With offset 66 and the default flags false, true, step 0 gets 66% of 250,000,000 =
			// 165,000,000 ns and step 1 the remaining 85,000,000, while durationsB keeps every
			// step straight.
			controllerValues[i] = computeOffset(trackStepState[i], trackStepState[nextStep], period2, shuffle);
			durationsB[i] = timerPeriod;
		}
	}

	/**
	 * Keeps the playhead at the same place in the bar when the bar length changes: 1,000,000,000
	 * ns at 120 BPM becomes 2,000,000,000 at 60 BPM.
	 */
	private void rescaleTempo(float fromTempo, float toTempo) {
		positionTicks = (long) ((double) positionTicks * fromTempo / toTempo);
	}

	/**
	 * Locking with no fraction yet seeds it with the current effective value (currentLevel when
	 * bypassed, else the pattern's storedLevel), so getClampedTempo returns the same value after
	 * the lock.
	 */
	private void applyInitialVolume() {
		if (locked && fraction <= 0.0F)
			fraction = bypassed ? currentLevel : currentTrack.storedLevel;
	}

	/**
	 * Static accessor that finishStop's delayed listener uses to reach bufferA; getBufferB and
	 * getEventFifo do the same for the other queue and the event pool.
	 */
	public static EventQueue2 getBufferA(Sequencer sequencer) {
		return sequencer.bufferA;
	}

	/**
	 * Key formed from the pattern's storedLevel, "_120.0" for a level of 120.
	 */
	public static String getPatchKey(ParameterBank pattern) {
		return "_" + String.valueOf(pattern.storedLevel);
	}

	public static EventQueue2 getBufferB(Sequencer sequencer) {
		return sequencer.bufferB;
	}

	public static Monitor getEventFifo(Sequencer sequencer) {
		return sequencer.eventFifo;
	}

	/**
	 * Passes originalTemp to every bus, aux bus, drum track and synth track of the working
	 * pattern, scales positionTicks by newTemp / originalTemp, then recomputes timing and the
	 * published tempo and marks the pattern as finished.
	 */
	private void rescaleAll(float originalTemp, float newTemp) {
		for (ChannelArray bus : currentTrack.busTracks)
			bus.scaleRate(originalTemp);
		for (ChannelArray master : currentTrack.auxBuses)
			master.scaleRate(originalTemp);
		for (ChannelBuffer pad : currentTrack.tracks)
			pad.setVolume(originalTemp);
		for (Instrument instrument : currentTrack.auxTracks)
			instrument.setVolume(originalTemp);
		rescaleTempo(newTemp, originalTemp);
		updateTiming();
		refreshOutput();
		markCurrentEnded();
	}

	// Smallest multiplier (1 to 3) that makes the step ratio a whole number, or 0 if none does.
	public static int harmonicIndex(int stepCount, int ticksPerBar) {
		float baseDiv = ticksPerBar * 4.0F / stepCount;
		for (int harm = 1; harm <= 3; ++harm) {
			float harmDivUnwrapped = harm * baseDiv;
			// A product a little below a whole number, such as 15.9999, leaves a fraction near 1
			// and is not accepted.
			if (harmDivUnwrapped - (int) harmDivUnwrapped < 0.001)
				return harm;
		}
		return 0;
	}

	/**
	 * Joins the folder for the mode type with the fixed base name; alternate selects the second
	 * extension, which loadInitPatch tries when the first file is missing.
	 */
	public static String initPatchPath(boolean alternate) {
		int type;
		// isPluginMode takes precedence over compactMode.
		if (isPluginMode) {
			type = 7;
		} else if (compactMode) {
			type = 6;
		} else {
			type = 0;
		}
		return PatchStore.join(PatchStore.directoryFor(type), "-init-") + PatchStore.extensionFor(type, alternate);
	}

	/**
	 * Loads the init patch once: the primary file if it exists, otherwise the alternate one.
	 * Titles and author are cleared so patterns built from it carry no name. Any failure leaves
	 * initPatch null, and initPending is cleared either way, so getPattern does not retry until
	 * markInitPending.
	 */
	public static void loadInitPatch() {
		ParameterBank loaded = null;
		try {
			String path = initPatchPath(false);
			ParameterBank patch;
			if (new File(path).exists()) {
				patch = PatchStore.load(path, null);
				patch.titleB = null;
				patch.titleA = null;
				patch.author = null;
				patch.titleD = null;
				loaded = patch;
			} else {
				String alternatePath = initPatchPath(true);
				if (new File(alternatePath).exists()) {
					patch = PatchStore.load(alternatePath, null);
					patch.titleB = null;
					patch.titleA = null;
					patch.author = null;
					patch.titleD = null;
					loaded = patch;
				}
			}
		} catch (Exception ignored) {}
		initPatch = loaded;
		initPending = false;
	}

	public static int getProgramCount() {
		// One more than the pattern slots.
		return AppFlags.patternCount + 1;
	}

	/**
	 * Maps a percentage to a step divisor: it counts the values from stepCount down to 2 whose
	 * harmonicIndex is 1 or 3, takes targetPos percent of that count rounded, and steps down from
	 * stepCount over that many qualifying values. With stepCount 4 the values 4, 3 and 2 all
	 * qualify, so 50 percent gives 2 steps down, 4 to 3 to 2, and returns 2; 0 percent returns 4.
	 */
	public static int computeAdjustedIndex(int targetPos, int stepCount) {
		int usedCount = 0;
		for (int i = stepCount; i > 1; --i) {
			// stepCount is passed as ticksPerBar, so the ratio tested is stepCount * 4 / i.
			int harm = harmonicIndex(i, stepCount);
			if (harm == 1 || harm == 3)
				++usedCount;
		}
		// Rounds half up: 3 qualifying values at 50 percent give (int) 2.0 = 2.
		int goalCount = (int) ((float) usedCount * targetPos / 100.0F + 0.5F);
		int newTargetPos = stepCount;
		for (int i = 0; i < goalCount; ++i) {
			--newTargetPos;
			int harm = harmonicIndex(newTargetPos, stepCount);
			// Values whose multiplier is 0 or 2 are passed over; the walk stops at 1, which always
			// qualifies because stepCount * 4 is whole.
			while (harm != 1 && harm != 3) {
				--newTargetPos;
				harm = harmonicIndex(newTargetPos, stepCount);
				if (newTargetPos == 1)
					break;
			}
		}
		return newTargetPos;
	}

	/**
	 * Moves pending modifier values of one part into the cell at [bar][step], one parameter at a
	 * time, with -128 marking an empty entry. An immediate value is written and consumed; failing
	 * that a suppressed mark is consumed and nothing is written at this step; failing that a
	 * deferred value, as writeParamAt leaves it, is written and consumed. processTick calls it at
	 * each new swung step while recording.
	 */
	public static void copyPendingBytes(Engine2 engine, int bar, int step) {
		ModifierArray pending = engine.envelope;
		byte[] immediate = pending.immediate;
		byte[] suppressed = pending.suppressed;
		byte[] deferred = pending.deferred;
		int len = immediate.length;
		for (int i = 0; i < len; ++i) {
			byte value = immediate[i];
			if (value != -128) {
				engine.cells[bar][step].params[i] = value;
				immediate[i] = -128;
			} else if (suppressed[i] != -128) {
				suppressed[i] = -128;
			} else {
				byte deferredValue = deferred[i];
				if (deferredValue != -128) {
					engine.cells[bar][step].params[i] = deferredValue;
					deferred[i] = -128;
				}
			}
		}
	}

	/**
	 * Makes the next getPattern(false) read the init patch file again, provided allowAutoInit is
	 * set.
	 */
	public static void markInitPending() {
		initPending = true;
	}

	/**
	 * Builds a fresh default pattern; compactMode changes applyToTarget.values[0] and the effect on
	 * the first bus.
	 */
	public static ParameterBank createDefaultPatch() {
		// Starts from a bank with the configured drum and synth track counts, 16 steps per bar,
		// rateValue 4, setLevel(1) and swing offset 50, at which computeOffset gives every step
		// half a pair, so timing is straight.
		ParameterBank defaultPattern = new ParameterBank(AppFlags.trackCount, AppFlags.synthTrackCount, 8, 16);
		defaultPattern.titleA = "";
		defaultPattern.titleB = null;
		defaultPattern.panValue = 16;
		defaultPattern.rateValue = 4;
		defaultPattern.storedLevel = AppFlags.defaultLevel;
		defaultPattern.setLevel(1);
		defaultPattern.offset = 50;
		int patternLen = defaultPattern.stepFlags.length;
		// Every odd step is flagged, so with an offset above 50 updateTiming lengthens the even
		// steps and shortens the odd ones.
		for (int i = 0; i < patternLen; ++i)
			defaultPattern.stepFlags[i] = i % 2 != 0;
		// All drum tracks first take the same empty sample spec; then every track and note slot
		// resets to defaults and commits them.
		SampleInfo samples = SampleUtil.createEmpty();
		for (ChannelBuffer pad : defaultPattern.tracks)
			pad.loadSpec(samples);
		for (ChannelBuffer pad : defaultPattern.tracks) {
			pad.resetDefaults();
			pad.commit();
			for (Note slot : pad.slots) {
				slot.resetDefaults();
				slot.commit();
			}
		}
		for (Instrument instrument : defaultPattern.auxTracks) {
			instrument.resetDefaults();
			instrument.commit();
			for (Note slot : instrument.slots) {
				slot.resetDefaults();
				slot.commit();
			}
		}
		defaultPattern.sourceBuffer.resetDefaults();
		defaultPattern.sourceBuffer.commit();
		// compactMode sets rollParams[0] of the source buffer to 1 and puts a chorus on the first
		// bus instead of a distortion, each with its own settings.
		boolean demo = compactMode;
		if (demo)
			defaultPattern.sourceBuffer.rollParams[0] = 1;
		ChannelArray[] busTracks = defaultPattern.busTracks;
		if (demo) {
			Note bus = busTracks[0];
			bus.effect = bus.params.find("Chorus/Flanger");
			defaultPattern.busTracks[0].setParameters(17, 16, false, 23, 0);
			defaultPattern.busTracks[0].setRouting(false, false, false, 0);
		} else {
			Note bus = busTracks[0];
			bus.effect = bus.params.find("Distortion");
			defaultPattern.busTracks[0].setParameters(100, 15, false, 50, 50);
			defaultPattern.busTracks[0].setRouting(false, false, false, 0);
		}
		// Buses 1 and 2 get the same delay and low-pass filter in both modes, and the two aux
		// buses an equalizer and a stereo enhancer.
		Note delay = defaultPattern.busTracks[1];
		delay.effect = delay.params.find("Single X-Delay");
		defaultPattern.busTracks[1].setParameters(85, 30, false, 50, 80);
		defaultPattern.busTracks[1].setRouting(true, false, false, 3);
		Note filter = defaultPattern.busTracks[2];
		filter.effect = filter.params.find("LP Filter 12dB");
		defaultPattern.busTracks[2].setParameters(32, 40, false, 18, 75);
		defaultPattern.busTracks[2].setRouting(true, false, false, 0);
		Note equalizer = defaultPattern.auxBuses[0];
		equalizer.effect = equalizer.params.find("Equalizer (2-Band)");
		defaultPattern.auxBuses[0].setParameters(50, 50, true, 0, 100);
		defaultPattern.auxBuses[0].commit();
		Note enhancer = defaultPattern.auxBuses[1];
		enhancer.effect = enhancer.params.find("Stereo Enhancer");
		defaultPattern.auxBuses[1].setParameters(17, 85, true, 0, 56);
		defaultPattern.auxBuses[1].commit();
		defaultPattern.master.resetDefaults();
		defaultPattern.master.commit();
		return defaultPattern;
	}

	public static boolean hasInitPatch() {
		return initPatch != null;
	}

	public static boolean isMidiOrDemo() {
		// Track import in renderPattern needs debugEnabled or isPluginMode; sample import
		// (isDebugOrDemo) needs debugEnabled or compactMode; isRealtimeMode is debugEnabled alone.
		return debugEnabled || isPluginMode;
	}

	public static boolean isRealtimeMode() {
		return debugEnabled;
	}

	public static boolean isDebugOrDemo() {
		return debugEnabled || compactMode;
	}

	/**
	 * Exports the selection with chain play, the display state and the mixer clock off, under the
	 * device lock. changed and index become isChanged and fieldIndex, which exportRecording turns
	 * into isBypassed and the pass countdown. The finally block restores the mixer flag, releases
	 * the lock, then restores chain play and display, even when the export throws.
	 */
	public void applySong(RecordingContext.ExportSettings options, boolean first, boolean second, int[] drumMap, int[] synthMap, boolean changed, int index) {
		boolean wasShown = active2;
		applyDisplayState(false, false);
		resetPlayback();
		InitParams device = AudioHost.device;
		device.lock();
		boolean wasMonitoring = inputActive;
		boolean clockStopped = mixer.stopped;
		try {
			setPlaying2(false, false);
			mixer.stopped = true;
			isChanged = changed;
			fieldIndex = index;
			exportSelectionUncounted(options, first, second, drumMap, synthMap);
			batchDepth++;
			Engine.ui.setProgress(null);
			Engine.ui.setBusy(false);
		} finally {
			mixer.stopped = clockStopped;
			device.unlock();
			setPlaying2(wasMonitoring, false);
			applyDisplayState(wasShown, false);
		}
	}

	/**
	 * Points the record at value and clears both flags: the state triggerStep gives a newly queued
	 * or re-held pattern.
	 */
	public void resetHoldState(EditRecord state, int value) {
		state.index = value;
		state.start = false;
		state.terminal = false;
	}

	// Snaps the event to the nearest step; the timing flag tells from which side it was rounded.
	public void queueOutputSample(int voiceIndex, byte pitch, byte velocity, boolean noteOn) {
		int targetBar = columnPos;
		ParameterBank sourceTrack = currentTrack;
		Engine2 engine = sourceTrack.auxTracks[voiceIndex];
		float slotPosition = offset;
		float slotRemainder = slotPosition - (int) slotPosition;
		int targetStep = (int) (slotPosition + 0.5F);
		int stepsPerBar = sourceTrack.panValue;
		if (targetStep < 0) {
			targetStep = stepsPerBar - 1;
			if (!fixedRate && --targetBar < 0)
				targetBar = sourceTrack.currentLevel - 1;
		} else if (targetStep == stepsPerBar) {
			if (!fixedRate) {
				targetBar++;
				if (targetBar == sourceTrack.currentLevel)
					targetBar = 0;
			}
			targetStep = 0;
		}
		StepQueue queue = stepQueue;
		try {
			// Delay 0 when the event came in the second half of a step and was rounded up to the
			// next one, 1 when rounded down; releaseMappedNote uses at least 1 as the length.
			if (slotRemainder >= 0.5F)
				queue.put(pitch, new StepEvent(engine.cells[targetBar][targetStep], velocity, (short) 0));
			else
				queue.put(pitch, new StepEvent(engine.cells[targetBar][targetStep], velocity, (short) 1));
			// The live echo goes out only while note output is on; an out-of-range cell or missing
			// track drops both the queued note and the echo.
			if (isOutputActive())
				sendNoteOn(voiceIndex, pitch, velocity, noteOn);
		} catch (IndexOutOfBoundsException | NullPointerException ignored) {}
	}

	public void sendMappedEvent(int track, byte note, int channel, int data1, int data2) {
		// Only with output on and bit 0x10 of mappingFlags; both the drum key lookup and the
		// mapping lookup must succeed, and the value is scaled for the key.
		if (AppFlags.outputEnabled && (AppFlags.mappingFlags & 0x10) == 16) {
			int key = Keys.drumKeyIndex(track, channel);
			if (key != -1) {
				int mapped = Keys.mapping.lookup(key);
				if (mapped != -1)
					sendEvent(AppFlags.mappingMode, defaultMode, 3, mapped, Keys.scaleValue(key, note), data1, data2, false);
			}
		}
	}

	/**
	 * Switching on hands refreshTask to a Marker so the working pattern is stored back later;
	 * switching off stores it back at once through syncActiveTrack. callback reports the new state
	 * as 0 or 1.
	 */
	public void setAutoUpdate(boolean state, boolean callback) {
		if (state != autoUpdate) {
			autoUpdate = state;
			if (state)
				scheduleUpdate();
			else syncActiveTrack();
			if (callback)
				sendMidiMessage(94, (byte) (state ? 1 : 0), -1, -1, false);
		}
	}

	/**
	 * Writes the working pattern to a MIDI file through exportPattern, with mode as the number of
	 * passes, under the device lock and with chain play off; chain play is restored and the lock
	 * released even when the export throws. first and second become the application name and
	 * version in the file's text event.
	 */
	public void loadSong(String name, String path, int mode, int version, int[] drumMap, int[] synthMap, String first, String second) {
		InitParams device = AudioHost.device;
		device.lock();
		boolean wasMonitoring = inputActive;
		try {
			setPlaying2(false, false);
			passCount = mode;
			exportPattern(name, path, version, drumMap, synthMap, first, second);
		} finally {
			setPlaying2(wasMonitoring, false);
			device.unlock();
		}
	}

	/**
	 * Builds the audio graph for the device, then the pattern slots. Order matters: voices and
	 * channels go onto AudioHost.bus before the clock source and mixer, the event arrays are sized
	 * from the track counts, pattern selection waits for pending voice loads, and initialized is
	 * set only at the very end.
	 */
	public void initEngine(InitParams params) {
		super.setup(5);
		clock = params;
		maxSamples = AppFlags.maxSamplesFor(sampleRate = params.getSampleRate());
		// One device block in nanoseconds: 512 frames at 44100 Hz give 512,000,000,000 / 44100 =
		// 11,609,977 ns, which processTick subtracts as latency.
		bufferDuration = (bufferSize = params.getBufferSize()) * 1000000000L / sampleRate;
		int drumCount = AppFlags.trackCount;
		int synthCount = AppFlags.synthTrackCount;
		int polyphony = AppFlags.polyphony;
		// Each drum track gets a voice with two channels, two 5-entry stereo modifier arrays and a
		// 33-entry envelope array, and starts not held.
		activeFlags = new boolean[drumCount];
		envelopesB = new ModifierArray[drumCount];
		filterBuffersStereo = new ModifierArray[drumCount][2];
		for (int i = 0; i < drumCount; i++) {
			DrumVoice voice = new DrumVoice();
			Channel[] channels = new Channel[2];
			for (int c = 0; c < 2; c++) {
				Channel channel = new Channel();
				channel.init(params, false, 2);
				channels[c] = channel;
				AudioHost.bus.addChannel(channel);
				filterBuffersStereo[i][c] = new ModifierArray(5);
			}
			voice.channels = channels;
			voice.init(AppFlags.singleChannel ? 1 : 2, 37, params);
			AudioHost.bus.addSource(voice);
			activeFlags[i] = false;
			envelopesB[i] = new ModifierArray(33);
		}
		// Each synth voice gets polyphony * 2 slots twice plus 62 parameters: with polyphony 4
		// that is 8 + 62 + 8 = 78.
		int voiceSlots = polyphony * 2;
		int synthParams = voiceSlots + 62 + voiceSlots;
		envelopesA = new ModifierArray[synthCount];
		oscBuffersStereo = new ModifierArray[synthCount][2];
		for (int i = 0; i < synthCount; i++) {
			SynthVoice voice = new SynthVoice();
			Channel[] channels = new Channel[2];
			for (int c = 0; c < 2; c++) {
				Channel channel = new Channel();
				channel.init(params, false, 2);
				channels[c] = channel;
				AudioHost.bus.addChannel(channel);
				oscBuffersStereo[i][c] = new ModifierArray(5);
			}
			voice.channels = channels;
			voice.init(polyphony, synthParams, params);
			AudioHost.bus.addSource(voice);
			envelopesA[i] = new ModifierArray(62);
		}
		// Three master channels and two aux channels, each with a 5-entry modifier array.
		auxA = new ModifierArray[3];
		for (int i = 0; i < 3; i++) {
			Channel channel = new Channel();
			channel.init(params, true, 0);
			AudioHost.bus.addMasterChannel(channel);
			auxA[i] = new ModifierArray(5);
		}
		auxB = new ModifierArray[2];
		for (int i = 0; i < 2; i++) {
			Channel channel = new Channel();
			channel.init(params, false, 1);
			AudioHost.bus.addAuxChannel(channel);
			auxB[i] = new ModifierArray(5);
		}
		ampBuffer = new ModifierArray(12);
		MixBus bus = AudioHost.bus;
		// The mix bus is added as a channel of itself.
		bus.addChannel(bus);
		filterBuffer = new ModifierArray(3);
		AudioHost.bus.setSequencer(this);
		ClockSource source = new ClockSource();
		source.init(2, 5, params);
		AudioHost.bus.addSource(source);
		// At most 16 patterns are numbered and cycled below.
		int patternLimit = 16;
		(mixer = new Clock(8, 16, source)).configure(SampleUtil.createEmpty());
		mixer.start();
		// Event capacity is 51 per drum track, synthParams + 14 per synth track and 59 more: 8
		// drum tracks, 2 synth tracks and polyphony 4 give 408 + 184 + 59 = 651, and the MIDI
		// event pool gets twice that.
		synthParams += 14;
		int eventCount = drumCount * 51 + synthCount * synthParams + 59;
		sequenceBuffer.queue.items = new SequencerEvent[eventCount];
		eventFifo = new Monitor(eventCount * 2, MidiEvent.class);
		// Wait until pending voice loads are done.
		while (!SynthVoice.pendingLoads.isEmpty()) {
			ThreadPool.sleep(200L);
		}
		int patternCount = AppFlags.patternCount;
		// Every slot starts from getDefaultPattern, so the init patch applies when one exists.
		tracks = new ParameterBank[patternCount];
		activeIndex = 0;
		for (int i = 0; i < patternCount; i++) {
			tracks[i] = getDefaultPattern();
		}
		selectTrack(tracks[activeIndex], 0, 0);
		// Select each pattern a few times before the patterns are reset.
		if (patternCount > 1) {
			if (16 > patternCount)
				patternLimit = patternCount;
			for (int i = 0; i < patternLimit; i++) {
				// Patterns 1 to patternLimit are numbered in slot order before the six selection
				// rounds.
				tracks[i].assignNumber(i + 1);
			}
			for (int round = 0; round < 6; round++) {
				for (int i = 0; i < patternLimit; i++) {
					selectTrack(tracks[i], 0, 0);
				}
			}
			for (int i = 0; i < patternLimit; i++) {
				ParameterBank pattern = tracks[i];
				// The active pattern is activated before every cycled pattern is released and
				// replaced by a fresh default.
				if (i == activeIndex)
					pattern.activate();
				pattern.releaseAll();
				tracks[i] = getDefaultPattern();
			}
			selectTrack(tracks[activeIndex], 0, 0);
		} else if (patternCount == 1) {
			// With a single slot, 16 fresh defaults are numbered and selected in turn in slot 0,
			// then one more fresh default becomes the pattern.
			for (int i = 0; i < 16; i++) {
				tracks[0] = getDefaultPattern();
				tracks[0].assignNumber(i + 1);
				selectTrack(tracks[0], 0, 0);
			}
			tracks[0] = getDefaultPattern();
			selectTrack(tracks[0], 0, 0);
		}
		// prepareState sets renderMode 2 and the timing tables; the modifiers are reset, views
		// rebuilt and playback placed at the start before bar and beat settings take their 50
		// percent values.
		prepareState();
		history = new PatternList();
		resetMixer();
		refreshAll(true);
		resetPlayback();
		setBarLength(50);
		setBpmValue(50);
		finishSetup();
		// Set only after every pattern, voice and table exists.
		initialized = true;
	}

	/**
	 * While a recorder session is open, stops it, keeping the file when keep is set; otherwise
	 * starts a new recording.
	 */
	public void toggleRecording(boolean keep) {
		if (isRecordingActive()) {
			stopRecording(keep, false, true);
			return;
		}
		startRecording();
	}

	/**
	 * As sendMappedEvent, but looks the key up among the synth tracks.
	 */
	public void sendMappedSynthEvent(int track, byte note, int channel, int data1, int data2) {
		if (AppFlags.outputEnabled && (AppFlags.mappingFlags & 0x10) == 16) {
			int key = Keys.synthKeyIndex(track, channel);
			if (key != -1) {
				int mapped = Keys.mapping.lookup(key);
				if (mapped != -1)
					sendEvent(AppFlags.mappingMode, defaultMode, 3, mapped, Keys.scaleValue(key, note), data1, data2, false);
			}
		}
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

    /**
     * The working pattern's step flags, which updateTiming reads to swing pairs of steps and
     * setTrackFlag changes.
     */
    public boolean[] getPatternFlags()
    {
        return currentTrack.stepFlags;
    }

    /**
     * Exports either each selected track and lane on its own, or all of them at once.
     * The settings' name is restored afterwards.
     */
    public final void exportSelection(
        RecordingContext.ExportSettings settings,
        boolean separately,
        boolean filtered,
        boolean counted,
        int[] trackIndexes,
        int[] laneIndexes
    )
    {
        // The caller's name is the base of every file name and is put back at the end; an
        // exception from exportRecording leaves the last suffixed name in settings.
        String baseName = settings.name;
        int laneIndex = 0;

        if (separately)
        {
            // Each drum track is exported alone: the output gets a single index and the file name
            // a per-track suffix.
            if (hasTrackExport())
            {
                for (int n = 0; n < trackIndexes.length; n++)
                {
                    // exportIndex tells which file of the batch is running.
                    exportIndex = n;
                    Engine.output.setIndexes(new int[]{trackIndexes[n]});
                    Engine.output.setFiltered(filtered);
                    settings.name = baseName + AppFlags.trackSuffix(trackIndexes[n]);
                    exportRecording(settings);

                    // exportCount grows once per exportRecording call, and only when counted is set.
                    if (counted)
                    {
                        exportCount++;
                    }
                }
            }

            if (hasLaneExport())
            {
                for (int n = 0; n < laneIndexes.length; n++)
                {
                    // Lane export indexes follow the track indexes unless compactMode is set.
                    // With 3 tracks, lanes get 3 and 4; with compactMode they get 0 and 1.
                    exportIndex = (compactMode ? 0 : trackIndexes.length) + n;
                    // lanes are addressed after all tracks
                    int[] indexes = {laneIndexes[n] + AppFlags.trackCount};
                    Engine.output.setIndexes(indexes);
                    Engine.output.setFiltered(filtered);
                    settings.name = baseName + AppFlags.laneSuffix(laneIndexes[n]);
                    exportRecording(settings);

                    if (counted)
                    {
                        exportCount++;
                    }
                }
            }
        }
        else
        {
            exportIndex = 0;
            // Combined export: lanes are addressed after all drum tracks, so tracks {0, 2} and
            // lane {1} with trackCount 8 give indexes {0, 2, 9}.
            int[] indexes = new int[trackIndexes.length + laneIndexes.length];
            int trackIndex = 0;
            int target = 0;

            while (trackIndex < trackIndexes.length)
            {
                indexes[target] = trackIndexes[trackIndex];
                trackIndex++;
                target++;
            }

            while (laneIndex < laneIndexes.length)
            {
                indexes[target] = laneIndexes[laneIndex] + AppFlags.trackCount;
                laneIndex++;
                target++;
            }

            Engine.output.setIndexes(indexes);
            Engine.output.setFiltered(filtered);
            // Only a filtered export adds a suffix naming the selection.
            settings.name = filtered ? baseName + AppFlags.selectionSuffix(trackIndexes, laneIndexes) : baseName;
            exportRecording(settings);

            if (counted)
            {
                exportCount++;
            }
        }

        settings.name = baseName;
    }

    public void refreshNode(ViewNode node)
    {
        node.refresh();
        dirtyRender = true;
    }

    /**
     * Clamps value to the synth track range. On a change with output on, the old lane's controller
     * is reset (bit 0x10 of releaseFlags) before the index moves and the new lane highlighted (bit
     * 0x10 of feedbackFlags) after, each only while laneMode is active.
     */
    public void setSelectedIndex(int value)
    {
        int oldVal = activeIndex2;
        int maxIndex = AppFlags.synthTrackCount - 1;

        if (value < 0)
        {
            value = 0;
        }
        else if (value > maxIndex)
        {
            value = maxIndex;
        }

        if (value != oldVal)
        {
            if (AppFlags.outputEnabled)
            {
                if ((AppFlags.releaseFlags & 0x10) == 16)
                {
                    if (AppFlags.laneMode.isActive())
                    {
                        currentTrack.resetController(oldVal);
                    }
                }
            }
        }

        activeIndex2 = value;

        if (value != oldVal)
        {
            if (AppFlags.outputEnabled)
            {
                if ((AppFlags.feedbackFlags & 0x10) == 16)
                {
                    if (AppFlags.laneMode.isActive())
                    {
                        currentTrack.auxTracks[value].highlight(-1, -1, value);
                    }
                }
            }
        }
    }

    /**
     * Copies the mapped source pattern bank into the given pattern bank.
     */
    public void copyMappedTo(int target)
    {
        int sourceIndex = mapIndex;

        // When source or target is the working pattern, syncAll first so its stored data matches
        // what is playing.
        if (sourceIndex == activeIndex)
        {
            currentTrack.syncAll();
        }

        ParameterBank[] banks = tracks;

        // A source index past the slots returns without change.
        if (sourceIndex >= banks.length)
        {
            return;
        }

        ParameterBank source = banks[sourceIndex];
        int[] order = mapOrder;
        ParameterBank filtered;

        // With mapOrder a reduced source holding only those tracks is built; it is released after
        // the merge.
        if (order != null)
        {
            source = GridOps.selectTracks(source, order);
            filtered = source;
        }
        else
        {
            filtered = null;
        }

        NoteMask mask = activeSink;

        if (target == activeIndex)
        {
            currentTrack.syncAll();
        }

        // The merge goes into a copy of the target, which setBank installs, so the old target is
        // released or reselected.
        ParameterBank copy = PatternCopier.copy(tracks[target]);
        GridOps.merge(source, copy, mask, null);
        setBank(copy, target);

        if (filtered != null)
        {
            filtered.releaseAll();
        }

        refreshDisplay();
        notifyChanged();
    }

    /**
     * Start of step count within the bar: the sum of the first count table entries, read through
     * stepDuration's wrap. Four straight steps of 125,000,000 ns give 500,000,000.
     */
    public final long sumDurations(int count, long[] durations)
    {
        long total = 0L;

        for (int n = 0; n < count; n++)
        {
            total += stepDuration(n, durations);
        }

        return total;
    }

    public final void exportSelectionUncounted(
        RecordingContext.ExportSettings settings,
        boolean separately,
        boolean filtered,
        int[] trackIndexes,
        int[] laneIndexes
    )
    {
        // exportSelection with counting off, so exportCount stays as it is.
        exportSelection(settings, separately, filtered, false, trackIndexes, laneIndexes);
    }

    public void refreshPanel(ViewPanel panel)
    {
        panel.refresh();
        dirtyRender = true;
    }

    /**
     * Clamps to the drum track range. While a pad is held the hold moves with the selection:
     * releaseHold on the old track, then pressNote on the new one. Highlight and onTrackSelected
     * follow only when the index really changed.
     */
    public void setColumnIndex(int value)
    {
        int oldVal = currentSlot;
        int maxColumnIndex = AppFlags.trackCount - 1;

        if (value < 0)
        {
            value = 0;
        }
        else if (value > maxColumnIndex)
        {
            value = maxColumnIndex;
        }

        if (isPaused)
        {
            releaseHold();
            currentSlot = value;
            pressNote();
        }
        else
        {
            currentSlot = value;
        }

        if (value != oldVal)
        {
            if (AppFlags.outputEnabled)
            {
                if ((AppFlags.feedbackFlags & 0x10) == 16)
                {
                    if (AppFlags.selectedMode.isActive())
                    {
                        currentTrack.tracks[value].highlight(-1, -1, value);
                    }
                }
            }
            onTrackSelected(value);
        }
    }

    /**
     * Copies the mapped source pattern bank into the given pattern banks,
     * or into all of them when no targets are given.
     */
    public void applyToPatterns(
        int[] targets,
        Callback callback
    )
    {
        int sourceIndex = mapIndex;

        if (sourceIndex == activeIndex)
        {
            currentTrack.syncAll();
        }

        ParameterBank source = tracks[sourceIndex];
        int[] order = mapOrder;
        ParameterBank filtered;

        if (order != null)
        {
            source = GridOps.selectTracks(source, order);
            filtered = source;
        }
        else
        {
            filtered = null;
        }

        NoteMask mask = activeSink;
        // targets null means every slot.
        int count = targets == null ? tracks.length : targets.length;

        for (int n = 0; n < count; n++)
        {
            int target;

            if (targets == null)
            {
                target = n;
            }
            else
            {
                target = targets[n];
            }

            // The source slot is skipped unless mapOrder is set; the reduced copy may then merge
            // into its own slot.
            if (target != sourceIndex || mapOrder != null)
            {
                if (target == activeIndex)
                {
                    currentTrack.syncAll();
                }

                ParameterBank copy = PatternCopier.copy(tracks[target]);
                GridOps.merge(source, copy, mask, null);
                setBank(copy, target);

                // callback runs once per written target.
                if (callback != null)
                {
                    callback.invoke();
                }
            }
        }

        if (filtered != null)
        {
            filtered.releaseAll();
        }

        refreshDisplay();
        notifyChanged();
    }

    /**
     * Duration of a step from the table, with the index wrapped to the swing cycle.
     */
    public long stepDuration(int index, long[] durations)
    {
        return durations[index % AppFlags.cycleLength(getTrackLength())];
    }

    public void triggerRelease(int index, boolean sync)
    {
        triggerPress(index, false, sync);
    }

    /**
     * bpmValue is a percentage that updateBeatCount turns into beatCount through
     * computeAdjustedIndex.
     */
    public void setBpmValue(int value)
    {
        bpmValue = value;
        updateBeatCount();
    }

    /**
     * Cycles the edit state: none, then start, then start and terminal, then none again.
     */
    public void toggleEdit(EditRecord record)
    {
        if (record.start && record.terminal)
        {
            // 11
            record.start = false;
            record.terminal = false;
        }
        else if (record.start && !record.terminal)
        {
            // 10
            record.start = true;
            record.terminal = true;
        }
        else
        {
            // 00
            record.start = true;
            record.terminal = false;
        }

        return;
    }

    /**
     * Converts a step duration in nanoseconds to samples.
     */
    public int stepSamples(int index, long[] durations)
    {
        // In the running example 125,000,000 ns at 44100 Hz is 5512 samples.
        return (int) (stepDuration(index, durations) * sampleRate / 1000000000L);
    }

    public void applyTiming()
    {
        currentTrack.applyTiming(barIndex, noteStep);
    }

    public void triggerPress(int index, boolean pressed, boolean sync)
    {
        triggerHold(index, pressed, false, sync);
    }

    /** As triggerPress, the name the pattern grid's pads call. */
    public void selectPattern(int index, boolean pressed, boolean sync)
    {
        triggerPress(index, pressed, sync);
    }

    /**
     * Shows the bar setting as a fraction: the numerator is harmonicIndex(barCount, trackLength)
     * and the denominator trackLength * 4 / barCount times it. trackLength 4 with barCount 4 gives
     * "1/4"; with barCount 3, 5.33 times 3 gives "3/16"; when no multiplier up to 3 gives a whole
     * number the result is "ERR".
     */
    public String describeSteps()
    {
        float quarters = getTrackLength() * 4.0F;
        int bars = barCount;
        float perBar = quarters / bars;
        int numerator = harmonicIndex(bars, getTrackLength());

        if (numerator == 0)
        {
            return "ERR";
        }

        return String.valueOf(numerator) + "/" + String.valueOf((int) (perBar * numerator));
    }

    /**
     * While playing, flips recording, and leaving it drops held notes and pending modifier values.
     * While stopped, switching on also sets armed2, which isActiveAndReady reports.
     */
    public void toggleEnabled()
    {
        if (enabled)
        {
            if (recording)
            {
                clearEventBuffer();
                resetEnvelopes();
            }

            recording = !recording;
        }
        else
        {
            if (!recording)
            {
                recording = true;
                armed2 = true;
            }
            else if (recording)
            {
                recording = false;
            }
        }

        return;
    }

    public void triggerHold(int index, boolean pressed, boolean held, boolean sync)
    {
        triggerStep(index, pressed, held, false, sync);
    }

    /**
     * Latch shared in form with setRowCursor and setZoom: while isActive the value is only
     * compared, and isActive clears once it equals columnPos. Otherwise columns 0 to 7 are taken
     * and anything else is ignored.
     */
    public void setColumnLatch(int value)
    {
        if (isActive)
        {
            if (value == columnPos)
            {
                isActive = false;
            }
        }
        else
        {
            if (value >= 0 && value < 8)
            {
                columnPos = value;
            }
        }
    }

    @Override
    public abstract void playNote(int index, byte value, boolean flag, boolean flag2);

    public ParameterBank getDefaultPattern()
    {
        // A copy of the init patch when one loads, otherwise a built default.
        return getPattern(false);
    }

    public void resetCounts()
    {
        this.countB = 0;
        this.countC = 0;
    }

    /**
     * Records a drum hit at the rounded playhead step, wrapping into the neighbouring bar like
     * queueOutputSample. The note argument becomes the cell's velocity and param goes to
     * params[14] unless it is -128; an out-of-range cell drops the hit silently.
     */
    public void writeNoteAt(int track, byte param, byte note, boolean flag, boolean flag2)
    {
        int column = columnPos;
        ParameterBank bank = currentTrack;
        Engine2 engine = bank.tracks[track];

        int step = (int) (offset + 0.5f);
        int stepCount = bank.panValue;

        if (step < 0)
        {
            step = stepCount - 1;

            if (!fixedRate)
            {
                if (--column < 0)
                {
                    column = bank.currentLevel - 1;
                }
            }
        }
        else if (step == stepCount)
        {
            step = 0;

            if (!fixedRate)
            {
                if (++column == bank.currentLevel)
                {
                    column = 0;
                }
            }
        }

        try
        {
            Cell cell = engine.cells[column][step];
            cell.active = true;
            cell.accent = false;
            cell.velocity = note;

            if (param != -128)
            {
                cell.params[14] = param;
            }

            // While playing the value is also sent to the drum track at once.
            if (isFastTimer())
            {
                applyControlChange(track, param, note, flag, flag2);
            }
        }
        catch (NullPointerException | IndexOutOfBoundsException e)
        {
        }

        return;
    }

    /**
     * Handles a pattern trigger: either selects the pattern right away or
     * queues it as an edit segment.
     */
    public void triggerStep(
        int index,
        boolean pressed,
        boolean held,
        boolean silent,
        boolean sync
    )
    {
        // follow decides whether the press is queued behind the playing pattern (true) or handled
        // as a direct selection (false).
        boolean follow = followEnabled;
        EditRecord queued = null;

        if (enabled)
        {
            // While playing: with a pending cursor on the playing pattern and nothing queued,
            // follow turns off when the data is unchanged and the cursor already names this
            // pattern; otherwise it turns off in chain play for anything but a press.
            if (cursorActive && index == activeIndex && eventQueue2.size() == 0
                ? !dataChanged && activeSegment.index == index
                : inputActive && !pressed)
            {
                follow = false;
            }

            if (follow && cursorActive)
            {
                // Nothing queued: the cursor record is edited. A press of the same pattern, not a
                // hold, cycles its flags; any other repeat resets them; a different pattern or
                // changed data queues a new record.
                if (eventQueue2.size() == 0)
                {
                    boolean changed = dataChanged;

                    if (!changed && index == activeSegment.index && pressed && !held)
                    {
                        toggleEdit(activeSegment);
                        return;
                    }

                    if (!changed && index == activeSegment.index)
                    {
                        resetHoldState(activeSegment, index);
                        return;
                    }

                    EditRecord record = new EditRecord();
                    resetHoldState(record, index);
                    eventQueue2.add(record);
                }
                else
                {
                    // Records already queued: the same rules apply to the last one.
                    if (eventQueue2.size() > 0)
                    {
                        try
                        {
                            queued = (EditRecord) eventQueue2.getLast();
                        }
                        catch (NoSuchElementException e)
                        {
                        }
                    }

                    if (queued != null)
                    {
                        boolean changed = dataChanged;

                        if (!changed && index == queued.index && pressed && !held)
                        {
                            toggleEdit(queued);
                        }
                        else if (!changed && index == queued.index)
                        {
                            resetHoldState(queued, index);
                        }
                        else
                        {
                            EditRecord record = new EditRecord();
                            resetHoldState(record, index);
                            eventQueue2.add(record);
                        }
                    }
                }
            }
            else
            {
                // Direct selection: the cursor moves to index and counts as pending unless silent
                // or index is already playing.
                boolean wasActive = cursorActive;

                if (wasActive)
                {
                    // A plain press of the pending, non-playing target cycles its flags instead.
                    if (index == activeSegment.index && pressed && !held && index != activeIndex)
                    {
                        toggleEdit(activeSegment);
                        return;
                    }
                }

                activeSegment.index = index;

                if (silent)
                {
                    cursorActive = false;
                }
                else
                {
                    cursorActive = index != activeIndex;
                }

                // A press drops the queue. With follow and changed data the cursor stays pending
                // with clear flags; a press of the playing pattern with no cursor before makes it
                // pending with start set.
                if (pressed)
                {
                    eventQueue2.clear();

                    if (follow && dataChanged)
                    {
                        cursorActive = true;
                        activeSegment.start = false;
                        activeSegment.terminal = false;
                    }
                    else if (index == activeIndex && !wasActive)
                    {
                        cursorActive = true;
                        activeSegment.start = true;
                        activeSegment.terminal = false;
                    }
                    else
                    {
                        activeSegment.start = false;
                        activeSegment.terminal = false;
                    }
                }
            }
        }
        else if ((index == activeIndex && eventQueue2.size() == 0
            ? !dataChanged || inputActive && !pressed
            : inputActive && !pressed) ? false : follow)
        {
            // Stopped with follow: no queueing for the playing pattern with an empty queue when
            // data is unchanged or a chain-play release comes in, and otherwise none for a
            // chain-play release. Queued presses follow the same rules as while playing.
            if (eventQueue2.size() == 0)
            {
                boolean changed = dataChanged;

                if (!changed && index == activeSegment.index && pressed && !held)
                {
                    toggleEdit(activeSegment);
                    return;
                }

                if (!changed && index == activeSegment.index)
                {
                    resetHoldState(activeSegment, index);
                    return;
                }

                EditRecord record = new EditRecord();
                resetHoldState(record, index);
                eventQueue2.add(record);
                return;
            }

            if (eventQueue2.size() > 0)
            {
                try
                {
                    queued = (EditRecord) eventQueue2.getLast();
                }
                catch (NoSuchElementException e)
                {
                }
            }

            if (queued != null)
            {
                boolean changed = dataChanged;

                if (!changed && index == queued.index && pressed && !held)
                {
                    toggleEdit(queued);
                }
                else if (!changed && index == queued.index)
                {
                    resetHoldState(queued, index);
                }
                else
                {
                    EditRecord record = new EditRecord();
                    resetHoldState(record, index);
                    eventQueue2.add(record);
                }
            }
        }
        else if (index != activeIndex)
        {
            // Stopped without queueing: a different pattern takes over at once, and sync announces
            // it.
            selectPattern(index, 0, 0);

            if (sync)
            {
                sendSetting(index, 0, 0);
            }
        }
    }

    /**
     * Latch as in setColumnLatch; otherwise the index wraps once by the chain length, so -1 with 5
     * entries becomes 4 and 5 becomes 0, while an empty chain leaves -1 as -1.
     */
    public void setRowCursor(int value)
    {
        if (isActive)
        {
            if (value == rowCursor)
            {
                isActive = false;
            }

            return;
        }

        PatternList list = history;

        if (value < 0)
        {
            value += list.count;
        }
        else if (value > list.count - 1)
        {
            value -= list.count;
        }

        rowCursor = value;
    }

    /**
     * Renders one block: advances the clock, renders the current steps and
     * moves queued sequencer events into the shared buffer.
     */
    @Override
    public AudioBuffer render()
    {
        AudioBuffer buffer = sequenceBuffer;

        if (enabled)
        {
            RenderStatus status = Sequencer.renderStatus;
            // A seek staged by the previous advanceClock (from seekToFraction) moves positionTicks
            // forward or back before the clock runs; advanceClock then clears it and realigns the
            // steps.
            long pending = pendingSamples;

            if (pending != 0L)
            {
                if (pending > 0L)
                {
                    advanceBy(pending);
                }
                else
                {
                    rewindBy(-pending);
                }
            }

            // First pass: frames 0 when a step is due now, otherwise the frames to render before
            // the next step.
            advanceClock(true, status);

            if (status.frames == 0)
            {
                if (AppFlags.outputEnabled)
                {
                    controlOutput.flush();
                }

                boolean lastBar;

                // lastBar is true in the pattern's final bar, and always while fixedRate loops one
                // bar.
                if (!fixedRate && barIndex != currentTrack.currentLevel - 1)
                {
                    lastBar = false;
                }
                else
                {
                    lastBar = true;
                }

                // A length change reaches the synth lanes only at a step boundary, resized from
                // lastSteps.
                if (stepsChanged)
                {
                    int previousSteps = lastSteps;
                    int steps = getTrackLength();
                    Instrument[] lanes = currentTrack.auxTracks;
                    int laneCount = AppFlags.synthTrackCount;

                    for (int n = 0; n < laneCount; n++)
                    {
                        lanes[n].resizeSteps(previousSteps, steps);
                    }

                    lastSteps = steps;
                    stepsChanged = false;
                }

                // renderMode 0 renders the controller step only and 1 the note step only. Mode 2
                // renders both, plus the clock and recording. Any other value renders nothing in
                // this block.
                int mode = renderMode;

                if (mode != 0)
                {
                    if (mode != 1)
                    {
                        if (mode == 2)
                        {
                            boolean beatStart;

                            // A beat starts when the step counted from the pattern start is a
                            // multiple of beatCount: bar 1, step 4 of 16 with beatCount 4 gives 20
                            // % 4 = 0.
                            if ((noteStep + barIndex * getCurrentLength()) % beatCount == 0)
                            {
                                beatStart = true;
                            }
                            else
                            {
                                beatStart = false;
                            }

                            ParameterBank bank = currentTrack;
                            int bar = barIndex;
                            int step = controllerStep;
                            // The controller step renders with its swung duration and the note
                            // step with its straight one.
                            bank.renderAll(buffer, bar, step, lastBar, true, shuffle, stepSamples(step, controllerValues), activeFlags, beatStart);
                            ParameterBank bank2 = currentTrack;
                            int bar2 = barIndex;
                            int step2 = noteStep;
                            bank2.renderAll(buffer, bar2, step2, lastBar, false, shuffle, stepSamples(step2, durationsB), activeFlags, beatStart);
                            Clock clock = mixer;

                            // The clock renders only in mode 2 and only while not stopped.
                            if (!clock.stopped)
                            {
                                clock.render(buffer, barIndex, noteStep, true);
                            }

                            // Held recorded notes age by one each time a note step renders.
                            if (recording)
                            {
                                pruneStaleEntries();
                            }
                        }
                    }
                    else
                    {
                        boolean beatStart = (noteStep + barIndex * getCurrentLength()) % beatCount == 0;
                        ParameterBank bank = currentTrack;
                        int bar = barIndex;
                        int step = noteStep;
                        bank.renderAll(buffer, bar, step, lastBar, false, shuffle, stepSamples(step, durationsB), activeFlags, beatStart);

                        if (recording)
                        {
                            pruneStaleEntries();
                        }
                    }
                }
                else
                {
                    boolean beatStart = (controllerStep + barIndex * getCurrentLength()) % beatCount == 0;
                    ParameterBank bank = currentTrack;
                    int bar = barIndex;
                    int step = controllerStep;
                    bank.renderAll(buffer, bar, step, lastBar, true, shuffle, stepSamples(step, controllerValues), activeFlags, beatStart);
                }

                // Second pass: moves the grids that rendered on by one step and reports the frames
                // up to the next step.
                advanceClock(false, status);
            }

            // MIDI clock out: 24 clocks a beat at the effective tempo, as the blocks play.
            if (AppFlags.outputEnabled && (AppFlags.transportFlags & 0x10) == 16 && status.frames > 0) {
                // 512 frames at 120 BPM and 44100 Hz add 512 * 120 * 24 / (60 * 44100) = 0.557 of
                // a clock; whole clocks go out and the fraction carries.
                clockPhase += status.frames * getClampedTempo() * 24.0 / (60.0 * sampleRate);
                while (clockPhase >= 1.0) {
                    clockPhase -= 1.0;
                    sendRealtime(100);
                }
            }

            int frames = status.frames;
            // Negative frame counts are reported as 0.
            buffer.frames = frames < 0 ? 0 : frames;
            buffer.time = status.time;
        }
        else
        {
            // Stopped: the buffer reports the fallback frames and time.
            buffer.frames = fallbackA;
            buffer.time = fallbackB;
        }

        EventQueue queue = eventQueue;
        int count = queue.count;

        // Events queued by clearStepEvent go into the buffer's queue; each slot is nulled and the
        // count reset so the queue starts empty next block.
        if (count > 0)
        {
            SequencerEvent[] events = (SequencerEvent[]) queue.items;

            for (int n = 0; n < count; n++)
            {
                SequencerEvent event = events[n];

                if (event != null)
                {
                    buffer.queue.add(event);
                }

                events[n] = null;
            }

            eventQueue.count = 0;
        }

        return buffer;
    }

    /**
     * useDefault true always builds a fresh default and bypasses the init patch; renderPattern
     * relies on this.
     */
    public ParameterBank getPattern(boolean useDefault)
    {
        // loadInitPatch runs only for a non-default request with both allowAutoInit and
        // initPending set.
        if (!useDefault && allowAutoInit && initPending)
        {
            loadInitPatch();
        }

        // a cached pattern bank is handed out as a copy
        if (!useDefault)
        {
            ParameterBank cached = initPatch;

            if (cached != null)
            {
                return PatternCopier.copy(cached);
            }
        }

        return createDefaultPatch();
    }

    public void markSelected(
        int track,
        int column,
        int step
    )
    {
        // A negative step means the last step of the previous bar, wrapping to the last bar.
        if (step < 0)
        {
            step = getCurrentLength() - 1;

            if (--column < 0)
            {
                column = getCurrentSize() - 1;
            }
        }

        currentTrack.tracks[track].cells[column][step].active = true;
    }

    public void triggerSilent(
        int index,
        boolean sync
    )
    {
        // silent matters on the direct-selection branch, where it leaves cursorActive false.
        triggerStep(index, false, false, true, sync);
    }

    /**
     * Latch as in setColumnLatch, on the whole step. Otherwise steps 0 to 15 are taken: 7.6 sets
     * level 7 and offset 7.6, which recording rounds to step 8.
     */
    public void setZoom(float value)
    {
        int i = (int) value;

        if (isActive)
        {
            if (i == level)
            {
                isActive = false;
            }
        }
        else
        {
            if (i >= 0 && i < 16)
            {
                level = i;
                offset = value;
            }
        }
    }

    /**
     * Counts one hold down; only when none is left is the selected track's held flag cleared, and
     * the count never goes below 0.
     */
    public void releaseHold()
    {
        if (--holdCount <= 0)
        {
            holdCount = 0;
            activeFlags[currentSlot] = false;
        }

        isPaused = false;
    }

    /**
     * Writes a control value at the playhead step. early truncates position - 0.25, so 3.2 writes
     * step 2 and 3.3 step 3; otherwise the position is rounded, so 3.7 writes step 4. Wrapping
     * into the neighbouring bar follows queueOutputSample.
     */
    public void writeControlAt(Engine2 engine, int control, short value, boolean early)
    {
        int column = columnPos;
        ParameterBank bank = currentTrack;
        float position = offset;
        int step = (int) (early ? position - 0.25F : position + 0.5F);
        int stepCount = bank.panValue;

        if (step < 0)
        {
            step = stepCount - 1;

            if (!fixedRate && --column < 0)
            {
                column = bank.currentLevel - 1;
            }
        }
        else if (step == stepCount)
        {
            boolean fixed = fixedRate;
            step = 0;

            if (!fixed)
            {
                column++;

                if (column == bank.currentLevel)
                {
                    column = 0;
                }
            }
        }

        engine.cells[column][step].setControl(control, value);
    }

    /**
     * While playing the next queued record, if any, becomes the cursor; otherwise the cursor is
     * cleared, and a record taken while stopped is dropped. A value of 0 or more then becomes the
     * working pattern at bar column and step; a negative value only updates the cursor.
     */
    public void selectPattern(
        int value,
        int column,
        int step
    )
    {
        EditRecord next;

        if (eventQueue2.size() > 0)
        {
            try
            {
                next = (EditRecord) eventQueue2.removeFirst();
            }
            catch (NoSuchElementException e)
            {
                next = null;
            }
        }
        else
        {
            next = null;
        }

        if (enabled && next != null)
        {
            activeSegment = next;
        }
        else
        {
            cursorActive = false;
            activeSegment.reset();
        }

        if (value >= 0)
        {
            // countD restarts when a different pattern comes in.
            if (value != activeIndex && countD > 0)
            {
                countD = 0;
            }

            activeIndex = value;
            selectTrack(tracks[value], column, step);

            if (updateOnSelect)
            {
                scheduleUpdate();
            }

            // While stopped the transport state is reset for the new pattern.
            if (!enabled)
            {
                resetState(false, transportArmed, true, false);
            }
        }
    }

    /**
     * recalcTempo depends on fixedRate, so the step duration is recalculated.
     */
    public void setLoop(boolean value)
    {
        fixedRate = value;
        refreshTempo();
    }

    /**
     * For the selected track the hold count goes down as in releaseHold; any other track is
     * released at once.
     */
    public void releaseSlot(int slot)
    {
        if (slot == currentSlot)
        {
            if (--holdCount <= 0)
            {
                holdCount = 0;
                activeFlags[slot] = false;
            }

            return;
        }

        activeFlags[slot] = false;
    }

    /**
     * Writes a control value at the given step. With fill set, a control that has
     * no value yet is first filled with its default across the whole track.
     */
    public void writeControlAtStep(Engine2 engine, int control, short value, int column, int step, boolean fill)
    {
        // A negative step goes to the last step of the previous bar, wrapping to the last bar.
        if (step < 0)
        {
            step = getCurrentLength() - 1;

            if (--column < 0)
            {
                column = getCurrentSize() - 1;
            }
        }

        if (fill)
        {
            ParameterBank bank = currentTrack;
            int columns = bank.currentLevel;
            int steps = bank.panValue;

            // Filling writes defaultValue into every cell across currentLevel bars and panValue
            // steps before the single value is written.
            if (engine.findValue(control, column, step, columns, steps) == -32640)
            {
                engine.refresh();
                short defaultValue = engine.defaultValue(control);

                for (int c = 0; c < columns; c++)
                {
                    for (int s = 0; s < steps; s++)
                    {
                        engine.cells[c][s].setControl(control, defaultValue);
                    }
                }
            }
        }

        engine.cells[column][step].setControl(control, value);

        // With AppFlags.propagateEdits the engine also receives column, bar count, step and
        // control for AppFlags.propagateMode.
        if (AppFlags.propagateEdits)
        {
            engine.propagate(column, currentTrack.currentLevel, step, control, AppFlags.propagateMode);
        }
    }

    /**
     * Echoes a drum hit when bit 0x10 of feedbackFlags is set: the key must map through
     * Keys.keyFor and be found in Keys.mapping, and the velocity is scaled for the key.
     */
    public void scheduleMidi(
        int track,
        int key,
        byte velocity,
        int channel,
        int i3,
        int i5,
        boolean synthControl
    )
    {
        if (AppFlags.outputEnabled)
        {
            if ((AppFlags.feedbackFlags & 0x10) == 16)
            {
                // Nothing is sent unless the key maps and the mapped key is in Keys.mapping. The
                // selected track uses selectedMode; the others use defaultMode.
                int mapped = Keys.keyFor(key, channel);

                if (mapped != -1)
                {
                    int slot = Keys.mapping.indexOf(mapped);

                    if (slot != -1)
                    {
                        sendEvent(
                            AppFlags.trackModes[track],
                            track == currentSlot ? AppFlags.selectedMode : defaultMode,
                            3, slot, Keys.scaleValue(mapped, velocity), i3, i5,
                            synthControl
                        );
                    }
                }
            }
        }
    }

    /**
     * On a change, mirrors the state into Display.muted, mutes every track or unmutes them
     * (letting them report when feedback output is on), and with flag sends the state as 0 or 1.
     */
    public void setMute(
        boolean value,
        boolean flag
    )
    {
        if (value != isHeld)
        {
            isHeld = value;
            Display.muted = value;
            ParameterBank bank = currentTrack;

            if (value)
            {
                bank.muteAll();
            }
            else
            {
                bank.unmuteAll(
                    -1,
                    -1,
                    AppFlags.outputEnabled
                        && (AppFlags.feedbackFlags & 0x10) == 16
                );
            }

            if (flag)
            {
                sendMidiMessage(
                    51,
                    (byte) (value ? 1 : 0),
                    -1,
                    -1,
                    false
                );
            }
        }
    }

    public void clearDirty()
    {
        dirty = false;
    }

    /**
     * Writes a parameter value at the current position. When the position rounds up
     * to the next step, the value is held back until that step is reached.
     */
    public void writeParamAt(Engine2 engine, int param, byte value, boolean early)
    {
        int column = columnPos;
        ParameterBank bank = currentTrack;
        float position = offset;
        // Position 5.7 rounds to step 6, past the current step 5, so the value waits in
        // envelope.deferred with its cell cleared and copyPendingBytes writes it when processTick
        // reaches step 6; position 5.2, or early at 5.7, writes step 5 directly.
        int step = (int) (early ? position - 0.25F : 0.5F + position);
        int nextColumn = 0;
        boolean roundedUp;

        if (step > (int) position)
        {
            ModifierArray carry = engine.envelope;
            carry.deferred[param] = value;
            carry.written[param] = -128;
            roundedUp = true;
        }
        else
        {
            roundedUp = false;
        }

        int stepCount = bank.panValue;

        if (step < 0)
        {
            step = stepCount - 1;

            if (!fixedRate && --column < 0)
            {
                column = bank.currentLevel - 1;
            }
        }
        else if (step == stepCount)
        {
            // At panValue the step wraps to 0 of the next bar, or of bar 0 after the last bar;
            // fixedRate keeps the bar.
            if (!fixedRate)
            {
                column++;

                if (column == bank.currentLevel)
                {
                    step = 0;
                    column = 0;
                }
                else
                {
                    step = 0;
                }
            }
            else
            {
                step = 0;
            }
        }

        try
        {
            if (roundedUp)
            {
                engine.cells[column][step].params[param] = -128;
            }
            else
            {
                engine.cells[column][step].params[param] = value;
                ModifierArray carry = engine.envelope;
                carry.written[param] = value;
                carry.deferred[param] = -128;
            }

            // The following step is found the same way; past the last bar it is step 0 of bar 0.
            int nextStep = step + 1;

            if (nextStep == stepCount)
            {
                if (!fixedRate)
                {
                    column++;

                    if (column == bank.currentLevel)
                    {
                        nextStep = 0;
                    }
                    else
                    {
                        nextStep = 0;
                        nextColumn = column;
                    }
                }
                else
                {
                    nextStep = 0;
                    nextColumn = column;
                }
            }
            else
            {
                nextColumn = column;
            }

            // keep the value that the following step held before it is cleared
            byte[] displaced = engine.envelope.displaced;

            // displaced keeps the following cell's value before it is cleared, unless displaced
            // already holds a value and that cell is empty, so an earlier saved value is not
            // overwritten with -128.
            if (displaced[param] == -128 || engine.cells[nextColumn][nextStep].params[param] != -128)
            {
                displaced[param] = engine.cells[nextColumn][nextStep].params[param];
            }

            engine.cells[nextColumn][nextStep].params[param] = -128;
        }
        catch (NullPointerException | IndexOutOfBoundsException e)
        {
        }
    }

	/**
	 * Pastes the row staged by applyProgram (activeProgram of activeBank) into drum track index of
	 * the working pattern, with the include flags and blockIndex deciding what is copied. With
	 * mapping the source is a reduced copy of the bank, released afterwards. The staged source is
	 * cleared at the end, so each paste needs a new applyProgram.
	 */
	public void switchPattern (int index) {
		ChannelBuffer target;
		ChannelBuffer source;
		ParameterBank src0 = activeBank;
		ParameterBank t = null;

		source = activeProgram;

		if (mapping != null) {
			t = src0 = GridOps.selectTracks(src0, mapping);
			activeProgram = source = src0.tracks[activeProgramIndex];
		}

		target = currentTrack.tracks[index];

		// When the source is the target buffer, nothing is transferred or read back.
		if (source != target) {
			// The target and its slots are read back from the engine before being overwritten.
			target.refresh ();
			for (Note note : target.slots) {
				note.refresh ();
			}

			GridOps.copyRow(source, target, blockIndex,
					includeSound, includeRouting, includeNotes, includeAutomation);

			// For a single block the target pattern's bus position is set from both patterns' bar
			// counts.
			if (blockIndex != -1) {
				currentTrack.setBusPosition (src0.currentLevel,
						currentTrack.currentLevel, index, blockIndex);
			}

			// Copied sound or routing is prepared and reattached in the engine.
			if (includeSound || includeRouting) {
				target.prepareTrack ();
				target.onAttach();
			}
		}

		if (t != null) {
			t.releaseAll();
		}

		clearAllState();
		refreshAllOutputs();
	}

	// converts an absolute tick into a fractional bar index
	public final float tickToBar (long tick, long[] barLengths) {
		// Returns a fractional step for a tick offset into the bar: with straight steps of
		// 125,000,000 ns, 310,000,000 gives 2 + 60,000,000 / 125,000,000 = 2.48. The loop ends
		// only on reaching the tick, so the table must hold positive durations.
		int bar = 0;
		long barStart = 0L;

		while (true) {
			long length = stepDuration (bar, barLengths);
			long barEnd = barStart + length;

			if (barEnd > tick) {
				return (float) bar + (float) ((double) (tick - barStart) / length);
			}

			bar++;
			barStart = barEnd;
		}
	}

	/**
	 * Hands refreshTask to a new Marker, so the working pattern is stored back into its slot later
	 * rather than now.
	 */
	public void scheduleUpdate () {
		new Marker (0, 1, refreshTask, false);
	}

	/**
	 * Returns the playhead to bar 0, step 0: ticks, seek accumulators, dirty flag, holds, column
	 * and step latches and the saved stop position are cleared. With reloadPattern in chain play
	 * the first chain entry is selected and triggered again.
	 */
	public void resetPosition (boolean reloadPattern) {
		positionTicks = 0L;
		positionFrames = 0L;
		clearAccumulators ();
		clearDirty ();
		resetHold ();
		position = 0;
		setColumnLatch (0);
		step = 0;
		tick = 0;
		setZoom (0.0F);
		savedStep = 0;
		savedTick = 0;

		if (reloadPattern && inputActive) {
			reselectFirstPattern (true);
		}
	}

	/**
	 * speedFactor is percent / 100. A normalizing call is ignored under external sync and
	 * otherwise updates fractionalPosition through updateZoom.
	 */
	public void setSpeedPercent (int percent, boolean normalize) {
		if (!normalize || !externalSync) {
			speedPercent = percent;
			speedFactor = percent / 100.0F;
			if (normalize) {
				updateZoom ();
			}
		}
	}

	/**
	 * Prepares the slot that is the working pattern object itself; once refreshTask has stored a
	 * copy, no slot matches and nothing is prepared.
	 */
	public void refreshCurrentTrack () {
		for (final ParameterBank t : tracks) {
			if (t == currentTrack) {
				t.prepareAll ();
			}
		}
	}

	/**
	 * As switchPattern, but pastes into drum track index of each listed pattern, or of every slot
	 * when trackIndices is null; the source row itself is skipped, and targets are neither read
	 * back nor reattached.
	 */
	public void switchPatternOnTracks (int index, int[] trackIndices) {
		ChannelBuffer source;
		ChannelBuffer target;
		ParameterBank src0 = activeBank;
		ParameterBank t = null;

		source = activeProgram;

		if (mapping != null) {
			t = src0 = GridOps.selectTracks(src0, mapping);
			activeProgram = source = src0.tracks[activeProgramIndex];
		}

		int trackCount = trackIndices == null ? tracks.length
				: trackIndices.length;

		for (int t0 = 0; t0 < trackCount; t0++) {
			ParameterBank feeder = trackIndices == null ? tracks[t0]
					: tracks[trackIndices[t0]];

			target = feeder.tracks[index];

			if (target != source) {
				GridOps.copyRow(source, target,
						blockIndex, includeSound, includeRouting, includeNotes,
						includeAutomation);

				if (blockIndex != -1) {
					feeder.setBusPosition (src0.currentLevel,
							feeder.currentLevel, index, blockIndex);
				}
			}
		}

		if (t != null) {
			t.releaseAll();
		}

		clearAllState();
		refreshAllOutputs();
	}

	public int getTranspose () {
		return currentTrack.transpose;
	}

	public int getActiveIndex () {
		// During setBank's handover activeIndex is -1 and the pending cursor's pattern is reported
		// instead.
		if (cursorActive && activeIndex == -1) {
			return activeSegment.index;
		}
		return activeIndex;
	}

	/**
	 * Replaces a slot with a fresh default merged with the slot's old content. The mask copy is
	 * tested for emptiness and then cleared before the merge; outside realtime mode an empty mask
	 * clears the waiting flag instead of refreshing outputs.
	 */
	public void replaceClip (int trackIndex, NoteMask mask) {
		ParameterBank destination = getDefaultPattern();
		ParameterBank source = tracks[trackIndex];
		boolean emptySource;

		if (trackIndex == activeIndex) {
			currentTrack.prepareAll ();
		}

		NoteMask scene = mask.copy();
		emptySource = scene.isEmpty();
		scene.clear();

		GridOps.merge(source, destination, scene, null);

		setBank(destination, trackIndex);

		if (isRealtimeMode()) {
			refreshAllOutputs();
		} else if (emptySource) {
			clearWaiting();
		} else {
			refreshAllOutputs();
		}
	}

	/**
	 * No clamping; normalize updates fractionalPosition.
	 */
	public void setOutputGainPercent (int percent, boolean normalize) {
		outputGainPercent = percent;
		outputGain = percent / 100.0F;
		if (normalize) {
			updateZoom ();
		}
	}

	/**
	 * Copies the aux buses listed in arpeggio.indices, and the master when includeSettings, from
	 * slot arpIndex to destIndex. A live source is read back from the engine first; in a
	 * destination that is the working pattern voices are released and changes committed so they
	 * take effect at once.
	 */
	public void moveLoopTrack (int destIndex) {
		int sourceIndex = arpIndex;
		int i1, i2;

		ParameterBank t1, t2;

		t1 = tracks[sourceIndex];
		ChannelArray[] m1 = t1.auxBuses;
		// Reads the source buffers back from the engine only when the source is the live track.
		if (sourceIndex == activeIndex) {
			for (final ChannelArray m : m1) {
				m.refresh();
			}
			t1.master.refresh ();
		}

		t2 = tracks[destIndex];
		boolean current0 = t2 == currentTrack;
		ArpSettings settings = arpeggio;

		i1 = settings.indices.length;

		if (t1 != t2) {
			for (i2 = 0; i2 < i1; i2++) {
				int n2 = settings.indices[i2];
				GridOps.copyBuffer(m1[n2], t2.auxBuses[n2], 0);
				t2.seekWithOffset (t1.currentLevel, t2.currentLevel,
						n2);
				if (current0) {
					t2.auxBuses[n2].releaseVoices();
					t2.auxBuses[n2].commit();
				}
			}

			if (settings.includeSettings) {
				GridOps.copyBuffer(t1.master, t2.master, 0);
				t2.masterValue = t1.masterValue;
				t2.setPosition (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.master.finishRender();
					t2.master.commit();
				}
			}
		}

		clearAllState ();
		refreshAllOutputs();
	}

	public int getCurrentSize () {
		return currentTrack.currentLevel;
	}

	/**
	 * Resets the transport state. Order matters: resetPosition zeroes position before
	 * scheduleStep(0) puts the clock at bar 0. A pending cursor's pattern is then selected and
	 * announced; without one the queue and counters are cleared and the working pattern takes the
	 * reset position. retrigger under bypass refreshes level and beat count.
	 */
	public void resetState (boolean resetToStart, boolean isTransportStop,
			boolean fullReset, boolean retrigger) {
		if (fullReset) {
			recording = false;
		}

		paused = false;
		waitingForSync = false;
		startPending = false;

		resetPosition (resetToStart);
		setLiveMode (false);
		scheduleStep (0);

		if (cursorActive) {
			int p = activeSegment.index;
			selectPattern (p, 0, 0);
			sendSetting (p, 0, 0);
		} else {
			resetCounts ();
			eventQueue2.clear();
			activeSegment.reset ();
			currentTrack.applyTiming (position, tick);
		}

		editing = false;

		if (repeatMarker > 0) {
			repeatMarker = 0;
		}

		if (bypassed && retrigger) {
			updateVolume ();
			updateBeatCount ();
		}
	}

	/**
	 * Installs a cleared copy of the slot, names removed and finishAllTracks run on the copy,
	 * through setBank, which releases or reselects the old bank.
	 */
	public void clearTrack (int trackIndex) {
		ParameterBank fill = getTrack (trackIndex);

		fill = PatternCopier.copy(fill);
		fill.titleA = "";
		fill.titleB = null;
		fill.finishAllTracks ();

		setBank (fill, trackIndex);

		refreshAllOutputs();
	}

	/**
	 * peakLevel comes from TimeFormatter.format(percent * 26 / 100 + 2), 15 before formatting at
	 * 50 percent. outputGain is rescaled so outputGain * peakLevel stays as it was, clamped to
	 * -1..1: previous level 10, gain 0.5 and new level 20 give 0.25, shown as 25 percent.
	 */
	public void setPitchRange (int percent, boolean normalize) {
		levelPercent = percent;
		float previousLevel = peakLevel;
		peakLevel = TimeFormatter.format (percent * 26.0F / 100.0F + 2.0F);
		if (outputGain != 0.0F) {
			float currentLimit = (previousLevel * outputGain) / peakLevel;
			if (currentLimit > 1.0F) {
				currentLimit = 1.0F;
			} else if (currentLimit < -1F) {
				currentLimit = -1F;
			}

			outputGain = currentLimit;
			outputGainPercent = (int) (currentLimit * 100F);
		}
		if (normalize) {
			updateZoom ();
		}
	}

	/**
	 * Multi-target form of moveLoopTrack: null targets mean every slot, and the source slot is
	 * skipped.
	 */
	public void copyPatternToTracks (int[] destTrackIndices) {
		int sourceIndex = arpIndex;
		int i1, i2;

		ParameterBank t1, t2;

		t1 = tracks[sourceIndex];
		ChannelArray[] m1 = t1.auxBuses;
		if (sourceIndex == activeIndex) {
			for (final ChannelArray m : m1) {
				m.refresh();
			}
			t1.master.refresh ();
		}

		ArpSettings settings = arpeggio;

		i1 = settings.indices.length;

		int trackCount = destTrackIndices == null ? tracks.length
				: destTrackIndices.length;

		for (i2 = 0; i2 < trackCount; i2++) {
			t2 = destTrackIndices == null ? tracks[i2]
					: tracks[destTrackIndices[i2]];

			if (t2 == t1) {
				continue;
			}

			boolean current0 = t2 == currentTrack;

			for (int i3 = 0; i3 < i1; i3++) {
				int index = settings.indices[i3];
				GridOps.copyBuffer(m1[index], t2.auxBuses[index], 0);
				t2.seekWithOffset (t1.currentLevel, t2.currentLevel,
						index);
				if (current0) {
					t2.auxBuses[index].releaseVoices();
					t2.auxBuses[index].commit();
				}
			}

			if (settings.includeSettings) {
				GridOps.copyBuffer(t1.master, t2.master, 0);
				t2.masterValue = t1.masterValue;
				t2.setPosition (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.master.finishRender();
					t2.master.commit();
				}
			}
		}

		clearAllState ();
		refreshAllOutputs();
	}

	public ParameterBank getTrack (int trackIndex) {
		// Always the stored slot, even when it is the working pattern.
		return getTrackOrCurrent (trackIndex, false);
	}

	/**
	 * Empties the chain, refreshes outputs and sets the chain index to -1 without triggering a
	 * pattern.
	 */
	public void resetChain () {
		history.reset ();
		refreshAllOutputs ();
		reselectFirstPattern (false);
	}

	/**
	 * Disarming drops queued patterns and the pending cursor; sendMessage reports the state as 0
	 * or 1.
	 */
	public void setArmed (boolean v, boolean sendMessage) {
		if (v != armed) {
			armed = v;
			if (!v) {
				eventQueue2.clear();
				cursorActive = false;
				activeSegment.reset ();
			}

			if (sendMessage) {
				sendMidiMessage (88, (byte) (v ? 1 : 0), -1, -1, false);
			}
		}
	}

	/**
	 * Copies the source buffer (when includeBus) and the bus tracks in instrumentSettings.indices
	 * from slot instrumentSourceIndex to targetIndex, reading a live source back first and
	 * committing into a live destination.
	 */
	public void moveInstrument (int targetIndex) {
		final int i1;
		int i2, i3, i4;

		ParameterBank t1, t2;

		i1 = instrumentSourceIndex;
		t1 = tracks[i1];
		SourceBuffer filter = t1.sourceBuffer;
		ChannelArray[] channels = t1.busTracks;
		if (i1 == activeIndex) {
			filter.refresh ();
			for (final ChannelArray b : channels) {
				b.refresh();
			}
		}

		t2 = tracks[targetIndex];
		boolean current0 = t2 == currentTrack;
		InstrumentSettings settings = instrumentSettings;

		i2 = settings.indices.length;

		if (t1 != t2) {
			if (settings.includeBus) {
				GridOps.copyBuffer(filter, t2.sourceBuffer, 0);
				t2.setPosition (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.sourceBuffer.flush();
					t2.sourceBuffer.commit();
				}
			}

			for (i3 = 0; i3 < i2; i3++) {
				i4 = settings.indices[i3];
				GridOps.copyBuffer(channels[i4], t2.busTracks[i4], 0);
				t2.seekWithIndex (t1.currentLevel, t2.currentLevel, i4);
				if (current0) {
					t2.busTracks[i4].releaseVoices();
					t2.busTracks[i4].commit();
				}
			}
		}

		clearAllState ();
		refreshAllOutputs();
	}

	/**
	 * With getCurrentIfActive the working pattern is returned for a selected index, since the slot
	 * may hold an older stored copy.
	 */
	public ParameterBank getTrackOrCurrent (int trackIndex,
			boolean getCurrentIfActive) {
		return getCurrentIfActive && isTrackSelected (trackIndex) ? currentTrack
				: tracks[trackIndex];
	}

	/**
	 * Completes a stop. flush sends still-queued MIDI at once; recording drops its held notes and
	 * pending values. The column and step latches take the stop position and step and tick are
	 * saved. A Marker later clears both MIDI queues, mutes all tracks and releases the pooled
	 * events.
	 */
	public void finishStop (boolean flush) {
		enabled = false;
		paused = true;
		onPlayStateChanged(false, flush);
		if (flush) {
			flushOutputs();
		}

		if (recording) {
			clearEventBuffer ();
			resetEnvelopes ();
		}

		setColumnLatch (position);
		// setZoom receives tick as a whole step here.
		setZoom (tick);
		savedStep = step;
		savedTick = tick;

		new Marker (25, 1, new ChangeListener () {
			@Override
			public void onChange () {
				Sequencer.getBufferA (Sequencer.this).clear();
				Sequencer.getBufferB (Sequencer.this).clear();
				Sequencer.this.currentTrack.muteAllAux ();
				Sequencer.this.currentTrack.muteAll();
				Iterator iterator = Sequencer.getEventFifo (Sequencer.this).iterator();
				while (iterator.hasNext ()) {
					((MidiEvent) iterator.next()).release ();
				}
			}
		}, false);

		// In chain play the row cursor returns to the current chain entry.
		if (inputActive) {
			setRowCursor (currentIndex);
		}

		System.gc();

		// A pending stop request is consumed here and clears audible.
		if (pendingStop) {
			pendingStop = false;
			audible = false;
		}
	}

	/**
	 * Points the chain at its first entry, or at -1 when empty; trigger selects that entry's
	 * pattern silently with sync.
	 */
	public void reselectFirstPattern (boolean trigger) {
		int pattern1;

		if (history.count > 0) {
			currentIndex = 0;
			setRowCursor (0);
			pattern1 = history.entries[currentIndex].index;
		} else {
			currentIndex = -1;
			setRowCursor (-1);
			pattern1 = -1;
		}

		if (trigger && pattern1 != -1) {
			triggerSilent (pattern1, true);
		}
	}

	/**
	 * Makes newBank the working pattern; selecting the same object returns at once. The previous
	 * bank is deactivated if it is still a slot, otherwise released as a detached copy. The new
	 * bank then takes the effective tempo and, when that changed while isActive, positionTicks is
	 * rescaled; timing, tempo, mixer length and bar count follow.
	 */
	public void selectTrack (ParameterBank newBank, int bar0, int beat0) {
		ParameterBank previous = currentTrack;
		if (newBank == previous) {
			return;
		}

		resetCounts ();

		if (previous != null) {
			boolean inTracks = false;
			for (ParameterBank t : tracks) {
				if (t == previous) {
					inTracks = true;
					break;
				}
			}
			if (inTracks) {
				previous.deactivate();
			} else {
				previous.releaseAll();
				previous.releaseAll();
			}
		}

		float previousTempo;

		// -1 means no rescale: the old tempo is taken only while isActive.
		previousTempo = isActive ? getClampedTempo()
				: -1.0F;

		// shift queued events by the transpose difference of the new bank
		if (enabled && AppFlags.advancedMode) {
			int toAdd = newBank.transpose - currentTrack.transpose;
			if (toAdd != 0) {
				Iterator x = bufferA.iterator();
				while (x.hasNext ()) {
					((MidiEvent) x.next ()).note += toAdd;
				}

				Iterator y = bufferB.iterator();
				while (y.hasNext ()) {
					((MidiEvent) y.next ()).note += toAdd;
				}
			}
		}

		// Set before getClampedTempo, which reads the new pattern's storedLevel.
		currentTrack = newBank;

		float newTempo = getClampedTempo();

		newBank.setSpeed(newTempo, bar0, beat0,
				AppFlags.advancedMode && (AppFlags.optionBits & 0x10) == 16);

		if (previousTempo != -1.0F && previousTempo != newTempo) {
			rescaleTempo (previousTempo, newTempo);
		}

		updateTiming ();
		recalcTempo (true);
		refreshOutput();
		mixer.sync(getTrackLength ());
		refreshDisplay();
		updateBarCount();
	}

	/**
	 * Multi-target form of moveInstrument: null targets mean every slot, and the source slot is
	 * skipped.
	 */
	public void copyInstrumentToTracks (int[] destTrackIndices) {
		final int i1;
		int i2, i3, i4;

		ParameterBank t1, t2;
		i1 = instrumentSourceIndex;
		t1 = tracks[i1];
		SourceBuffer filter = t1.sourceBuffer;
		ChannelArray[] channels = t1.busTracks;
		if (i1 == activeIndex) {
			filter.refresh ();
			for (final ChannelArray a : channels) {
				a.refresh();
			}
		}

		InstrumentSettings settings = instrumentSettings;
		i2 = settings.indices.length;

		final int trackCount = destTrackIndices == null ? tracks.length
				: destTrackIndices.length;

		for (i3 = 0; i3 < trackCount; i3++) {
			t2 = destTrackIndices == null ? tracks[i3]
					: tracks[destTrackIndices[i3]];

			if (t2 == t1) {
				continue;
			}

			boolean current0 = t2 == currentTrack;

			if (settings.includeBus) {
				GridOps.copyBuffer(filter, t2.sourceBuffer, 0);
				t2.setPosition (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.sourceBuffer.flush();
					t2.sourceBuffer.commit();
				}
			}

			for (i4 = 0; i4 < i2; i4++) {
				int n4 = settings.indices[i4];
				GridOps.copyBuffer(channels[n4], t2.busTracks[n4], 0);
				t2.seekWithIndex (t1.currentLevel, t2.currentLevel, n4);
				if (current0) {
					t2.busTracks[n4].releaseVoices();
					t2.busTracks[n4].commit();
				}
			}
		}

		clearAllState ();
		refreshAllOutputs();
	}

	public int getOffset () {
		return currentTrack.offset;
	}

	public void setPatternParams (int a, int frameLength, boolean autoKill,
			boolean tap, boolean lock) {
		currentTrack.tracks[a].applyParams (frameLength, autoKill, tap, lock, a);
	}

	/**
	 * Moves the playhead to bar p: a negative p wraps to the last bar and currentLevel or more to
	 * bar 0.
	 */
	public void setPosition (int p) {
		int width;

		width = currentTrack.currentLevel;
		if (p < 0) {
			p = width - 1;
		} else if (p >= width) {
			p = 0;
		}
		int previous = position;
		if (p != previous) {
			long barTicks = bufferLength;
			// Moves by whole bars and keeps the offset inside the bar. Example: bufferLength 96,
			// previous 1, p 3 and positionTicks 120 give 120 - 96 + 288 = 312.
			positionTicks = positionTicks - previous * barTicks + barTicks * p;
			position = p;
			if (!enabled) {
				setColumnLatch (p);
			}
		}
	}

	/**
	 * Copies the parts chosen in settingsMask from slot settingsSourceIndex to destIndex: swing
	 * offset with step flags, tempo with the master buffer, pan, transpose and bar count. For the
	 * working pattern the setters run, so timing and the published tempo follow; under external
	 * sync its storedLevel is written directly, without setTempo's rescale. The chain is rebuilt
	 * afterwards.
	 */
	public void moveTrack (int destIndex) {
		final int i1;

		ParameterBank t1, t2;
		i1 = settingsSourceIndex;
		t1 = tracks[i1];
		if (i1 == activeIndex) {
			t1.master.refresh ();
		}
		t2 = tracks[destIndex];
		boolean current0 = t2 == currentTrack;
		ParamMask settings = settingsMask;

		if (t1 != t2) {
			if (settings.copyOffsets) {
				if (current0) {
					setOffset(t1.offset);
				} else {
					t2.offset = t1.offset;
				}

				int i2 = t1.stepFlags.length;

				for (int i3 = 0; i3 < i2; i3++) {
					t2.stepFlags[i3] = t1.stepFlags[i3];
				}
			}
			if (settings.copyGain) {
				t2.master.setMode(1);
				if (current0 && !externalSync) {
					setTempo(t1.storedLevel, false, false);
				} else {
					t2.storedLevel = t1.storedLevel;
				}
				GridOps.copyBuffer(t1.master, t2.master, 0);
				t2.seekWithFlag (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.master.finishRender();
				}
			}
			if (settings.copyPan) {
				if (current0) {
					setPan(t1.pan, false);
				} else {
					t2.pan = t1.pan;
				}
			}
			if (settings.copyTranspose) {
				if (current0) {
					setTranspose(t1.transpose);
				} else {
					t2.transpose = t1.transpose;
				}
			}
			if (settings.copyLength) {
				int oldWidth = t2.currentLevel;
				if (current0) {
					setTrackCount(t1.currentLevel);
				} else {
					t2.resetPosition(oldWidth, t1.currentLevel);
				}
			}
			if (current0) {
				t2.master.commit();
			}
			history.rebuild();
		}

		clearAllState();
		refreshAllOutputs();
	}

	public int getChainLength () {
		return history.count;
	}

	/**
	 * Starts playback: takes the next queued pattern, handles chain play and external sync, then
	 * places the clock.
	 */
	public void advance (boolean sync, boolean isSyncStart,
			boolean beatCountOnly) {
		clearAccumulators();

		// A second play while playing acts as stop. finishStop is posted to the ThreadPool instead
		// of being run here.
		if (enabled) {
			ThreadPool.execute(new Runnable () {
				@Override
				public void run () {
					Sequencer.this.finishStop(sync);
				}
			});
			return;
		}

		// take the next queued pattern, switching track first if it asks for one
		EditRecord next = null;
		// Only when no cursor is pending and the transport is armed is one record polled. With
		// followQueue a record naming a slot switches the working pattern at once and the record
		// after it, if any, becomes the cursor; otherwise the polled record itself becomes the
		// cursor.
		if (!cursorActive && armed && eventQueue2.size() > 0) {
			try {
				EditRecord polled = (EditRecord) eventQueue2.poll();
				boolean switched;
				try {
					switched = followQueue && polled.index >= 0;
					if (switched) {
						activeIndex = polled.index;
						selectTrack (tracks[polled.index], 0, 0);
						queuedSwitch = 1;
					}
				} catch (NoSuchElementException e) {
					switched = false;
				}
				if (!switched) {
					next = polled;
				} else if (eventQueue2.size() > 0) {
					next = (EditRecord) eventQueue2.poll();
				}
			} catch (NoSuchElementException e) {
			}
		}

		// Paused at bar 0, step 0: a fresh start, with recording begun in chain play when
		// autoRecord asks for it. Paused elsewhere: the working pattern is marked finished.
		if (paused) {
			if (position == 0 && tick == 0) {
				prepareStart();
				if (inputActive && recording && autoRecord) {
					startRecording();
				}
			} else {
				markCurrentEnded();
			}
		} else {
			// From a stop, chain play triggers the current chain entry's pattern.
			prepareStart();
			if (inputActive) {
				int index = currentIndex;
				if (index != -1) {
					if (next != null) {
						// When a queued record waits, the chain index steps back one, wrapping to
						// the last entry, instead of triggering the current entry. editing
						// records this.
						if ((currentIndex = index - 1) < 0) {
							currentIndex = history.count - 1;
						}
						editing = true;
					} else {
						triggerSilent(history.entries[index].index, true);
					}
				}
			}
		}

		boolean wasPaused = paused;
		boolean synced = externalSync;
		// Under external sync a start that is not the sync's own waits, unless it resumes a pause
		// away from position 0.
		if (synced) {
			if (isSyncStart) {
				waitingForSync = false;
			} else if (!wasPaused || positionTicks == 0L) {
				waitingForSync = true;
				startPending = true;
				return;
			}
		}

		started = true;
		enabled = true;
		paused = false;
		// immediate is true without external sync.
		onPlayStateChanged(true, !synced);
		// The first MIDI clock goes out with the first block.
		clockPhase = 1.0;
		if (!synced) {
			startPending = true;
		}

		// The polled record becomes the pending cursor only now that playback runs.
		if (next != null) {
			activeSegment = next;
			cursorActive = true;
		}

		if (sync) {
			if (wasPaused) {
				long ticks = positionTicks;
				// A paused position off a bar boundary resumes mid-bar. Example: bufferLength 96
				// and 150 ticks (remainder 54) resume, while 192 starts from the bar.
				if (ticks != 0L && ticks % bufferLength != 0L) {
					resumeFromPosition();
					return;
				}
			}
			startFrom(position, tick);
		}
	}

	/**
	 * Lets every track finish and records that the pattern reached its end.
	 */
	public void markCurrentEnded () {
		currentTrack.finishAll();
		recordingFinished = true;
	}

	/**
	 * Steps the chain to entry index, wrapping once by the chain length. In chain mode, moving
	 * back from an entry that plays the working pattern to one with another pattern sets
	 * repeatMarker; moving forward clears it. The entry's flags go to the cursor and its pattern
	 * is triggered silently.
	 */
	public void selectPattern (int index) {
		int previousIndex;
		PatternList list;
		EditRecord p;

		list = history;

		if (index < 0) {
			index = index + list.count;
		} else if (index > list.count - 1) {
			index = index - list.count;
		}

		previousIndex = currentIndex;
		currentIndex = index;

		if (isChainMode()) {
			if (index < previousIndex) {
				EditRecord[] entries = history.entries;
				p = entries[index];

				if (previousIndex >= 0) {
					int previousPattern = entries[previousIndex].index;
					if (previousPattern == activeIndex
							&& p.index != previousPattern) {
						repeatMarker = 1;
					} else {
						repeatMarker = 0;
					}
				}
			} else if (index > previousIndex) {
				repeatMarker = 0;
			}
		}

		if (index >= 0) {
			p = history.entries[index];
			activeSegment.start = p.start;
			activeSegment.terminal = p.terminal;
			triggerSilent (p.index, true);
		}

		setRowCursor(index);

		lastChainIndex = currentIndex;
		notifyChainChanged();
	}

	/**
	 * Multi-target form of moveTrack: null targets mean every slot, the source slot is skipped,
	 * and the chain is rebuilt once at the end.
	 */
	public void copyTrackSettingsToTracks (int[] destTrackIndices) {
		final int i1;
		int i2, i3;

		ParameterBank t1, t2;
		i1 = settingsSourceIndex;
		t1 = tracks[i1];
		if (i1 == activeIndex) {
			t1.master.refresh ();
		}
		ParamMask copy = settingsMask;

		final int trackCount = destTrackIndices == null ? tracks.length
				: destTrackIndices.length;

		for (i2 = 0; i2 < trackCount; i2++) {
			t2 = destTrackIndices == null ? tracks[i2]
					: tracks[destTrackIndices[i2]];

			if (t2 == t1) {
				continue;
			}

			boolean current0 = t2 == currentTrack;

			if (copy.copyOffsets) {
				if (current0) {
					setOffset(t1.offset);
				} else {
					t2.offset = t1.offset;
				}

				int i5 = t1.stepFlags.length;

				for (i3 = 0; i3 < i5; i3++) {
					t2.stepFlags[i3] = t1.stepFlags[i3];
				}
			}
			if (copy.copyGain) {
				t2.master.setMode(1);
				if (current0 && !externalSync) {
					setTempo(t1.storedLevel, false, false);
				} else {
					t2.storedLevel = t1.storedLevel;
				}
				GridOps.copyBuffer(t1.master, t2.master, 0);
				t2.seekWithFlag (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.master.finishRender();
				}
			}
			if (copy.copyPan) {
				if (current0) {
					setPan(t1.pan, false);
				} else {
					t2.pan = t1.pan;
				}
			}
			if (copy.copyTranspose) {
				if (current0) {
					setTranspose(t1.transpose);
				} else {
					t2.transpose = t1.transpose;
				}
			}
			if (copy.copyLength) {
				int oldWidth = t2.currentLevel;
				if (current0) {
					setTrackCount(t1.currentLevel);
				} else {
					t2.resetPosition(oldWidth, t1.currentLevel);
				}
			}
			if (current0) {
				t2.master.commit();
			}
		}

		history.rebuild();
		clearAllState ();
		refreshAllOutputs();
	}

    /**
     * Writes one MIDI file per listed pattern, each with loops passes, selecting every pattern in
     * turn and the previous one again at the end; chain play is off and the device inside begin
     * and end meanwhile.
     */
    public void renderSteps(String prefix, String suffix, int[] beats, int loops, int bars, String tempo, String timeSig) {
        int previousIndex = activeIndex;
        setPlaying(false, true);
        InitParams config = AudioHost.device;
        config.begin();
        boolean hadData = inputActive;
        setPlaying2(false, false);
        passCount = loops;

        for (int beat : beats) {
            selectPattern(beat, 0, 0);
            ParameterBank track = currentTrack;
            int[] pitches = track.getActiveTrackIndices();
            int[] durations = track.getActiveAuxTracks();
            exportPattern(prefix + formatTrackName(beat), suffix, bars, pitches, durations, tempo, timeSig);
            exportedCount++;
        }

        setPlaying2(hadData, false);
        selectPattern(previousIndex, 0, 0);
        config.end();
    }

    public void setSwing(int cmdType, InstrumentSettings profile) {
        clearAllState();
        instrumentSourceIndex = cmdType;
        // A null profile copies buses 0 to 2 together with the source buffer.
        instrumentSettings = profile == null ? new InstrumentSettings(new int[]{0, 1, 2}, true) : profile;
    }

    public final void updateBeatCount() {
        beatCount = computeAdjustedIndex(bpmValue, getTrackLength());
    }

    /**
     * Echoes a parameter when bit 0x10 of paramFlags is set: the parameter must map to a key and
     * the key to a controller number, and the value is scaled for that key. The other
     * send*ParamMidi methods differ only in the key lookup.
     */
    public void sendParamMidi(int param, byte value, int frame, int delay) {
        if (AppFlags.outputEnabled && (AppFlags.paramFlags & 0x10) == 16) {
            int index = Keys.paramIndex(param);
            if (index != -1) {
                int cc = Keys.ccNumbers.lookup(index);
                if (cc != -1) {
                    sendEvent(AppFlags.defaultPort, defaultMode, 3, cc, Keys.scaleValue(index, value), frame, delay, false);
                }
            }
        }
    }

    public abstract void refreshView();

    @Override
    public void setParam(int index, byte value) {
        currentTrack.setParameterByte(index, value);
    }

    /**
     * Renders the selection into the session's files with chain play on, the mixer clock stopped
     * and the display off, restoring display and chain play afterwards. Not counted in
     * exportCount; renderedCount goes up instead.
     */
    public void render(Recorder.Session session, boolean includeTail, int[] pitches, int[] durations) {
        boolean wasMonitoring = active2;
        applyDisplayState(false, false);
        setPlaying(false, true);
        resetOffsets();
        InitParams config = AudioHost.device;
        config.begin();
        boolean hadData = inputActive;
        setPlaying2(true, false);
        mixer.stopped = true;
        renderStopped = false;
        renderPass = 1;
        exportSelectionUncounted(session, includeTail, false, pitches, durations);
        renderedCount++;
        Engine.ui.setProgress(null);
        Engine.ui.setBusy(false);
        config.end();
        setPlaying2(hadData, false);
        applyDisplayState(wasMonitoring, false);
    }

    public void setArpeggio(int cmdType, ArpSettings arp) {
        clearAllState();
        arpIndex = cmdType;
        // A null profile copies aux buses 0 and 1 with the master settings.
        arpeggio = arp == null ? new ArpSettings(new int[]{0, 1}, true) : arp;
    }

    /**
     * Precedence: press mode, then lock, then the pattern's stored level. Unlike getClampedTempo,
     * a locked fraction of 0 is used as it is.
     */
    public final void updateVolume() {
        if (pressMode) {
            currentLevel = pressTempo;
            return;
        }
        if (locked) {
            currentLevel = fraction;
            return;
        }
        currentLevel = currentTrack.storedLevel;
    }

    public void sendTransportContinue() {
        if (AppFlags.outputEnabled && (AppFlags.transportFlags & 0x10) == 16) {
            sendRealtime(103);
        }
    }

    /**
     * Turns chain play on or off. Leaving it from an armed stop resets the transport; otherwise a
     * recording is told through onReset2. Turning on picks the current chain entry: while playing
     * it is queued through triggerRelease, while stopped it is selected and announced at once.
     */
    public void setPlaying2(boolean active, boolean notify) {
        if (active != inputActive) {
            if (isActiveAndReady()) {
                resetState(false, transportArmed, true, false);
            } else if (recording)
                onReset2();

            inputActive = active;
            if (pendingCount > 0)
                pendingCount = 0;

            if (active) {
                // With autoMode, 4 entries and currentIndex 3, currentIndex becomes 0 and entry
                // 0's pattern is used.
                int slot = currentIndex != -1 ? (history.entries[autoMode && (history.count > 0 && currentIndex >= history.count - 1) ? (currentIndex = 0) : currentIndex].index) : -1;
                if (slot != -1) {
                    if (enabled) {
                        triggerRelease(slot, true);
                    } else {
                        selectPattern(slot, 0, 0);
                        sendSetting(slot, 0, 0);
                    }
                }
            }

            if (notify)
                sendMidiMessage(89, (byte) (active ? 1 : 0), -1, -1, false);
        }
    }

    /**
     * A removed event goes into eventQueue, which render passes to the engine in the next block.
     */
    public void clearStepEvent(int lane, byte step, boolean notify) {
        SequencerEvent event = currentTrack.auxTracks[lane].removeEvent(step, !enabled);
        if (event != null) {
            eventQueue.add(event);
        }
        if (notify) {
            notifyStepCleared(lane, step);
        }
    }

    /**
     * Stages the merge source for copyMappedTo, applyToPatterns and exchangeGrids; a null mask
     * becomes NoteMask(true), and path restricts the source to those tracks.
     */
    public void setTrackMap(int cmdType, NoteMask profile, int[] path) {
        clearAllState();
        mapIndex = cmdType;
        activeSink = profile == null ? new NoteMask(true) : profile;
        dataReady = false;
        mapOrder = path;
    }

    public abstract void emitEvent(PlayMode port, PlayMode fallbackPort, int status, int data1, int data2);

    /**
     * Changes the swing flag of one step and retimes only on an actual change.
     */
    public void setTrackFlag(boolean flag, int slot) {
        boolean[] flags = currentTrack.stepFlags;
        if (flag != flags[slot]) {
            flags[slot] = flag;
            updateTiming();
            notifyChanged();
        }
    }

    public void clearStepEvent(int lane, byte step, byte value, boolean notify) {
        SequencerEvent event = currentTrack.auxTracks[lane].removeEvent(step, value, !enabled);
        if (event != null) {
            eventQueue.add(event);
        }
        if (notify) {
            notifyStepValueCleared(lane, step, value);
        }
    }

    public void setGate(int cmdType, ParamMask profile) {
        clearAllState();
        settingsSourceIndex = cmdType;
        // A null mask copies all five parts.
        settingsMask = profile == null ? new ParamMask(true, true, true, true, true) : profile;
    }

    public void refreshTempo() {
        recalcTempo(false);
    }

    public void sendEvent(PlayMode port, PlayMode fallbackPort, int status, int data1, int data2, int frame, int delay, boolean priority) {
        // While playing with queueing enabled, timed events are buffered instead of sent at once
        if (delay >= 0 && AppFlags.queueEnabled && enabled) {
            // delay is the step at which processTick sends the event: priority events wait on the
            // swung grid, the rest on the straight grid. Events come from the eventFifo pool and
            // are released after sending.
            MidiEvent event = (MidiEvent) eventFifo.obtain();
            event.frame = frame;
            event.delay = delay;
            event.port = port;
            event.fallbackPort = fallbackPort;
            event.status = status;
            event.data1 = data1;
            event.data2 = data2;
            if (priority) {
                bufferA.add(event);
                return;
            }
            bufferB.add(event);
            return;
        }
        emitEvent(port, fallbackPort, status, data1, data2);
    }

    public void setBarLength(int length) {
        maxValue = length;
        updateBarCount();
    }

    public void setTrackMapDirect(int cmdType, NoteMask profile) {
        setTrackMap(cmdType, profile, null);
        dataReady = true;
    }

    /**
     * Step duration for setPositionValues: panValue over rateValue, times the bar count unless
     * fixedRate. 16 steps, rate 4 and 2 bars give 8.0, or 4.0 with fixedRate. A change marks
     * timing dirty and, outside press mode, tempo dirty; force marks tempo dirty even without a
     * change.
     */
    public void recalcTempo(boolean force) {
        int stepTicks = getStepTicks();
        int length = getTrackLength();
        double total = fixedRate ? (double) stepTicks : getStepMultiplier() * stepTicks;
        double previous = this.stepDuration;
        if ((this.stepDuration = total / length) != previous) {
            if (!pressMode) {
                tempoDirty = true;
            }
            timingDirty = true;
            return;
        }
        if (force && !pressMode) {
            tempoDirty = true;
        }
    }

    public abstract void sendRealtime(int code);

    public void setPressMode(boolean active) {
        if (active != pressMode) {
            // On entry the current tempo is saved in pressTempo. On exit that saved value is
            // written back through setTempo.
            if (active) {
                pressTempo = getClampedTempo();
                pressMode = true;
                return;
            }
            pressMode = false;
            setTempo(pressTempo, false, false);
        }
    }

    /**
     * File name part: "_", the index formatted by TextUtil with 16, the pattern title in
     * parentheses when set, then describeTrack's tempo part.
     */
    public String formatTrackName(int index) {
        ParameterBank track = getTrack(index);
        StringBuffer buffer = new StringBuffer("_");
        buffer.append(TextUtil.format(index, 16));
        String name = track.titleA;
        if (name != null && name.length() > 0) {
            buffer.append('(');
            buffer.append(name);
            buffer.append(')');
        }
        return buffer.append(describeTrack(track)).toString();
    }

    public boolean isTrackSelected(int index) {
        if (singleTrackMode) {
            // An activeIndex of -1 makes every index count as selected.
            int active = activeIndex;
            return index == active || active == -1;
        }
        // Outside single-track mode only the slot that is the working pattern object counts.
        return tracks[index] == currentTrack;
    }

    public final void updateBarCount() {
        barCount = computeAdjustedIndex(maxValue, getTrackLength());
    }

    public void queueRealtime(int code, int frame, int delay) {
        // Realtime messages wait only on the straight grid.
        if (delay >= 0 && AppFlags.queueEnabled && enabled) {
            MidiEvent event = (MidiEvent) eventFifo.obtain();
            event.frame = frame;
            event.delay = delay;
            event.status = code;
            bufferB.add(event);
            return;
        }
        sendRealtime(code);
    }

    /**
     * Bypassing switches the level to currentLevel without a tempo notice. Unbypassing zeroes gain
     * and speed and reports any change of the effective tempo.
     */
    public void setBypassed(boolean bypassed) {
        float oldFactor = getClampedTempo();
        this.bypassed = bypassed;
        if (bypassed) {
            updateVolume();
            return;
        }
        resetOffsets();
        float newFactor = getClampedTempo();
        if (oldFactor != newFactor) {
            onTempoChanged(newFactor, oldFactor);
        }
    }

    public ParameterBank[] getTracks() {
        return tracks;
    }

    public boolean hasActiveFlag() {
        // True when any drum track is held.
        boolean[] flags = activeFlags;
        int length = flags.length;
        for (int i = 0; i < length; i++) {
            if (flags[i]) {
                return true;
            }
        }
        return false;
    }

    public void disposeTracks() {
        for (ParameterBank t : this.tracks) {
            if (t != null) {
                t.releaseAll();
            }
        }

        if (currentTrack != null) {
            currentTrack.releaseAll();
        }

        if (mixer != null) {
            mixer.dispose();
        }
    }

    public void sendTransportStart(int frame, int delay) {
        if (AppFlags.outputEnabled && (AppFlags.transportFlags & 0x10) == 16) {
            queueRealtime(101, frame, delay);
        }
    }

    /**
     * Locking seeds fraction from the current tempo; unlocking zeroes gain and speed. Either way a
     * changed effective tempo is reported.
     */
    public void setLocked(boolean locked) {
        float oldFactor = getClampedTempo();
        this.locked = locked;
        if (locked) {
            applyInitialVolume();
        } else {
            resetOffsets();
        }
        float newFactor = getClampedTempo();
        if (oldFactor != newFactor) {
            onTempoChanged(newFactor, oldFactor);
        }
    }

    /**
     * A pad press: the voice count rises, at most 2, and the selected track is flagged held;
     * during recorded playback the pattern is marked changed.
     */
    public void pressNote() {
        if (++activeVoices > 2) {
            activeVoices = 2;
        }
        isPaused = true;
        activeFlags[currentSlot] = true;
        if (enabled && recording) {
            notifyChanged();
        }
    }

    public Recorder.Session getRecordingSession() {
        return recordingSession;
    }

    public boolean hasPendingSlot() {
        return pendingSlot != -1 && !pendingHandled;
    }

    // Hook for subclasses; nothing to do by default.
    public void onIdle() {}

    public void sendTransportStop() {
        if (AppFlags.outputEnabled && (AppFlags.transportFlags & 0x10) == 16) {
            sendRealtime(102);
        }
    }

    /**
     * While playing the reset is only requested through exporting; while stopped both counters go
     * to 0.
     */
    public void resetCounters() {
        if (enabled) {
            exporting = true;
            return;
        }
        tickCounter = 0;
        stepCounter = 0;
    }

    /**
     * Flags the track held. For the selected track the voice count rises, at most 2; with no pad
     * held it is capped at 1.
     */
    public void releaseNote(int slot) {
        if (slot == currentSlot && ++activeVoices > 2) {
            activeVoices = 2;
        }
        if (!isPaused && activeVoices > 1) {
            activeVoices = 1;
        }
        activeFlags[slot] = true;
        if (enabled && recording) {
            notifyChanged();
        }
    }

    /**
     * rateValue of the working pattern; updateTiming divides the bar by it and
     * computeAdjustedIndex uses it as the step count.
     */
    public int getTrackLength() {
        return currentTrack.rateValue;
    }

    public boolean hasSwing() {
        return instrumentSourceIndex != -1;
    }

    public void applyPosition() {
        setPositionValues(stepDuration, getTempoFactor());
    }

    public void sendTrackParamMidi(int param, byte value, int track, int frame, int delay) {
        if (AppFlags.outputEnabled && (AppFlags.paramFlags & 0x10) == 16) {
            int index = Keys.trackParamIndex(param, track);
            if (index != -1) {
                int cc = Keys.ccNumbers.lookup(index);
                if (cc != -1) {
                    sendEvent(AppFlags.defaultPort, defaultMode, 3, cc, Keys.scaleValue(index, value), frame, delay, false);
                }
            }
        }
    }

    /**
     * Opens tmp.rec in the session directory and starts the recorder on it, after detaching any
     * previous session. On failure the recorder stops with no session, the stream is closed and
     * the error rethrown unchecked.
     */
    public void startRecording(Recorder.Session session) {
        detachRecording();
        Recorder recorder = Engine.current.recorder;
        String path = session.directory + "/tmp.rec";
        DataOutputStream stream = null;
        try {
            stream = FileOpener.openOutput(path, false);
            session.output = stream;
            recorder.start(session);
            recordingSession = session;
        } catch (Exception e) {
            finishRecording(null);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            throw new RuntimeException(e);
        }
    }

    public void markRestartPending() {
        if (enabled) {
            restartPending = true;
        }
    }

    /**
     * Effective tempo: press tempo first, then a positive locked fraction, then currentLevel when
     * bypassed or else the pattern's storedLevel. Locked with fraction 0 falls through to the last
     * rule.
     */
    public float getClampedTempo() {
        if (pressMode) {
            return pressTempo;
        } else if (locked && fraction > 0.0F) {
            return fraction;
        }
        return bypassed ? currentLevel : currentTrack.storedLevel;
    }

    public boolean canResume() {
        // Stopped, display off, and either no external sync or at position 0.
        return !enabled && !active2 && (!externalSync || positionTicks == 0L);
    }

    public abstract void setPositionValues(double newTicks, double newTiming);

    public void sendSlotParamMidi(int param, byte value, int slot, int frame, int delay) {
        if (AppFlags.outputEnabled && (AppFlags.paramFlags & 0x10) == 16) {
            int index = Keys.slotParamIndex(param, slot);
            if (index != -1) {
                int cc = Keys.ccNumbers.lookup(index);
                if (cc != -1) {
                    sendEvent(AppFlags.defaultPort, defaultMode, 3, cc, Keys.scaleValue(index, value), frame, delay, false);
                }
            }
        }
    }

    public void startEngineRecording(Recorder.Session session) {
        detachRecording();
        Recorder recorder = Engine.current.recorder;
        String path = session.directory + "/tmp.rec";
        DataOutputStream stream = null;
        try {
            stream = FileOpener.openOutput(path, false);
            session.output = stream;
            recorder.start(session);
            recordingSession = session;
        } catch (Exception e) {
            finishRecording(null);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            throw new RuntimeException(e);
        }
    }

    public void markStopPending() {
        if (enabled) {
            stopPending = true;
        }
    }

    public String getDeviationLabel() {
        return "+/-" + String.valueOf(deviation);
    }

    public boolean hasArpeggio() {
        return arpIndex != -1;
    }

    /**
     * Resets every modifier array built in initEngine, dropping all pending recorded values.
     */
    public void resetEnvelopes() {
        int aLen = envelopesA.length;
        ModifierArray[] envA = envelopesA;
        ModifierArray[][] osc = oscBuffersStereo;
        for (int i = 0; i < aLen; i++) {
            envA[i].reset();

            for (int j = 0; j < 2; j++) {
                osc[i][j].reset();
            }
        }

        int bLen = envelopesB.length;
        ModifierArray[] envB = envelopesB;
        ModifierArray[][] filt = filterBuffersStereo;
        for (int i = 0; i < bLen; i++) {
            envB[i].reset();

            for (int j = 0; j < 2; j++) {
                filt[i][j].reset();
            }
        }

        int aux1Len = auxA.length;
        ModifierArray[] aux1 = auxA;
        for (int i = 0; i < aux1Len; i++) {
            aux1[i].reset();
        }

        int aux2Len = auxB.length;
        ModifierArray[] aux2 = auxB;
        for (int i = 0; i < aux2Len; i++) {
            aux2[i].reset();
        }

        ampBuffer.reset();
        filterBuffer.reset();
    }

    public void sendFxParamMidi(int param, byte value, int frame, int delay) {
        if (AppFlags.outputEnabled && (AppFlags.paramFlags & 0x10) == 16) {
            int index = Keys.fxParamIndex(param);
            if (index != -1) {
                int cc = Keys.ccNumbers.lookup(index);
                if (cc != -1) {
                    sendEvent(AppFlags.defaultPort, defaultMode, 3, cc, Keys.scaleValue(index, value), frame, delay, false);
                }
            }
        }
    }

    public void stopPlayback(boolean keepState, boolean finishNow, boolean silent) {
        // Stops with cleanFlags true.
        stopPlayback(keepState, finishNow, silent, true);
    }

    public boolean appendPattern(EditRecord record) {
        // false when the chain has no room; on success the pattern is marked changed.
        if (!history.add(record)) {
            return false;
        }
        notifyChanged();
        return true;
    }

    public long getClockTime() {
        return clock.clockTime + AppFlags.clockOffset;
    }

    public boolean isClockRunning() {
        Clock current = mixer;
        return current != null && !current.stopped;
    }

    public void detachRecording() {
        Recorder.Session session = recordingSession;
        if (session != null) {
            session.output = null;
            recordingSession = null;
        }
    }

    public void sendMixParamMidi(int param, byte value, int frame, int delay) {
        if (AppFlags.outputEnabled && (AppFlags.paramFlags & 0x10) == 16) {
            int index = Keys.mixParamIndex(param);
            if (index != -1) {
                int cc = Keys.ccNumbers.lookup(index);
                if (cc != -1) {
                    sendEvent(AppFlags.defaultPort, defaultMode, 3, cc, Keys.scaleValue(index, value), frame, delay, false);
                }
            }
        }
    }

    /**
     * Stops playback or, when already stopped, resets the transport. A running stop goes through
     * finishStop; a stopped one schedules a reset of the working pattern unless keepState. When a
     * queued pattern was waiting and follow has input, the chain advances one entry; in chain play
     * that entry's pattern is then selected and announced. A change of the effective tempo is
     * reported last.
     */
    public void stopPlayback(boolean keepState, boolean finishNow, boolean silent, boolean cleanFlags) {
        float oldFactor = getClampedTempo();
        boolean sFree;
        if (enabled) {
            finishStop(finishNow);
            sFree = false;
        } else {
            if (!keepState) {
                // Reset the track's playback state after a short delay
                new Marker((int) getClockTime() + 10, 1, new ChangeListener() {
                    @Override
                    public void onChange() {
                        Sequencer.this.currentTrack.prepareAll();
                        Sequencer.this.currentTrack.resetAllTracks();
                    }
                }, false);
            }
            sFree = true;
        }

        // Both are read before resetState, which clears editing and may empty the queue.
        boolean listenerInput = followEnabled && (eventQueue2.size() > 0 || cursorActive && activeSegment.index >= 0);
        boolean advancePending = editing;
        // sFree is true only from a stop, so only then does chain play reselect its first entry in
        // resetPosition.
        resetState(sFree, keepState, cleanFlags, true);
        if (advancePending && listenerInput) {
            if (++currentIndex > history.count - 1) {
                currentIndex = 0;
            }

            setRowCursor(currentIndex);
        }

        if (inputActive) {
            PatternList list = history;
            int size = list.count;
            if (size > 0) {
                int index = currentIndex;
                if (index >= 0 && index <= size - 1) {
                    int trackIndex = list.entries[index].index;
                    activeIndex = trackIndex;
                    selectTrack(tracks[trackIndex], 0, 0);
                    sendSetting(trackIndex, 0, 0);
                }
            }
        }

        float fc = getClampedTempo();
        if (oldFactor != fc) {
            onTempoChanged(fc, oldFactor);
        }
    }

    public long getSyncTime() {
        return clock.syncTime + AppFlags.syncOffset;
    }

    public boolean isChainMode() {
        return chainMode;
    }

    /**
     * Zeroes gain and speed without updateZoom, and fractionalPosition directly.
     */
    public void resetOffsets() {
        setOutputGainPercent(0, false);
        setSpeedPercent(0, false);
        fractionalPosition = 0.0F;
    }

    /**
     * As sendParamMidi, but on the part's own port with part controller numbers.
     */
    public void sendPartParamMidi(int part, int param, byte value, int sub, int frame, int delay, boolean priority) {
        if (AppFlags.outputEnabled && (AppFlags.paramFlags & 0x10) == 16) {
            int index = Keys.partParamIndex(param, sub);
            if (index != -1) {
                int cc = Keys.partCcNumbers.lookup(index);
                if (cc != -1) {
                    // The fallback port is selectedPartPort only for the part that matches
                    // activeIndex2; all other parts fall back to defaultMode.
                    sendEvent(AppFlags.partPorts[part], part == activeIndex2 ? AppFlags.selectedPartPort : defaultMode, 3, cc, Keys.scaleValue(index, value), frame, delay, priority);
                }
            }
        }
    }

    /**
     * Writes the pending instant recording to its final file through the temporary tmp.rec in the
     * renderer's directory. detachRecording runs whether this succeeds or fails.
     */
    public void saveRecording(final ProgressListener listener) {
        final Recorder recordingContext = Engine.current.recorder;
        boolean success = false;
        final Recorder.Session info = recordingSession;
        if (info != null) {
            final String outFile = info.directory + "/tmp.rec";
            final String renderOutputPath = info.directory + "/" + info.name + FileNameUtils.extension(8);
            DataOutputStream dataOut = null;
            DataInputStream dataIn = null;
            DataOutputStream stream = null;
            try {
                dataOut = info.output;
                recordingContext.stop();
                if (info.recordedSize() == 0) { // nothing recorded: only close the output
                    dataOut.close();
                    dataOut = null;
                } else {
                    // The recorder's remaining data is written into tmp.rec before it is read back
                    // for conversion.
                    recordingContext.writeTo(dataOut);
                    dataOut.close();
                    dataIn = FileOpener.openInput(outFile);
                    final int bytesLeft = dataIn.available();

                    RecordingReader recordingReader = new RecordingReader(info.sampleRate, info.channelCount, info.bitsPerSample, false, bytesLeft, false, info.sampleFormat);
                    stream = FileOpener.openOutput(renderOutputPath, false);
                    // the loop type selects how the temporary recording is written out
                    switch (info.format) {
                        case 1:
                            RecordingWriter.encode(dataIn, stream, recordingReader, recordingContext.levels, false, listener);
                            break;
                        case 0:
                            RecordingWriter.encode(dataIn, stream, recordingReader, recordingContext.levels, true, listener);
                            break;
                        default:
                            RecordingWriter.copy(dataIn, stream, recordingReader, listener);
                            break;
                    }

                    try {
                        dataIn.close();
                    } catch (IOException ioe) { }
                    try {
                        stream.close();
                    } catch (IOException ioe) { }
                }
                // The temporary file goes whether or not anything was recorded.
                new File(outFile).delete();
                success = true;
            } catch (Exception e) {
                success = false;
                throw new RuntimeException(e);
            } finally {
                if (!success) { // cleanup

                    if (dataOut != null) {
                        try {
                            dataOut.close();
                        } catch (IOException ioe) { }
                    }
                    if (dataIn != null) {
                        try {
                            dataIn.close();
                        } catch (IOException ioe) { }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ioe) { }
                    }
                }
                detachRecording();
            }

        } else {
            // With no session the recorder is only stopped.
            recordingContext.stop();
            Logger.error("ERROR: Unable to save instant recording");
        }
    }

    public ParameterBank getCurrentGrid() {
        return currentTrack;
    }

    public boolean hasQueuedIndex() {
        return mapIndex != -1;
    }

    public void resetAndRefresh() {
        dirtyRender = false;
        currentTrack.setSpeed(getClampedTempo(), 0, 0, false);
    }

    public void sendNoteEvent(final int index, final int baseIndex, final byte noteIdx, final int col, final int row, final int offset, final boolean real) {
        if (AppFlags.outputEnabled && (AppFlags.midiFlags & 0x10) == 16) {
            final int cci = Keys.noteController(baseIndex, col);
            if (cci != -1) {
                final int event = Keys.controllerMap.lookup(cci);
                if (event != -1) {
                    int value = Keys.scaleValue(cci, noteIdx);
                    sendEvent(AppFlags.trackModes[index], (index == activeIndex2) ? AppFlags.selectedMode : defaultMode, 3, event, value, row, offset, real);
                }
            }
        }
    }

    public void scheduleUpdate(final boolean b, final boolean f) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                refreshAll(false, b, f);
            }
        });
    }

    /**
     * Updates the shown position from positionTicks minus one device block of latency, and at each
     * new step moves recorded values into cells and sends the MIDI events waiting for that step.
     */
    public final void processTick() {
        final int lc = columnPos;

        final ParameterBank grid = currentTrack;
        long agg = positionTicks - getEndClockTime();
        // A position inside the latency of the pattern start wraps to the end: 5,000,000 ticks
        // minus 11,609,977 plus 2 bars of 2,000,000,000 gives 3,993,390,023.
        if (agg <= 0) {
            agg += bufferLength * grid.currentLevel;
        }

        // column that contains the current position
        int colResult = 0;
        // The column is the bar holding the position; the test is strict, so a tick exactly at a
        // bar end still counts to the earlier bar.
        while (agg > (colResult + 1) * bufferLength) {
            colResult++;
        }

        if (lc != colResult) {
            // With fixedRate or an anchor the column latch only follows when the computed bar
            // equals position.
            if (fixedRate || anchorSet) {
                if (colResult == position) {
                    setColumnLatch(colResult);
                }
            } else {
                setColumnLatch(colResult);
            }
        }

        agg -= (bufferLength * colResult);

        // Fractional straight step within the bar, shown through setZoom.
        float tickResult = tickToBar(agg, durationsB);
        int steps = grid.panValue;
        if (tickResult < 0) {
            tickResult = 0;
        } else if (tickResult >= steps) {
            tickResult -= steps;
        }
        setZoom(tickResult);

        boolean barChanged = false;

        // bar tracks the swung step and beat the straight step; a change of either drives the work
        // below.
        int barVal = findTrackIndex(agg, controllerValues);
        if (barVal < 0) {
            barVal = 0;
        } else if (barVal >= steps) {
            barVal -= steps;
        }
        if (barVal != bar) {
            barChanged = true;
            bar = barVal;
        }

        boolean beatChanged = false;
        int barVal2 = findTrackIndex(agg, durationsB);
        if (barVal2 < 0) {
            barVal2 = 0;
        } else if (barVal2 >= steps) {
            barVal2 -= steps;
        }
        if (barVal2 != beat) {
            beatChanged = true;
            beat = barVal2;
        }

        // In chain play the row cursor returns to the current entry at the pattern start.
        if (inputActive && colResult == 0 && barVal2 == 0) {
            setRowCursor(currentIndex);
        }

        // Every part, its enabled slots, the buses, master and source buffer get their pending
        // values written at the new swung step.
        if (barChanged) {
            if (recording) {
                for (GridBase channelController : grid.tracks) {
                    copyPendingBytes(channelController, colResult, barVal);
                    for (Note slot : channelController.slots) {
                        if (slot.isEnabled()) {
                            copyPendingBytes(slot, colResult, barVal);
                        }
                    }
                }
                for (GridBase channelController2 : grid.auxTracks) {
                    copyPendingBytes(channelController2, colResult, barVal);
                    for (Note slot : channelController2.slots) {
                        if (slot.isEnabled()) {
                            copyPendingBytes(slot, colResult, barVal);
                        }
                    }
                }
                for (ChannelArray channelArray : grid.busTracks) {
                    copyPendingBytes(channelArray, colResult, barVal);
                }
                for (ChannelArray channelArray : grid.auxBuses) {
                    copyPendingBytes(channelArray, colResult, barVal);
                }
                copyPendingBytes(grid.master, colResult, barVal);
                copyPendingBytes(grid.sourceBuffer, colResult, barVal);
            }
        }

        // Queued events go out in queue order while their delay equals the new step; the first
        // that does not match stops the scan, so events must be queued in step order.
        if (AppFlags.outputEnabled) {
            if (barChanged && beatChanged && !isActive && enabled) {
                EventQueue2 queue2 = bufferA;
                while (queue2.size() > 0) {
                    MidiEvent midiEvent = (MidiEvent) queue2.peek();
                    if (midiEvent.delay == barVal) {
                        queue2.removeFirst();
                        emitEvent(midiEvent.port, midiEvent.fallbackPort, midiEvent.status, midiEvent.data1, midiEvent.data2);
                        midiEvent.release();
                    } else {
                        break;
                    }
                }
                queue2 = bufferB;
                while (queue2.size() > 0) {
                    MidiEvent midiEvent = (MidiEvent) queue2.peek();
                    if (midiEvent.delay == barVal2) {
                        queue2.removeFirst();
                        emitEvent(midiEvent.port, midiEvent.fallbackPort, midiEvent.status, midiEvent.data1, midiEvent.data2);
                        midiEvent.release();
                    } else {
                        break;
                    }
                }
            } else if (barChanged && !isActive && enabled) {
                EventQueue2 queue3 = bufferA;
                while (queue3.size() > 0) {
                    MidiEvent midiEvent = (MidiEvent) queue3.peek();
                    if (midiEvent.delay == barVal) {
                        queue3.removeFirst();
                        emitEvent(midiEvent.port, midiEvent.fallbackPort, midiEvent.status, midiEvent.data1, midiEvent.data2);
                        midiEvent.release();
                    } else {
                        break;
                    }
                }
            } else if (beatChanged && !isActive && enabled) {
                EventQueue2 queue4 = bufferB;
                while (queue4.size() > 0) {
                    MidiEvent midiEvent = (MidiEvent) queue4.peek();
                    if (midiEvent.delay == barVal2) {
                        queue4.removeFirst();
                        emitEvent(midiEvent.port, midiEvent.fallbackPort, midiEvent.status, midiEvent.data1, midiEvent.data2);
                        midiEvent.release();
                    } else {
                        break;
                    }
                }
            }
        }
    }

    public Instrument getActiveSlot() {
        return currentTrack.auxTracks[activeIndex2];
    }

    public boolean hasAnyPending() {
        return hasQueuedIndex() || hasArpeggio() || hasSwing() || hasNextIndex();
    }

    /**
     * Zeroes the batch counters and refreshes the views twice.
     */
    public void resetCounters2() {
        batchDepth = 0;
        countdown = 0;
        activeSlot = 0;
        refreshAll(true, false, false);
        refreshAll(true, false, false);
    }

    public void sendControlEvent(final int index, final int event, final byte eventVal, final int col, final int row, final boolean real) {
        if (AppFlags.outputEnabled && (AppFlags.midiFlags & 0x10) == 16) {
            // Event -999 takes the pitch-bend path, status 5 with eventVal mapped from -100..100;
            // any other event must map through controllerMap.
            if (event == -999) {
                sendEvent(AppFlags.trackModes[index], (index == activeIndex2) ? AppFlags.selectedMode : defaultMode, 5, Keys.mapRange((short) eventVal, -100, 100), -1, col, row, real);
            } else {
                final int event2 = Keys.controllerMap.lookup(event);
                if (event2 != -1) {
                    sendEvent(AppFlags.trackModes[index], (index == activeIndex2) ? AppFlags.selectedMode : defaultMode, 3, event2, Keys.scaleValue(event, eventVal), col, row, real);
                }
            }
        }
    }

    /**
     * Same steps as saveRecording, but uses the engine's recorder (Engine.current.recorder) and calls
     * refreshAll(true, false, false) on failure before rethrowing.
     */
    public void saveRecordingPaused(final ProgressListener listener) {
        final Recorder recordingContext = Engine.current.recorder;
        boolean success = false;
        final Recorder.Session info = recordingSession;
        if (info != null) {
            final String outFile = info.directory + "/tmp.rec";
            final String renderOutputPath = info.directory + "/" + info.name + FileNameUtils.extension(8);
            DataOutputStream dataOut = null;
            DataInputStream dataIn = null;
            DataOutputStream stream = null;
            try {
                dataOut = info.output;
                recordingContext.stop();
                if (info.recordedSize() == 0) { // nothing recorded: only close the output
                    dataOut.close();
                    dataOut = null;
                } else {
                    recordingContext.writeTo(dataOut);
                    dataOut.close();
                    dataIn = FileOpener.openInput(outFile);
                    final int bytesLeft = dataIn.available();

                    RecordingReader recordingReader = new RecordingReader(info.sampleRate, info.channelCount, info.bitsPerSample, false, bytesLeft, false, info.sampleFormat);
                    stream = FileOpener.openOutput(renderOutputPath, false);
                    // the loop type selects how the temporary recording is written out
                    switch (info.format) {
                        case 1:
                            RecordingWriter.encode(dataIn, stream, recordingReader, recordingContext.levels, false, listener);
                            break;
                        case 0:
                            RecordingWriter.encode(dataIn, stream, recordingReader, recordingContext.levels, true, listener);
                            break;
                        default:
                            RecordingWriter.copy(dataIn, stream, recordingReader, listener);
                            break;
                    }

                    try {
                        dataIn.close();
                    } catch (IOException ioe) { }
                    try {
                        stream.close();
                    } catch (IOException ioe) { }
                }
                new File(outFile).delete();
                success = true;
            } catch (Exception e) {
                success = false;
                refreshAll(true, false, false);
                throw new RuntimeException(e);
            } finally {
                if (!success) { // cleanup

                    if (dataOut != null) {
                        try {
                            dataOut.close();
                        } catch (IOException ioe) { }
                    }
                    if (dataIn != null) {
                        try {
                            dataIn.close();
                        } catch (IOException ioe) { }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ioe) { }
                    }
                }
                detachRecording();
            }

        } else {
            recordingContext.stop();
            Logger.error("ERROR: Unable to save instant recording");
        }
    }

    /**
     * Playhead as a fraction of the pattern, or of the current bar with fixedRate, scaled by
     * pitchRatio. With bars of 2,000,000,000, 2 bars and 1,000,000,000 ticks it is 0.25; with
     * fixedRate at position 1 and 2,500,000,000 ticks it is (2.5e9 - 2e9) / 2e9 = 0.25.
     */
    public double getProgress() {
        final long bl = bufferLength;
        long diff = anchorSet ? altLength : positionTicks;
        long fix;
        if (fixedRate) {
            fix = position * bl;
            diff -= fix;
            fix = bl;
        } else {
            fix = bl * getCurrentSize();
        }
        if (diff == 0) {
            return 0d;
        }
        return (pitchRatio * diff) / (double) fix;
    }

    public int getSelectedIndex() {
        return activeIndex2;
    }

    public boolean isWaiting() {
        return editing;
    }

    /**
     * Runs resetCounters2 as if chain play were on, restoring the flag afterwards.
     */
    public void resetWithFlag() {
        if (!inputActive) {
            inputActive = true;
            resetCounters2();
            inputActive = false;
        } else {
            resetCounters2();
        }
    }

    public void sendPitchEvent(final int index, final int event, final byte eventVal, final int col, final int row, final boolean real) {
        if (AppFlags.outputEnabled && (AppFlags.midiFlags & 0x10) == 16) {
            final int event2 = Keys.pitchController(event);
            if (event2 != -1) {
                if (event2 == -999) {
                    sendEvent(AppFlags.trackModes[index], (index == activeIndex2) ? AppFlags.selectedMode : defaultMode, 5, Keys.mapRange((short) eventVal, -100, 100), -1, col, row, real);
                } else {
                    final int event3 = Keys.controllerMap.lookup(event2);
                    if (event3 != -1) {
                        sendEvent(AppFlags.trackModes[index], (index == activeIndex2) ? AppFlags.selectedMode : defaultMode, 3, event3, Keys.scaleValue(event2, eventVal), col, row, real);
                    }
                }
            }
        }
    }

    /**
     * Exchanges the contents of activeProgram and banks[index] through a temporary row: target to
     * backup, activeProgram to target, then backup to activeProgram. activeBank must be set. When
     * activeProgram already is banks[index] nothing is copied, but clearAllState and
     * notifyChanged still run.
     */
    public void swapTrack(final int index) {
        // Nothing is copied when the source already is that row.
        if (activeProgram != currentTrack.tracks[index]) {
            ParameterBank prevBank = activeBank;
            int prevIndex = activeProgramIndex;
            ChannelBuffer destGridRow = currentTrack.tracks[index];
            destGridRow.refresh();
            for (Note slot : destGridRow.slots) {
                slot.refresh();
            }

            ChannelBuffer backupGridRow = new ChannelBuffer(8, 16, null, null);
            // The backup row is sized for the larger of the two bar counts, so neither row is cut.
            backupGridRow.setRevision(prevBank.currentLevel > currentTrack.currentLevel ? prevBank.currentLevel : currentTrack.currentLevel);
            GridOps.copyRow(destGridRow, backupGridRow, blockIndex, includeSound, includeRouting, includeNotes, includeAutomation);
            ChannelBuffer backup = backupGridRow;
            GridOps.copyRow(activeProgram, destGridRow, blockIndex, includeSound, includeRouting, includeNotes, includeAutomation);
            if (blockIndex != -1) {
                currentTrack.setBusPosition(prevBank.currentLevel, currentTrack.currentLevel, index, blockIndex);
            }

            if (includeSound || includeRouting) {
                destGridRow.refresh();
                destGridRow.onAttach();
            }
            GridOps.copyRow(backup, activeProgram, blockIndex, includeSound, includeRouting, includeNotes, includeAutomation);
            if (blockIndex != -1) {
                prevBank.setBusPosition(currentTrack.currentLevel, prevBank.currentLevel, prevIndex, blockIndex);
            }
            // Only a source inside the working pattern is pushed back to the engine.
            if (prevBank == currentTrack && (includeSound || includeRouting)) {
                activeProgram.refresh();
                activeProgram.onAttach();
            }
            backup.release();
        }
        clearAllState();
        notifyChanged();
    }

    public void refreshOutput() {
        AppFlags.setLevel(getClampedTempo());
    }

    public ChannelBuffer getSelectedTrack() {
        return currentTrack.tracks[currentSlot];
    }

    public boolean hasNextIndex() {
        return settingsSourceIndex != -1;
    }

    public void clearAccumulators() {
        accumulatedTicks = 0;
        carryOver = 0;
        carryPending = 0;
        pendingShift = 0;
    }

    public void sendProgramEvent(final int index, final int event, final byte eventVal, final int col, final int row, final boolean real) {
        if (AppFlags.outputEnabled && (AppFlags.midiFlags & 0x10) == 16) {
            final int event2 = Keys.programController(event);
            if (event2 != -1) {
                final int event3 = Keys.controllerMap.lookup(event2);
                if (event3 != -1) {
                    sendEvent(AppFlags.trackModes[index], (index == activeIndex2) ? AppFlags.selectedMode : defaultMode, 3, event3, Keys.scaleValue(event2, eventVal), col, row, real);
                }
            }
        }
    }

    /**
     * Swaps masked content between slots mapIndex and index: slot index gets mapIndex's content
     * merged onto a copy of itself, and slot mapIndex gets index's original content merged onto a
     * copy of itself. copyA1 holds index's original for the second merge and is released after
     * both slots are installed.
     */
    public void exchangeGrids(final int index) {
        int gridA = mapIndex, gridB = index;
        ParameterBank gridRow = tracks[gridA];
        if (gridA == activeIndex) {
            currentTrack.syncAll();
        }
        NoteMask sink = activeSink;
        if (gridB == activeIndex) {
            currentTrack.syncAll();
        }
        final ParameterBank copyA1 = PatternCopier.copy(tracks[gridB]);
        final ParameterBank copyA2 = PatternCopier.copy(tracks[gridB]);
        GridOps.merge(gridRow, copyA2, sink, null);
        final ParameterBank copyB = PatternCopier.copy(gridRow);
        GridOps.merge(copyA1, copyB, sink, null);
        setBank(copyA2, gridB);
        setBank(copyB, gridA);
        copyA1.releaseAll();
        clearAllState();
        notifyChanged();
    }

    /**
     * Splits two steps of cycleLength by swing: with posPercent 60 and 250,000,000, a start-only
     * step gets 250,000,000 - 150,000,000 = 100,000,000, an end-only step 150,000,000, and equal
     * flags half each.
     */
    public final long computeOffset(boolean start, boolean end, long cycleLength, int posPercent) {
        if (start && !end) {
            return cycleLength - (posPercent * cycleLength / 100);
        } else if (!start && end) {
            return (posPercent * cycleLength / 100);
        } else {
            return cycleLength / 2;
        }
    }

    public int getIndex() {
        return currentSlot;
    }

    public boolean isActiveAndReady() {
        return !enabled && armed2;
    }

    public void clearWaiting() {
        editing = false;
    }

    /**
     * Selects chain entry index, then skips skipTicks forward if positive; bar and step are not
     * set.
     */
    public void selectPosition(final int index, final int skipTicks) {
        selectCell(index, skipTicks, -1, -1, false);
    }

    /**
     * Seeks to fraction adv of the pattern, or of the bar with fixedRate. The distance is wrapped
     * the shorter way within the span less one step and split into whole bars (pendingShift),
     * whole steps and a remainder (carryPending); carryOver reaches render as pendingSamples. With
     * pitchRatio 1, 2 bars of 2,000,000,000 and 16 steps, adv 0.75 from 0 moves 3,000,000,000: 1
     * bar, 8 steps, no remainder; adv 0.99 moves back 40,000,000.
     */
    public void seekToFraction(double adv) {
        long gap = bufferLength / getCurrentLength();
        long bl = bufferLength;
        long currentPos = anchorSet ? altLength : positionTicks;
        long pbl;
        if (fixedRate) {
            long pos = position * bl;
            pbl = bl;
            currentPos -= pos;
        } else {
            pbl = getCurrentSize() * bl;
        }
        long amt = (long) ((adv * pbl) / pitchRatio) - currentPos;
        long pgap = pbl - gap;
        if (amt > pgap) {
            amt -= pbl;
        } else if (amt < -pgap) {
            amt += pbl;
        }
        long ncol = 0;
        // Division truncates toward zero, so -3,000,000,000 gives -1 bar and the remainder keeps
        // the sign.
        if (amt > bl) {
            ncol = amt / bl;
        } else if (amt < -bl) {
            ncol = amt / bl;
        }
        long amt1P = ncol == 0 ? amt : amt - ncol * bl;
        long bar = 0;
        if (amt1P > gap) {
            bar = amt1P / gap;
        } else if (amt1P < -gap) {
            bar = amt1P / gap;
        }
        long amt1 = bar == 0 ? amt1P : amt1P - bar * gap;
        accumulatedTicks += amt;
        carryOver = amt;
        carryPending = amt1;
        pendingShift = (int) ncol;
    }

    /**
     * Track parameter echo on the CC output: param and channel must map to a field, and the field
     * must be in paramIndex.
     */
    public void routeTrackEvent(int track, int param, byte note, int channel, int flags, int tiMxfLow, boolean st_mc) {
        if (!AppFlags.outputEnabled || (AppFlags.ccOutputFlags & 0x10) != 16) {
            return;
        }
        int mapped_channel = Keys.mapTrackParam(param, channel);
        if (mapped_channel == -1) {
            return;
        }
        int subsynthIndex = Keys.paramIndex.indexOf(mapped_channel);
        if (subsynthIndex != -1) {
            sendEvent(AppFlags.trackModes[track], track == currentSlot ? AppFlags.selectedMode : defaultMode, 3, subsynthIndex, Keys.scaleValue(mapped_channel, note), flags, tiMxfLow, st_mc);
        }
    }

    public void setMixerEnabled(boolean enable) {
        mixer.stopped = !enable;
    }

    public void resetOutputState() {
        isOutputEnabled = false;
        anchorSet = false;
    }

    /**
     * Imports a parsed note file into consecutive pattern slots from 0, one bank per pass of the
     * outer loop, and returns the most notes that met in one sample cell. Drum tracks come from
     * track entries (isMidiOrDemo), sample instruments from sample entries (isDebugOrDemo). A bank
     * whose events do not fit the grid is built again in a tolerant second pass (repeat).
     */
    public int renderPattern(ListData f, boolean isCascade, boolean excludeRests, int shift) {
        if (isRealtimeMode()) {
            statusText = f.name;
        }

        int entry_cnt = f.entryCount;
        StepEntry[] entries = f.entries;
        TempoMap tempo_scale = ImportUtils.tempoMapFor(f.division);

        // The first positive tempo wins, clamped to 20..999
        float tempo = -1.0F;
        for (int n = 0; n < entry_cnt; n++) {
            float cur_tempo = ImportUtils.tempoOf(entries[n]);
            if (!(cur_tempo > 0.0F)) {
                continue;
            }
            if (cur_tempo > 999.0F) {
                tempo = 999.0F;
            } else if (cur_tempo < 20.0F) {
                tempo = 20.0F;
            } else {
                tempo = cur_tempo;
            }
            break;
        }

        // Without a tempo event the import runs at 120.
        if (tempo == -1.0F) {
            tempo = 120.0F;
        }

        PitchInfo tuning = null;
        for (int n = 0; n < entry_cnt; n++) {
            PitchInfo cur_tuning = ImportUtils.tuningOf(entries[n]);
            if (cur_tuning != null) {
                tuning = cur_tuning;
                break;
            }
        }

        if (tuning == null) {
            tuning = PitchInfo.DEFAULT;
        }

        int bank = 0;
        boolean repeat = false;
        long global_start_time = 0L;
        int exc_max_event_cnt = 0;

        while (true) {
            int min_cascadable_steps;
            // A bank may double its bar count while it has at most half this limit: up to 4 bars
            // on the first pass, 8 on a repeat or with excludeRests.
            if (excludeRests || repeat) {
                min_cascadable_steps = 8;
            } else {
                min_cascadable_steps = 4;
            }

            // Each bank starts from a fresh default, never from the init patch.
            ParameterBank current_pattern = getPattern(true);
            current_pattern.titleA = f.name + "-" + StringRes.bankLabel(bank);

            TrackFiller.applyTuning(tuning.scale, tuning.root(), current_pattern, repeat);

            current_pattern.storedLevel = TimeFormatter.tempoValue(tempo);
            // A template's notes, velocities and timing are merged in before the import.
            if (isMidiOrDemo() && f.hasTemplate() && f.template != null) {
                NoteMask note_filter = new NoteMask(false);
                note_filter.includeNotes = true;
                note_filter.includeVelocity = true;
                note_filter.includeTiming = true;
                GridOps.merge(f.template, current_pattern, note_filter, null);
            }

            int step_res = current_pattern.rateValue;
            int nb_steps = current_pattern.panValue;
            // step_ticks is one bar in nanoseconds and internal_steps_ticks one beat: 16 steps,
            // rate 4 and 120 BPM give 2,000,000,000 and 500,000,000.
            long step_ticks = (long) (nb_steps * (6E10F / tempo / step_res));
            long internal_steps_ticks = step_res * step_ticks / nb_steps;
            int nb_slots = current_pattern.currentLevel;
            long bank_ticks = nb_slots * step_ticks;

            // The requested shift only applies to the very first bank
            if (shift != 0 && bank == 0 && !repeat && global_start_time == 0L) {
                // shift whole banks of the file are skipped before the first bank starts.
                global_start_time = shift * bank_ticks;
            }

            long next_bank_time = global_start_time + bank_ticks;

            TickCounter ticks_count = new TickCounter();
            boolean event_cnt_exc = false;
            int evt_count = 0;
            int overcapacity = 0;

            int idx = 0;
            while (idx < entry_cnt) {
                StepEntry cur_entry = f.entries[idx];
                ItemInfo cur_track_data = f.trackInfos[idx];

                boolean is_phrase = cur_track_data.drumKit;
                int track_pos = cur_track_data.trackIndex;
                int sample_pos = cur_track_data.sampleIndex;

                // Entries that feed neither a drum track nor a sample slot are skipped.
                boolean render_track = isMidiOrDemo() && (is_phrase || (track_pos >= 0));
                boolean render_sample = isDebugOrDemo() && sample_pos >= 0;

                if (!render_track && !render_sample) {
                    idx++;
                    continue;
                }

                ListInfo phrase = null;
                if (is_phrase) {
                    phrase = Keys.primaryMap;
                }

                int evt_total = cur_entry.eventCount();

                for (int k = 0; k < evt_total; k++) {
                    Event cur_event = cur_entry.eventAt(k);
                    if (!ImportUtils.isNoteEvent(cur_event)) {
                        continue;
                    }
                    NoteEvent quant_note = (NoteEvent) cur_event.message();
                    // Event time in nanoseconds: a tick of 480 at 480 ticks per beat lands
                    // 500,000,000 in, one beat at 120 BPM.
                    long event_time = cur_event.tick() * internal_steps_ticks / tempo_scale.ticksPerBeat(tempo);
                    if (event_time < global_start_time) {
                        continue;
                    }

                    // Past the bank end the bank grows if allowed; if it still does not fit, this
                    // entry's remaining events wait for the next bank while later entries are
                    // still read.
                    if (event_time >= next_bank_time) {
                        if (nb_slots <= min_cascadable_steps / 2) {
                            current_pattern.setLevel(nb_slots * 2);
                            nb_slots = current_pattern.currentLevel;
                            bank_ticks = step_ticks * nb_slots;
                            next_bank_time = global_start_time + bank_ticks;
                        }
                        if (event_time >= next_bank_time) {
                            overcapacity = 1;
                            break;
                        }
                    }

                    long bank_offset = event_time - global_start_time;
                    long slot_start = 0L;
                    int sl_idx = 0;
                    // Finds the bar holding the event.
                    while (sl_idx < nb_slots - 1) {
                        long next_slot_start = slot_start + step_ticks;
                        if (bank_offset < next_slot_start) {
                            break;
                        }
                        sl_idx++;
                        slot_start = next_slot_start;
                    }

                    double old_grid_idx = (double) nb_steps * (bank_offset - slot_start) / step_ticks;
                    int sub_grid_idx;
                    int grid_idx;
                    // Cascade keeps an offset in 32nds of a step: 5.4 steps gives step 5 with
                    // micro-timing 13; 5.99 rounds up to step 6 with offset 0.
                    if (isCascade) {
                        grid_idx = (int) old_grid_idx;
                        sub_grid_idx = (int) ((old_grid_idx - grid_idx) * 32.0 + 0.5);
                        if (sub_grid_idx >= 32) {
                            grid_idx++;
                            sub_grid_idx = 0;
                        }
                    } else {
                        double grid_error = old_grid_idx - (int) old_grid_idx;

                        // An event far from the grid forces a second pass of this bank
                        if (!repeat && grid_error >= 0.25 && grid_error < 0.75) {
                            event_cnt_exc = true;
                            break;
                        }

                        // On the repeat pass every event rounds to the nearest step: 5.5 goes to
                        // step 6.
                        grid_idx = (int) (old_grid_idx + 0.5);
                        sub_grid_idx = 0;
                    }

                    // Rounding into the next bar moves to its step 0; past the last bar the bank
                    // grows when allowed, otherwise this entry stops for the bank.
                    if (grid_idx == nb_steps) {
                        if (++sl_idx >= nb_slots) {
                            if (nb_slots > min_cascadable_steps / 2) {
                                overcapacity = 1;
                                break;
                            }
                            current_pattern.setLevel(nb_slots * 2);
                            nb_slots = current_pattern.currentLevel;
                            bank_ticks = step_ticks * nb_slots;
                            next_bank_time = global_start_time + bank_ticks;
                        }
                        grid_idx = 0;
                    }

                    int left = quant_note.note();
                    int right = quant_note.velocity();
                    if (render_track) {
                        int track_to_render;
                        // Drum kit entries pick the track by note through the primary map and skip
                        // notes outside the drum tracks; other entries use their own track and
                        // store the note in params[14].
                        if (is_phrase) {
                            track_to_render = phrase.trackForNote(left);
                            if (track_to_render < 0 || track_to_render > AppFlags.trackCount - 1) {
                                continue;
                            }
                        } else {
                            track_to_render = track_pos;
                        }
                        Cell step_to_fill = current_pattern.tracks[track_to_render].cells[sl_idx][grid_idx];
                        // A cell hit twice aborts the first pass for a repeat; on the repeat the
                        // later note overwrites it.
                        if (step_to_fill.active && !repeat) {
                            event_cnt_exc = true;
                            break;
                        }
                        step_to_fill.active = true;
                        step_to_fill.velocity = (byte) (right & 0xFF);
                        step_to_fill.microTiming = (byte) (sub_grid_idx & 0xFF);
                        if (!is_phrase) {
                            step_to_fill.params[14] = (byte) (left & 0xFF);
                        }

                        evt_count++;
                    } else if (render_sample) {
                        Instrument smp_instr = current_pattern.auxTracks[sample_pos];
                        // Loading the sample keeps rollParams[3] and staticParams[0] as they were.
                        if (cur_track_data.loadSample) {
                            SampleData smp_data;
                            smp_data = f.sampleData;
                            if (smp_data != null) {
                                byte captRetrig = smp_instr.rollParams[3];
                                byte aDah = smp_instr.staticParams[0];
                                GridOps.loadInstrument(smp_data.sample, smp_instr, -1, true, true, false, false);
                                smp_instr.rollParams[3] = captRetrig;
                                smp_instr.staticParams[0] = aDah;
                            }
                        }
                        Cell cap_step = smp_instr.cells[sl_idx][grid_idx];
                        // Sample length runs to the next event of the same note in grid steps,
                        // rounded: an event 3.6 steps later gives 4. A last note lasts 1 step.
                        Event next_event = ImportUtils.nextNoteEvent(cur_entry, k + 1, left);
                        long next_ev_time;
                        int audio_dur;
                        if (next_event != null) {
                            double grid_event_window = step_ticks / nb_steps;
                            next_ev_time = next_event.tick() * internal_steps_ticks / tempo_scale.ticksPerBeat(tempo);
                            audio_dur = (int) ((double) (next_ev_time - event_time) / grid_event_window + 0.5);
                        } else {
                            audio_dur = 1;
                        }

                        cap_step.set((short) audio_dur, (byte) (left & 0xFF), (byte) (right & 0xFF), (byte) (sub_grid_idx & 0xFF));

                        // Key "1BBSSLLGG": bank, sample, slot and grid position, two digits each
                        StringBuffer buf_taskid = new StringBuffer();
                        buf_taskid.append(1);
                        if (bank < 10) {
                            buf_taskid.append('0');
                        }
                        buf_taskid.append(bank);
                        if (sample_pos < 10) {
                            buf_taskid.append('0');
                        }
                        buf_taskid.append(sample_pos);
                        if (sl_idx < 10) {
                            buf_taskid.append('0');
                        }
                        buf_taskid.append(sl_idx);
                        if (grid_idx < 10) {
                            buf_taskid.append('0');
                        }
                        buf_taskid.append(grid_idx);
                        // Bank 1, sample 2, bar 0, step 5 give "101020005", parsed as 101020005;
                        // counting notes per key yields exc_max_event_cnt.
                        int audio_note_id = Integer.parseInt(buf_taskid.toString());
                        int evt_played = ticks_count.get(audio_note_id, 0) + 1;
                        ticks_count.put(audio_note_id, evt_played);
                        if (evt_played > exc_max_event_cnt) {
                            exc_max_event_cnt = evt_played;
                        }
                        evt_count++;
                    }
                }
                if (event_cnt_exc) {
                    break;
                }
                idx++;
            }

            // The failed bank is released and rebuilt from scratch with repeat set.
            if (event_cnt_exc) {
                current_pattern.releaseAll();
                repeat = true;
                continue;
            }

            // A bank with notes, or one that overflowed, fills the next slot, and the next bank
            // starts after it with repeat off until all slots are used.
            if (evt_count != 0 || overcapacity != 0) {
                setBank(current_pattern, bank);
                if (isRealtimeMode()) {
                    EditRecord r = new EditRecord();
                    r.index = bank;
                    r.start = false;
                    r.terminal = false;
                    history.add(r);
                }

                bank++;
                global_start_time += bank_ticks;
                if (bank < AppFlags.patternCount) {
                    repeat = false;
                    continue;
                }
            } else {
                // An empty bank ends the import and is released.
                current_pattern.releaseAll();
            }

            // A realtime import with a single chain entry rebuilds the chain.
            if (isRealtimeMode()) {
                PatternList u = history;
                if (u.count == 1) {
                    u.rebuild();
                }
            }

            return exc_max_event_cnt;
        }
    }

    /**
     * Writes a raw parameter byte; a negative step means the last step of the previous bar,
     * wrapping to the last bar.
     */
    public void writeCell(Engine2 d, int cfx, byte dataval, int sl_idx, int step_idx) {
        if (step_idx < 0) {
            step_idx = getCurrentLength() - 1;
            sl_idx--;
            if (sl_idx < 0) {
                sl_idx = getCurrentSize() - 1;
            }
        }
        d.cells[sl_idx][step_idx].params[cfx] = dataval;
    }

    /**
     * As routeTrackEvent, with the field looked up directly.
     */
    public void routeParamEvent(int track, int field, byte value, int flags, int tiMxfLow, boolean st_mc) {
        if (!AppFlags.outputEnabled || (AppFlags.ccOutputFlags & 0x10) != 16) {
            return;
        }
        int subsynthIndex = Keys.paramIndex.indexOf(field);
        if (subsynthIndex != -1) {
            sendEvent(AppFlags.trackModes[track], track == currentSlot ? AppFlags.selectedMode : defaultMode, 3, subsynthIndex, Keys.scaleValue(field, value), flags, tiMxfLow, st_mc);
        }
    }

    /**
     * On a change mirrors the state into Config.playEnabled, activates or deactivates the working
     * pattern, and with dispatch reports it as 0 or 1.
     */
    public void applyPlayState(boolean enable, boolean dispatch) {
        if (enable != enabled2) {
            enabled2 = enable;
            Config.playEnabled = enable;
            if (enable) {
                currentTrack.activate();
            } else {
                currentTrack.deactivate();
            }
            if (dispatch) {
                sendMidiMessage(97, (byte) (enable ? 1 : 0), -1, -1, false);
            }
        }
    }

    /**
     * Moves the playhead back by time ticks. Crossing the bar start moves position back one bar;
     * before bar 0 both wrap to the last bar: at bar 0 with 1,000,000,000 ticks, rewinding
     * 1,500,000,000 over 2 bars of 2,000,000,000 gives bar 1 at 3,500,000,000.
     */
    public final void rewindBy(long time) {
        int cur_timeslot = position;
        long bt = bufferLength;

        long new_ticks = positionTicks - time;
        long new_group_beats = new_ticks - cur_timeslot * bt;
        if (new_group_beats < 0L) {
            int nb_slots = currentTrack.currentLevel;
            cur_timeslot--;
            if (cur_timeslot < 0) {
                cur_timeslot += nb_slots;
                new_ticks = new_group_beats + bt * nb_slots;
            }
        }

        position = cur_timeslot;
        positionTicks = new_ticks;

        lastUpdateTime = 0L;
    }

    /**
     * Each rendered note step ages every held note by one; a note held over 128 steps is dropped
     * unwritten. A removal keeps the index, so the next entry is not skipped.
     */
    public final void pruneStaleEntries() {
        int idx = 0;
        try {
            while (idx < stepQueue.size()) {
                StepEvent slot = (StepEvent) stepQueue.get(idx);
                slot.delay++;
                if (slot.delay > 128) {
                    stepQueue.remove(idx);
                } else {
                    idx++;
                }
            }
        } catch (ClassCastException | NullPointerException ignored) {
        }
    }

    public void onPlayReady() {
        // Leaves recording when play becomes ready during recorded playback.
        if (recording && enabled) {
            toggleEnabled();
        }
    }

    public void routeSampleEvent(int track, int field, byte value, int flags, int tiMxfLow, boolean st_mc) {
        if (!AppFlags.outputEnabled || (AppFlags.ccOutputFlags & 0x10) != 16) {
            return;
        }
        int mapped_field = Keys.mapSampleParam(field);
        if (mapped_field == -1) {
            return;
        }
        int subsynthIndex = Keys.paramIndex.indexOf(mapped_field);
        if (subsynthIndex != -1) {
            sendEvent(AppFlags.trackModes[track], track == currentSlot ? AppFlags.selectedMode : defaultMode, 3, subsynthIndex, Keys.scaleValue(mapped_field, value), flags, tiMxfLow, st_mc);
        }
    }

    /**
     * On a change mirrors the display flag into the five settings holders and with dispatch
     * reports it as 0 or 1.
     */
    public void applyDisplayState(boolean enable, boolean dispatch) {
        if (enable != active2) {
            active2 = enable;
            ViewState.displayEnabled = enable;
            RenderOptions.displayEnabled = enable;
            GridSettings.displayEnabled = enable;
            PrefsHolder.displayEnabled = enable;
            EffectSettings.displayEnabled = enable;

            if (dispatch) {
                sendMidiMessage(98, (byte) (enable ? 1 : 0), -1, -1, false);
            }
        }
    }

    public void rewindTime() {
        // lastUpdateTime moves back one bar; advanceTime goes the other way.
        lastUpdateTime -= bufferLength;
    }

    public final void advanceBy(long time) {
        int last_timeslot = position;
        long bt = bufferLength;

        long new_ticks = positionTicks + time;
        long new_group_beats = new_ticks - last_timeslot * bt;
        if (new_group_beats > bt) {
            long overflow = new_group_beats - bt;
            int nb_slots = currentTrack.currentLevel;

            last_timeslot++;
            if (last_timeslot >= nb_slots) {
                last_timeslot -= nb_slots;
                new_ticks = overflow;
            }
        }

        position = last_timeslot;
        positionTicks = new_ticks;

        lastUpdateTime = 0L;
    }

    public void recordEvent(boolean st_action, boolean is_default) {
        int cur_index = currentIndex;
        int new_index = cur_index + 1;
        if (!history.hasRoom(cur_index)) {
            toggleEnabled();
            return;
        }

        EditRecord i = history.entries[new_index];
        i.index = activeIndex;
        i.start = st_action;
        i.terminal = is_default;

        if (new_index == 0) {
            onFlush();
        }

        currentIndex = new_index;

        requestUpdate();
    }

    public void routeMixerEvent(int track, int field, byte value, int flags, int tiMxfLow, boolean st_mc) {
        if (!AppFlags.outputEnabled || (AppFlags.ccOutputFlags & 0x10) != 16) {
            return;
        }
        int mapped_field = Keys.mapMixerParam(field);
        if (mapped_field == -1) {
            return;
        }
        int subsynthIndex = Keys.paramIndex.indexOf(mapped_field);
        if (subsynthIndex != -1) {
            sendEvent(AppFlags.trackModes[track], track == currentSlot ? AppFlags.selectedMode : defaultMode, 3, subsynthIndex, Keys.scaleValue(mapped_field, value), flags, tiMxfLow, st_mc);
        }
    }

    public void setLength(int nb_steps) {
        int min_steps = 1;
        int max_steps = 16;
        if (nb_steps > max_steps) {
            nb_steps = max_steps;
        } else if (nb_steps < min_steps) {
            nb_steps = min_steps;
        }

        if (getCurrentLength() != nb_steps) {
            currentTrack.panValue = nb_steps;

            updateTiming();
            refreshTempo();

            PatternList u = history;
            u.notifyChanged();
        }
    }

    public void rewindTimeByLength() {
        long bufLen = lastUpdateTime;
        long bt = bufferLength;
        ParameterBank t = currentTrack;
        bufLen -= bt * t.rateValue / t.panValue;
        lastUpdateTime = bufLen;
    }

    public void advanceTime() {
        lastUpdateTime += bufferLength;
    }

    public void writeCellValue(Engine2 d, int cfx, byte dataval, int sl_idx, int step_idx, boolean st_sync) {
        if (step_idx < 0) {
            step_idx = getCurrentLength() - 1;
            sl_idx--;
            if (sl_idx < 0) {
                sl_idx = getCurrentSize() - 1;
            }
        }

        if (st_sync) {
            ParameterBank p = currentTrack;
            int nb_slots = p.currentLevel;
            int step_cnt = p.panValue;
            int surv_value_idx = d.valueAt(cfx, sl_idx, step_idx, nb_slots, step_cnt);
            if (surv_value_idx == -128) {
                d.refresh();
                byte surv_value = d.rollParams[cfx];

                int s = 0;
                while (s < nb_slots) {
                    int st = 0;
                    while (st < step_cnt) {
                        d.cells[s][st].params[cfx] = surv_value;
                        st++;
                    }
                    s++;
                }
            }
        }

        d.cells[sl_idx][step_idx].params[cfx] = dataval;

        if (AppFlags.propagateEdits) {
            d.propagate(sl_idx, currentTrack.currentLevel, step_idx, cfx, AppFlags.propagateMode);
        }
    }

    public void sendPatternValue(int p, int value, int field) {
        sendPatternEvent(p, value, field, -1, -1, false);
    }

    public void setTrackCount(int newNbSlots) {
        if (newNbSlots > 8) {
            newNbSlots = 8;
        } else if (newNbSlots < 1) {
            newNbSlots = 1;
        }
        int old_size = getCurrentSize();
        if (old_size != newNbSlots) {
            currentTrack.resetPosition(old_size, newNbSlots);
            updateTiming();
            refreshTempo();
            PatternList u = history;
            u.notifyChanged();
            if (position > newNbSlots - 1) {
                if (enabled) {
                    position = 0;
                    setColumnLatch(0);
                    return;
                }
                resetPosition(false);
            }
        }
    }

    // Exports the recording: renders into a temporary file, then converts it into the target file.
    public final void exportRecording(RecordingContext.ExportSettings setup) {
        refreshAll(true, false, false);
        refreshAll(true, false, false);

        InitParams recordingCtx = AudioHost.device;
        RecordingContext recordingCfg = recordingCtx.recordingContext;

        String tmp_filename = setup.directory + "/tmp.rec";
        String exp_filename = setup.directory + "/" + setup.name + FileNameUtils.extension(8);

        try {
            DataOutputStream rec_fout = null;
            DataInputStream fin = null;
            DataOutputStream fout = null;

            try {
                // 1. Write to temp file
                rec_fout = FileOpener.openOutput(tmp_filename, false);

                advance(false, false, false);

                exportRunning = true;
                isBypassed = isChanged && !inputActive;
                countdown = fieldIndex;

                recordingCfg.start(setup);

                while (exportRunning) {
                    recordingCtx.renderBlock(rec_fout);
                }
                // The render ends with its last pass: the player stops at the pattern's start (its
                // step counter at step 1 again, as the last block played on into the next pass) with
                // no note sounding on, so that the next export (a separate channel's), bounce or
                // play starts from there as this one did.
                enabled = false;
                paused = true;
                resetPosition(false);
                scheduleStep(0);
                currentTrack.prepareAll();
                onPlayStateChanged(false, true);

                recordingCfg.writeTo(rec_fout);

                refreshAll(true, false, false);

                rec_fout.close();

                // 2. Open temp file for reading
                fin = FileOpener.openInput(tmp_filename);

                // 3. Prepare output file
                RecordingReader recin = new RecordingReader(setup.sampleRate, setup.channelCount, setup.bitsPerSample, false, fin.available(),
                        false, setup.sampleFormat);
                fout = FileOpener.openOutput(exp_filename, false);

                switch (setup.format) {
                    case 0 -> RecordingWriter.encode(fin, fout, recin, recordingCfg.levels, true, null);
                    case 1 -> RecordingWriter.encode(fin, fout, recin, recordingCfg.levels, false, null);
                    default -> RecordingWriter.copy(fin, fout, recin, null);
                }

                try {
                    fin.close();
                } catch (IOException ignored) {
                }
                try {
                    fout.close();
                } catch (IOException ignored) {
                }

                // Remove temp file
                new File(tmp_filename).delete();
            } catch (Exception ex) {
                refreshAll(true, false, false);

                try {
                    if (rec_fout != null) rec_fout.close();
                    if (fin != null) fin.close();
                    if (fout != null) fout.close();
                } catch (IOException ignored) {
                }

                Engine.ui.setProgress(null);
                Engine.ui.setBusy(false);
                recordingCtx.restore();

                throw new RuntimeException(ex);
            }
        } finally {
            refreshAll(true, false, false);
            refreshAll(true, false, false);
        }
    }

    public void advanceTimeByLength() {
        long bufLen = lastUpdateTime;
        long bt = bufferLength;
        ParameterBank t = currentTrack;
        bufLen += bt * t.rateValue / t.panValue;
        lastUpdateTime = bufLen;
    }

    public void releaseMappedNote(int track, byte note, boolean quantize) {
        try {
            int refPos = stepQueue.indexOf(note);
            if (refPos >= 0) {
                StepEvent q = (StepEvent) stepQueue.get(refPos);
                stepQueue.remove(refPos);

                Cell cell = q.target;

                short delay = q.delay;

                cell.set(delay < 1 ? (short) 1 : delay, note, q.channel, (byte) 0);
            }
        } catch (IndexOutOfBoundsException | NullPointerException ignored) {
        }
    }

    public void sendPatternEvent(int t, int field, int value, int flags, int tiMxfLow, boolean st_mc) {
        if (!AppFlags.outputEnabled || (AppFlags.noteOutputFlags & 0x10) != 16) {
            return;
        }

        PlayMode mapped_ptp = t == currentSlot ? AppFlags.selectedMode : defaultMode;

        sendEvent(AppFlags.trackModes[t], mapped_ptp, 2, field, value, flags, tiMxfLow, st_mc);

        if (AppFlags.drumMode.isActive()) {
            int mapped_field = Keys.trackNote(t);
            int subsynthIdx = Keys.noteIndex.indexOf(mapped_field);
            if (subsynthIdx != -1) {
                PlayMode to_ptp = defaultMode;

                sendEvent(AppFlags.drumMode, to_ptp, 2, subsynthIdx, value, flags, tiMxfLow, st_mc);
            }
        }
    }

    public void requestUpdate() {
        if (armed3) {
            return;
        }
        updateRequested = true;
    }

   public final void exportPattern(String name, String path, int type, int[] tracks, int[] genTracks, String appName, String appVersion)
   {
      // Flush all pending edits before exporting
      refreshAll(true, false, false);

      InitParams e = AudioHost.device;
      ParameterBank track = currentTrack;
      int length = track.panValue;
      int patternCount = track.currentLevel;

      ListInfo trackResolver;
      String trackName;

      try {
         switch (type) {

            case 0:
               trackResolver = Keys.primaryMap;
               trackName = StringRes.primaryMapName(AppFlags.config);
               break;

            case 1:
               trackResolver = Keys.secondaryMap;
               trackName = StringRes.secondaryMapName(AppFlags.config);
               break;

            case 2:
            default:
               trackResolver = null;
               trackName = null;
               break;

         }

         // Without a note map every channel gets its own track
         boolean useGlobalList = trackResolver == null;

         double magic = 2.2;

         // Duration of an exported note
         long lead = (int) (800 / getTrackLength() / magic);

         long stride = bufferLength;
         int stepCount = getTrackLength();

         int curLength = getCurrentLength();

         // Length of one pass through the pattern
         long patternSpan = patternCount * stride;
         // Length of a quarter note, mapped to 800 ticks
         long quarterLength = stepCount * stride / curLength;

         MidiData midiData = MidiParser.createSequence(0.0F, 800);

         // Common use track
         MidiTrack commonTrack = midiData.newTrack();

         commonTrack.add(MidiParser.trackName("Meta Track"));
         float masterLevel = getClampedTempo();
         commonTrack.add(MidiParser.tempo(masterLevel, 0L));

         TrackResolver.Pair ref = TrackResolver.find(track, false);
         if (ref != null) {
            commonTrack.add(MidiParser.timeSignature(new NoteEvent(ref.first, ref.second), 0L));
         }

         StringBuffer stringBuffer = new StringBuffer();
         if (track.titleA != null && track.titleA.length() > 0) {
            stringBuffer.append(track.titleA);
         }
         else {
            stringBuffer.append("<unnamed pattern>");
         }

         commonTrack.add(MidiParser.text(stringBuffer
                 .append(" : Exported with ").append(appName).append(" ").append(appVersion).toString()));

         // Length of the whole sequence ( 800 per quarter note )
         long sequenceLength = passCount * patternSpan * 800L / quarterLength;
         commonTrack.add(MidiParser.trackLength(sequenceLength));

         Engine2 metaBankCursor = track.sourceBuffer;

         // Tempo changes of the meta bank
         if (metaBankCursor.valueAt(1, 0, 0, patternCount, length) != -32640) {
            // For each pass
            for (int p = 0; p < passCount; p++) {

               // Calc the offset for that pass
               long offset = p * patternSpan;
               // Get the content of the bank
               Cell[][] sCells = metaBankCursor.cells;

               // For each row in matrix
               for (int y = 0; y < patternCount; y++) {
                  // Get the Y position
                  long yp = (y * stride + offset);
                  // For each step
                  for (int x = 0; x < length; x++) {
                     // Fetch the cell
                     Cell cell = sCells[y][x];
                     short bpm = cell.hiresValue(1);
                     // If used
                     if (bpm != -32640) {

                        // The timing of the event
                        long time = (yp + sumDurations(x, durationsB)) * 800L / quarterLength;

                        float finalBPM = TimeFormatter.decode(bpm);
                        commonTrack.add(MidiParser.tempo(finalBPM, time));
                     }
                  }
               }
            }
         }

         // For generator tracks
         if (tracks.length > 0) {

            ChannelBuffer[] instruments = track.tracks;

            int tracksCount = instruments.length;

            // Common track?
            MidiTrack gTrack = null;

            // With a note map all channels share one track
            if (!useGlobalList) {
               gTrack = midiData.newTrack();
               gTrack.add(MidiParser.trackName(trackName));
               gTrack.add(MidiParser.trackLength(sequenceLength));
            }

            // For each instrument
            for (int i = 0; i < tracksCount; i++) {
               ChannelBuffer cb = instruments[i];

               boolean labels = track.isOpenSet(cb);

               // Or value
               if (Arrays.binarySearch(tracks, i) >= 0 || labels) {

                  // Select the matching step positions
                  long[] lfoPosition = null;

                  if (cb.primary) {
                     lfoPosition = controllerValues;
                  }
                  else {
                     lfoPosition = durationsB;
                  }

                  // Per track case ?
                  if (useGlobalList) {
                     gTrack = midiData.newTrack();
                     gTrack.add(MidiParser.trackName(StringRes.channelLabel(i) + " : " + cb.getLabel()));
                     gTrack.add(MidiParser.trackLength(sequenceLength));
                  }

                  // Gate state, carried from cell to cell
                  int tie = 0;

                  // For each pass
                  for (int p2 = 0; p2 < passCount; p2++) {

                     // Offset
                     long offset = p2 * patternSpan;

                     // Get the content of the bank
                     Cell[][] sCells = cb.cells;

                     // For each row in matrix
                     for (int y = 0; y < patternCount; y++) {

                        // A position on the y axis.
                        long yp = (offset + (y * stride));

                        // For each step
                        for (int x = 0; x < length; x++) {

                           long xp = yp + sumDurations(x, lfoPosition);

                           // Fetch the cell
                           Cell target = sCells[y][x];
                           boolean triggered = target.active;
                           if (triggered) {

                              byte glide = target.condition;

                              boolean glider = tie != 0;
                              // Condition of the trigger
                              switch (glide) {
                                 case 0:
                                    glider = true;
                                    break;

                                 case 1:
                                    // Keep the previous state
                                    break;

                                 case 2:
                                    glider = !glider;
                                    break;

                                 case 3:
                                    glider = (p2 == 0);
                                    break;

                                 case 4:
                                    glider = (p2 > 0);
                                    break;

                                 case 5:
                                    glider = (random.nextFloat() < 0.05f);
                                    break;

                                 case 6:
                                    glider = (random.nextFloat() < 0.10f);
                                    break;

                                 case 7:
                                    glider = (random.nextFloat() < 0.15f);
                                    break;

                                 case 8:
                                    glider = (random.nextFloat() < 0.20f);
                                    break;

                                 case 9:
                                    glider = (random.nextFloat() < 0.25f);
                                    break;

                                 case 10:
                                    glider = (random.nextFloat() < 0.30f);
                                    break;

                                 case 11:
                                    glider = (random.nextFloat() < 0.35f);
                                    break;

                                 case 12:
                                    glider = (random.nextFloat() < 0.40f);
                                    break;

                                 case 13:
                                    glider = (random.nextFloat() < 0.45f);
                                    break;

                                 case 14:
                                    glider = (random.nextFloat() < 0.50f);
                                    break;

                                 case 15:
                                    glider = (random.nextFloat() < 0.55f);
                                    break;

                                 case 16:
                                    glider = (random.nextFloat() < 0.60f);
                                    break;

                                 case 17:
                                    glider = (random.nextFloat() < 0.65f);
                                    break;

                                 case 18:
                                    glider = (random.nextFloat() < 0.70f);
                                    break;

                                 case 19:
                                    glider = (random.nextFloat() < 0.75f);
                                    break;

                                 case 20:
                                    glider = (random.nextFloat() < 0.80f);
                                    break;

                                 case 21:
                                    glider = (random.nextFloat() < 0.85f);
                                    break;

                                 case 22:
                                    glider = (random.nextFloat() < 0.90f);
                                    break;

                                 case 23:
                                    glider = (random.nextFloat() < 0.95f);
                                    break;

                                 case 24:
                                    glider = (p2 % 2 == 0);
                                    break;

                                 case 25:
                                    glider = (p2 % 2 == 1);
                                    break;

                                 case 26:
                                    glider = (p2 % 3 == 0);
                                    break;

                                 case 27:
                                    glider = (p2 % 3 == 1);
                                    break;

                                 case 28:
                                    glider = (p2 % 3 == 2);
                                    break;

                                 case 29:
                                    glider = (p2 % 4 == 0);
                                    break;

                                 case 30:
                                    glider = (p2 % 4 == 1);
                                    break;

                                 case 31:
                                    glider = (p2 % 4 == 2);
                                    break;

                                 case 32:
                                    glider = (p2 % 4 == 3);
                                    break;

                                 case 33:
                                    glider = (p2 % 5 == 0);
                                    break;

                                 case 34:
                                    glider = (p2 % 5 == 1);
                                    break;

                                 case 35:
                                    glider = (p2 % 5 == 2);
                                    break;

                                 case 36:
                                    glider = (p2 % 5 == 3);
                                    break;

                                 case 37:
                                    glider = (p2 % 5 == 4);
                                    break;

                                 case 38:
                                    glider = (p2 % 6 == 0);
                                    break;

                                 case 39:
                                    glider = (p2 % 6 == 1);
                                    break;

                                 case 40:
                                    glider = (p2 % 6 == 2);
                                    break;

                                 case 41:
                                    glider = (p2 % 6 == 3);
                                    break;

                                 case 42:
                                    glider = (p2 % 6 == 4);
                                    break;

                                 case 43:
                                    glider = (p2 % 6 == 5);
                                    break;

                                 case 44:
                                    glider = (p2 % 7 == 0);
                                    break;

                                 case 45:
                                    glider = (p2 % 7 == 1);
                                    break;

                                 case 46:
                                    glider = (p2 % 7 == 2);
                                    break;

                                 case 47:
                                    glider = (p2 % 7 == 3);
                                    break;

                                 case 48:
                                    glider = (p2 % 7 == 4);
                                    break;

                                 case 49:
                                    glider = (p2 % 7 == 5);
                                    break;

                                 case 50:
                                    glider = (p2 % 7 == 6);
                                    break;

                                 case 51:
                                    glider = (p2 % 8 == 0);
                                    break;

                                 case 52:
                                    glider = (p2 % 8 == 1);
                                    break;

                                 case 53:
                                    glider = (p2 % 8 == 2);
                                    break;

                                 case 54:
                                    glider = (p2 % 8 == 3);
                                    break;

                                 case 55:
                                    glider = (p2 % 8 == 4);
                                    break;

                                 case 56:
                                    glider = (p2 % 8 == 5);
                                    break;

                                 case 57:
                                    glider = (p2 % 8 == 6);
                                    break;

                                 case 58:
                                    glider = (p2 % 8 == 7);
                                    break;

                                 default:
                                    glider = true;
                                    break;
                              }

                              tie = glider ? 1 : 0;

                              if (glider) {

                                 // Start of the note, shifted by the cell delay
                                 long d = cb.delayFor(target.microTiming, stepDuration(x, lfoPosition));

                                 long time = (xp + d) * 800L / quarterLength;

                                 // The velocity is the average of the cell and the channel value
                                 byte velValue = cb.valueAt(0, y, x, patternCount, length);

                                 int velocity = (target.velocity + cb.resolveVelocity(target.velocityMode, velValue)) / 2;

                                 if (useGlobalList) {
                                    byte tiePart = cb.valueAt(14, y, x, patternCount, length);
                                    if (tiePart == -128) {
                                       tiePart = cb.rollParams[14];
                                    }
                                    gTrack.add(MidiParser.noteOn(0, tiePart, velocity, time));
                                    gTrack.add(MidiParser.noteOff(0, tiePart, time + lead));
                                 }
                                 else {
                                    // Remap the channel through the note map
                                    int channel = trackResolver.lookup(Keys.trackNote(i));
                                    if (channel != -1) {
                                       gTrack.add(MidiParser.noteOn(9, channel, velocity, time));
                                       gTrack.add(MidiParser.noteOff(9, channel, time + lead));
                                    }
                                 }

                              }
                           }

                           // Control values are only written to per channel tracks
                           if (useGlobalList) {
                              long time = xp * 800L / quarterLength;

                              byte[] labels2 = target.params;

                              int length1 = labels2.length;

                              // For each value
                              for (int x2 = 0; x2 < length1; x2++) {
                                 // Pitch is written with the notes
                                 if (x2 != 14) {
                                    byte value;

                                    // For step 0 look up the static value
                                    if (y == 0 && x == 0) {
                                       value = cb.valueAt(x2, 0, 0, patternCount, length);
                                    }
                                    else {
                                       value = labels2[x2];
                                    }

                                    if (value != -128) {
                                       int cc = Keys.channelCc(x2);
                                       if (cc != -1) {
                                          // Resolve to the target list.
                                          int ccId = Keys.channelMap.lookup(cc);
                                          if (ccId != -1) {
                                             gTrack.add(MidiParser.controlChange(0, ccId, Keys.scaleValue(cc, value), time));
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // Next are controllers and trackerdata
         if (genTracks.length > 0) {

            Instrument[] bconfigs = track.auxTracks;

            int confCount = bconfigs.length;

            // Controllers tracks
            for (int i = 0; i < confCount; i++) {
               Instrument bs = bconfigs[i];

               boolean labels = track.isOpenSet(bs);

               if (Arrays.binarySearch(genTracks, i) >= 0 || labels) {

                  // Select the matching step positions
                  long[] lfoPosition = null;

                  if (bs.primary) {
                     lfoPosition = controllerValues;
                  }
                  else {
                     lfoPosition = durationsB;
                  }

                  MidiTrack gTrack = midiData.newTrack();
                  gTrack.add(MidiParser.trackName(StringRes.controllerLabel(i) + " : " + bs.getLabel()));
                  gTrack.add(MidiParser.trackLength(sequenceLength));

                  // For each pass
                  for (int p2 = 0; p2 < passCount; p2++) {

                     // Calc the offset for that pass
                     long offset = p2 * patternSpan;
                     // Get the content of the bank
                     Cell[][] sCells = bs.cells;

                     // For each row in matrix
                     for (int y = 0; y < patternCount; y++) {
                        // Get the Y position
                        long yp = (offset + (y * stride));
                        // For each step
                        for (int x = 0; x < length; x++) {

                           // Fetch the cell
                           Cell target = sCells[y][x];

                           // Events at cell
                           int notes = target.noteCount;

                           long xp = yp + sumDurations(x, lfoPosition);

                           // Loop over the notes
                           if (notes > 0) {

                              for (int note = 0; note < notes; note++) {

                                 byte sourceBant = target.noteOffsets[note];

                                 // The start position is the step plus the delay
                                 long time = (xp + bs.delayFor(sourceBant, stepDuration(x, lfoPosition))) * 800L / quarterLength;

                                 byte velocity = target.noteVelocities[note];
                                 byte end = target.notePitches[note];

                                 // Find the step and row where the note ends
                                 int secondnote = target.noteLengths[note] + x;
                                 int endRow = y;

                                 while (secondnote >= length) {
                                    secondnote = secondnote - length;
                                    endRow++;
                                 }

                                 long timeOff = (offset + endRow * stride + sumDurations(secondnote, lfoPosition) + bs.delayFor(sourceBant, stepDuration(secondnote, lfoPosition))) * 800L / quarterLength;

                                 gTrack.add(MidiParser.noteOn(0, end, velocity, time));

                                 gTrack.add(MidiParser.noteOff(0, end, timeOff));

                              }
                           }

                           long time = xp * 800L / quarterLength;

                           byte[] labels2 = target.params;
                           int length1 = labels2.length;
                           // For each value
                           for (int x2 = 0; x2 < length1; x2++) {
                              byte value;

                              // For step 0 look up the static value
                              if (y == 0 && x == 0) {
                                 value = bs.valueAt(x2, 0, 0, patternCount, length);
                              }
                              else {
                                 value = labels2[x2];
                              }

                              if (value != -128) {
                                 int cc = Keys.controllerCc(x2);
                                 if (cc != -1) {
                                    // -999 marks a value written as pitch bend
                                    if (cc == -999) {
                                       gTrack.add(MidiParser.pitchBend(0, Keys.mapRange((short) value, -100, 100), time));
                                    }
                                    else {
                                       int ccId = Keys.controllerMap.lookup(cc);

                                       if (ccId != -1) {
                                          gTrack.add(MidiParser.controlChange(0, ccId, Keys.scaleValue(cc, value), time));
                                       }
                                    }
                                 }

                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // And save
         MidiParser.write(midiData, path + "/" + name + FileNameUtils.extension(14));
      }
      catch (Exception f) {
         e.end();
         throw new RuntimeException(f);
      }
   }

   public void applyParameters(int A, int B, boolean b, boolean detached, boolean b1, boolean b2)
   {
      applyProgram(A, B, b, detached, b1, b2, null);

      invert = true;
   }

   public final void updateZoom()
   {
      // Read before and after the change, so onTempoChanged is called only when the clamped tempo
      // moves.
      float oldValue = getClampedTempo();

      fractionalPosition = outputGain * peakLevel + speedFactor * 15.0F;

      float newValue = getClampedTempo();

      // If changed, notify
      if (oldValue != newValue) onTempoChanged(newValue, oldValue);
   }

   public void sendSetting(int channel, int page, int type)
   {
      if (AppFlags.outputEnabled && (AppFlags.syncFlags & 16) == 16) {
         // Send to sync line
         sendEvent(AppFlags.outputMode, defaultMode, 4, channel, -1, page, type, false);
      }

      if (AppFlags.outputEnabled && (AppFlags.controlFlags & 16) == 16) {
         int i = Keys.outputMap.lookup(93);
         if (i != -1) {
            sendEvent(AppFlags.outputMode, defaultMode, 3, i, channel, page, type, false);
         }
      }
   }

   /**
    * Exports each pattern listed in targets to its own file, named e.name plus the pattern
    * name, selecting each one in turn. activeIndex, active2, inputActive and e.name are saved
    * first and restored after the loop.
    */
   public void exportTracks(RecordingContext.ExportSettings e, boolean useWriter, int[] targets, boolean update, int exportOption)
   {
      int oldA = activeIndex;
      boolean oldSelector = this.active2;

      applyDisplayState(false, false);

      setPlaying(false, true);

      // Restore row counts
      resetOffsets();

      InitParams ep = AudioHost.device;
      ep.begin();
      boolean oldActive = inputActive;
      setPlaying2(false, false);

      this.mixer.stopped = true;
      isChanged = update;
      this.fieldIndex = exportOption;

      int eLength = targets.length;

      String pre = e.name;

      // For each selected track
      for (int targetTrack = 0; targetTrack < eLength; targetTrack++) {

         int sourceIndex = targets[targetTrack];

         selectPattern(sourceIndex, 0, 0);

         ParameterBank track = currentTrack;
         int[] X = track.getActiveTrackIndices();
         int[] Y = track.getActiveAuxTracks();

         // Each pattern is written under the prefix plus its own name
         e.name = pre + formatTrackName(sourceIndex);

         exportSelection(e, useWriter, false, true, X, Y);

      }

      // Restore old
      e.name = pre;

      batchDepth++;

      Engine.ui.setProgress(null);

      Engine.ui.setBusy(false);

      ep.end();

      setPlaying2(oldActive, false);

      applyDisplayState(oldSelector, false);

      // Restore the old track index
      selectPattern(oldA, 0, 0);
   }

   /**
    * Selects a channel of currentTrack and reads it and all its lines back from the engine.
    * activeProgramIndex is stored before track.channels is indexed. An out-of-range index
    * therefore throws after the field has changed and after clearAllState has run.
    */
   public void selectProgram(int activeProgramIndex)
   {
      clearAllState();

      this.activeProgramIndex = activeProgramIndex;

      ParameterBank track = currentTrack;
      ChannelBuffer program = activeProgram = track.tracks[activeProgramIndex];
      activeBank = track;

      program.refresh();

      Note[] lines = activeProgram.slots;
      for (Note line : lines) {
         line.refresh();
      }

      includeSettings = true;
   }

   public void sendControlChange(int cc, byte value, int a, int b)
   {
      if (AppFlags.outputEnabled && (AppFlags.controlFlags & 16) == 16) {
         int ctr = Keys.parameterCc(cc);
         if (ctr != -1) {
            int channelIndex = Keys.outputMap.lookup(ctr);

            if (channelIndex != -1) {
               sendEvent(AppFlags.outputMode, defaultMode, 3, channelIndex, Keys.scaleValue(ctr, value), a, b, false);
            }
         }
      }
   }

   public void setResolution(int x)
   {
      // Keep the resolution within 50..75
      x = x <= 75 ? (x < 50 ? 50 : x) : 75;

      if (getCurrentStep() != x) {
         currentTrack.offset = x;
         updateTiming();
      }
   }

   @Override
   public void setHiresParameter(int parm, short val) {
      switch (parm) {
         // Set hires master tempo
         case 1: {
            if (bypassed || locked || frozen2) return;

            setTempo(TimeFormatter.decode(val), false, false);
            return;
         }
         default:
            Logger.error("ERROR: The hiresParameter: ", parm, " is not supported for this parameter holder!");
      }
   }


    // Renders one part into a temporary file, then writes it out in the chosen format.
    public void exportPart(RecordingContext.ExportSettings exportSettings, int partIndex) {
        boolean wasSoloed = this.active2;
        applyDisplayState(false, false);
        InitParams p = AudioHost.device;
        RecordingContext r = p.recordingContext;
        p.begin();
        currentTrack.muteAllAux();
        currentTrack.muteAll();
        String tempPath = exportSettings.directory + "/tmp.rec";
        String finalPath = exportSettings.directory + "/" + exportSettings.name + FileNameUtils.extension(0x08);
        GridBase part = getCurrentGrid().tracks[partIndex];
        DataInputStream tempIn = null;
        DataOutputStream tempOut = null;
        DataOutputStream finalOut = null;
        
        try {
            tempOut = FileOpener.openOutput(tempPath, false);
            r.start(exportSettings);
            SequencerEvent programChange = new SequencerEvent();
            programChange.type = 0x03;
            programChange.data1 = 0x0e;
            programChange.data2 = 60;
            programChange.targetId = part.engine.eventTargetId;
            part.engine.dispatchEvent(programChange);
            SequencerEvent allNotesOff = new SequencerEvent();
            allNotesOff.type = 0x00;
            allNotesOff.targetId = part.engine.eventTargetId;
            allNotesOff.enabled = true;
            allNotesOff.velocity = 127;
            allNotesOff.offset = 0;
            allNotesOff.data1 = -1;
            allNotesOff.data2 = -1;
            part.engine.dispatchEvent(allNotesOff);
            p.render(part.engine, tempOut);
            refreshAll(true, false, false);
            tempOut.close();
            tempIn = FileOpener.openInput(tempPath);
            RecordingReader recFile = new RecordingReader(exportSettings.sampleRate, exportSettings.channelCount, exportSettings.bitsPerSample, false, tempIn.available(), false, exportSettings.sampleFormat);
            finalOut = FileOpener.openOutput(finalPath, false);
            switch (exportSettings.format) {
                case 0x00:
                    RecordingWriter.encode(tempIn, finalOut, recFile, r.levels, true, null);
                    break;
                case 0x01:
                    RecordingWriter.encode(tempIn, finalOut, recFile, r.levels, false, null);
                    break;
                default:
                    RecordingWriter.copy(tempIn, finalOut, recFile, null);
                    break; }
            try {
                tempIn. close(); }
            catch (IOException e) {}
            try {
                finalOut.close(); }
            catch (IOException e) {}
            (new File(tempPath)).delete();
        }
        catch (Exception e) {
            refreshAll(true, false, false);
            try {
                if (tempOut != null)
                    tempOut.close();
                if (tempIn != null)
                    tempIn.close();
                if (finalOut != null)
                    finalOut.close(); }
            catch (IOException closeError) {}
            p.end();
            throw new RuntimeException(e); }
        p.end();
        applyDisplayState(wasSoloed, false); }


    public void applyProgram(int selectedProgramIndex, int clearRange, boolean clearLine, boolean invertMode, boolean clearCol, boolean includeAutomation, int[] cloneMap) {
        this.clearAllState();
        this.activeProgramIndex = selectedProgramIndex;
        ParameterBank bank = currentTrack;
        ChannelBuffer program = this.activeProgram = bank.tracks[selectedProgramIndex];
        this.activeBank = bank;
        program.refresh();
        for (Note e : program.slots) {
            e.refresh(); }
        this.blockIndex = clearRange;
        this.includeSound = clearLine;
        this.includeRouting = invertMode;
        this.includeNotes = clearCol;
        this.includeAutomation = includeAutomation;
        this.invert = false;
        this.mapping = cloneMap; }


    public void sendMidiMessage(int keyCode, byte keyMod, int octave, int velocity, boolean shift) {
        if (AppFlags.outputEnabled && (AppFlags.inputFlags & 0x10) == 0x10) {
            int indexInScale = Keys.scale.indexOf(keyCode);
            if (indexInScale != -1) {
                sendEvent(AppFlags.inputMode, defaultMode, 0x03, indexInScale, Keys.scaleValue(keyCode, keyMod), octave, velocity, shift); } } }

    public void setBank(ParameterBank b, int bankIndex)
    {
        ParameterBank previousBank = tracks[bankIndex];
        if (armed3)
            setPlaying(false, true);
        tracks[bankIndex] = b;
        if (activeIndex == bankIndex)
        {
            // While activeIndex is -1, refreshTask stores nothing, so it cannot copy currentTrack
            // over the new bank before triggerRelease runs.
            activeIndex = -1;
            triggerRelease(bankIndex, false);
        }
        else
            previousBank.releaseAll();

        history.notifyChanged();
    }
	// ---------------------------------------------------------------------------------------
	// Members the pieces call that none of them declared, written from their callers.
	// ---------------------------------------------------------------------------------------

	/** Engine time in nanoseconds at the start of the next block (advanceClock). */
	private long renderTime = 0L;

	/** What advanceClock's frames came to beyond whole nanoseconds, in 1/sampleRate ns. */
	private long tickRemainder = 0L;

	/** Most frames the next render() may cover; the engine sets it before each call (0: a device block). */
	public int renderLimit = 0;

	/** Steps per bar of the working pattern. */
	public int getCurrentLength() {
		return currentTrack.panValue;
	}

	/** Swing amount of the working pattern (50..75). */
	public int getCurrentStep() {
		return currentTrack.offset;
	}

	/** Swing amount used for the swung step durations (see updateTiming). */
	public int getShuffleAmount() {
		return currentTrack.offset;
	}

	/** Output latency in ticks (nanoseconds): one device block. processTick subtracts it. */
	public long getEndClockTime() {
		return bufferDuration;
	}

	/** Index of the step of table (durations) that holds the offset ticks into the bar. */
	public int findTrackIndex(long ticks, long[] table) {
		int step = 0;
		long end = stepDuration(0, table);
		while (ticks >= end) {
			long next = stepDuration(step + 1, table);
			// A zero duration would never move end; the step found so far is kept.
			if (next <= 0L)
				break;
			step++;
			end += next;
		}
		return step;
	}

	/** Steps in one bar; with getStepMultiplier, what recalcTempo spreads over the step rate. */
	public int getStepTicks() {
		return getCurrentLength();
	}

	/** Bars in use of the working pattern. */
	public int getStepMultiplier() {
		return getCurrentSize();
	}

	/** Beats per second at the current tempo. */
	public double getTempoFactor() {
		return getClampedTempo() / 60.0;
	}

	public boolean hasTrackExport() {
		return AppFlags.trackCount > 0;
	}

	public boolean hasLaneExport() {
		return AppFlags.synthTrackCount > 0;
	}

	/** The sequencer clock runs at audio rate, that is while playing. */
	public boolean isFastTimer() {
		return enabled;
	}

	/** Applies the parameter value to the drum track right away. */
	public void applyControlChange(int track, byte param, byte value, boolean single, boolean all) {
		currentTrack.tracks[track].sendParam(param, value);
	}

	/** Whether live notes also go to the MIDI output. */
	public boolean isOutputActive() {
		return AppFlags.outputEnabled && (AppFlags.noteOutputFlags & 0x10) == 16;
	}

	/**
	 * Sends a live note of the synth track index to the MIDI output: note on with the velocity,
	 * or note off. The selected synth track uses selectedMode.
	 */
	public void sendNoteOn(int index, byte note, byte velocity, boolean active) {
		sendEvent(AppFlags.trackModes[AppFlags.trackCount + index], index == activeIndex2 ? AppFlags.selectedMode : defaultMode, 2, note, active ? velocity : 0, -1, -1, false);
	}

	/** Drops every copy source (the clipboard of the copy and move operations). */
	public void clearAllState() {
		dataReady = false;
		mapIndex = -1;
		activeSink = null;
		mapOrder = null;
		invert = false;
		activeBank = null;
		activeProgramIndex = -1;
		activeProgram = null;
		blockIndex = -1;
		includeSound = false;
		includeRouting = false;
		includeNotes = false;
		includeAutomation = false;
		includeSettings = false;
		mapping = null;
		arpIndex = -1;
		arpeggio = null;
		instrumentSourceIndex = -1;
		instrumentSettings = null;
		settingsSourceIndex = -1;
		settingsMask = null;
		pendingSlot = -1;
		pendingHandled = false;
		editState = null;
	}

	/** Drops the notes still held by live recording. */
	public void clearEventBuffer() {
		stepQueue.clear();
	}

	/** Pattern data changed. */
	public void notifyChanged() {
		dirty = true;
		dataChanged = true;
	}

	public void notifyStepCleared(int lane, byte step) {
		notifyChanged();
	}

	public void notifyStepValueCleared(int lane, byte step, byte value) {
		notifyChanged();
	}

	/** The pattern chain changed (entry selected or edited). */
	public void notifyChainChanged() {
		history.notifyChanged();
	}

	/** After pattern parts were copied or moved: tempo output, change mark and display. */
	public void refreshAllOutputs() {
		refreshOutput();
		notifyChanged();
		refreshDisplay();
	}

	/** File name part that tells a pattern's tempo, e.g. "_120bpm". */
	public String describeTrack(ParameterBank track) {
		return "_" + Math.round(track.storedLevel) + "bpm";
	}

	/** Ends the recorder's current recording; session becomes the current one (null for none). */
	public void finishRecording(Recorder.Session session) {
		Engine.current.recorder.stop();
		recordingSession = session;
	}

	public boolean isRecordingActive() {
		return recordingSession != null;
	}

	/** Starts recording the output into a new file of the recordings folder. */
	public void startRecording() {
		Recorder.Session session = new Recorder.Session();
		session.directory = FileNameUtils.getFolderId(8);
		new File(session.directory).mkdirs();
		session.name = "recording" + FileNameUtils.randomSuffix(6);
		session.sampleRate = sampleRate;
		startRecording(session);
	}

	/**
	 * Stops recording; keep writes the file (paused: through the paused save), otherwise the
	 * recording is dropped. notify refreshes the display.
	 */
	public void stopRecording(boolean keep, boolean paused, boolean notify) {
		if (keep) {
			if (paused)
				saveRecordingPaused(null);
			else saveRecording(null);
		} else {
			Recorder.Session session = recordingSession;
			Engine.current.recorder.stop();
			if (session != null && session.output != null) {
				try {
					session.output.close();
				} catch (java.io.IOException ignored) {}
				new File(session.directory + "/tmp.rec").delete();
			}
			detachRecording();
		}
		if (notify)
			refreshDisplay();
	}

	/** Writes the working pattern back into its slot now (see refreshTask). */
	public void syncActiveTrack() {
		refreshTask.onChange();
	}

	/** Initial state after the patterns are set up: both step grids render, timing is fresh. */
	public void prepareState() {
		renderMode = 2;
		clearAccumulators();
		updateTiming();
	}

	/** Drops every pending modifier value of the parts. */
	public void resetMixer() {
		resetEnvelopes();
	}

	/** Stops playback if needed and goes back to the start. */
	public void resetPlayback() {
		if (enabled)
			finishStop(true);
		resetPosition(false);
	}

	/** Last step of the setup: the tempo is worked out and published. */
	public void finishSetup() {
		recalcTempo(true);
		refreshOutput();
	}

	/** Releases all pad holds. */
	public void resetHold() {
		holdCount = 0;
		activeVoices = 0;
		isPaused = false;
		if (activeFlags != null)
			java.util.Arrays.fill(activeFlags, false);
	}

	/** The clock restarts at step of the bar at position: it renders at once in the next block. */
	public void scheduleStep(int step) {
		barIndex = position;
		noteStep = step;
		controllerStep = step;
		positionTicks = position * bufferLength + sumDurations(step, durationsB);
	}

	/** Sends the MIDI messages still queued for later steps now, in order. */
	public void flushOutputs() {
		for (EventQueue2 queue : new EventQueue2[]{bufferA, bufferB}) {
			while (queue.size() > 0) {
				MidiEvent event = (MidiEvent) queue.removeFirst();
				emitEvent(event.port, event.fallbackPort, event.status, event.data1, event.data2);
				event.release();
			}
		}
	}

	/** Before a start: fresh timing (startFrom or resumeFromPosition then place the clock). */
	public void prepareStart() {
		updateTiming();
	}

	/** Starts the clock at step of bar, and tells the MIDI output. */
	public void startFrom(int bar, int step) {
		barIndex = bar;
		noteStep = step;
		controllerStep = step;
		positionTicks = bar * bufferLength + sumDurations(step, durationsB);
		sendTransportStart(-1, -1);
	}

	/** Continues from positionTicks (a pause off a bar boundary), and tells the MIDI output. */
	public void resumeFromPosition() {
		syncClockToPosition();
		sendTransportContinue();
	}

	/** Chain entry index (if not negative), then bar, then a skip of ticks into it. */
	public void selectCell(int index, int ticks, int bar, int step, boolean silent) {
		if (index >= 0)
			selectPattern(index);
		if (bar >= 0)
			setPosition(bar);
		if (step >= 0)
			scheduleStep(step);
		if (ticks > 0)
			advanceBy(ticks);
	}

	/** Swing amount of the working pattern. */
	public void setOffset(int offset) {
		currentTrack.offset = offset;
		updateTiming();
	}

	public void setPan(int pan, boolean notify) {
		currentTrack.pan = pan;
		if (notify)
			notifyChanged();
	}

	public void setTranspose(int transpose) {
		currentTrack.transpose = transpose;
	}

	/** Starts (advance) or stops playback; finishNow is passed on to the stop. */
	public void setPlaying(boolean play, boolean finishNow) {
		if (play == enabled)
			return;
		if (play)
			advance(true, false, false);
		else stopPlayback(false, finishNow, false);
	}

	/**
	 * Sets the working pattern's tempo. Position and timing follow a change of the effective
	 * tempo; notify marks the pattern changed. refreshDisplay is for subclasses that show it.
	 */
	public void setTempo(float tempo, boolean notify, boolean refreshDisplay) {
		float oldTempo = getClampedTempo();
		currentTrack.storedLevel = tempo;
		float newTempo = getClampedTempo();
		currentTrack.setSpeed(newTempo, 0, 0, false);
		if (oldTempo != newTempo)
			onTempoChanged(newTempo, oldTempo);
		if (notify)
			notifyChanged();
	}

	/** The effective tempo changed: the position keeps its place in the bar and timing follows. */
	public void onTempoChanged(float newTempo, float oldTempo) {
		rescaleTempo(oldTempo, newTempo);
		updateTiming();
		recalcTempo(false);
		refreshOutput();
	}

	/**
	 * The clock step inside render(). Two step grids run through each bar: the straight note
	 * grid (durationsB) and the swung controller grid (controllerValues); noteStep and
	 * controllerStep are the next step of each to render, positionTicks the time into the
	 * pattern. With beforeStep set it reports in status how many frames the engine renders before
	 * the next call: 0 when a step starts now (renderMode then tells render whose step: 0 the
	 * controller grid's, 1 the note grid's, 2 both; render plays it and calls again with
	 * beforeStep clear), otherwise up to one device block of the time left until the next step.
	 * Without beforeStep it moves the grids that rendered on by one step and reports the frames
	 * up to the next step. A grid past its last step waits for the bar end, where both start the
	 * next bar (nextBar). Step times are read from the tables as they are now, so a tempo or swing
	 * change applies to the steps still to come. Seeks asked for by seekToFraction (carryOver)
	 * are handed to render as pendingSamples.
	 */
	public void advanceClock(boolean beforeStep, RenderStatus status) {
		status.time = renderTime;
		int length = getCurrentLength();
		if (beforeStep) {
			if (pendingSamples != 0L) {
				// render has applied the seek to positionTicks; the steps follow it.
				pendingSamples = 0L;
				syncClockToPosition();
			}
			if (carryOver != 0L) {
				pendingSamples = carryOver;
				carryOver = 0L;
			}
			if (noteStep >= length && framesUntil(length, durationsB) < 0.5) {
				nextBar();
				// The pattern that takes over at its end may have another length.
				length = getCurrentLength();
			}
			// A step is due when less than half a frame is left until it.
			boolean note = noteStep < length && framesUntil(noteStep, durationsB) < 0.5;
			boolean controller = controllerStep < length && framesUntil(controllerStep, controllerValues) < 0.5;
			if (note || controller) {
				renderMode = note ? (controller ? 2 : 1) : 0;
				if (note)
					onPlayPosition(noteStep);
				status.frames = 0;
				return;
			}
			if (noteStep > 0 && noteStep <= length) {
				// Between steps the screen hears how far the step has gone (it lets go of its flashes past the half).
				double since = -framesUntil(noteStep - 1, durationsB);
				onPlayPosition(noteStep - 1 + (float) (since / (since + framesUntil(noteStep, durationsB))));
			}
		} else {
			if (renderMode != 0)
				noteStep++;
			if (renderMode != 1)
				controllerStep++;
		}
		double left = framesUntil(Math.min(noteStep, length), durationsB);
		if (controllerStep < length)
			left = Math.min(left, framesUntil(controllerStep, controllerValues));
		int frames = (int) Math.round(left);
		int block = renderLimit > 0 ? renderLimit : (bufferSize > 0 ? bufferSize : frames);
		if (frames > block)
			frames = block;
		if (frames < 1)
			frames = 1;
		long ticks = 0L;
		if (sampleRate > 0) {
			// The remainder is carried, so that the clock does not fall behind the frames.
			tickRemainder += frames * 1000000000L;
			ticks = tickRemainder / sampleRate;
			tickRemainder -= ticks * sampleRate;
		}
		positionTicks += ticks;
		renderTime += ticks;
		status.frames = frames;
	}

	/** Frames from positionTicks to the start of step of the current bar, on the grid of table. */
	private double framesUntil(int step, long[] table) {
		long at = barIndex * bufferLength + sumDurations(step, table);
		return (double) (at - positionTicks) * sampleRate / 1000000000L;
	}

	/**
	 * The bar has ended: both grids start the next bar, the pattern's first one after the last
	 * (and the same one again when fixedRate loops it). positionTicks keeps how far it is past
	 * the bar end. At the pattern end a running export counts its passes down and ends after the
	 * last one, and a queued pattern takes over (onPatternEnd).
	 */
	private void nextBar() {
		long past = positionTicks - barIndex * bufferLength - sumDurations(getCurrentLength(), durationsB);
		noteStep = 0;
		controllerStep = 0;
		if (!fixedRate) {
			barIndex++;
			if (barIndex >= getCurrentSize()) {
				barIndex = 0;
				if (exportRunning && --countdown <= 0)
					exportRunning = false;
			}
			position = barIndex;
		}
		positionTicks = barIndex * bufferLength + past;
		if (fixedRate || barIndex == 0)
			onPatternEnd();
	}

	/**
	 * The pattern has played to its end. In chain mode (inputActive) with no pattern queued the
	 * chain steps to its next entry, back to the first after the last (selectPattern(int) points
	 * activeSegment at the entry's pattern). The queued pattern, or the entry's, then takes over,
	 * and the next queued record, if any, becomes the cursor (selectPattern(int, int, int)).
	 */
	private void onPatternEnd() {
		if (!cursorActive && inputActive && history.count > 0)
			selectPattern(currentIndex + 1);
		int next = activeSegment.index;
		if ((cursorActive || inputActive) && next >= 0 && next != activeIndex)
			selectPattern(next, 0, 0);
	}

	/** Sets bar and steps from positionTicks: each grid's next step is the first not yet started. */
	private void syncClockToPosition() {
		long bar = bufferLength > 0 ? positionTicks / bufferLength : 0;
		barIndex = (int) bar;
		position = barIndex;
		int length = getCurrentLength();
		noteStep = 0;
		while (noteStep < length && framesUntil(noteStep, durationsB) < 0.0)
			noteStep++;
		controllerStep = 0;
		while (controllerStep < length && framesUntil(controllerStep, controllerValues) < 0.0)
			controllerStep++;
	}

	/** Called by SequencerScreen to redraw everything; full also rebuilds the track views. */
	public abstract void refreshAll(boolean full);

	/**
	 * Refreshes views and state after a bulk change (export, load); runs on whatever thread
	 * calls it. full is passed on to refreshAll(boolean); tracks and mixer are hints for
	 * subclasses.
	 */
	public void refreshAll(boolean full, boolean tracks, boolean mixer) {
		refreshAll(full);
	}

	/** SequencerScreen redraws its controls. */
	public abstract void refreshDisplay();

	/** SequencerScreen enters or leaves live mode. */
	public abstract void setLiveMode(boolean live);

	/** SequencerScreen reacts to the first record of a chain recording. */
	public abstract void onFlush();

	/** SequencerScreen reacts to a change of the input mode while recording. */
	public abstract void onReset2();

	/** The app plays on while no activity shows it. */
	public boolean backgroundMode = false;
	/** Playback goes on when the activity stops. */
	public boolean keepRunningInBackground = false;

	@Override
	public void onPause2() {
		if (Engine.current != null)
			Engine.current.pause();
	}

	/** An activity shows the player again: the engine plays on the device. */
	public void onActivityStarted() {
		if (Engine.current != null)
			Engine.current.resume();
	}

	/** Drops the recording of the input; done runs once it is stopped. */
	public void cancelInputRecording(Callback done) {
		stopRecording(false, false, true);
		if (done != null)
			done.invoke();
	}

	/** Stops the session's recording without keeping it; done runs once it is stopped. */
	public void cancelSessionRecording(Callback done) {
		Session.state.recorder.stop();
		if (done != null)
			done.invoke();
	}

	// ------------------------------------------------------------------------------------------
	// States and callbacks that the screen (SequencerScreen) overrides to follow the engine.
	// ------------------------------------------------------------------------------------------

	/** The transport state as the last onPlayStateChanged told it. */
	public boolean transportRunning;
	/** Step editing is on (setEditMode). */
	public boolean editEnabled;

	/** Playback started (running) or stopped; advance and finishStop call it. */
	public void onPlayStateChanged(boolean running, boolean immediate) {
		transportRunning = running;
		onTransportChanged(!running, false, !running, externalSync);
	}

	/** The playhead reached a step of the pattern (y); advanceClock calls it at each note step and between steps. */
	public void onPlayPosition(float position) {
		y = (int) position;
	}

	public void setEditMode(boolean enabled) {
		setEditMode(enabled, true);
	}

	public void setEditMode(boolean enabled, boolean update) {
		editEnabled = enabled;
		if (update)
			notifyChanged();
	}

	public void setFollowMode(boolean enabled, boolean update) {
		followMode = enabled;
		if (update)
			notifyChanged();
	}

	/** Callbacks with nothing to do here: the screen overrides them to redraw its views. */
	public void onStepTriggered(int track, int step, int velocity) {}

	public void onChannelParamChanged(int channel, byte value, byte previous, boolean first, boolean second) {}

	public void onTrackStateChanged(int index, boolean muted, boolean soloed, boolean looped, boolean reversed) {}

	public void onHistoryChanged(int index) {}

	public void onInstrumentParamChanged(int trackIndex, int slotIndex, int value) {}

	public void onTrackChanged() {}

	public void onSuspend() {}

	public void onPatternCountChanged(int amount) {}

	public void updateLayout(boolean first, boolean second) {}

	public void sendShortMessage(int index, byte value, boolean record) {}

	/** The keyboard (note input) view is on; setKeyboardMode toggles it. */
	public boolean keyboardMode;
	/** The page of steps that the screen shows (selectPage). */
	public int selectedPage;

	/** The transport stopped or started (onPlayStateChanged passes it on). */
	public void onTransportChanged(boolean stopped, boolean silent, boolean resetPosition, boolean external) {}

	/** Recording on or off; toggleEnabled switches it. */
	public void setRecording(boolean on) {
		if (on != recording)
			toggleEnabled();
	}

	/** Toggles the keyboard view; a restoring call (the state read back) leaves it as it is. */
	public void setKeyboardMode(boolean restoring, boolean notify) {
		if (!restoring)
			keyboardMode = !keyboardMode;
		if (notify)
			notifyChanged();
	}

	public void selectPage(int page) {
		selectedPage = page;
	}

	/** The selected drum track changed (setColumnIndex). */
	public void onTrackSelected(int track) {}

	/** Selects the current pattern again; force also refreshes it when it is the same object. */
	public void reselectTrack(boolean force) {
		if (force)
			refreshCurrentTrack();
	}

	public void onNoteTriggered(int track, byte note, byte velocity, boolean on, boolean live) {}

	public void onDrumTriggered(int track, byte velocity, boolean live) {}

	public void resetView() {}

	/** View options of the step rows as bits (applyViewOption sets bit option). */
	public int viewOptions;

	public void applyViewOption(int option, boolean enabled) {
		if (enabled)
			viewOptions |= 1 << option;
		else
			viewOptions &= ~(1 << option);
	}

	public int viewState() {
		return viewOptions;
	}

	/** Sets parameter slot of the selected synth part. */
	public void setSlotValue(int slot, byte value, boolean notify) {
		getActiveSlot().sendParam(slot, value);
		if (notify)
			notifyChanged();
	}

	/** Clocks of the MIDI clock out that have come due and are not sent yet (render). */
	public double clockPhase;

	/** Automatic mode on or off (the remote's auto command). */
	public void setAutoMode(boolean on) {
		autoMode = on;
	}

	/** Called when the screen resets; the screen overrides it to drop its pending work. */
	public void onReset() {}

	/** Takes the cursor of the step editor; false when there is none to take. */
	public boolean applyCursor(Cursor cursor) {
		return cursor != null;
	}

	/*
	 * What the pad dialog (ParameterEditor) and the parameter menu (ParameterDialogs) ask of the
	 * player, under the names they use; the screen (SequencerScreen) does the work.
	 */

	/** The current pattern, whose tracks the pad dialog edits. */
	public ParameterBank getParameterBank() {
		return getCurrentGrid();
	}

	public void markChanged() {
		notifyChanged();
	}

	public void refreshViews() {
		refreshView();
	}

	/** The pads show their names again (a name or the pure MIDI flag changed). */
	public void refreshPadNames() {
		refreshPadLabels();
	}

	public abstract void refreshPadLabels();

	/** The views of one drum track show its state again. */
	public void refreshPad(int pad) {
		refreshAllTrackViews(pad);
	}

	public abstract void refreshAllTrackViews(int track);

	/** The sample panel (the pad editor) shows the selected track again. */
	public void refreshPadEditor() {
		refreshEditPage();
	}

	public abstract void refreshEditPage();

	/*
	 * The pad dialog's three switches of a drum track: on, muted and looped. message is the code
	 * the change is sent out as.
	 */
	public void toggleFirstOption(int pad, int message) {
		toggleTrackEnabled(pad, message);
	}

	public void toggleSecondOption(int pad, int message) {
		toggleTrackMuted(pad, message);
	}

	public void toggleThirdOption(int pad, int message) {
		toggleLooped(pad, message);
	}

	public abstract void toggleTrackEnabled(int track, int message);

	public abstract void toggleTrackMuted(int track, int message);

	public abstract void toggleLooped(int track, int control);

	/**
	 * Clears a drum track of the current pattern: target 0 turns its steps off, 1 unsets its
	 * per-step values, 2 does both (AppFlags.clearTarget, chosen in the pad dialog).
	 */
	public void clearPad(int pad, int target) {
		ParameterBank bank = getCurrentGrid();
		ChannelBuffer track = bank.tracks[pad];
		if (target != 1) {
			track.startTrack(bank.currentLevel);
		}
		if (target != 0) {
			track.refreshState(bank.currentLevel, bank.panValue);
		}
		notifyChanged();
		refreshPad(pad);
	}

	/** A mixer strip's gain or pan was chosen: its track becomes the selected one. */
	public void selectGain(int track) {
		selectTrackAndRefresh(track);
	}

	public void selectPan(int track) {
		selectTrackAndRefresh(track);
	}

	public abstract void selectTrackAndRefresh(int channel);

	// Selection lists
	/** The current pattern, whose tracks the selection lists (SelectionEditor) edit. */
	public ParameterBank getBank() {
		return getCurrentGrid();
	}

	// MixerPage
	/**
	 * Binds the step rows of the step-row page (MixerPage), one a drum track, through the player's
	 * track row binder (bindTrackRows: a row's button acts on its track by the view mode, its number
	 * label opens the row's menu, a step button switches its step at the edit position, or its
	 * accent while auto is on), and keeps them (busArray) showing the pattern, each button naming
	 * its track in the row's title length.
	 */
	public void bindStepButtons(StepRow[] rows, final android.os.Handler handler, final android.os.Handler handler2) {
		final SequencerScreen screen = (SequencerScreen) this;
		TrackRow[] trackRows = new TrackRow[rows.length];
		for (int i = 0; i < rows.length; i++) {
			trackRows[i] = TrackRow.of(rows[i]);
		}
		screen.bindTrackRows(trackRows, handler, handler2);
		for (int i = 0; i < rows.length; i++) {
			rows[i].header.setText(TextUtil.shorten(currentTrack.tracks[i].getLabel(), rows[i].titleLength, ".."));
		}
		screen.busArray = rows;
		screen.updateStepRows();
		screen.updateStepStates();
		screen.updateGates();
		screen.updatePadStates();
	}
}
