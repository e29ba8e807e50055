package unnamed;

import com.jalvilix.android.common.view.CustomButton;

/**
 * The input panel: the input button (click applies the input, long click switches the source) and
 * the reset button.
 */
public class InputPanel {
    public CustomButton inputButton;
    public CustomButton resetButton;
}
