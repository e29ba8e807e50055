package unnamed;

import android.os.Environment;

/** Storage readiness. */
public class PathNames {

    /** Whether the storage that holds the user's files can be used. */
    public static boolean isReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
