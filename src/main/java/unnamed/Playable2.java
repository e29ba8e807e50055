package unnamed;

/**
 * A track that plays a sample: it holds the sample (spec) and the decoded state built from it.
 * A drum track (GridBase2) calls its members setState and getSpec, a synth track's sample zone
 * (StateTracker) restoreFrom and getCurrentState: each pair is one member under two names, and
 * an implementer writes one of them.
 */
public interface Playable2 {

    /** Takes a decoded state and the sample it was built from. */
    default void setState(MidiState state, SampleInfo spec) {
        restoreFrom(state, spec);
    }

    default void restoreFrom(MidiState state, SampleInfo spec) {
        setState(state, spec);
    }

    default SampleInfo getSpec() {
        return getCurrentState();
    }

    default SampleInfo getCurrentState() {
        return getSpec();
    }

    /** The name shown for the track: its sample's. */
    default String getLabel() {
        return getSpec().name;
    }

    /** Frees the decoded state. */
    void release();
}
