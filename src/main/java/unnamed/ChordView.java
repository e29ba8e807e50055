package unnamed;

import android.view.View;

/** The chord view of the screen: activated while the edit bank is in its alt mode. */
public class ChordView {
    public View view;

    public void setAltMode(boolean altMode) {
        view.setActivated(altMode);
    }
}
