package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/** The master sliders of the mixer with their level bars and the output and aux meters. */
public class MixerSliders {
    public CustomProgressBar firstBar;
    public CustomProgressBar secondBar;
    public CustomProgressBar outputBar;
    public CustomProgressBar auxBar;
}
