// Stand-in for the maker's shared Android library (not in this tree, not served): a linear layout
// whose redraws from other threads go through the screen's handler.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    private Handler redrawHandler;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the screen's handler and the extra padding (pixels) around the children. */
    public void d(Context context, Handler handler, int padding) {
        redrawHandler = handler;
        setPadding(getPaddingLeft() + padding, getPaddingTop() + padding, getPaddingRight() + padding, getPaddingBottom() + padding);
    }

    @Override
    public void invalidate() {
        if (redrawHandler != null && Looper.myLooper() != redrawHandler.getLooper()) {
            redrawHandler.post(this::invalidate);
            return;
        }
        super.invalidate();
    }
}
