package com.jalvilix.gstompercommon;

/** Layout ids of the promo badge and the upgrade dialog. */
public abstract class Layouts {
    public static int promoBadge = R.layout.promo_badge;
    public static int upgradeDialog = R.layout.upgrade_dialog;
}
