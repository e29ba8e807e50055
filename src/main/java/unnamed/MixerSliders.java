package unnamed;

import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * The master sliders of the mixer: the first (the offset, -100..100 as 0..200) and second (the
 * level) slider, the output and aux meters, the toggles of the master's flags 0 and 1, the source
 * mode as text and the link lamp, lit while the mix is linked. Beside each slider a button shows
 * its value (long press: reset); linkChecked mirrors the first toggle; the off and on buttons set
 * the master's flag 1 (the one shown selected is the one in force); the master lock toggle and its
 * checked state.
 */
public class MixerSliders {
    public VerticalSeekBar firstBar;
    public VerticalSeekBar secondBar;
    public CustomProgressBar outputBar;
    public CustomProgressBar auxBar;
    public CustomToggleButton primaryToggle;
    public CustomToggleButton secondaryToggle;
    public TextView sourceModeText;
    public View linkLamp;
    public CustomButton mainLevelButton;
    public CustomButton subLevelButton;
    public boolean linkChecked;
    public CustomButton offButton;
    public CustomButton onButton;
    public CustomToggleButton masterLockButton;
    public boolean masterLocked;

    public void setPrimaryActive(boolean active) {
        primaryToggle.setChecked(active);
    }

    public void setSecondaryActive(boolean active) {
        secondaryToggle.setChecked(active);
    }

    public void setSourceMode(int mode) {
        sourceModeText.setText(String.valueOf(mode));
    }

    public void setLinked(boolean linked) {
        linkLamp.setActivated(linked);
    }

    public void showMode(boolean on) {
        onButton.setSelected(on);
        offButton.setSelected(!on);
    }
}
