// Stand-in for the maker's shared Android library (not in this tree, not served): a button whose
// text colours are set per state and whose text is sized for the screen.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text colours when enabled, pressed and disabled. */
    public void setTextColors(int normal, int pressed, int disabled) {
        setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{disabled, pressed, normal}));
    }

    /** Shows text for a moment, as the answer to a long press. */
    public void showInfo(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** Redraws the button in its current state. */
    public void refresh() {
        refreshDrawableState();
        invalidate();
    }

    /** Sizes the button's text for the screen: by the button scale over the display's. */
    public void setupScaled(ViewGroup parent, float buttonScale, float displayScale, int style) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * buttonScale);
    }

    /** Shows a short hint about the button beside it. */
    public void showHint(String text) {
        android.widget.Toast.makeText(getContext(), text, android.widget.Toast.LENGTH_SHORT).show();
    }

    // issue 12
    /** Shows the button as on (its activated state) without a click, as a panel's state asks. */
    public void setVirtualOn(boolean on) {
        setActivated(on);
    }

    /** Whether the background shows the pressed state (the screen turns it off on some buttons). */
    private boolean pressedStateAware = true;

    public void setPressedStateAware(boolean aware) {
        pressedStateAware = aware;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace);
        if (pressedStateAware) {
            return state;
        }
        int[] unpressed = new int[state.length];
        int count = 0;
        for (int s : state) {
            if (s != android.R.attr.state_pressed) {
                unpressed[count++] = s;
            }
        }
        return java.util.Arrays.copyOf(unpressed, count);
    }

    /** With true the button keeps a small padding at both sides of its text, else none. */
    public void setUseDefaultPaddingX(boolean useDefault) {
        int padding = useDefault ? (int) (6 * getResources().getDisplayMetrics().density) : 0;
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    // AbstractMixerScreen
    private float textBoxFactor;
    private float widthTextBoxFactor;
    private PressListener pressListener;
    private int pressConfig;

    /** Told when a touch presses the button, with the config the screen gave (its press feedback). */
    public interface PressListener {
        void onPress(android.view.View button, int config);
    }

    /** The text's box is this part of the button's height (or, for the width variant, width). */
    public void setCustomTextBoxFactor(float factor) {
        textBoxFactor = factor;
        requestLayout();
    }

    public void setCustomWidthTextBoxFactor(float factor) {
        widthTextBoxFactor = factor;
        requestLayout();
    }

    public void setPressListener(PressListener listener, int config) {
        pressListener = listener;
        pressConfig = config;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The text fills half of its box.
        float box = textBoxFactor > 0 ? h * textBoxFactor : widthTextBoxFactor > 0 ? w * widthTextBoxFactor : 0;
        if (box > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, box / 2);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (pressListener != null && event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN && isEnabled()) {
            pressListener.onPress(this, pressConfig);
        }
        return super.onTouchEvent(event);
    }
}
