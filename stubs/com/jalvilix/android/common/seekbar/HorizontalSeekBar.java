// Stand-in for the maker's shared Android library (not in this tree, not served): its horizontal
// seek bar, a plain SeekBar with an optional label drawn over it.
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HorizontalSeekBar extends SeekBar {

    public HorizontalSeekBar(Context context) {
        super(context);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    OnSeekBarChangeListener listener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    public OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return listener;
    }

    private String label;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The text drawn in the middle of the bar, such as the value it stands for; null draws none. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label != null) {
            labelPaint.setColor(0xffffffff);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(label, getWidth() / 2f, (getHeight() + labelPaint.getTextSize()) / 2f - labelPaint.descent(), labelPaint);
        }
    }
}
