package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/** The run mode the app chooses from the device at start. */
public abstract class GameMode {
    public static boolean loaded;
    static boolean compact;
    static boolean plugin;
    static boolean debug;

    /** Reads the device: a small screen runs in compact mode, a large one in the tablet layout. */
    public static void load() {
        Configuration config = Resources.getSystem().getConfiguration();
        compact = config.smallestScreenWidthDp < 360;
        plugin = false;
        debug = false;
    }

    public static void apply() {
        AppSettings.isTablet = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean getCompact() {
        return compact;
    }

    public static boolean isPlugin() {
        return plugin;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** This version has the pattern, recording and sample slot functions. */
    public static boolean hasPatternFeatures() {
        return true;
    }

    public static boolean hasRecordFeature() {
        return true;
    }

    public static boolean hasSlotFeatures() {
        return true;
    }
}
