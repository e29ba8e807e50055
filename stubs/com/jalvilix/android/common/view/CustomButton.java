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

    /** Whether the background shows the pressed state (the screen turns it off on some pads). */
    private boolean pressedStateAware = true;
    /** Text height as a part of the button's height (its width when portrait); 0 keeps the size. */
    private float textBoxFactor;
    private boolean portrait;
    /** Text height as a part of the button's width, for a width-measured text box. */
    private float widthTextBoxFactor;
    private PressListener pressListener;
    private int pressConfig;
    /** The handler through which the button posts its redraws, once set (f). */
    protected android.os.Handler redrawHandler;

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

    /** Redraws the button in its current state (from another thread, through the screen's handler). */
    public void refresh() {
        if (redrawHandler != null && android.os.Looper.myLooper() != redrawHandler.getLooper()) {
            redrawHandler.post(this::refresh);
            return;
        }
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

    /** The text box is measured on the button's width (a tall button) rather than its height. */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        requestLayout();
    }

    public void setCustomTextBoxFactor(float factor) {
        textBoxFactor = factor;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitText(this, textBoxFactor, portrait ? width : height);
        fitText(this, widthTextBoxFactor, width);
    }

    /** A control's text, factor of its box's size high (a factor of 0 keeps its size), and no
     *  wider than the control's width nor higher than its height. */
    static void fitText(android.widget.TextView view, float factor, int boxSize) {
        if (factor > 0 && boxSize > 0) {
            float size = factor * boxSize;
            float width = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
            float textWidth = view.getPaint().measureText(view.getText().toString()) * size / view.getTextSize();
            if (textWidth > width && width > 0) {
                size = size * width / textWidth;
            }
            float height = (view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom()) / 1.2f;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, height > 0 ? Math.min(size, height) : size);
        }
    }

    /** With true the button keeps a small padding at both sides of its text, else none. */
    public void setUseDefaultPaddingX(boolean useDefault) {
        int padding = useDefault ? (int) (6 * getResources().getDisplayMetrics().density) : 0;
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    /** As setTextColors. */
    public void i(int normal, int pressed, int disabled) {
        setTextColors(normal, pressed, disabled);
    }

    /** Takes the screen's handler: redraws asked for on other threads go through it (refresh). */
    public void f(Context context, android.os.Handler handler) {
        redrawHandler = handler;
    }

    /** Shows the button as on (its activated state) without a click, as a panel's state asks. */
    public void setVirtualOn(boolean on) {
        setActivated(on);
    }

    public void setCustomWidthTextBoxFactor(float factor) {
        widthTextBoxFactor = factor;
        requestLayout();
    }

    /** Told when a touch presses the button, with the config the screen gave (its press feedback). */
    public interface PressListener {
        void onPress(android.view.View button, int config);
    }

    public void setPressListener(PressListener listener, int config) {
        pressListener = listener;
        pressConfig = config;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (pressListener != null && event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN && isEnabled()) {
            pressListener.onPress(this, pressConfig);
        }
        return super.onTouchEvent(event);
    }
}
