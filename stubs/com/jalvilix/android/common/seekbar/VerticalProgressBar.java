// Stand-in for the maker's shared Android library (not in this tree, not served): a progress
// bar (a level meter) that fills upwards.
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VerticalProgressBar extends View {
    int max = 100;
    int progress;
    final Paint paint = new Paint();

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff66bb6a);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getHeight() * (1f - Math.min(progress, max) / (float) Math.max(1, max));
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}
