package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/** The status panel: its level bar and the output meter. */
public class StatusPanel {
    public CustomProgressBar levelBar;
    public CustomProgressBar meterBar;
}
