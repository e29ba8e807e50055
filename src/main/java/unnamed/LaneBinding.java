package unnamed;

import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.ReleaseButton;

/**
 * The head of one lane (drum or synth): the track it plays, the trigger button (a press plays the
 * track, the release ends a synth note) and the lane's toggle with its checked state.
 */
public class LaneBinding {
    public int track;
    public ReleaseButton triggerButton;
    public CustomToggleButton toggleButton;
    public boolean toggleChecked;
}
