package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.ReleaseButton;

/**
 * One track row: the track button (click, release and long click act on the track), the menu
 * button that shows or hides the row's menu, and the row's sixteen step cells.
 */
public class TrackRow {
    public ReleaseButton trackButton;
    public CustomButton menuButton;
    public View menu;
    public StepCell[] stepCells;

    public void toggleMenu() {
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
