package unnamed;

import android.content.res.Resources;

/**
 * The edition the app starts in, one state for all its readers: Sequencer's flags (compact: the bank
 * edition, pattern banks of type 6; plugin: the kit edition, projects of type 7) and ConfigCheck.
 * This app is the kit edition.
 */
public abstract class GameMode {
    public static boolean loaded;
    static boolean compact = false;
    static boolean plugin = true;
    static boolean debug;

    /** The edition does not follow the device; debug stays off. */
    public static void load() {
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
