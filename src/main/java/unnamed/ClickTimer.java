package unnamed;

import android.os.SystemClock;

/**
 * A tap timer of one button, kept across its clicks: elapsed is the time since the last restart
 * (or since the button was bound), so a quick second tap can be told from a slow one.
 */
public class ClickTimer {
    private long start = SystemClock.uptimeMillis();

    /** Milliseconds since the last restart. */
    public long elapsed() {
        return SystemClock.uptimeMillis() - start;
    }

    public void restart() {
        start = SystemClock.uptimeMillis();
    }
}
