package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer on the main thread: tells its listener after the delay, as many times as given, or
 * every delay until cancelled when it repeats.
 */
public class Marker {
    final Handler handler = new Handler(Looper.getMainLooper());
    final ChangeListener listener;
    final int delayMs;
    final boolean repeat;
    final int runs;
    int runsLeft;
    boolean cancelled;

    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (repeat || --runsLeft > 0) {
                handler.postDelayed(this, delayMs);
            }
            listener.onChange();
        }
    };

    public Marker(int delayMs, int runs, ChangeListener listener, boolean repeat) {
        this.delayMs = delayMs;
        this.runs = runs;
        this.runsLeft = runs;
        this.listener = listener;
        this.repeat = repeat;
        handler.postDelayed(tick, delayMs);
    }

    /** Tells the listener once, after delayMs. */
    public Marker(int delayMs, ChangeListener listener) {
        this(delayMs, 1, listener, false);
    }

    /** Tells the listener runs times, delayMs apart. */
    public Marker(int delayMs, int runs, ChangeListener listener) {
        this(delayMs, runs, listener, false);
    }

    /** Starts the delay again from its full length, also after the timer has fired. */
    public void restart() {
        handler.removeCallbacks(tick);
        cancelled = false;
        runsLeft = runs;
        handler.postDelayed(tick, delayMs);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }
}
