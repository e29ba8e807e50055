package unnamed;

/** Whether the display is on; Sequencer.applyDisplayState sets it. */
public class ViewState {
    public static boolean displayEnabled = false;
}
