package unnamed;

/** One lane view of the screen (SequencerScreen.lanes); its presence asks setBank to refresh the modulators. */
public class Lane {
}
