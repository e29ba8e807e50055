package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/** The status panel: the output meter, greyed out while the output is muted. */
public class StatusPanel {
    public CustomProgressBar meterBar;

    public void setActive(boolean active) {
        meterBar.setEnabled(active);
    }
}
