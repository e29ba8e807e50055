package unnamed;

/** The status view of the screen (SequencerScreen.statusView). */
public class StatusView {
}
