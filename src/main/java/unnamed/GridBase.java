package unnamed;

/**
 * A track of a pattern: a part whose parameters drive a sound source of the engine (engine, taken
 * from the track's Config; null for a track that only holds data) and which has insert effect
 * slots. It carries the solo ("open") and primary flags that ParameterBank reads while rendering.
 */
public abstract class GridBase extends Engine2 {

    /** Insert effect slots per track, one per modifier pair entry the sequencer keeps. */
    public static final int SLOT_COUNT = 2;

    /**
     * The humanize amounts a drum track can take (ChannelBuffer.humanizeTiming): entry 0 is off,
     * the others are the most a step is moved, as a note length.
     */
    public static final String[] timingLabels = {"Off", "1/128", "1/64", "1/32"};

    public final Config config;
    public AudioSource engine;
    public Note[] slots;

    /** Soloed. */
    public boolean open;
    /** Renders in the swung pass of ParameterBank.renderAll (true) or the straight one. */
    public boolean primary;
    /** Cut by setHeld until its next note. */
    public boolean held;
    /** Sends MIDI instead of playing a sample. */
    public boolean midiMode;
    /** Between onPause and flushReload. */
    public boolean paused;
    /** Tempo last given by setVolume. */
    public float tempo;

    /** Modulation settings stored by applyFlags. */
    public int modFlag;
    public boolean dryWetMod;
    public boolean filterMod;
    public boolean delayMod;
    public int[] modBehavior;

    public GridBase(int rows, int cols, int rollCount, int staticCount, Config config,
        ModifierArray[] modifiers) {
        super(rows, cols, rollCount, staticCount);
        this.config = config;
        engine = config != null ? config.source : null;
        slots = new Note[SLOT_COUNT];
        for (int k = 0; k < SLOT_COUNT; k++) {
            ChannelArray slot = new ChannelArray(rows, cols, 2,
                config != null ? config.slotGroups[k] : null);
            if (modifiers != null) {
                slot.envelope = modifiers[k];
            }
            slots[k] = slot;
        }
    }

    /** True when a step of the area is on. */
    public abstract boolean hasActiveCell(int bars, int steps);

    /** Empties the steps of the area. */
    public abstract void resetPlayers(int bars, int steps);

    /** Called when playback pauses (true) or resumes (false). */
    public abstract void onChange(boolean paused);

    @Override
    public void sendParam(int index, byte value) {
        engine.setParameterByte(index, value);
    }

    /** Stores the modulation settings. */
    public void applyFlags(int flag, boolean dryWetMod, boolean filterMod, boolean delayMod,
        int[] modBehavior) {
        this.modFlag = flag;
        this.dryWetMod = dryWetMod;
        this.filterMod = filterMod;
        this.delayMod = delayMod;
        this.modBehavior = modBehavior;
    }

    /** The track becomes the one the engine plays: its slots send their values. */
    public void onAttach() {
        for (Note slot : slots) {
            slot.commit();
        }
    }

    /** The track stops being played: its slots keep the values they last had. */
    public void onDetach() {
        for (Note slot : slots) {
            slot.readParams();
        }
    }

    /** The track takes over what the engine holds: its slots read their values. */
    public void onLoad() {
        for (Note slot : slots) {
            slot.readParams();
        }
    }

    /** Receives the tempo; tempo-synced slots follow it. */
    public void setVolume(float value) {
        tempo = value;
        for (Note slot : slots) {
            slot.params.level = value;
        }
    }

    public void onPause() {
        paused = true;
    }

    public void flushReload() {
        paused = false;
    }

    /** With held set, cuts the notes the source plays (choke); the next note plays again. */
    public void setHeld(boolean held) {
        this.held = held;
        if (held) {
            engine.resetPlayback();
        }
    }

    /** Stops the source and clears the live pad state of the steps. */
    public void prepareTrack() {
        engine.resetPlayback();
        held = false;
        clearLiveState();
    }

    public void clearPending() {
        clearLiveState();
    }

    /** Sends the values in effect at (bar, step) of track index. */
    public void applyPosition(int bar, int step, int index) {
        sendStep(bar, step);
    }

    /** As applyPosition, if (bar, step) lies in the area in use. */
    public void applyTiming(int bar, int step, int bars, int steps, int index) {
        if (bar < bars && step < steps) {
            sendStep(bar, step);
        }
    }

    /** Turns the steps of bar on or off from the flags, from step 0. */
    public void applyBank(int bar, int bars, boolean[] on) {
        applyBankPart(bar, bars, 0, on);
    }

    /** Turns the steps of bar on or off from the flags, from step from on. */
    public void applyBankPart(int bar, int bars, int from, boolean[] on) {
        if (bar > bars - 1) return;
        for (int k = 0; k < on.length && from + k < cols; k++) {
            cells[bar][from + k].active = on[k];
        }
    }

    /**
     * Marks the steps of bar (all of them for col -1, else step col) as changed and sets
     * changed[bar], if bar is in use.
     */
    public void refreshRange(int bar, int bars, int col, boolean[] changed) {
        if (bar > bars - 1) return;
        for (int j = 0; j < cols; j++) {
            if (col == -1 || col == j) {
                cells[bar][j].update();
            }
        }
        changed[bar] = true;
    }

    /**
     * Plays step (bar, step): sends its values and, when audible and the step is on, starts a
     * note of length samples.
     */
    protected void playStep(int bar, int step, boolean audible, int length) {
        sendStep(bar, step);
        Cell cell = cells[bar][step];
        if (audible && cell.active) {
            held = false;
            engine.startRoll(cell.accent, cell.velocity, length, (byte) 0, 0);
        }
    }

    @Override
    public void copyFrom(Engine2 src) {
        super.copyFrom(src);
        GridBase track = (GridBase) src;
        open = track.open;
        primary = track.primary;
        midiMode = track.midiMode;
        tempo = track.tempo;
        for (int k = 0; k < SLOT_COUNT; k++) {
            slots[k].copyFrom(track.slots[k]);
        }
    }

    /** Name the user gave the track, saved with it; null for none. */
    public String name;
    /** The name and colour the screens show for the track. */
    public final AbstractSynth.Info info = new AbstractSynth.Info();

    /** The name shown for the track (see GridBase2.getLabel, Instrument.getLabel). */
    public abstract String getLabel();

    /** Whether the track plays, and whether it is muted (the editor toggles them). */
    public boolean enabled = true;
    public boolean muted;

    /** The track was changed since its sound was loaded or saved. */
    public boolean modified;

    /** Muted: the track is silent while no track is soloed (see ParameterBank.isOpen). */
    public abstract boolean isMuted();

    /** The level of the track's source as an activity bar shows it: 0 to 100 (its output meter). */
    public int getActivity() {
        return Math.round(engine.outputMeter.current * 100.0F);
    }

    /**
     * The note of step (bar, step): a synth step's first note, else the step's own pitch
     * (parameter 14); -128 when it has none.
     */
    public byte noteAt(int bar, int step) {
        Cell cell = cells[bar][step];
        return cell.noteCount > 0 ? cell.notePitches[0] : cell.params[14];
    }

    // PlayerScreen

    /** A step's length as the step rows show it (SeekStepSet.showLength). */
    public static String formatScaled(int length) {
        return String.valueOf(length);
    }
}
