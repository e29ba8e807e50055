package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/** The status panel: its level bar and the output meter, both greyed out while the output is muted. */
public class StatusPanel {
    public CustomProgressBar levelBar;
    public CustomProgressBar meterBar;

    public void setActive(boolean active) {
        levelBar.setEnabled(active);
        meterBar.setEnabled(active);
    }
}
