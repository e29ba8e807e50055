package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/**
 * The views of one mixer row of the screen: its level bars and, for effect rows, the effect bar.
 * index is the track the row shows.
 */
public class ChannelRow {
    public int index;
    public CustomProgressBar firstBar;
    public CustomProgressBar secondBar;
    public CustomProgressBar thirdBar;
    public CustomProgressBar inputBar;
    public CustomProgressBar outputBar;
    public CustomProgressBar effectBar;
}
