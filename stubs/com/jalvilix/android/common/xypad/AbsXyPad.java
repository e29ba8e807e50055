// Stand-in for the maker's Android widget library (not in this tree, not served): the base of the
// pads that set two values at once, with the two touch flags the screen sets on every pad.
package com.jalvilix.android.common.xypad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbsXyPad extends View {

    /** Set from the screen's fxEnabled, as AbsVerticalSeekBar.pressedFlag. */
    public boolean pressedFlag;
    /** Set from the screen's sticky mode, as AbsVerticalSeekBar.releasedFlag. */
    public boolean releasedFlag;

    public AbsXyPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
