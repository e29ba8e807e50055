package unnamed;

import android.view.View;

/**
 * The three output flags as lamps: the mask packs the first as 1, the second as 4 and the third
 * as 2 (SequencerScreen.setOutputFlags).
 */
public class FlagsView {
    public View first;
    public View second;
    public View third;

    public void setFlags(byte mask) {
        first.setActivated((mask & 1) != 0);
        second.setActivated((mask & 4) != 0);
        third.setActivated((mask & 2) != 0);
    }
}
