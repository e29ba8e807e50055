package unnamed;

/**
 * Receives the progress of a long load or decode: onStart once, then onProgress with the percent
 * done.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(int progress);

    /** The number of steps (samples, patterns) that follow. */
    default void onTotal(int total) {
    }

    /** One more step is done. */
    default void onStep() {
    }
}
