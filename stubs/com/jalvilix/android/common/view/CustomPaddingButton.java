// Stand-in for the maker's shared Android library (not in this tree, not served): a button whose
// padding is set as parts of its size.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomPaddingButton extends CustomButton {

    private float leftFactor;
    private float rightFactor;
    private float topFactor;
    private float bottomFactor;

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

    /** Bottom padding as a part of the button's height. */
    public void setBottomPaddingFactor(float factor) {
        bottomFactor = factor;
        requestLayout();
    }

    /** Each side with a factor gets that part of the button's size; the others keep theirs. */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setPadding(leftFactor > 0 ? (int) (leftFactor * width) : getPaddingLeft(),
                topFactor > 0 ? (int) (topFactor * height) : getPaddingTop(),
                rightFactor > 0 ? (int) (rightFactor * width) : getPaddingRight(),
                bottomFactor > 0 ? (int) (bottomFactor * height) : getPaddingBottom());
    }

    /** The text in the typeface style given (Typeface.BOLD ...), scaled in width by scaleX. */
    public void applyTextStyle(int style, float scaleX) {
        setTypeface(getTypeface(), style);
        setTextScaleX(scaleX);
    }
}
