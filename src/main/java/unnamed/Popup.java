package unnamed;

import android.widget.PopupWindow;

/** A popup of the screen; closing it dismisses its window, at once unless animated. */
public class Popup {
    public PopupWindow window;

    public void close(boolean animated) {
        if (!animated) {
            window.setAnimationStyle(0);
        }
        window.dismiss();
    }
}
