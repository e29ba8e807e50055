package unnamed;

import android.util.Log;

/**
 * Error messages of the sound sources, written to the Android log; the parts are joined as they
 * are, e.g. ("parameter: ", 40, " is not supported").
 */
public class ErrorLog {

    public static final String TAG = "AudioSource";

    public static void log(String before, int value, String after) {
        Log.e(TAG, before + value + after);
    }
}
