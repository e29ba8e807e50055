package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * The two menu buttons beside the control row, and the text between them that counts the note
 * shift the menus have made since prepare (+12 is an octave up); commit starts the count again,
 * close hides the host (root).
 */
public class MenuHost {
    public CustomButton firstButton;
    public CustomButton secondButton;
    public DynamicTextView valueText;
    public int shift;
    public View root;

    /** Starts a new count before the buttons are bound. */
    public void prepare() {
        shift = 0;
        valueText.setText("0");
    }

    public void noteShiftUp() {
        noteShiftUpBy(1);
    }

    public void noteShiftDown() {
        noteShiftDownBy(1);
    }

    public void noteShiftUpBy(int steps) {
        shift += steps;
        valueText.setText(shift > 0 ? "+" + shift : String.valueOf(shift));
    }

    public void noteShiftDownBy(int steps) {
        noteShiftUpBy(-steps);
    }

    /** The shift made so far is kept: the count starts again at 0. */
    public void commit() {
        prepare();
    }

    public void close() {
        root.setVisibility(View.GONE);
    }

    // MixerPage
    /*
     * The step-row page's names (MixerPage.initControlButtons); join hands them on: the right button
     * moves the steps later (the first button), the left one earlier (the second).
     */
    public CustomButton panLeftButton;
    public CustomButton panRightButton;
    public DynamicTextView panValueText;
    // PlayerScreen: the mixer strip's pan buttons and the text between them.
    public CustomButton leftButton, rightButton;
    public DynamicTextView infoText;

    public void join() {
        if (panRightButton != null) {
            firstButton = panRightButton;
            secondButton = panLeftButton;
            valueText = panValueText;
        } else {
            firstButton = leftButton;
            secondButton = rightButton;
            valueText = infoText;
        }
    }
}
