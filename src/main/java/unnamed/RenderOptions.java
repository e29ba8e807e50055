package unnamed;

/** Whether the display is on; Sequencer.applyDisplayState sets it. */
public class RenderOptions {
    public static boolean displayEnabled = false;
}
