package com.jalvilix.gstompercommon;

/** Drawable ids of the product icons in the compact layout: the same icons. */
public abstract class AdaptiveDrawables {
    public static int iconFirst = R.drawable.icon_first;
    public static int iconSecond = R.drawable.icon_second;
    public static int iconThird = R.drawable.icon_third;
    public static int iconFourth = R.drawable.icon_fourth;
    public static int iconFifth = R.drawable.icon_fifth;
}
