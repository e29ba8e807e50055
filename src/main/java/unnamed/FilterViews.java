package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/**
 * The envelope panel of a track (or of the master): meter, the left and right envelope curves,
 * and the LFO bar and shape. index is the track it shows.
 */
public class FilterViews {
    public int index;
    public CustomProgressBar meterBar;
    public EnvelopeView leftView;
    public EnvelopeView rightView;
    public CustomProgressBar lfoBar;
    public EnvelopeView lfoView;
}
