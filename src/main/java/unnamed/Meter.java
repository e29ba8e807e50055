package unnamed;

/** One level meter of the screen (SequencerScreen.meters). */
public class Meter {
}
