package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * A lane selector beside a group of channel strips: one button per column, the latched one
 * selected, and the loop toggle.
 */
public class SequenceInfo {
    public View[] buttons;
    public CustomToggleButton loopToggle;

    public void setLatch(int latch) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == latch);
        }
    }

    public void setLoopActive(boolean active) {
        loopToggle.setChecked(active);
    }
}
