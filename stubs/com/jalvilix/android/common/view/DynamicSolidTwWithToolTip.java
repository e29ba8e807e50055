// Stand-in for the maker's shared Android library (not in this tree, not served): the small tip
// beside a channel button that can show a tooltip; the player lights and selects it as the
// channel's side button.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class DynamicSolidTwWithToolTip extends CustomButton {

    public DynamicSolidTwWithToolTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the tooltip the tip shows, if any. */
    public void dismissToolTip() {
        setTooltipText(null);
    }
}
