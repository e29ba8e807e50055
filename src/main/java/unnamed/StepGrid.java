package unnamed;

import android.view.View;

/** The step grid of the arp/sample panel: one view per step, all redrawn together. */
public class StepGrid {
    public View[] cells;

    public void invalidateAll() {
        if (cells != null) {
            for (View cell : cells) {
                cell.invalidate();
            }
        }
    }
}
