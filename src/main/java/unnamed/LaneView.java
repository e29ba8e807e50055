package unnamed;

import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/**
 * One track lane: its header, dimmed while the track is muted and selected while it is soloed, and
 * its bar with level and pan (one as the progress, the other as the secondary progress).
 */
public class LaneView {
    public View header;
    public CustomProgressBar levelBar;

    public void setMuted(boolean muted) {
        header.setAlpha(muted ? 0.5f : 1.0f);
    }

    public void setSoloed(boolean soloed) {
        header.setSelected(soloed);
    }
}
