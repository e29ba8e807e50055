package unnamed;

import android.graphics.Typeface;

/** The typeface of the app's controls and its text colours, normal, pressed and disabled. */
public abstract class Fonts {
    public static Typeface typeface = Typeface.DEFAULT_BOLD;
    public static int style = Typeface.BOLD;
    /** Colour sets: 0 plain, 1 record red, 2 light, 3 dimmed, 4 disabled. */
    public static int[] textColors = {0xffeceff1, 0xffef5350, 0xffffffff, 0xffb0bec5, 0xff607d8b};
    public static int[] pressedColors = {0xffffffff, 0xffff8a80, 0xffffffff, 0xffeceff1, 0xff607d8b};
    public static int[] disabledColors = {0xff607d8b, 0xff607d8b, 0xff607d8b, 0xff607d8b, 0xff455a64};
}
