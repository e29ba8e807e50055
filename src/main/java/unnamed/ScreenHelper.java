package unnamed;

/** Helper the screen creates for itself when its engine starts (initEngine). */
public class ScreenHelper {
    public final SequencerScreen screen;

    public ScreenHelper(SequencerScreen screen) {
        this.screen = screen;
    }
}
