// Stand-in for the maker's audio view library (not in this tree, not served): the start, end and
// middle markers drawn over a sample's waveform.
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveformMarkers extends View {
    FloatBufferCursor cursor;
    int startPos;
    int endPos;
    int middlePos;
    final Paint paint = new Paint();

    public WaveformMarkers(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public void setFloatBufferCursor(FloatBufferCursor cursor) {
        this.cursor = cursor;
        postInvalidate();
    }

    public void setStartPos(int frame) {
        startPos = frame;
        postInvalidate();
    }

    public void setEndPos(int frame) {
        endPos = frame;
        postInvalidate();
    }

    public void setMiddlePos(int frame) {
        middlePos = frame;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cursor == null || cursor.getFrameCount() == 0) {
            return;
        }
        float scale = getWidth() / (float) cursor.getFrameCount();
        for (int frame : new int[]{startPos, endPos, middlePos}) {
            canvas.drawLine(frame * scale, 0, frame * scale, getHeight(), paint);
        }
    }

    final Paint endPaint = new Paint();
    final Paint middlePaint = new Paint();
    final Paint shadowPaint = new Paint();
    boolean drawMiddleMarker;
    boolean drawShadowOutside;
    float thumbHeightFactor;

    public void setStartColor(int color) {
        paint.setColor(color);
    }

    public void setEndColor(int color) {
        endPaint.setColor(color);
    }

    public void setMiddleLineColor(int color) {
        middlePaint.setColor(color);
    }

    public void setMiddleThumbColor(int color) {
        middlePaint.setColor(color);
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
    }

    public void setDrawMiddleMarker(boolean draw) {
        drawMiddleMarker = draw;
    }

    public void setDrawShadowOutside(boolean draw) {
        drawShadowOutside = draw;
    }

    /** The thumbs' height, a share of the view's. */
    public void setThumbHeightFactor(float factor) {
        thumbHeightFactor = factor;
    }
}
