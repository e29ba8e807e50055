package unnamed;

/** A check that runs off the UI thread and posts what it finds back to it. */
public interface BackgroundCheck {
    void perform();
}
