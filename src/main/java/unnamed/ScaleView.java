package unnamed;

import android.view.View;

/** The scale view of the screen: activated while the edit bank is in its alt mode. */
public class ScaleView {
    public View view;

    public void setAltMode(boolean altMode) {
        view.setActivated(altMode);
    }
}
