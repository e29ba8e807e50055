package unnamed;

import android.widget.HorizontalScrollView;

/** Scrolls the track view to a step; stepWidth is the width of one step in pixels. */
public class TrackScroller {
    public HorizontalScrollView view;
    public int stepWidth;

    public void scrollTo(int step) {
        if (view != null) {
            view.scrollTo(step * stepWidth, 0);
        }
    }
}
