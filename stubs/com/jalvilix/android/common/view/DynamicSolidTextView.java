// Stand-in for the maker's shared Android library (not in this tree, not served): a text view.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicSolidTextView extends TextView {

    public DynamicSolidTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
