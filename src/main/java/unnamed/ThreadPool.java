/*
 * Runs submitted tasks one at a time, in submission order, on a single shared background thread.
 * It also lets a caller sleep while keeping that thread's interrupt status.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs background work one task after another. */
public abstract class ThreadPool {
    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so callers can still see the interruption; sleep
            // returns early instead of throwing.
            Thread.currentThread().interrupt();
        }
    }
}
