package unnamed;

import java.util.Locale;

import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * The step detail panel: the pattern data it shows and whether it can be edited, the level bar
 * (the tempo) with the level as text, the pan bar (the step value, less 50) and length bar, and
 * the preset (pitch offset), bank (pitch range) and program (tempo offset) bars.
 * <p>
 * Its buttons: the tempo step (1, 5 or 10, shown on the button), tempo down and up, step down
 * and up (the step value shows in stepText), size down and up (sizeText), one button per beat
 * division (2 to 12 and 16), the notation button (selected while beat divisions show in math
 * notation), length down and up (lengthText), the pitch, pitch range and frame rate buttons, and a
 * toggle per channel.
 */
public class StepLayout {
    public byte[] data;
    public boolean editable = true;
    public VerticalSeekBar levelBar;
    public DynamicTextView levelText;
    public VerticalSeekBar panBar;
    public VerticalSeekBar lengthBar;
    public HorizontalSeekBar presetBar;
    public HorizontalSeekBar bankBar;
    public HorizontalSeekBar programBar;
    public CustomButton tempoStepButton;
    public CustomButton tempoDownButton;
    public CustomButton tempoUpButton;
    public CustomButton stepDownButton;
    public CustomButton stepUpButton;
    public TextView stepText;
    public CustomButton sizeDownButton;
    public CustomButton sizeUpButton;
    public TextView sizeText;
    public CustomButton beatDiv2Button;
    public CustomButton beatDiv3Button;
    public CustomButton beatDiv4Button;
    public CustomButton beatDiv5Button;
    public CustomButton beatDiv6Button;
    public CustomButton beatDiv7Button;
    public CustomButton beatDiv8Button;
    public CustomButton beatDiv9Button;
    public CustomButton beatDiv10Button;
    public CustomButton beatDiv11Button;
    public CustomButton beatDiv12Button;
    public CustomButton beatDiv16Button;
    public View notationButton;
    public CustomButton lengthDownButton;
    public CustomButton lengthUpButton;
    public TextView lengthText;
    public CustomButton pitchButton;
    public CustomButton pitchRangeButton;
    public CustomButton frameRateButton;
    public ToggleItem[] channelToggles;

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

    public void showTempoStep(int step) {
        tempoStepButton.setText(String.valueOf(step));
    }

    public void showStepValue(int value) {
        stepText.setText(String.valueOf(value));
    }

    public void showLength(int length) {
        lengthText.setText(String.valueOf(length));
    }

    public void showMathNotation(boolean math) {
        notationButton.setSelected(math);
    }
}
