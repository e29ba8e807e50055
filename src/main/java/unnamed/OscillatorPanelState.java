package unnamed;

import com.jalvilix.android.common.view.DynamicTextView;
import android.graphics.drawable.Drawable;
import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;

/**
 * The header panel: the slider that mirrors the pad fader, the bar of the value the fader follows,
 * the pitch bar (the step value, 0 in the middle; the detail panel's step controls move it too),
 * and the mode button that shows the fader mode the way the fader panel's fine button does.
 */
public class OscillatorPanelState {
    public VerticalSeekBar seekBar;
    public CustomProgressBar bar;
    public VerticalSeekBar pitchBar;
    public CustomButton modeButton;

    public void update(boolean active, boolean lit) {
        modeButton.setSelected(active);
        modeButton.setActivated(lit);
    }

    // PlayerScreen: the drum machine page's width slider and button (its images and two labels),
    // and the noise slider with its text.
    public VerticalSeekBar widthSeek, noiseSeek;
    public CustomButton widthButton;
    public Drawable widthBg, widthOnBg;
    public String defaultLabel, alternateLabel;
    public DynamicTextView noiseText;

    /** The width slider mirrors the fader (and shows its value), the noise slider is the pitch bar, the width button the mode button. */
    public void join() {
        seekBar = widthSeek;
        bar = widthSeek;
        pitchBar = noiseSeek;
        modeButton = widthButton;
    }
}
