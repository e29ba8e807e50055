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

    /** Whether permission kind (1: reading the storage) must still be asked for. */
    public static boolean needsRequest(Context context, int kind) {
        return !hasStoragePermission(context);
    }

    /**
     * Asks for permission kind with request code, telling why with message; the callback runs
     * once it is granted.
     */
    public static void request(android.app.Activity activity, int requestCode, String message, int kind, Callback callback) {
        if (!needsRequest(activity, kind)) {
            callback.invoke();
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    public static void request(android.app.Activity activity, int requestCode, int kind, Callback callback) {
        request(activity, requestCode, null, kind, callback);
    }
}
