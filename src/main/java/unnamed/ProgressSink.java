package unnamed;

/**
 * The progress indicator that an editor and its dialog helpers are given to show long work on:
 * shown with the number of steps it counts to (none when it only shows that work goes on), then
 * stages begun and the progress within the stage, until it is dismissed.
 */
public interface ProgressSink {

    void show(int max);

    /** Shows that work goes on, with no count. */
    void show();

    /** count more stages of the work begin. */
    void begin(int count);

    void update(int value);

    void dismiss();

    boolean isShowing();
}
