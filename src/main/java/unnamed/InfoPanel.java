package unnamed;

/** The info panel of the screen (SequencerScreen.infoPanel); the screen only holds it. */
public class InfoPanel {
}
