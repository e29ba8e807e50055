package unnamed;

/** Drops the running app's player and state when the app really quits. */
public abstract class ScreenRegistry {

    public static void reset() {
        AppState.reset();
    }
}
