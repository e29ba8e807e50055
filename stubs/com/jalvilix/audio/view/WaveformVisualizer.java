// Stand-in for the maker's audio view library (not in this tree, not served): a view that draws
// a whole sample's waveform, each column the peak of the frames it covers.
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveformVisualizer extends View {
    protected FloatBufferCursor cursor;
    protected final Paint paint = new Paint();

    public WaveformVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff80cbc4);
    }

    public void setFloatBufferCursor(FloatBufferCursor cursor) {
        this.cursor = cursor;
        postInvalidate();
    }

    /** The first and last frame drawn. */
    protected int firstFrame() {
        return 0;
    }

    protected int lastFrame() {
        return cursor.getFrameCount() - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        if (cursor == null || width == 0 || cursor.getFrameCount() == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        int first = firstFrame();
        float perColumn = Math.max(1f, (lastFrame() - first + 1) / (float) width);
        for (int x = 0; x < width; x++) {
            float peak = 0f;
            int end = Math.min(cursor.getFrameCount(), first + (int) ((x + 1) * perColumn));
            for (int frame = first + (int) (x * perColumn); frame < end; frame++) {
                peak = Math.max(peak, Math.abs(cursor.getSample(Math.min(channel, cursor.getChannelCount() - 1), frame)));
            }
            canvas.drawLine(x, middle - peak * middle, x, middle + peak * middle, paint);
        }
    }

    protected int channel;
    protected final Paint scalePaint = new Paint();
    protected final Paint secondaryScalePaint = new Paint();
    protected android.graphics.drawable.Drawable overlayMask;

    /** The channel drawn. */
    public void setCurrentCh(int channel) {
        this.channel = channel;
        postInvalidate();
    }

    public void setWaveformColor(int color) {
        paint.setColor(color);
    }

    public void setScaleColor(int color) {
        scalePaint.setColor(color);
    }

    public void setSecondaryScaleColor(int color) {
        secondaryScalePaint.setColor(color);
    }

    /** Drawn over the waveform. */
    public void setOverlayMask(android.graphics.drawable.Drawable mask) {
        overlayMask = mask;
    }
}
