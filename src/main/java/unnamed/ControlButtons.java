package unnamed;

import android.os.Handler;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * The control row of the mixer page: the view-mode button that names the current mode, the mute,
 * clear, fill and input buttons, the auto toggle (which also shows chained trig-accent), the level
 * meter of the selected track, and the handler the row redraws through.
 */
public class ControlButtons {
    public Handler handler;
    public CustomButton viewModeButton;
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
}
