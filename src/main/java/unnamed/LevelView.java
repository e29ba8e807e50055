package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/**
 * The level of the selected synth slot: the bar shows the level, and is selected while the slot's
 * flag 1 is set; the bar is activated while the edit bank is in its alt mode.
 */
public class LevelView {
    public CustomProgressBar levelBar;

    public void setLevel(int level, boolean flagged) {
        levelBar.setProgress(level);
        levelBar.setSelected(flagged);
    }

    public void setAltMode(boolean altMode) {
        levelBar.setActivated(altMode);
    }
}
