/*
 * Streams one packaged asset into a file in 8 KB blocks; both streams close on exit, and any I/O
 * failure is rethrown unchecked.
 */
package unnamed;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies files out of the app's assets; an "assets:" path names an asset. */
public class AssetStore {
    final Context context;

    public AssetStore(Context context) {
        this.context = context;
    }

    public void copyAsset(String assetPath, String filePath) {
        // The path must begin with "assets:": those seven characters are cut off to get the
        // asset's name, and a shorter path throws.
        try (InputStream in = context.getAssets().open(assetPath.substring("assets:".length()));
             OutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to copy " + assetPath, e);
        }
    }
}
