// Stand-in for the maker's Android widget library (not in this tree, not served): a pad that
// shows and sets two values at once, x across and y up, with a second (secondary) point beside
// the handle. A touch moves the handle within the range and tells the listener; the pad draws
// the handle, the secondary point and the two value labels.
package com.jalvilix.android.common.xypad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XyPad extends AbsXyPad {

    /** Told of the handle's position, from a touch (fromUser) or from code. */
    public interface OnXyPadChangeListener {
        void onPositionChanged(XyPad pad, int x, int y, boolean fromUser);
    }

    public int valueX;
    public int valueY;
    public int secondaryX;
    public int secondaryY;
    public int maxX = 100;
    public int maxY = 100;
    public String labelX;
    public String labelY;
    private OnXyPadChangeListener listener;
    /** Where a drag began and the values then, for a drag while releasedFlag is set. */
    private float touchStartX;
    private float touchStartY;
    private int touchStartValueX;
    private int touchStartValueY;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XyPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(0xffffa726);
        secondaryPaint.setColor(0xff90a4ae);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** The values run from 0 to maxX across and 0 to maxY up. */
    public void setRange(int maxX, int maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
        invalidate();
    }

    public void setOnXyPadChangeListener(OnXyPadChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the handle to (x, y). */
    public void setPrimaryPoint(int x, int y) {
        valueX = x;
        valueY = y;
        invalidate();
    }

    public void setSecondaryPoint(int x, int y) {
        secondaryX = x;
        secondaryY = y;
        invalidate();
    }

    /** The texts drawn for the x value (bottom) and the y value (top); null draws none. */
    public void setLabels(String xLabel, String yLabel) {
        labelX = xLabel;
        labelY = yLabel;
        invalidate();
    }

    /** As setLabels. */
    public void showValues(String xLabel, String yLabel) {
        setLabels(xLabel, yLabel);
    }

    /** Takes both value labels down: they told of values the pad no longer stands for. */
    public void resetLabels() {
        setLabels(null, null);
    }

    /** As resetLabels. */
    public void refresh() {
        resetLabels();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || pressedFlag) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                touchStartX = event.getX();
                touchStartY = event.getY();
                touchStartValueX = valueX;
                touchStartValueY = valueY;
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event);
                setPressed(false);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The touch sets the values: left and bottom are 0, right and top the maximum. With
     * releasedFlag the values move by the drag since the touch began instead.
     */
    private void trackTouch(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float fractionX = releasedFlag
                ? (float) touchStartValueX / maxX + (event.getX() - touchStartX) / width
                : (event.getX() - getPaddingLeft()) / width;
        float fractionY = releasedFlag
                ? (float) touchStartValueY / maxY + (touchStartY - event.getY()) / height
                : 1f - (event.getY() - getPaddingTop()) / height;
        int x = Math.round(Math.max(0f, Math.min(1f, fractionX)) * maxX);
        int y = Math.round(Math.max(0f, Math.min(1f, fractionY)) * maxY);
        if (x != valueX || y != valueY) {
            setPrimaryPoint(x, y);
            if (listener != null) {
                listener.onPositionChanged(this, x, y, true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.max(4f, Math.min(width, height) / 16f);
        canvas.drawCircle(xOf(secondaryX, width), yOf(secondaryY, height), radius / 2, secondaryPaint);
        canvas.drawCircle(xOf(valueX, width), yOf(valueY, height), radius, handlePaint);
        if (labelY != null) {
            canvas.drawText(labelY, getPaddingLeft(), getPaddingTop() + textPaint.getTextSize(), textPaint);
        }
        if (labelX != null) {
            canvas.drawText(labelX, getPaddingLeft(), getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
        }
    }

    private float xOf(int value, int width) {
        return getPaddingLeft() + width * (float) value / Math.max(1, maxX);
    }

    private float yOf(int value, int height) {
        return getPaddingTop() + height * (1f - (float) value / Math.max(1, maxY));
    }
}
