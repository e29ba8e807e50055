package unnamed;

/**
 * A track that plays a sample: it holds the sample (spec) and the decoded state built from it.
 */
public interface Playable2 {

    /** Takes a decoded state and the sample it was built from. */
    void setState(MidiState state, SampleInfo spec);

    SampleInfo getSpec();

    /** The name shown for the track. */
    String getLabel();

    /** Frees the decoded state. */
    void release();
}
