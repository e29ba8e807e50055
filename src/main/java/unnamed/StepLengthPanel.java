package unnamed;

import android.widget.SeekBar;

import com.jalvilix.android.common.view.DynamicTextView;

/** The step length panel: the slider (0-based) and the text with the pattern's step count. */
public class StepLengthPanel {
    public SeekBar slider;
    public DynamicTextView countText;

    public void setStepCount(int steps) {
        countText.setText(String.valueOf(steps));
    }
}
