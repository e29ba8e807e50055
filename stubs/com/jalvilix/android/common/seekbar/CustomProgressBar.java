// Stand-in for the maker's Android widget library (not in this tree, not served): a progress bar
// with a primary and a secondary progress, used for levels and meters.
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

    /** A level bar, never indeterminate: the horizontal style unless the layout gives one. */
    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
