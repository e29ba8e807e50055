package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseButton;

/**
 * The envelope panel of a track (or of the master): meter, the left and right envelope curves,
 * and the LFO bar and shape. index is the track it shows. Its trigger button plays the track while
 * pressed, its toggle shows whether the track is active (toggled mirrors it), and the two label
 * rows show the filter frequencies.
 */
public class FilterViews {
    public int index;
    public CustomProgressBar meterBar;
    public EnvelopeView leftView;
    public EnvelopeView rightView;
    public CustomProgressBar lfoBar;
    public EnvelopeView lfoView;
    public ReleaseButton triggerButton;
    public CustomToggleButton toggle;
    public boolean toggled;
    public DynamicTextView[] labels;
    public DynamicTextView[] mirrorLabels;

    public void setActive(boolean active) {
        toggle.setChecked(active);
    }
}
