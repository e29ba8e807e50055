package unnamed;

import android.util.Log;

/**
 * Diagnostic messages of the sound sources, written to the Android debug log.
 */
public class DebugLog {

    public static final String TAG = "AudioSource";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
