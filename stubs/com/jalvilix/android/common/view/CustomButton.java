// Stand-in for the maker's shared Android library (not in this tree, not served): a button whose
// text colours are set per state.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text colours when enabled, pressed and disabled. */
    public void setColors(int normal, int pressed, int disabled) {
        setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{disabled, pressed, normal}));
    }
}
