// Stand-in for the maker's shared Android library (not in this tree, not served): a padded button
// that reports the end of a press as well as the click (as ReleaseButton).
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class ReleaseAwarePaddingButton extends ReleaseButton {

    public ReleaseAwarePaddingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
