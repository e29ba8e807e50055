package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/** The header of a channel panel: its level bar and meter for the track at index. */
public class PanelControl {
    public int index;
    public CustomProgressBar levelBar;
    public CustomProgressBar meterBar;
}
