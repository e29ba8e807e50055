package unnamed;

/**
 * A thread that calls one callback every period until it is cancelled, then the other once.
 */
public class Cancelable extends Thread {
    final Callback tick;
    final Callback done;
    final long periodMs;
    volatile boolean cancelled;

    public Cancelable(Callback tick, Callback done, long periodMs) {
        super("cancelable");
        this.tick = tick;
        this.done = done;
        this.periodMs = periodMs;
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (!cancelled) {
                tick.invoke();
                Thread.sleep(periodMs);
            }
        } catch (InterruptedException e) {
            // cancelled while asleep
        }
        done.invoke();
    }
}
