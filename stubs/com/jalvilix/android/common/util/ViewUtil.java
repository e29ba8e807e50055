// Stand-in for the maker's shared Android library (not in this tree, not served): view helpers.
package com.jalvilix.android.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ViewUtil {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
