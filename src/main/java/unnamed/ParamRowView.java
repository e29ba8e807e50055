package unnamed;

import android.view.View;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * One parameter row of a channel panel: the sliders for its amount (A), offset (B, centred) and
 * time (C) with a label each, the toggle (its checked state kept in checked), the label button that
 * shows the row's link option (selected), and the row's mode as text; an inactive row is greyed
 * out.
 */
public class ParamRowView {
    public View root;
    public VerticalSeekBar sliderA;
    public VerticalSeekBar sliderB;
    public VerticalSeekBar sliderC;
    public DynamicTextView labelA;
    public DynamicTextView labelB;
    public DynamicTextView labelC;
    public CustomToggleButton toggle;
    public boolean checked;
    public CustomButton labelButton;
    public DynamicTextView modeText;

    public void setLinked(boolean linked) {
        labelButton.setSelected(linked);
    }

    public void setActive(boolean active) {
        root.setAlpha(active ? 1.0f : 0.5f);
    }

    public void setMode(int mode) {
        modeText.setText(String.valueOf(mode));
    }
}
