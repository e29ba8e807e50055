package com.jalvilix.gstompercommon;

/** View ids inside the promo badge and the upgrade dialog. */
public abstract class Ids {
    public static int iconBox = R.id.iconBox;
    public static int layerBox = R.id.layerBox;
    public static int clickBox = R.id.clickBox;
    public static int title1 = R.id.title1;
    public static int title2 = R.id.title2;
    public static int title3 = R.id.title3;
    public static int title4 = R.id.title4;
    public static int upgradeButton = R.id.upgradeButton;
    public static int noThanksButton = R.id.noThanksButton;
    public static int closeButton = R.id.closeButton;
}
