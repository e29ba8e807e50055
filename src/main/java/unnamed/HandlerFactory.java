package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Makes handlers: on the main thread, or on a given looper with a callback. */
public abstract class HandlerFactory {

    public static Handler create() {
        return new Handler(Looper.getMainLooper());
    }

    public static Handler create(Looper looper, Handler.Callback callback) {
        return new Handler(looper, callback);
    }
}
