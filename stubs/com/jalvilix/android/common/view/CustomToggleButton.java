// Stand-in for the maker's shared Android library (not in this tree, not served): a toggle button
// that can show a short info text.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;
import android.widget.ToggleButton;

public class CustomToggleButton extends ToggleButton {

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows text for a moment, as the answer to a long press. */
    public void showMessage(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** Redraws the button with the background just set, in its current state. */
    public void refreshBackground() {
        refreshDrawableState();
        invalidate();
    }

    /** The text in the typeface style given (Typeface.BOLD ...), scaled in width by scaleX. */
    public void applyTextStyle(int style, float scaleX) {
        setTypeface(getTypeface(), style);
        setTextScaleX(scaleX);
    }
}
