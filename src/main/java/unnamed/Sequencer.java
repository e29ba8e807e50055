package unnamed;

import com.jalvilix.audio.composer.MidiEvent;
import com.jalvilix.audio.composer.SequencerEvent;
import java.io.File;
import java.util.Random;

public abstract class Sequencer extends AbstractSynth implements Playable, Lifecycle2, Controllable {

	// A note event waiting to be written into a pattern step.
	public static class StepEvent {
		public Step step;
		public short timing;
		public byte value;

		/**
		 * value comes before timing in the arguments, the reverse of the field order.
		 */
		public StepEvent(Step step, byte value, short timing) {
			this.step = step;
			this.timing = timing;
			this.value = value;
		}
	}

	public static final Random random = new Random();
	public static int maxSamples = 50000;
	public static final AudioBuffer sequenceBuffer = new AudioBuffer(new EventQueue(SequencerEvent.class, 0));
	public static final EventQueue sequenceQueue = new EventQueue(SequencerEvent.class, 1700);
	public static boolean demoMode = false;
	public static boolean midiMode = false;
	public static boolean debugMode = false;
	public static boolean allowInit = true;
	public static ParameterBank initPatch = null;
	public static boolean initPending = true;
	public static final SharedState sharedState = new SharedState();
	public static final PlayMode defaultMode = PlayMode.DEFAULT;
	public boolean active;
	public int position;
	public int startStep;
	public boolean fixedRate;
	public Clock mixer;
	public ParameterBank currentTrack;
	public boolean isOutputEnabled;
	public ParameterBank[] tracks;
	public boolean dirty;
	public int activeIndex;
	public boolean anchorSet;
	public long altLength;
	public boolean isPaused;
	public int currentSlot;
	public int activeIndex2;
	public boolean[] activeFlags;
	public PatternList history;
	public int fieldIndex;
	public int currentIndex;
	public boolean isChanged;
	public Monitor eventFifo;
	public int pendingRenders;
	public int batchDepth;
	public int activeSlot;
	public long positionTicks;
	public boolean needsReset;
	public float outputGain;
	public int frameCount;
	public InitParams clock;
	public float peakLevel;
	public int sampleRate;
	public int bankIndex;
	public int bufferSize;
	public float gain;
	public long bufferDuration;
	public int activeVoices;
	public boolean isBypassed;
	public long bufferLength;
	public int countdown;
	public int channelBase;
	public boolean pendingStop;
	public long periodSamples;
	public boolean enabled;
	public boolean recording;
	public boolean muted;
	public ModifierArray[] synthModifiers;
	public boolean isFadeOut;
	public ModifierArray[][] synthChannelModifiers;
	public float currentLevel;
	public ModifierArray[] drumModifiers;
	public ModifierArray[][] drumChannelModifiers;
	public ModifierArray[] masterModifiers;
	public ModifierArray[] auxModifiers;
	public ModifierArray globalModifiers;
	public ModifierArray clockModifiers;
	public int position2;
	public int channelIndex;
	public double pitchRatio;
	public int colIndex;
	public int cursorTrack;
	public int columnPos;
	public int level;
	public boolean followMode;
	public float offset;
	public float baseOffset;
	public boolean locked = false;
	public float fraction = 0.0F;
	public boolean looping = false;
	public boolean shown = false;
	public boolean soloMode = false;
	public boolean armed = false;
	public boolean recordArmed = false;
	public boolean stepMode = false;
	public String songName = "";
	public String songPath = null;
	public boolean monitoring = false;
	public boolean syncEnabled = false;
	public boolean pendingStart = false;
	public int stepIndex = 0;
	public boolean initialized = false;
	public int stepCounter = 0;
	public int barCounter = 0;
	public int loopCounter = 0;
	public boolean selectionActive = false;
	public long[] controllerValues = new long[12];
	public long[] durationsB = new long[12];
	public long lastTick = 0L;
	public long lastFrame = 0L;
	public long lastTime = 0L;
	public int tickCount = 0;
	public boolean syncPending = false;
	public boolean stopPending = false;
	public boolean restartPending = false;
	public int primaryMode = 1;
	public int primaryAmount = 50;
	public int secondaryMode = 1;
	public int secondaryAmount = 50;
	public long startTime = 0L;
	public int pendingCount = 0;
	public StepQueue stepQueue = new StepQueue(20);
	public long lastUpdate = 0L;
	public boolean updatePending = false;
	public SongImport.Options importOptions = null;
	public int importMode = 0;
	public int lastSteps = 0;
	public float smoothedLevel = 0.0F;
	public boolean clipping = false;
	public EventQueue2 noteEvents = new EventQueue2(32);
	public boolean flushPending = false;
	public HoldState holdState = new HoldState();
	public boolean holdActive = false;
	// Stores a copy of the edited pattern back into its slot.
	public final Callback saveCurrentPattern = new Callback() {
		@Override
		public void invoke() {
			try {
				Sequencer sequencer = Sequencer.this;
				int index = sequencer.activeIndex;
				// -1 means no active slot; if the copy throws, the slot keeps its old pattern.
				if (index != -1) {
					sequencer.tracks[index] = PatternCopier.copy(sequencer.currentTrack);
				}
			} catch (Exception ignored) {}
		}
	};
	public boolean copyPending = false;
	public int copiedDrumIndex = -1;
	public TrackSnapshot copiedSnapshot = null;
	public int[] copiedDrumSteps = null;
	public boolean drumCopied = false;
	public ParameterBank copiedPattern = null;
	public int copiedPatternIndex = -1;
	public ChannelBuffer copiedDrumTrack = null;
	public int copiedDrumTrackIndex = -1;
	public boolean includeNotes = false;
	public boolean includeVelocity = false;
	public boolean includeEffects = false;
	public boolean includeMixer = false;
	public boolean includeSettings = false;
	public int[] copiedSynthSteps = null;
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
	public int clipIndex = -1;
	public ClipRegion clipRegion = null;
	public int kitIndex = -1;
	public KitState kitState = null;
	public int routeIndex = -1;
	public OutputRoute outputRoute = null;
	public AppFlags.Entry flagEntry = null;
	public EventQueue2 bufferA = new EventQueue2(512);
	public EventQueue2 bufferB = new EventQueue2(512);

	/**
	 * Recomputes the step period and per-step offsets from tempo and track length. While enabled,
	 * a change from a known length only raises needsReset and keeps the old lastSteps, so the
	 * change is seen again on the next call.
	 */
	private void updateTiming() {
		int oldTrackLen = lastSteps;
		int newTrackLen = getTrackLength();
		if (enabled && oldTrackLen > 0 && oldTrackLen != newTrackLen)
			needsReset = true;
		else if (oldTrackLen != newTrackLen)
			lastSteps = newTrackLen;
		// Float arithmetic, e.g. tempo 120, track length 4 and current length 16 give 6e10 / 120 /
		// 4 * 16 = 2,000,000,000. A track length of 0 gives infinity, which the cast turns into
		// Long.MAX_VALUE.
		bufferLength = (long) (6E10F / getClampedTempo() / newTrackLen * getCurrentLength());
		int shuffle = getShuffleAmount();
		// With the numbers above this is 125,000,000; periodSamples becomes 62 and, at 44100 Hz,
		// channelBase becomes 5512 (5512.5 truncated).
		long timerPeriod = bufferLength / getCurrentLength();
		periodSamples = timerPeriod / 2000000L;
		channelBase = (int) (sampleRate * timerPeriod / 1000000000L);
		long period2 = timerPeriod * 2L;
		boolean[] trackStepState = getPatternFlags();
		int stepCount = AppFlags.stepCountFor(newTrackLen);
		// stepCount must not exceed 12, the length of controllerValues and durationsB, nor the
		// length of the flag array.
		for (int i = 0; i < stepCount; ++i) {
			int nextStep = i + 1;
			// The last step pairs with step 0, so the offsets wrap around the pattern.
			if (nextStep == stepCount)
				nextStep = 0;
			controllerValues[i] = computeOffset(trackStepState[i], trackStepState[nextStep], period2, shuffle);
			durationsB[i] = timerPeriod;
		}
	}

	private void rescaleTempo(float fromTempo, float toTempo) {
		positionTicks = (long) ((double) positionTicks * fromTempo / toTempo);
	}

	private void applyInitialVolume() {
		// Fills in a level only when locked and none is set yet (fraction 0 or below).
		if (locked && fraction <= 0.0F)
			fraction = isFadeOut ? currentLevel : currentTrack.setAuxGain;
	}

	public static EventQueue2 getBufferA(Sequencer sequencer) {
		return sequencer.bufferA;
	}

	public static String getPatchKey(ParameterBank pattern) {
		return "_" + String.valueOf(pattern.setAuxGain);
	}

	public static EventQueue2 getBufferB(Sequencer sequencer) {
		return sequencer.bufferB;
	}

	public static Monitor getEventFifo(Sequencer sequencer) {
		return sequencer.eventFifo;
	}

	private void rescaleAll(float originalTemp, float newTemp) {
		for (ChannelArray bus : currentTrack.busTracks)
			bus.scaleRate(originalTemp);
		for (ChannelArray master : currentTrack.prepareAll)
			master.scaleRate(originalTemp);
		for (ChannelBuffer pad : currentTrack.setTrackData)
			pad.scaleTiming(originalTemp);
		for (Instrument instrument : currentTrack.auxTracks)
			instrument.scaleTiming(originalTemp);
		rescaleTempo(newTemp, originalTemp);
		// Timing is recomputed only after every part and the position have been rescaled.
		updateTiming();
		refreshOutput();
		markCurrentEnded();
	}

	// Smallest multiplier (1 to 3) that makes the step ratio a whole number, or 0 if none does.
	public static int harmonicIndex(int stepCount, int ticksPerBar) {
		// E.g. stepCount 12 and ticksPerBar 16 give 64 / 12 = 5.33, which times 3 is 16, so 3 is
		// returned. stepCount 0 with a positive ticksPerBar gives infinity and falls through to 0.
		float baseDiv = ticksPerBar * 4.0F / stepCount;
		for (int harm = 1; harm <= 3; ++harm) {
			float harmDivUnwrapped = harm * baseDiv;
			// Only the part above the truncated value is tested, with a 0.001 tolerance; a product
			// just below a whole number fails.
			if (harmDivUnwrapped - (int) harmDivUnwrapped < 0.001)
				return harm;
		}
		return 0;
	}

	public static String initPatchPath(boolean alternate) {
		int type;
		// midiMode takes precedence over demoMode.
		if (midiMode) {
			type = 7;
		} else if (demoMode) {
			type = 6;
		} else {
			type = 0;
		}
		return PatchStore.join(PatchStore.directoryFor(type), "-init-") + PatchStore.extensionFor(type, alternate);
	}

	/**
	 * The alternate path is tried only when the primary file is missing. Any failure leaves
	 * initPatch null, replacing one loaded earlier; initPending is cleared in every case.
	 */
	public static void loadInitPatch() {
		ParameterBank loaded = null;
		try {
			String path = initPatchPath(false);
			ParameterBank patch;
			if (new File(path).exists()) {
				patch = PatchStore.load(path, null);
				patch.finishMaster = null;
				patch.setSpeed = null;
				patch.originName = null;
				patch.originPath = null;
				loaded = patch;
			} else {
				String alternatePath = initPatchPath(true);
				if (new File(alternatePath).exists()) {
					patch = PatchStore.load(alternatePath, null);
					patch.finishMaster = null;
					patch.setSpeed = null;
					patch.originName = null;
					patch.originPath = null;
					loaded = patch;
				}
			}
		} catch (Exception ignored) {}
		initPatch = loaded;
		initPending = false;
	}

	public static int getProgramCount() {
		return AppFlags.patternCount + 1;
	}

	/**
	 * Maps a percentage targetPos (0 to 100) onto a step count that divides evenly at multiplier 1
	 * or 3, walking down from stepCount. For stepCount 16 the candidates 16, 12, 8, 6, 4, 3, 2
	 * give usedCount 7; targetPos 50 gives goalCount 4 and returns 4, targetPos 0 returns 16, and
	 * targetPos 100 walks down to 1.
	 */
	public static int computeAdjustedIndex(int targetPos, int stepCount) {
		int usedCount = 0;
		for (int i = stepCount; i > 1; --i) {
			int harm = harmonicIndex(i, stepCount);
			if (harm == 1 || harm == 3)
				++usedCount;
		}
		int goalCount = (int) ((float) usedCount * targetPos / 100.0F + 0.5F);
		int newTargetPos = stepCount;
		for (int i = 0; i < goalCount; ++i) {
			--newTargetPos;
			int harm = harmonicIndex(newTargetPos, stepCount);
			while (harm != 1 && harm != 3) {
				--newTargetPos;
				harm = harmonicIndex(newTargetPos, stepCount);
				// This ends only the inner search at 1; the outer loop keeps decrementing if
				// goalCount is not yet reached.
				if (newTargetPos == 1)
					break;
			}
		}
		return newTargetPos;
	}

	/**
	 * Moves one pending byte per index into steps[bar][step]; -128 marks an empty slot. immediate
	 * wins and is cleared; otherwise a set suppressed byte is only cleared, leaving deferred for a
	 * later call; otherwise deferred is written and cleared. suppressed, deferred and the step
	 * values must be at least as long as immediate.
	 */
	public static void copyPendingBytes(Engine2 engine, int bar, int step) {
		ModifierArray pending = engine.pending;
		byte[] immediate = pending.immediate;
		byte[] suppressed = pending.suppressed;
		byte[] deferred = pending.deferred;
		int len = immediate.length;
		for (int i = 0; i < len; ++i) {
			byte value = immediate[i];
			if (value != -128) {
				engine.steps[bar][step].values[i] = value;
				immediate[i] = -128;
			} else if (suppressed[i] != -128) {
				suppressed[i] = -128;
			} else {
				byte deferredValue = deferred[i];
				if (deferredValue != -128) {
					engine.steps[bar][step].values[i] = deferredValue;
					deferred[i] = -128;
				}
			}
		}
	}

	public static void markInitPending() {
		initPending = true;
	}

	/**
	 * Builds a fresh default pattern; demoMode changes applyToTarget.values[0] and the effect on
	 * the first bus.
	 */
	public static ParameterBank createDefaultPatch() {
		ParameterBank defaultPattern = new ParameterBank(AppFlags.drumTrackCount, AppFlags.synthTrackCount, 8, 16);
		defaultPattern.setSpeed = "";
		defaultPattern.finishMaster = null;
		defaultPattern.setAuxPan = 16;
		defaultPattern.rate = 4;
		defaultPattern.setAuxGain = AppFlags.defaultLevel;
		defaultPattern.setLevel(1);
		defaultPattern.offset = 50;
		int patternLen = defaultPattern.flags.length;
		for (int i = 0; i < patternLen; ++i)
			defaultPattern.flags[i] = i % 2 != 0;
		SampleInfo samples = SampleUtil.defaultSamples();
		for (ChannelBuffer pad : defaultPattern.setTrackData)
			pad.assignSamples(samples);
		for (ChannelBuffer pad : defaultPattern.setTrackData) {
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
		defaultPattern.applyToTarget.resetDefaults();
		defaultPattern.applyToTarget.commit();
		boolean demo = demoMode;
		if (demo)
			defaultPattern.applyToTarget.values[0] = 1;
		ChannelArray[] busTracks = defaultPattern.busTracks;
		if (demo) {
			Note bus = busTracks[0];
			// Effects are looked up by name in each bus library.
			bus.effect = bus.library.find("Chorus/Flanger");
			defaultPattern.busTracks[0].setParameters(17, 16, false, 23, 0);
			defaultPattern.busTracks[0].setRouting(false, false, false, 0);
		} else {
			Note bus = busTracks[0];
			bus.effect = bus.library.find("Distortion");
			defaultPattern.busTracks[0].setParameters(100, 15, false, 50, 50);
			defaultPattern.busTracks[0].setRouting(false, false, false, 0);
		}
		Note delay = defaultPattern.busTracks[1];
		delay.effect = delay.library.find("Single X-Delay");
		defaultPattern.busTracks[1].setParameters(85, 30, false, 50, 80);
		defaultPattern.busTracks[1].setRouting(true, false, false, 3);
		Note filter = defaultPattern.busTracks[2];
		filter.effect = filter.library.find("LP Filter 12dB");
		defaultPattern.busTracks[2].setParameters(32, 40, false, 18, 75);
		defaultPattern.busTracks[2].setRouting(true, false, false, 0);
		Note equalizer = defaultPattern.prepareAll[0];
		equalizer.effect = equalizer.library.find("Equalizer (2-Band)");
		defaultPattern.prepareAll[0].setParameters(50, 50, true, 0, 100);
		defaultPattern.prepareAll[0].commit();
		Note enhancer = defaultPattern.prepareAll[1];
		enhancer.effect = enhancer.library.find("Stereo Enhancer");
		defaultPattern.prepareAll[1].setParameters(17, 85, true, 0, 56);
		defaultPattern.prepareAll[1].commit();
		defaultPattern.finishAll.resetDefaults();
		defaultPattern.finishAll.commit();
		return defaultPattern;
	}

	public static boolean hasInitPatch() {
		return initPatch != null;
	}

	public static boolean isMidiOrDemo() {
		return debugMode || midiMode;
	}

	public static boolean isRealtimeMode() {
		return debugMode;
	}

	public static boolean isDebugOrDemo() {
		return debugMode || demoMode;
	}

	/**
	 * Shown state is cleared, playback reset and monitoring stopped around the import, with the
	 * device locked; monitoring and shown are restored to their earlier values afterwards, in
	 * reverse order.
	 */
	public void applySong(SongImport.Options options, boolean first, boolean second, int[] drumMap, int[] synthMap, boolean changed, int index) {
		boolean wasShown = shown;
		onShownChanged(false, false);
		resetPlayback();
		InitParams device = AudioHost.device;
		device.lock();
		boolean wasMonitoring = monitoring;
		setMonitoring(false, false);
		mixer.needsSync = true;
		isChanged = changed;
		fieldIndex = index;
		applySongData(options, first, second, drumMap, synthMap);
		batchDepth++;
		AudioHost.bus.setListener(null);
		AudioHost.bus.setActive(false);
		device.unlock();
		setMonitoring(wasMonitoring, false);
		onShownChanged(wasShown, false);
	}

	public void resetHoldState(HoldState state, int value) {
		state.value = value;
		state.held = false;
		state.released = false;
	}

	// Snaps the event to the nearest step; the timing flag tells from which side it was rounded.
	public void pushOutputEvent(int voiceIndex, byte pitch, byte velocity, boolean noteOn) {
		int targetBar = columnPos;
		ParameterBank sourceTrack = currentTrack;
		Engine2 engine = sourceTrack.auxTracks[voiceIndex];
		float slotPosition = offset;
		float slotRemainder = slotPosition - (int) slotPosition;
		// Adding 0.5 and truncating rounds to nearest, e.g. offset 3.7 gives step 4 and 3.2 gives
		// step 3; since truncation goes toward zero, offsets above -1.5 all land on step 0.
		int targetStep = (int) (slotPosition + 0.5F);
		int stepsPerBar = sourceTrack.setAuxPan;
		// Before step 0 wraps to the last step of the previous bar, past the last step to step 0
		// of the next; the bar wraps at currentLevel and stays put when fixedRate is set.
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
			// A remainder of 0.5 or more (rounded up) gets timing 0, anything below gets timing 1;
			// a negative offset has a negative remainder and so always gets 1.
			if (slotRemainder >= 0.5F)
				queue.put(pitch, new StepEvent(engine.steps[targetBar][targetStep], velocity, (short) 0));
			else
				queue.put(pitch, new StepEvent(engine.steps[targetBar][targetStep], velocity, (short) 1));
			if (isOutputActive())
				sendNoteToOutput(voiceIndex, pitch, velocity, noteOn);
		} catch (IndexOutOfBoundsException | NullPointerException ignored) {}
	}

	public void sendMappedEvent(int track, byte note, int channel, int data1, int data2) {
		// The mask tests the single 0x10 bit; -1 from either lookup means no mapping, and nothing
		// is sent.
		if (AppFlags.mappingEnabled && (AppFlags.mappingFlags & 0x10) == 16) {
			int key = Keys.drumKeyIndex(track, channel);
			if (key != -1) {
				int mapped = Keys.mapping.channelFor(key);
				if (mapped != -1)
					sendEvent(AppFlags.mappingMode, defaultMode, 3, mapped, Keys.keyNote(key, note), data1, data2, false);
			}
		}
	}

	public void setPlaying2(boolean state, boolean callback) {
		// Acts only on a change, so a repeated state neither reschedules nor sends message 94
		// again.
		if (state != armed) {
			armed = state;
			if (state)
				scheduleUpdate();
			else syncActiveTrack();
			if (callback)
				sendMidiMessage(94, (byte) (state ? 1 : 0), -1, -1, false);
		}
	}

	/**
	 * Monitoring stays off for the whole load under the device lock and is restored before
	 * unlocking.
	 */
	public void loadSong(String name, String path, int mode, int version, int[] drumMap, int[] synthMap, String first, String second) {
		InitParams device = AudioHost.device;
		device.lock();
		boolean wasMonitoring = monitoring;
		setMonitoring(false, false);
		importMode = mode;
		loadSongData(name, path, version, drumMap, synthMap, first, second);
		setMonitoring(wasMonitoring, false);
		device.unlock();
	}

	/**
	 * Builds all voices, channels and modifier arrays from the host parameters, then warms up the
	 * patterns; initialized is set only at the end. AppFlags.patternCount must be at least 1,
	 * since tracks[activeIndex] is selected right after allocation.
	 */
	public void initialize(InitParams params) {
		super.setup(5);
		clock = params;
		// sampleRate is stored here before maxSamples and bufferDuration use it.
		maxSamples = AppFlags.maxSamplesFor(sampleRate = params.getSampleRate());
		// Buffer length in nanoseconds, e.g. 256 frames at 44100 Hz gives 5,804,988.
		bufferDuration = (bufferSize = params.getBufferSize()) * 1000000000L / sampleRate;
		int drumCount = AppFlags.drumTrackCount;
		int synthCount = AppFlags.synthTrackCount;
		int polyphony = AppFlags.polyphony;
		activeFlags = new boolean[drumCount];
		drumModifiers = new ModifierArray[drumCount];
		drumChannelModifiers = new ModifierArray[drumCount][2];
		for (int i = 0; i < drumCount; i++) {
			DrumVoice voice = new DrumVoice();
			Channel[] channels = new Channel[2];
			for (int c = 0; c < 2; c++) {
				Channel channel = new Channel();
				channel.init(params, false, 2);
				channels[c] = channel;
				AudioHost.bus.addChannel(channel);
				drumChannelModifiers[i][c] = new ModifierArray(5);
			}
			voice.channels = channels;
			voice.init(AppFlags.singleChannel ? 1 : 2, 37, params);
			AudioHost.bus.addSource(voice);
			activeFlags[i] = false;
			drumModifiers[i] = new ModifierArray(33);
		}
		int voiceSlots = polyphony * 2;
		// Two voiceSlots blocks around 62 parameters, e.g. polyphony 8 gives 16 + 62 + 16 = 94.
		int synthParams = voiceSlots + 62 + voiceSlots;
		synthModifiers = new ModifierArray[synthCount];
		synthChannelModifiers = new ModifierArray[synthCount][2];
		for (int i = 0; i < synthCount; i++) {
			SynthVoice voice = new SynthVoice();
			Channel[] channels = new Channel[2];
			for (int c = 0; c < 2; c++) {
				Channel channel = new Channel();
				channel.init(params, false, 2);
				channels[c] = channel;
				AudioHost.bus.addChannel(channel);
				synthChannelModifiers[i][c] = new ModifierArray(5);
			}
			voice.channels = channels;
			voice.init(polyphony, synthParams, params);
			AudioHost.bus.addSource(voice);
			synthModifiers[i] = new ModifierArray(62);
		}
		masterModifiers = new ModifierArray[3];
		for (int i = 0; i < 3; i++) {
			Channel channel = new Channel();
			channel.init(params, true, 0);
			AudioHost.bus.addMasterChannel(channel);
			masterModifiers[i] = new ModifierArray(5);
		}
		auxModifiers = new ModifierArray[2];
		for (int i = 0; i < 2; i++) {
			Channel channel = new Channel();
			channel.init(params, false, 1);
			AudioHost.bus.addAuxChannel(channel);
			auxModifiers[i] = new ModifierArray(5);
		}
		globalModifiers = new ModifierArray(12);
		MixBus bus = AudioHost.bus;
		bus.addChannel(bus);
		clockModifiers = new ModifierArray(3);
		AudioHost.bus.setSequencer(this);
		ClockSource source = new ClockSource();
		source.init(2, 5, params);
		AudioHost.bus.addSource(source);
		int patternLimit = 16;
		(mixer = new Clock(8, 16, source)).configure(SampleUtil.defaultTiming());
		mixer.start();
		synthParams += 14;
		// With 14 more per synth, e.g. 8 drums, 4 synths and polyphony 8 give 8*51 + 4*108 + 59 =
		// 899 events; the fifo holds twice that.
		int eventCount = drumCount * 51 + synthCount * synthParams + 59;
		sequenceBuffer.queue.items = new SequencerEvent[eventCount];
		eventFifo = new Monitor(eventCount * 2, MidiEvent.class);
		// Wait until pending voice loads are done.
		while (!SynthVoice.pendingLoads.isEmpty()) {
			// Polls every 200 ms with no time limit.
			Threads.sleep(200L);
		}
		int patternCount = AppFlags.patternCount;
		tracks = new ParameterBank[patternCount];
		activeIndex = 0;
		for (int i = 0; i < patternCount; i++) {
			tracks[i] = getDefaultPattern();
		}
		selectTrack(tracks[activeIndex], 0, 0);
		// Select each pattern a few times before the patterns are reset.
		if (patternCount > 1) {
			// At most 16 patterns take part in the warm-up.
			if (16 > patternCount)
				patternLimit = patternCount;
			for (int i = 0; i < patternLimit; i++) {
				tracks[i].assignNumber(i + 1);
			}
			for (int round = 0; round < 6; round++) {
				for (int i = 0; i < patternLimit; i++) {
					selectTrack(tracks[i], 0, 0);
				}
			}
			for (int i = 0; i < patternLimit; i++) {
				ParameterBank pattern = tracks[i];
				// The active pattern is activated before its release, and every warmed-up pattern
				// is then replaced by a fresh default.
				if (i == activeIndex)
					pattern.activate();
				pattern.release();
				tracks[i] = getDefaultPattern();
			}
			selectTrack(tracks[activeIndex], 0, 0);
		} else if (patternCount == 1) {
			// A single pattern is warmed up with 16 throwaway defaults numbered 1 to 16 before the
			// final one is installed.
			for (int i = 0; i < 16; i++) {
				tracks[0] = getDefaultPattern();
				tracks[0].assignNumber(i + 1);
				selectTrack(tracks[0], 0, 0);
			}
			tracks[0] = getDefaultPattern();
			selectTrack(tracks[0], 0, 0);
		}
		prepareState();
		history = new PatternList();
		resetMixer();
		refreshAll(true);
		resetPlayback();
		setPrimaryAmount(50);
		setSecondaryAmount(50);
		finishSetup();
		initialized = true;
	}

	public void toggleRecording(boolean keep) {
		if (isRecordingActive()) {
			stopRecording(keep, false, true);
			return;
		}
		startRecording();
	}

	public void sendMappedSynthEvent(int track, byte note, int channel, int data1, int data2) {
		if (AppFlags.mappingEnabled && (AppFlags.mappingFlags & 0x10) == 16) {
			int key = Keys.synthKeyIndex(track, channel);
			if (key != -1) {
				int mapped = Keys.mapping.channelFor(key);
				if (mapped != -1)
					sendEvent(AppFlags.mappingMode, defaultMode, 3, mapped, Keys.keyNote(key, note), data1, data2, false);
			}
		}
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}
}
