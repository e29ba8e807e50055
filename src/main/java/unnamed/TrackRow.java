package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.ReleaseButton;

/**
 * One track row: the track button (click, release and long click act on the track), the menu
 * button beside it that opens the row's menu, and the row's sixteen step cells.
 */
public class TrackRow {
    public ReleaseButton trackButton;
    public View menuButton;
    public StepCell[] stepCells;

    /** The row's menu is what a long press on its track button opens (as a channel's side button). */
    public void toggleMenu() {
        trackButton.performLongClick();
    }

    /**
     * A row of the step-row page (MixerPage): its button is the track button, its number label
     * the menu button, its step buttons the step cells.
     */
    public static TrackRow of(StepRow row) {
        TrackRow trackRow = new TrackRow();
        trackRow.trackButton = row.rowButton;
        trackRow.menuButton = row.rowLabel;
        trackRow.stepCells = new StepCell[row.stepButtons.length];
        for (int i = 0; i < row.stepButtons.length; i++) {
            trackRow.stepCells[i] = new StepCell();
            trackRow.stepCells[i].button = row.stepButtons[i].button;
        }
        return trackRow;
    }
}
