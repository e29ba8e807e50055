package unnamed;

/** The running app: its player, whether the init has finished, and its use so far. */
public class AppState {
    public static SequencerScreen player;
    public static boolean started;
    public static final AppState current = new AppState();
    public final Usage usage = new Usage();

    /** How much the app has been used: a count that the usage checks divide into units. */
    public static class Usage {
        long count;

        public long total() {
            return count;
        }
    }

    public static boolean isStarted() {
        return started;
    }

    public static void reset() {
        player = null;
        started = false;
    }
}
