// Stand-in for the maker's shared Android library (not in this tree, not served): a button whose
// padding is set as parts of its size.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomPaddingButton extends CustomButton {

    private float leftFactor;
    private float rightFactor;
    private float topFactor;

    public CustomPaddingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Left padding as a part of the button's width. */
    public void setLeftPaddingFactor(float factor) {
        leftFactor = factor;
        requestLayout();
    }

    /** Right padding as a part of the button's width. */
    public void setRightPaddingFactor(float factor) {
        rightFactor = factor;
        requestLayout();
    }

    /** Top padding as a part of the button's height. */
    public void setTopPaddingFactor(float factor) {
        topFactor = factor;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (leftFactor > 0 || rightFactor > 0 || topFactor > 0) {
            setPadding((int) (leftFactor * width), topFactor > 0 ? (int) (topFactor * height) : getPaddingTop(), (int) (rightFactor * width), getPaddingBottom());
        }
    }

    /** The text in the typeface style given (Typeface.BOLD ...), scaled in width by scaleX. */
    public void applyTextStyle(int style, float scaleX) {
        setTypeface(getTypeface(), style);
        setTextScaleX(scaleX);
    }
}
