package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * One track strip of the screen's slider rows: the main bar (level and pan, a slider that shows its
 * value as text), the meter, and the strip's value, on/off flag, color and label, and its button,
 * which shows the track's mute, solo and play state. swapped exchanges the bars of level and pan
 * (the dual values); the progress bar shows how far the track has played. The value button shows
 * the slider's value, the reset button takes it off again; the two toggles and the input button
 * act on the strip's track.
 */
public class SliderRow {
    public VerticalSeekBar mainBar;
    public CustomProgressBar meterBar;
    public int value;
    public boolean on;
    public int color;
    public String label;
    public CustomButton button;
    public CustomProgressBar progressBar;
    public boolean swapped;
    public CustomButton valueButton;
    public CustomButton resetButton;
    public CustomToggleButton firstToggle;
    public CustomToggleButton secondToggle;
    public CustomButton inputButton;

    public void setValue(int value) {
        this.value = value;
    }

    /** Takes value and on/off flag together, as when the strip is bound to another track. */
    public void bindValue(int value, boolean on) {
        this.value = value;
        this.on = on;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSwapped(boolean swapped) {
        this.swapped = swapped;
    }

    public void setMuted(boolean muted) {
        button.setAlpha(muted ? 0.5f : 1.0f);
    }

    public void setSoloed(boolean soloed) {
        button.setSelected(soloed);
    }

    public void setActive(boolean playing) {
        button.setActivated(playing);
    }

    public void setActivity(int progress) {
        progressBar.setProgress(progress);
    }

    /** Takes the value text off the slider. */
    public void reset() {
        mainBar.showValue(null);
    }

    /** The voice's state as the engine gives it (AudioSource.getState): lit while it is set up (1). */
    public void setState(int state) {
        setActive(state == 1);
    }

    /** The part's level on the meter bar. */
    public void setVelocity(byte velocity) {
        meterBar.setProgress(velocity);
    }
}
