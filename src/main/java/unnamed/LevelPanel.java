package unnamed;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;

/**
 * The level panel: its bar mirrors the master panel's level bar while both show the same slider.
 */
public class LevelPanel {
    public VerticalSeekBar levelBar;
}
