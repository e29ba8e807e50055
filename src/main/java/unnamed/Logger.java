package unnamed;

import android.util.Log;

/**
 * Errors of the pattern model, written to the Android log.
 */
public class Logger {

    public static final String TAG = "Logger";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /** Logs the three parts as one message. */
    public static void error(String before, int value, String after) {
        Log.e(TAG, before + value + after);
    }
}
