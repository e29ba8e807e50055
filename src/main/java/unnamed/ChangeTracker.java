package unnamed;

/**
 * Whether patterns hold samples that no sample file keeps (samples taken from a packed file):
 * only a packed save keeps them.
 */
public abstract class ChangeTracker {

    public static boolean isModified(ParameterBank bank) {
        for (ChannelBuffer track : bank.tracks) {
            SampleInfo spec = track.getSpec();
            if (spec != null && spec.path != null && SampleValidator.isAliased(spec.path)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasModified(ParameterBank[] banks) {
        for (ParameterBank bank : banks) {
            if (bank != null && isModified(bank)) {
                return true;
            }
        }
        return false;
    }
}
