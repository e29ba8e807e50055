// Stand-in for the maker's shared Android library (not in this tree, not served): a button that
// reports the end of a press as well as the click.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ReleaseButton extends CustomPaddingButton implements ReleasableView {

    private OnReleaseListener releaseListener;

    public ReleaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnReleaseListener(OnReleaseListener listener) {
        releaseListener = listener;
    }

    /**
     * Ends a press from code, as when the screen lets go of its pads: the button is unpressed and
     * its listener told.
     */
    public void release() {
        setPressed(false);
        if (releaseListener != null) {
            releaseListener.onRelease(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && releaseListener != null) {
            releaseListener.onRelease(this);
        }
        return handled;
    }
}
