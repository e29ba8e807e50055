package unnamed;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Follows a drag of a part's slider (SequencerScreen.dragListener). While dragging is on, a
 * drag that begins on a part's parameter is taken, and its end writes the slider's value into
 * that parameter; while it is off (as the control panel binds it), a slider does not take drags
 * and only redraws when let go.
 */
public class DragController {
    private boolean dragging;
    private Engine2 part;
    private int param = -1;

    public void setDragging(boolean on) {
        dragging = on;
        if (!on) {
            onDragEnd();
        }
    }

    /** True when the drag of param of part is taken; false when dragging is off or another drag runs. */
    public boolean onDragBegin(View bar, Engine2 part, int index, int param) {
        if (!dragging || this.part != null) {
            return false;
        }
        this.part = part;
        this.param = param;
        return true;
    }

    /** Writes the slider's value (0..200 for -100..100) into the dragged parameter; true when it changed. */
    public boolean onDrag(View bar, Engine2 part, int index, int param, float value) {
        if (part != this.part || param != this.param) {
            return false;
        }
        byte now = (byte) (((ProgressBar) bar).getProgress() - 100);
        if (now == (byte) value) {
            return false;
        }
        part.sendParam(param, now);
        return true;
    }

    public void onDragEnd() {
        part = null;
        param = -1;
    }
}
