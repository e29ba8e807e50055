package unnamed;

/**
 * A background thread that tells its listener, or two listeners one after the other, every
 * period milliseconds until cancelled.
 */
public class DragListener extends Thread {
    final ChangeListener first;
    final ChangeListener second;
    final long period;
    volatile boolean cancelled;

    public DragListener(ChangeListener listener, long period) {
        this(listener, null, period);
    }

    public DragListener(ChangeListener first, ChangeListener second, long period) {
        this.first = first;
        this.second = second;
        this.period = period;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!cancelled) {
            first.onChange();
            if (second != null) {
                second.onChange();
            }
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }
}
