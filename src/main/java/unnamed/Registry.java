package unnamed;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * The requests that the editors have handed to other activities (the document picker), by
 * request code: what each asked for, so that its result can be matched to it.
 */
public class Registry {
    final SparseArray<Bundle> bundles = new SparseArray<Bundle>();

    public synchronized void putBundle(int requestCode, Bundle bundle) {
        bundles.put(requestCode, bundle);
    }

    public synchronized Bundle get(int requestCode) {
        return bundles.get(requestCode);
    }

    public synchronized void remove(int requestCode) {
        bundles.remove(requestCode);
    }
}
