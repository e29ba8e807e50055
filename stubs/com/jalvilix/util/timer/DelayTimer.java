// Stand-in for the maker's utility library (not in this tree, not served): runs a task once after
// a delay on the main thread.
package com.jalvilix.util.timer;

import android.os.Handler;
import android.os.Looper;

public class DelayTimer {

    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable task;

    public DelayTimer(int delayMs, Runnable task) {
        this.task = task;
        handler.postDelayed(task, delayMs);
    }

    public void stop() {
        handler.removeCallbacks(task);
    }
}
