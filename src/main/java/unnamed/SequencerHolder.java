package unnamed;

/**
 * The running sequencer, for the pattern parts that need it (ParameterBank); null while none runs.
 */
public class SequencerHolder {

    public static Sequencer sequencer;
}
