// Stand-in for the maker's shared Android library (not in this tree, not served): a button whose
// text is set in from its top and left edge by a part of its size, and that reports the end of a
// press (the channel buttons, which the player binds as releasable views).
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomPaddingButton extends ReleaseButton {

    private float topPaddingFactor;
    private float leftPaddingFactor;

    public CustomPaddingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The top padding as this part of the button's height. */
    public void setTopPaddingFactor(float factor) {
        topPaddingFactor = factor;
        requestLayout();
    }

    /** The left padding as this part of the button's width. */
    public void setLeftPaddingFactor(float factor) {
        leftPaddingFactor = factor;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (topPaddingFactor > 0 || leftPaddingFactor > 0) {
            setPadding((int) (w * leftPaddingFactor), (int) (h * topPaddingFactor), getPaddingRight(), getPaddingBottom());
        }
    }
}
