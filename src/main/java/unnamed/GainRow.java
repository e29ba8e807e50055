package unnamed;

import android.view.View;

/** A gain row that a range walk collapses or expands (SequencerScreen.dispatchRangeCallbacks). */
public class GainRow {
    public View view;
    public boolean expanded;

    public void collapse() {
        expanded = false;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void expand() {
        expanded = true;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
