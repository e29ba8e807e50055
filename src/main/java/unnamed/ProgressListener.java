package unnamed;

/**
 * Receives the progress of a long load, save or decode: onStep as each step (a decode, a sample,
 * a pattern) begins, and onProgress with the percent of it done.
 */
public interface ProgressListener {

    void onStep();

    void onProgress(int progress);

    /** The number of steps (samples, patterns) that follow. */
    default void onTotal(int total) {
    }
}
