// Stand-in for the maker's shared Android library (not in this tree, not served): a button whose
// padding is set as parts of its size.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomPaddingButton extends CustomButton {

    private float bottomFactor;
    private float leftFactor;

    public CustomPaddingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Bottom padding as a part of the button's height. */
    public void setBottomPaddingFactor(float factor) {
        bottomFactor = factor;
        requestLayout();
    }

    /** Left padding as a part of the button's width. */
    public void setLeftPaddingFactor(float factor) {
        leftFactor = factor;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (bottomFactor > 0 || leftFactor > 0) {
            setPadding((int) (leftFactor * width), getPaddingTop(), getPaddingRight(), (int) (bottomFactor * height));
        }
    }
}
