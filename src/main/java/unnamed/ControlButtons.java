package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * The control row of the mixer page: the view-mode button that names the current mode, the mute,
 * clear, fill and input buttons, the auto toggle (which also shows chained trig-accent), the level
 * meter of the selected track, and the handler the row redraws through.
 */
public class ControlButtons {
    public Handler handler;
    public CustomPaddingButton viewModeButton;
    /** The names of view modes 0 to 5: mutes, tracks, patterns, history, bars, steps. */
    public String[] modeTexts = new String[6];
    public CustomButton muteButton;
    public CustomButton clearButton;
    public CustomButton fillButton;
    public CustomButton inputButton;
    public CustomToggleButton autoButton;
    public CustomProgressBar levelBar;

    public void setValue(int value) {
        levelBar.setProgress(value);
    }

    public void setAutoChecked(boolean checked) {
        autoButton.setChecked(checked);
    }

    public void setAccentChained(boolean chained) {
        autoButton.setActivated(chained);
    }

    /** Modes 0 and 1 name the selected row (0-based) after the mode, as "Mutes 3". */
    public void showMutes(int row) {
        viewModeButton.setText(modeTexts[0] + " " + (row + 1));
    }

    public void showTracks(int row) {
        viewModeButton.setText(modeTexts[1] + " " + (row + 1));
    }

    public void showPatterns() {
        viewModeButton.setText(modeTexts[2]);
    }

    public void showHistory() {
        viewModeButton.setText(modeTexts[3]);
    }

    public void showBars() {
        viewModeButton.setText(modeTexts[4]);
    }

    public void showSteps() {
        viewModeButton.setText(modeTexts[5]);
    }

    // MixerPage
    /*
     * The row as the step-row page (MixerPage.initControlButtons) fills it; join hands it to the
     * names above: the view-mode button takes the mute button's long press, the mode toggle is the
     * auto (accent) toggle, reset clears the selected track, copy fills it and the effect button is
     * its input button.
     */
    public String modeText0;
    public String modeText1;
    public String modeText2;
    public String modeText3;
    public String modeText4;
    public String modeText5;
    public CustomToggleButton modeToggle;
    public CustomButton resetButton;
    public CustomButton copyButton;
    public CustomPaddingButton efxButton;
    public Drawable soloDrawable;
    public Drawable muteDrawable;
    public Drawable onDrawable;
    public Drawable onSelectedDrawable;
    public Drawable playDrawable;
    public Drawable playSelectedDrawable;
    public Drawable toggleDrawable;
    public Drawable toggleSelectedDrawable;
    public Drawable efxNoneDrawable;
    public Drawable efxNoneSelectedDrawable;
    public Drawable efx1Drawable;
    public Drawable efx1SelectedDrawable;
    public Drawable efx2Drawable;
    public Drawable efx2SelectedDrawable;
    public Drawable efx3Drawable;
    public Drawable efx3SelectedDrawable;

    public void join() {
        muteButton = viewModeButton;
        modeTexts = new String[]{modeText0, modeText1, modeText2, modeText3, modeText4, modeText5};
        autoButton = modeToggle;
        clearButton = resetButton;
        fillButton = copyButton;
        inputButton = efxButton;
    }
}
