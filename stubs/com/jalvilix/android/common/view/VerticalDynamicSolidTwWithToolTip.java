// Stand-in for the maker's shared Android library (not in this tree, not served): a text view for
// a row's label.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalDynamicSolidTwWithToolTip extends DynamicSolidTextView {

    public VerticalDynamicSolidTwWithToolTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
