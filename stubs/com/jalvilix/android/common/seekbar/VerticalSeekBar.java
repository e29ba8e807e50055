// Stand-in for the maker's Android widget library (not in this tree, not served): a seek bar that
// stands upright (0 at the bottom), with its own listener and an optional value text on top.
// pressedFlag (from AbsVerticalSeekBar) makes it ignore touches; releasedFlag makes a touch drag
// the value from where it is.
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSeekBar extends AbsVerticalSeekBar {

    /** Told of the bar's progress from a touch, and of the start and end of the touch. */
    public interface OnSliderChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private OnSliderChangeListener sliderListener;
    private String valueText;
    /** Where the touch began, and the progress then, for a drag while releasedFlag is set. */
    private float touchStartY;
    private int touchStartProgress;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSeekBarChangeListener(OnSliderChangeListener listener) {
        sliderListener = listener;
    }

    /**
     * The listener set, as the type the caller holds it as (its own listener class, or the
     * interface).
     */
    @SuppressWarnings("unchecked")
    public <T extends OnSliderChangeListener> T getOnSeekBarChangeListener() {
        return (T) sliderListener;
    }

    /** The text drawn at the top of the bar; null draws none. */
    public void showValue(String text) {
        valueText = text;
        invalidate();
    }

    /**
     * Takes the value text down: it told of a value the bar no longer stands for (another page,
     * bank or parameter, or a progress set from code).
     */
    public void refresh() {
        showValue(null);
    }

    /** As showValue. */
    public void v(String text) {
        showValue(text);
    }

    /** As refresh. */
    public void clearValue() {
        refresh();
    }

    /** As refresh. */
    public void refreshValue() {
        refresh();
    }

    /** As refresh. */
    public void refreshLabel() {
        refresh();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(height, width, oldHeight, oldWidth);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
        canvas.restore();
        if (valueText != null) {
            canvas.drawText(valueText, getWidth() / 2f, textPaint.getTextSize(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || pressedFlag) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                touchStartY = event.getY();
                touchStartProgress = getProgress();
                if (sliderListener != null) {
                    sliderListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event);
                setPressed(false);
                if (sliderListener != null) {
                    sliderListener.onStopTrackingTouch(this);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The touch height sets the progress: the top is max, the bottom is 0. With releasedFlag the
     * progress moves by the drag since the touch began instead.
     */
    private void trackTouch(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        float fraction = releasedFlag
                ? (float) touchStartProgress / getMax() + (touchStartY - event.getY()) / height
                : 1f - (event.getY() - getPaddingTop()) / height;
        int progress = Math.round(Math.max(0f, Math.min(1f, fraction)) * getMax());
        if (progress != getProgress()) {
            setProgress(progress);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (sliderListener != null) {
                sliderListener.onProgressChanged(this, progress, true);
            }
        }
    }

    /** Takes its place in parent: sized for the screen by scale to the given height. */
    public void attachTo(android.view.ViewGroup parent, float scale, int height, int offset) {
        setMinimumHeight((int) (height * scale));
        setPadding(getPaddingLeft(), getPaddingTop() + offset, getPaddingRight(), getPaddingBottom());
    }

    /** The bar stands for its second (alternate) parameter: shown as its activated state. */
    public void setSecondaryActive(boolean active) {
        setActivated(active);
    }
}
