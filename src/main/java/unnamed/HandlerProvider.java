package unnamed;

import android.os.Handler;
import android.os.Looper;

/** The handler that the screens post to: the main thread's. */
public abstract class HandlerProvider {
    static Handler handler;

    public static Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
