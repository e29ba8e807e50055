package unnamed;

/** Names of bounced audio files. */
public abstract class BounceNames {

    /** What a bounce of the pattern adds to its name. */
    public static String getBounceSuffix(ParameterBank bank) {
        return "_Bounce";
    }
}
