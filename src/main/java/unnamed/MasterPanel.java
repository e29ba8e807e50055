package unnamed;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;

/** The master panel: the level bar with its mode button, and the swing bar with its button. */
public class MasterPanel {
    public VerticalSeekBar levelBar;
    public CustomButton modeButton;
    public VerticalSeekBar swingBar;
    public CustomButton swingButton;
}
