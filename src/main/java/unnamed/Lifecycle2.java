package unnamed;

/**
 * An engine part that follows the app's life cycle: paused while no activity shows it.
 */
public interface Lifecycle2 {

    /** Nothing shows the part: it stops using the audio device until an activity starts. */
    void onPause2();
}
