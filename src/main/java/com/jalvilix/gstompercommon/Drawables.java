package com.jalvilix.gstompercommon;

/** Drawable ids of the product icons and the promo backgrounds. */
public abstract class Drawables {
    public static int iconFirst = R.drawable.icon_first;
    public static int iconSecond = R.drawable.icon_second;
    public static int iconThird = R.drawable.icon_third;
    public static int iconFourth = R.drawable.icon_fourth;
    public static int iconFifth = R.drawable.icon_fifth;
    public static int promoBackgroundRhythm = R.drawable.promo_background_rhythm;
    public static int promoBackgroundVaBeast = R.drawable.promo_background_va_beast;
    public static int promoBackgroundStudio = R.drawable.promo_background_studio;
}
