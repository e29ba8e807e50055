// Stand-in for the maker's shared Android library (not in this tree, not served): a toggle button
// with a fixed label that can show a short info text.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;
import android.widget.ToggleButton;

public class CustomToggleButton extends ToggleButton {

    /** The button keeps the label it has (its background shows whether it is checked). */
    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextOn(null);
        setTextOff(null);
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

    /** Text height as a part of the button's height; 0 keeps the size. */
    private float textBoxFactor;
    /** The handler through which the button posts its redraws, once set (d). */
    private android.os.Handler redrawHandler;

    public void setCustomTextBoxFactor(float factor) {
        textBoxFactor = factor;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        CustomButton.fitText(this, textBoxFactor, height);
    }

    /** Takes the screen's handler: redraws asked for on other threads go through it. */
    public void d(Context context, android.os.Handler handler) {
        redrawHandler = handler;
    }

    @Override
    public void refreshDrawableState() {
        if (redrawHandler != null && android.os.Looper.myLooper() != redrawHandler.getLooper()) {
            redrawHandler.post(this::refreshDrawableState);
            return;
        }
        super.refreshDrawableState();
    }

    /** Shows the button's tooltip text for a moment. */
    public void c(String text) {
        showMessage(text);
    }
}
