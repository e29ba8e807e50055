package unnamed;

import android.os.Handler;
import android.os.Looper;

/** A handler on the main thread. */
public abstract class BaseHandler extends Handler {

    public BaseHandler() {
        super(Looper.getMainLooper());
    }
}
