package com.jalvilix.gstompercommon;

import android.graphics.drawable.Drawable;

/** What the promo badge shows and where it leads. */
public class PromoInfo {
    public Drawable icon;
    public Drawable background;
    public String targetPackage;
}
