package unnamed;

/**
 * The copied steps of a drum track held by the sequencer's clipboard (Sequencer.copiedSnapshot).
 * The copy and paste code that fills it is not in the build yet.
 */
public class TrackSnapshot {
}
