package unnamed;

/** Whether the display is on; Sequencer.applyDisplayState sets it. */
public class PrefsHolder {
    public static boolean displayEnabled = false;
}
