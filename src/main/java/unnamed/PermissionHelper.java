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
        pending.put(requestCode, callback);
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    public static void request(android.app.Activity activity, int requestCode, int kind, Callback callback) {
        request(activity, requestCode, null, kind, callback);
    }

    /** The actions waiting for the answer to their request, by request code. */
    static final android.util.SparseArray<Callback> pending = new android.util.SparseArray<>();

    /** The activity's answer to a request: the action that asked runs once it is granted. */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Callback callback = pending.get(requestCode);
        pending.remove(requestCode);
        if (callback != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.invoke();
        }
    }
}
