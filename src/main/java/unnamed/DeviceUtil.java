package unnamed;

import com.jalvilix.gstompercommon.UpgradeState;

/** What this device and this version of the app offer. */
public abstract class DeviceUtil {

    /** The functions of the full version: only an upgraded app has them. */
    public static boolean isFeatureAvailable() {
        return UpgradeState.isUpgraded();
    }

    /** Files can be handed to other apps (the app's document provider serves them). */
    public static boolean isShareAvailable() {
        return true;
    }

    /** The user manual can be opened. */
    public static boolean isManualAvailable() {
        return true;
    }

    /** A large screen: the tablet layout. */
    public static boolean isLargeDevice() {
        return AppSettings.isTablet;
    }

    /** The about page links to no pages of other sites. */
    public static boolean isLinksEnabled() {
        return false;
    }

    /** This build is the app's plain variant. */
    public static boolean isAlternateVariant() {
        return false;
    }

    /** Browsers show an extra button only on tablets. */
    public static boolean isExtraButtonEnabled() {
        return AppSettings.isTablet;
    }
}
