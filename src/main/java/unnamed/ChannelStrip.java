package unnamed;

import android.view.View;

/**
 * One row of channel strips: a range walk collapses or expands it
 * (SequencerScreen.dispatchRangeCallbacks), and the playing or selected row is highlighted.
 */
public class ChannelStrip {
    public View view;
    public boolean expanded;

    public void collapse() {
        expanded = false;
        view.setVisibility(View.GONE);
    }

    public void expand() {
        expanded = true;
        view.setVisibility(View.VISIBLE);
    }

    public void highlight() {
        view.setSelected(true);
    }

    public void unhighlight() {
        view.setSelected(false);
    }

    // PlayerScreen: the view of the row that takes its taps (the row's own view on the page).
    public View button;
}
