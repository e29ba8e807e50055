package unnamed;

/** A playback that the editor started and may stop or cancel. */
public interface PlayState {

    void stop();

    void cancel();
}
