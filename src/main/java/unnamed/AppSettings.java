package unnamed;

/** App-wide settings that the screens read. */
public abstract class AppSettings {
    public static final String appName = "Rhythm";
    public static final String audioDriverName = "AudioTrack";
    /** The tablet layout (side panels) instead of the phone layout (tabs). */
    public static boolean isTablet = false;
    /** 0 normal, 1 step input off, 2 step record. */
    public static int trackMode = 0;
    /** 2 swaps level and pan on the voice panel's level bar. */
    public static int panelLayout = 0;

    /** Trig accents follow the chain (stored as "trigAccentChained"). */
    public static boolean trigAccentChained = false;
    /** A pattern picked on the selector is queued in the chain. */
    public static boolean chainFollow = false;
    /**
     * The zoom of the channel page's track pads: 1, 2 or 4 (stored as "dpadTrackPadZoom"); the page
     * shows 6 channel buttons per step of it (Preferences.channelsPerPage: 6, 12, 24).
     */
    public static int padZoom = 2;
    /** New steps take the track's values (stored as "stepEditAutoInit"). */
    public static boolean stepEditAutoInit = false;

    /** Beats per minute a tempo button adds or takes: 1, 5 or 10 (the step button cycles them). */
    public static int tempoStep = 1;
    /** Beat divisions are named as fractions, not as note values (stored as "beatDivForceMathNotation"). */
    public static boolean mathNotation = false;

    /** The zoom after padZoom: 1, 2, 4, then 1 again (the page has layouts for 6, 12 and 24 buttons). */
    public static int nextZoom() {
        return padZoom >= 4 ? 1 : padZoom * 2;
    }

    public static void clear() {
        isTablet = false;
        trackMode = 0;
        panelLayout = 0;
    }

    public static final String versionName = "5.0";
    /** Where the support e-mail goes. */
    public static final String supportEmail = "support@example.com";

    /** The device and its Android version, for a support e-mail. */
    public static String deviceInfo() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", Android " + android.os.Build.VERSION.RELEASE;
    }

    /** The edition restricts the parameter menu: its remove list is a notice instead. */
    public static boolean restricted = false;

    // MixerPage
    /** The lite edition: the step-row page's mixer and effect settings buttons are off. */
    public static boolean liteMode = false;
    // AbstractMixerScreen
    /** Text colours of the buttons on the plain (0) and "_lc" (1) images: normal (A) and pressed (B). */
    public static int[] colorsA = {0xffeceff1, 0xffeceff1};
    public static int[] colorsB = {0xffffd54f, 0xffe65100};
    // PlayerScreen

    /** Text colours (normal, pressed, disabled) of the mode menu's items (0) and the step buttons (1). */
    public static int[] insetsA = {0xffeceff1, 0xffeceff1};
    public static int[] insetsB = {0xffffca28, 0xffffca28};
    public static int[] insetsC = {0xff607d8b, 0xff607d8b};
}
