// Stand-in for the maker's audio view library (not in this tree, not served): a view that draws
// the frames around a centre position of a sample, in two colours either side of the centre.
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class WaveformDetailVisualizer extends WaveformVisualizer {
    int centerPos;
    int centerPriority;
    final Paint secondPaint = new Paint();
    final Paint centerPaint = new Paint();

    public WaveformDetailVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterPos(int frame) {
        centerPos = frame;
        postInvalidate();
    }

    /** Which side of the centre draws over the other (1 left, 2 right). */
    public void setCenterPriority(int priority) {
        centerPriority = priority;
    }

    public void setWaveformColor1(int color) {
        paint.setColor(color);
    }

    public void setWaveformColor2(int color) {
        secondPaint.setColor(color);
    }

    public void setCenterScaleColor(int color) {
        centerPaint.setColor(color);
    }

    @Override
    protected int firstFrame() {
        return Math.max(0, centerPos - getWidth() / 2);
    }

    @Override
    protected int lastFrame() {
        return Math.min(cursor.getFrameCount() - 1, firstFrame() + getWidth() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = centerPos - firstFrame();
        canvas.drawLine(x, 0, x, getHeight(), centerPaint);
    }

    public interface OnCenterPosChangeListener {
        void onCenterPosChanged(WaveformDetailVisualizer view, float pos);
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(WaveformDetailVisualizer view);
    }

    OnCenterPosChangeListener centerPosListener;
    OnDoubleClickListener doubleClickListener;
    boolean seekable;
    int segmentSize;

    public void setOnCenterPosChangeListener(OnCenterPosChangeListener listener) {
        centerPosListener = listener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    /** Whether dragging moves the centre (each move is reported to the listener). */
    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    /** The frames a column of the detail covers. */
    public void setWaveSegmentSize(int frames) {
        segmentSize = frames;
    }
}
