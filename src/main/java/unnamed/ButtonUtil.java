package unnamed;

/** Helpers for the screen's channel buttons. */
public abstract class ButtonUtil {

    /**
     * Ends the flash of one channel on the bank buttons (buttons[buttonIndex], when inBank) and on
     * the page buttons (pageButtons[pageIndex], when inPage); a null array is skipped.
     */
    public static void release(Channel[] buttons, boolean inBank, int buttonIndex, Channel[] pageButtons,
            boolean inPage, int pageIndex) {
        if (inBank && buttons != null) {
            buttons[buttonIndex].padButton.setPressed(false);
        }
        if (inPage && pageButtons != null) {
            pageButtons[pageIndex].padButton.setPressed(false);
        }
    }
}
