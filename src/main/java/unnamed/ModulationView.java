package unnamed;

/** The modulation view of the screen (SequencerScreen.modulationView); the screen only holds it. */
public class ModulationView {
}
