package unnamed;

import android.widget.TextView;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;

/**
 * The settings panel: the swing bar (progress 0 is swing 50) with the swing as text, the beat
 * division and the pattern (1-based) it shows.
 */
public class SettingsPanel {
    public VerticalSeekBar swingBar;
    public TextView swingText;
    public TextView divisionText;
    public TextView patternText;

    public void showSwing(int swing) {
        swingText.setText(String.valueOf(swing));
    }

    public void showBeatDivision(int division) {
        divisionText.setText(String.valueOf(division));
    }

    public void showPattern(int pattern) {
        patternText.setText(String.valueOf(pattern + 1));
    }
}
