package unnamed;

import android.view.View;

/** A lamp of the screen (record, sync and clock indicators): lit while activated. */
public class Indicator {
    public View lamp;

    /** Turns the lamp off, as when a new pattern bank is shown. */
    public void reset() {
        lamp.setActivated(false);
    }
}
