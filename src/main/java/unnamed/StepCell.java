package unnamed;

import com.jalvilix.android.common.view.CustomButton;

/** One step cell of a track row: a click toggles the step on the shown page. */
public class StepCell {
    public CustomButton button;
}
