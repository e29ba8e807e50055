package unnamed;

/** The type of SequencerScreen.tracker, which nothing in the tree reads or writes. */
public class Tracker {
}
