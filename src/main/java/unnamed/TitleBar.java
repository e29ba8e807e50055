package unnamed;

import android.view.View;

/** The title bar of the screen; refresh redraws it, and with relayout lays it out again first. */
public class TitleBar {
    public View view;

    public void refresh(boolean relayout) {
        if (relayout) {
            view.requestLayout();
        }
        view.invalidate();
    }
}
