package unnamed;

import android.net.Uri;

import java.io.File;

/** Uris of the app's files. */
public abstract class UriHelper {

    /** The file uri of a path under the storage root; null for no path. */
    public static Uri fromPath(String path) {
        return path == null ? null : Uri.fromFile(new File(StorageDirs.getDirectory(), path));
    }

    /** The uri a recording captured from the microphone is written to: the recordings folder. */
    public static Uri createCaptureUri(android.content.Context context) {
        return Uri.fromFile(new File(FileNameUtils.getDefaultFolder(8), "capture" + FileNameUtils.extension(8)));
    }
}
