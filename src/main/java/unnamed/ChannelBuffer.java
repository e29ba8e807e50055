package unnamed;

/**
 * A drum track of a pattern: a sample played by a RhythmicFilterEffect voice, its 33 sound
 * parameters and 14 flags (see GridBase2), its steps and its insert slots.
 */
public class ChannelBuffer extends GridBase2 {

    /** Hidden while no track is soloed (mute group, see ParameterBank.setEnabled). */
    public boolean envelopeOn;

    /**
     * Look-ahead kind read by ParameterBank.renderAll: tracks of kind 1 and 2 are processed ahead
     * near the end of the bar, the others never are.
     */
    public int kind;

    public ChannelBuffer(int rows, int cols, Config config, ModifierArray[] modifiers) {
        super(rows, cols, config, modifiers);
    }

    /**
     * The sample the track previews (a browser's pick, see GridBase2.previewSpec) becomes its own,
     * and the stored values go to the sound engine.
     */
    @Override
    public void commit() {
        commitSpec();
        super.commit();
    }

    /** Parameter 15 is kept in savedTone and never sent to the engine (see GridBase2). */
    @Override
    public void sendParam(int index, byte value) {
        if (index == 15) {
            savedTone = value;
        } else {
            engine.setParameterByte(index, value);
        }
    }

    /**
     * Plays step (bar, step) of drum track index. When audible and the step is on, a note of
     * length samples starts; the other flags of the render pass are not used by a drum track.
     */
    public void renderBank(AudioBuffer buf, int bar, int step, boolean lookAhead, boolean audible,
        boolean sendValues, int channel, int length, boolean live, int index, boolean regular) {
        if (sendValues && (positionMask == null || bar >= positionMask.length || positionMask[bar])) {
            playStep(bar, step, audible, length);
        }
    }

    /** Turns the steps of the area off; the per-step values stay. */
    public void startTrack(int bars) {
        for (int i = 0; i < bars; i++) {
            for (Cell cell : cells[i]) {
                cell.active = false;
            }
        }
    }

    /** Puts velocity, gate and slide of the steps of the area back to their defaults. */
    public void updateState(int bars) {
        for (int i = 0; i < bars; i++) {
            for (Cell cell : cells[i]) {
                cell.resetState();
            }
        }
    }

    /** Unsets the per-step values of the area. */
    public void refreshState(int bars, int steps) {
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < steps; j++) {
                cells[i][j].clearParams();
            }
        }
    }

    /** Clears the accents of the area. */
    public void releaseHold(int bars, int steps) {
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < steps; j++) {
                cells[i][j].accent = false;
            }
        }
    }

    @Override
    public void copyFrom(Engine2 src) {
        super.copyFrom(src);
        ChannelBuffer track = (ChannelBuffer) src;
        spec = track.spec;
        midiState = track.midiState;
        savedTone = track.savedTone;
        envelopeOn = track.envelopeOn;
        kind = track.kind;
        looped = track.looped;
        swingMode = track.swingMode;
        humanizeTiming = track.humanizeTiming;
        mode = track.mode;
        direction = track.direction;
        frameLength = track.frameLength;
        autoKill = track.autoKill;
        tap = track.tap;
        lockFlag = track.lockFlag;
        positionMask = track.positionMask != null ? track.positionMask.clone() : null;
    }

    /**
     * MIDI feedback for drum track index: sends each byte parameter through
     * Sequencer.sendTrackParamMidi (frame and delay as there, -1 to send at once).
     */
    public void highlight(int frame, int delay, int index) {
        Sequencer sequencer = SequencerHolder.sequencer;
        if (sequencer == null) return;
        ensureParams();
        for (int i = 0; i < rollCount; i++) {
            sequencer.sendTrackParamMidi(i, rollParams[i], index, frame, delay);
        }
    }

    /** Play mode byte and lock flag of the track, saved with the pattern (see ProjectCodec). */
    public byte mode;
    /** Which way the sample plays: 0 forward, 1 backward. */
    public byte direction;
    /** Play settings of the track on the pattern's screen: its note length in frames, whether a
     * new note cuts the last one, whether it plays as taps, and its lock. */
    public int frameLength;
    public boolean autoKill;
    public boolean tap;

    public void applyParams(int frameLength, boolean autoKill, boolean tap, boolean lock, int index) {
        this.frameLength = frameLength;
        this.autoKill = autoKill;
        this.tap = tap;
        this.lockFlag = lock;
    }
    public boolean lockFlag;
    /** Toggle G of the sample panel; nothing in this version reads it. */
    public boolean bankFlag;
    /** The track's loop switch and swing mode, as the track buttons set them. */
    public boolean looped;
    public byte swingMode;

    /** Muted: hidden while no track is soloed (envelopeOn). */
    @Override
    public boolean isMuted() {
        return envelopeOn;
    }

    /**
     * Humanize of the pad dialog: 0 off, else the index of its amount in GridBase.timingLabels.
     */
    public int humanizeTiming;

    /** The humanize amount the pad dialog's button steps to next: the following one, then off. */
    public int computeHumanizeTiming() {
        return (humanizeTiming + 1) % GridBase.timingLabels.length;
    }

    /**
     * The bars (positions) the track plays in, set in the pad dialog's velocity tab; null for
     * all of them (see renderBank).
     */
    public boolean[] positionMask;

    /** The name the track shows when the user gave it none (see GridBase.name). */
    public String getDefaultName() {
        return getLabel();
    }

    /* The pad dialog's sample tab clears and resets the chosen parameters (see StatusItem). */
    public void deleteParameter(int param) {
        clearParameter(param);
    }

    public void resetSampleParameter(int param) {
        resetParameter(param);
    }
}
