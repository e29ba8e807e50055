package unnamed;

import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseButton;

/**
 * The header of a channel panel: its meter for the track at index, the source it
 * edits (sourceIndex) with the source's name, and the value bar, greyed out while the source has no
 * value to show. An active header shows its source name activated. The value bar is the panel's
 * master slider (-100..100 as 0..200), with its reset button; the panel's button reports press and
 * release, its toggle and lock toggle keep their checked states in checked and locked; the hints
 * show or hide together.
 */
public class PanelControl {
    public int index;
    public CustomProgressBar meterBar;
    public int sourceIndex;
    public DynamicTextView sourceText;
    public VerticalSeekBar valueBar;
    public CustomButton resetButton;
    public ReleaseButton button;
    public CustomToggleButton toggle;
    public boolean checked;
    public CustomToggleButton lockToggle;
    public boolean locked;
    public View[] hints;

    public void setValueEnabled(boolean enabled) {
        valueBar.setEnabled(enabled);
        valueBar.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void setSourceLabel(String label) {
        sourceText.setText(label);
    }

    public void setActive(boolean active) {
        sourceText.setActivated(active);
    }

    public void setHintsVisible(boolean visible) {
        for (View hint : hints) {
            hint.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
