package com.jalvilix.gstompercommon;

/** String ids of the package names and the store. */
public abstract class Strings {
    public static int rhythmPackageName = R.string.rhythmPackageName;
    public static int vaBeastPackageName = R.string.vaBeastPackageName;
    public static int vaBeastFullPackageName = R.string.vaBeastFullPackageName;
    public static int rhythmPremiumPackageName = R.string.rhythmPremiumPackageName;
    public static int studioFullPackageName = R.string.studioFullPackageName;
    public static int storeUriPrefix = R.string.storeUriPrefix;
    public static int storeName = R.string.storeName;
}
