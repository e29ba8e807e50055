package unnamed;

import java.util.Locale;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.DynamicTextView;

/** The overlay: the level bar and the level as text. */
public class ExtraView {
    public CustomProgressBar levelBar;
    public DynamicTextView levelText;

    public void setLevel(float level) {
        levelText.setText(String.format(Locale.US, "%.1f", level));
    }
}
