package unnamed;

import android.util.Log;

/**
 * Warnings of the pattern model, written to the Android log.
 */
public class Trace {

    public static final String TAG = "Trace";

    /** Logs the three parts as one message. */
    public static void warn(String before, int value, String after) {
        Log.w(TAG, before + value + after);
    }
}
