// Stand-in for the maker's Android widget library (not in this tree, not served): a level bar that
// fills to the right.
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalProgressBar extends CustomProgressBar {

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
