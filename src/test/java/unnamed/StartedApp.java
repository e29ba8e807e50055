package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalvilix.rhythm.GstomperInit;

import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does and hands back the player that the init created. The audio
 * engine stays paused (as it is until an activity shows the player), so a test drives the player's
 * render() itself, block by block.
 */
public final class StartedApp {

    public static SequencerScreen start() {
        // An init that an earlier test left running ends first.
        java.util.concurrent.CountDownLatch idle = new java.util.concurrent.CountDownLatch(1);
        ThreadPool.execute(idle::countDown);
        try {
            while (!idle.await(25, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The player of an earlier test stops its threads, which would keep that app alive.
        SequencerScreen earlier = AppState.player;
        if (earlier != null) {
            for (DragListener thread : new DragListener[]{earlier.slowThread, earlier.tickThread, earlier.blinkThread}) {
                if (thread != null) {
                    thread.cancel();
                }
            }
            earlier.stopThread();
        }
        AppState.reset();
        LinkSession.shutdown();
        Engine.releaseAll();
        Robolectric.buildActivity(GstomperInit.class, new Intent(Intent.ACTION_MAIN)).setup();
        try {
            for (int i = 0; i < 1200 && !AppState.isStarted(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (!AppState.isStarted()) {
            throw new AssertionError("the app did not start");
        }
        return AppState.player;
    }
}
