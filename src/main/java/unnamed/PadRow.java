package unnamed;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.ReleaseButton;

/** One pad row: the trigger pad, which reports its press and its release, and the reset button. */
public class PadRow {
    public ReleaseButton triggerButton;
    public CustomButton resetButton;

    /** Lets go of a pad left pressed: the pad is released as if the finger had left it. */
    public void reset() {
        if (triggerButton.isPressed()) {
            triggerButton.release();
        }
    }
}
