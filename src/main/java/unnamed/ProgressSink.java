package unnamed;

/**
 * The progress indicator that an editor and its dialog helpers are given to show long work on.
 */
public interface ProgressSink {
}
