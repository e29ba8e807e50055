package unnamed;

import android.view.View;

/** An overlay on the screen; it is redrawn when another track is selected. */
public class Overlay {
    public View view;

    public void update() {
        view.invalidate();
    }
}
