package unnamed;

/** The running session: its session recorder and the level meter of its output. */
public class Session {
    public static Session state = new Session();
    /** Whether the file browser lists the factory samples' "Internal" folder. */
    public static boolean internalSamplesVisible;
    public final Recorder recorder = new Recorder();
    public final ParameterValue outputMeter = new ParameterValue();

    /** Takes the level of a block of the output: the meter shows it and holds its peak. */
    public void meter(float[][] block, int frames) {
        outputMeter.measure(block, frames);
        refreshLevel();
    }

    // PlayerScreen

    /** The output level the level meter shows, 0 to 100 (refreshLevel reads it). */
    public static int level;

    /** Reads the output meter's level now. */
    public static void refreshLevel() {
        level = Math.round(state.outputMeter.current * 100);
    }
}
