package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/**
 * One track strip of the screen's slider rows: the main bar (level and pan), the meter, and the
 * strip's value, on/off flag, color and label.
 */
public class SliderRow {
    public CustomProgressBar mainBar;
    public CustomProgressBar meterBar;
    public int value;
    public boolean on;
    public int color;
    public String label;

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
}
