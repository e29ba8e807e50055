// Stand-in for the maker's Android widget library (not in this tree, not served): a pad that
// shows and sets two values at once, x across and y up, with a second (secondary) point beside
// the handle.
package com.jalvilix.android.common.xypad;

import android.content.Context;
import android.util.AttributeSet;

public class XyPad extends AbsXyPad {

    public int valueX;
    public int valueY;
    public int secondaryX;
    public int secondaryY;

    public XyPad(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
