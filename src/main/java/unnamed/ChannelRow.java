package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.xypad.XyPad;

/**
 * The views of one mixer row of the screen: its level bars and, for effect rows, the effect bar.
 * index is the track the row shows; selectedIndex is the lane selected in the row. In the pad rows
 * the first two bars are sliders (the y and x of a parameter pair) and the XY pad sets both.
 */
public class ChannelRow {
    public int index;
    public int selectedIndex;
    public VerticalSeekBar firstBar;
    public VerticalSeekBar secondBar;
    public CustomProgressBar thirdBar;
    public CustomProgressBar inputBar;
    public CustomProgressBar outputBar;
    public CustomProgressBar effectBar;
    public XyPad xyPad;

    /** The row's pad is lit while its flag is on. */
    public void setActive(boolean active) {
        xyPad.setActivated(active);
    }
}
