package unnamed;

import android.widget.TextView;

/**
 * One step key of a step row: the value and key mode of its step, and whether it is enabled. Its
 * view is faded past the pattern's length and activated on shaded step groups, and shows the step's
 * note, or its velocity while velocities are shown.
 */
public class StepKey {
    public int value;
    public int mode;
    public boolean enabled;
    public TextView view;

    public void update(int value, int mode, boolean enabled) {
        this.value = value;
        this.mode = mode;
        this.enabled = enabled;
    }

    public void setInRange(boolean inRange) {
        view.setAlpha(inRange ? 1.0f : 0.3f);
    }

    public void setShaded(boolean shaded) {
        view.setActivated(shaded);
    }

    public void show(int note, int velocity, boolean showVelocity) {
        view.setText(String.valueOf(showVelocity ? velocity : note));
    }
}
