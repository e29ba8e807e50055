package unnamed;

/** Applies a change to a sample zone's change set: the decoded sample becomes its target. */
public class ChangeSetApplier {

    public static void apply(ChangeSet set, MidiState state) {
        set.target = state;
    }
}
