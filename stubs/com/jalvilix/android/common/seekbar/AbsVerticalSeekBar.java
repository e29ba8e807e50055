// Stand-in for the maker's Android widget library (not in this tree, not served): the base of the
// upright seek bars, progress bars that take touch (drawn in the seek bar style), with the two
// touch flags the screen sets on every bar.
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AbsVerticalSeekBar extends CustomProgressBar {

    /**
     * Set from the screen's fxEnabled: while set, the bar takes no touch and only code moves it.
     */
    public boolean pressedFlag;
    /**
     * Set from the screen's sticky mode: while set, a touch drags the value from where it is
     * instead of making it jump to the finger.
     */
    public boolean releasedFlag;

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.seekBarStyle);
    }
}
