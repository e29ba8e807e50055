package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/** Facts about the device's screen. */
public class DisplayInfo {

    /** Whether the screen is large or extra large. */
    public static boolean isLarge() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
