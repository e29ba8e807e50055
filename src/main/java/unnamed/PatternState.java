package unnamed;

/** The type of SequencerScreen.patternState, which nothing in the tree reads or writes. */
public class PatternState {
}
