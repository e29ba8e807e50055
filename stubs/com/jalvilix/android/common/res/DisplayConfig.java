// Stand-in for the maker's shared Android library (not in this tree, not served): display orientation state.
package com.jalvilix.android.common.res;

public abstract class DisplayConfig {

    /** True when width and height are given the other way round (portrait). */
    public static boolean dimensionsSwapped = false;
}
