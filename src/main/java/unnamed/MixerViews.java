package unnamed;

/** The mixer views of the screen; they show the track mode (AppSettings.trackMode). */
public class MixerViews {
    public int trackMode;

    public void setTrackMode(int mode) {
        trackMode = mode;
    }
}
