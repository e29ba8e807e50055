// Stand-in for the maker's shared Android library (not in this tree, not served): a scroll view
// that a finger moves only from its scroll area, a strip along its side.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /** 0: the whole view scrolls it; 1: only the strip at its right side. */
    public int scrollDirection;
    private int scrollAreaPercent = 100;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The width of the scroll area, in percent of the view's width. */
    public void setScrollAreaPercent(int percent) {
        scrollAreaPercent = percent;
    }

    /** A drag that starts outside the scroll area goes to the views under it instead. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollDirection == 1 && event.getX() < getWidth() * (100 - scrollAreaPercent) / 100f) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
