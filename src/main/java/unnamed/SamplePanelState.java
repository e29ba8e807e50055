package unnamed;

import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.xypad.XyPad;

/**
 * The arp/sample panel of the screen: its step grid and whether it is in step record, the play
 * indicator, the value texts of its three display modes (one shows at a time), the selected value,
 * and one meter per voice; the sliders of the sample (start, end, loop start and end, attack,
 * release, pitch, fine tune, volume, pan) and its filter pad.
 */
public class SamplePanelState {
    public StepGrid stepGrid;
    public boolean stepRecord;
    public View root;
    public View playIndicator;
    public DynamicTextView valueText;
    public DynamicTextView primaryText;
    public DynamicTextView secondaryText;
    public DynamicTextView tertiaryText;
    public CustomProgressBar[] meters;
    public VerticalSeekBar startBar;
    public VerticalSeekBar endBar;
    public VerticalSeekBar loopStartBar;
    public VerticalSeekBar loopEndBar;
    public VerticalSeekBar attackBar;
    public VerticalSeekBar releaseBar;
    public VerticalSeekBar pitchBar;
    public VerticalSeekBar fineTuneBar;
    public VerticalSeekBar volumeBar;
    public VerticalSeekBar panBar;
    public XyPad filterPad;

    public void setStepRecord(boolean on) {
        stepRecord = on;
    }

    public void setAnimationA(boolean playing) {
        playIndicator.setActivated(playing);
    }

    public void refresh() {
        stepGrid.invalidateAll();
    }

    public void setValue(byte value) {
        valueText.setText(String.valueOf(value));
    }

    public void setEnabled(boolean enabled) {
        root.setEnabled(enabled);
        root.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /** value runs from 0 to 1 over the voice's meter. */
    public void updateMeters(int voice, float value) {
        CustomProgressBar meter = meters[voice];
        meter.setProgress(Math.round(value * meter.getMax()));
    }

    public void showPrimary(int value) {
        show(primaryText, value);
    }

    public void showSecondary(int value) {
        show(secondaryText, value);
    }

    public void showTertiary(int value) {
        show(tertiaryText, value);
    }

    private void show(DynamicTextView text, int value) {
        primaryText.setVisibility(text == primaryText ? View.VISIBLE : View.GONE);
        secondaryText.setVisibility(text == secondaryText ? View.VISIBLE : View.GONE);
        tertiaryText.setVisibility(text == tertiaryText ? View.VISIBLE : View.GONE);
        text.setText(String.valueOf(value));
    }
}
