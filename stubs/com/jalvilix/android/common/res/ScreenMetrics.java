// Stand-in for the maker's shared Android library (not in this tree, not served): the screen size in pixels.
package com.jalvilix.android.common.res;

import android.content.res.Resources;

public abstract class ScreenMetrics {

    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int height = Resources.getSystem().getDisplayMetrics().heightPixels;
}
