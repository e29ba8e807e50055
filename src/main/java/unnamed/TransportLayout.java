package unnamed;

import android.widget.TextView;

import com.jalvilix.android.common.view.CustomButton;

/**
 * The transport controls panel; it can be locked against editing. Its back and forward buttons
 * step the position by one, the page buttons by a page; the position (from 0) shows 1-based.
 */
public class TransportLayout {
    public boolean editable = true;
    public CustomButton backButton;
    public CustomButton forwardButton;
    public CustomButton pageBackButton;
    public CustomButton pageForwardButton;
    public TextView positionText;
    public int position;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** A panel being bound starts at the first position. */
    public void setUp() {
        position = 0;
        showPosition();
    }

    /** The position goes back by steps, not below the first. */
    public void moveBack(int steps) {
        position = Math.max(0, position - steps);
        showPosition();
    }

    public void moveForward(int steps) {
        position += steps;
        showPosition();
    }

    private void showPosition() {
        positionText.setText(String.valueOf(position + 1));
    }
}
