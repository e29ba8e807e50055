package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/** The effect panel of the selected track: its level bar, with the peak setting as the second progress. */
public class EffectPanelState {
    public CustomProgressBar levelBar;

    public void setLevel(int level) {
        levelBar.setProgress(level);
    }

    public void setPeak(int peak) {
        levelBar.setSecondaryProgress(peak);
    }
}
