package unnamed;

/**
 * The sound settings a drum voice hands to each stream it triggers: the sample, playback rate,
 * channel levels, modulation offsets and switches. RhythmicFilterEffect keeps two and swaps them
 * when a grid is attached.
 */
public class VoiceState {

    /** The loaded sample the streams play. */
    public MidiState state;

    /** The LFO shared by the voice, read by the streams when loop is on. */
    public Modulator modulator;

    /** Left and right output gains. */
    public float levelA = 1.0f;
    public float levelB = 1.0f;

    public float pan;

    /** Start level of the modulation envelope (see computeLevel). */
    public float depth;

    public float strength;

    /** Playback rate, 1 = original pitch. */
    public float gain = 1.0f;

    /** Rate offsets added by the pitch envelope and the pitch LFO. */
    public float envelopeOffset;
    public float loopOffset;

    public boolean hold;
    public boolean wet;

    /** The LFO modulates the stream level (tremolo). */
    public boolean loop;

    /** Streams play with inverted polarity. */
    public boolean phase;

    /** Streams play the sample backwards. */
    public boolean invert;

    public boolean sync;

    /** Level the modulation envelope starts from on a trigger. */
    public float computeLevel() {
        return this.depth;
    }
}
