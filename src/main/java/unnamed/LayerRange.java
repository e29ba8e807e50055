package unnamed;

/** The type of SequencerScreen.firstRange and secondRange, which nothing in the tree reads or writes. */
public class LayerRange {
}
