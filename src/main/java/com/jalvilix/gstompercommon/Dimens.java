package com.jalvilix.gstompercommon;

/** Dimension ids of the promo badge. */
public abstract class Dimens {
    public static int promoWidth = R.dimen.promoWidth;
    public static int promoHeight = R.dimen.promoHeight;
    public static int iconMargin = R.dimen.iconMargin;
}
