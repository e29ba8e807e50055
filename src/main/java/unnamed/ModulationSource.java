package unnamed;

/** The type of SequencerScreen.modSource, which nothing in the tree reads or writes. */
public class ModulationSource {
}
