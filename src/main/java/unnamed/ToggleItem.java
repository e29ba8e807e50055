package unnamed;

import com.jalvilix.android.common.view.CustomToggleButton;

/** One channel toggle of the step detail panel: the button and its checked state. */
public class ToggleItem {
    public CustomToggleButton button;
    public boolean checked;

    public void setChecked(boolean checked) {
        button.setChecked(checked);
    }
}
