package unnamed;

import android.widget.CompoundButton;

/** The toggle that shows the current channel's flag. */
public class ToggleIndicator {
    public CompoundButton button;

    public void setChecked(boolean checked) {
        button.setChecked(checked);
    }
}
