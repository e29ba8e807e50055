package unnamed;

/**
 * The aux panel of the screen (SequencerScreen.auxPanel); the screen lets it go when it is closed.
 */
public class AuxPanel {
}
