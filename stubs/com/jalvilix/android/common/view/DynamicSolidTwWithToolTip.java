// Stand-in for the maker's shared Android library (not in this tree, not served): the text below a
// channel button that shows its tooltip; a tap on it acts as the button beside it (the channel's
// side button).
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class DynamicSolidTwWithToolTip extends CustomButton {

    public DynamicSolidTwWithToolTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
