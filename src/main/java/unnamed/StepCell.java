package unnamed;

import com.jalvilix.android.common.view.CustomButton;

/**
 * One step cell of a track row: a click toggles the step on the shown page. The cell of the
 * playing step is lit; the first cell of each beat is selected.
 */
public class StepCell {
    public CustomButton button;

    public void highlight() {
        button.setActivated(true);
    }

    public void unhighlight() {
        button.setActivated(false);
    }

    public void setBeatStart(boolean start) {
        button.setSelected(start);
    }
}
