package unnamed;

import com.jalvilix.android.common.view.CustomButton;

/**
 * The nav buttons of the edit mode panel: left and right, each with a long press for the far move.
 */
public class NavButtons {
    public CustomButton leftButton;
    public CustomButton rightButton;

    /** A fresh binding starts with both buttons enabled. */
    public void prepare() {
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
    }
}
