package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/** The link panel of the mixer: level bar, meter and the linked state it shows. */
public class MixerSink {
    public CustomProgressBar levelBar;
    public CustomProgressBar meterBar;
    public boolean linked;

    public void setLinked(boolean linked) {
        this.linked = linked;
    }
}
