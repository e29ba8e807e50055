package unnamed;

/** The type of SequencerScreen.trackModels, which nothing in the tree reads or writes. */
public class TrackModel {
}
