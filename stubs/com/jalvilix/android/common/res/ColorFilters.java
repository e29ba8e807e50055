// Stand-in for the maker's shared Android library (not in this tree, not served): shared colour filters.
package com.jalvilix.android.common.res;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public abstract class ColorFilters {

    /** Tints an icon white. */
    public static final ColorFilter iconTint = new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
}
