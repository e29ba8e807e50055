// Stand-in for the maker's Android widget library (not in this tree, not served): a pad that
// shows and sets two values at once, x across and y up.
package com.jalvilix.android.common.xypad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class XyPad extends View {

    public int valueX;
    public int valueY;

    public XyPad(Context context) {
        super(context);
    }

    public XyPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the handle to (x, y). */
    public void setValues(int x, int y) {
        valueX = x;
        valueY = y;
        invalidate();
    }
}
