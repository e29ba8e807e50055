package unnamed;

/** What a save of a synth track as a preset must first tell the user. */
public abstract class SampleRules {

    /** A track that plays samples kept in no sample file: a plain preset would not carry them. */
    public static boolean requiresConfirmation(Instrument track) {
        for (EventQueue layer : track.queues) {
            for (int i = 0; i < layer.count; i++) {
                String path = ((StateTracker) layer.items[i]).currentState.path;
                if (path != null && SampleValidator.isAliased(path)) {
                    return true;
                }
            }
        }
        return false;
    }
}
