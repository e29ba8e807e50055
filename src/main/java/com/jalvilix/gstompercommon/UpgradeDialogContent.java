package com.jalvilix.gstompercommon;

import android.graphics.drawable.Drawable;

/** The texts and icon of the upgrade dialog, and the package it leads to. */
public class UpgradeDialogContent {
    public Drawable icon;
    public String title;
    public String subtitle;
    public String message;
    public String upgradeLabel;
    public String declineLabel;
    public String storeLabel;
    public String targetPackage;
}
