package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** The app's permissions. */
public abstract class PermissionHelper {

    /** Whether the app may read the shared storage. */
    public static boolean hasStoragePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
