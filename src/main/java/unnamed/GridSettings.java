package unnamed;

/** Whether the display is on; Sequencer.applyDisplayState sets it. */
public class GridSettings {
    public static boolean displayEnabled = false;
}
