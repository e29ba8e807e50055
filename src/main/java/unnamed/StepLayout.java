package unnamed;

import java.util.Locale;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * The step detail panel: the pattern data it shows and whether it can be edited, the level bar with
 * the level as text, the pan and length bars, and the preset, bank and program bars.
 */
public class StepLayout {
    public byte[] data;
    public boolean editable = true;
    public CustomProgressBar levelBar;
    public DynamicTextView levelText;
    public CustomProgressBar panBar;
    public CustomProgressBar lengthBar;
    public CustomProgressBar presetBar;
    public CustomProgressBar bankBar;
    public CustomProgressBar programBar;

    public void load(byte[] data) {
        this.data = data;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setLevel(float level) {
        levelText.setText(String.format(Locale.US, "%.1f", level));
    }

    /** Shows the pattern's tempo, pan, steps per beat, transpose and scale. */
    public void update(float tempo, int pan, int rate, int transpose, int scale) {
        setLevel(tempo);
        panBar.setProgress(pan);
        lengthBar.setProgress(rate);
        presetBar.setProgress(transpose);
        bankBar.setProgress(scale);
    }
}
