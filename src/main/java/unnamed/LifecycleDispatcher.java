/*
 * Replays, in order, the callbacks a listener has missed, using the holder's integer state as a
 * threshold. Above 0 it calls onCreate with the saved bundle under key, or null when there is no
 * saved state; 2 adds onStart, 3 onResume, 4 onStop and 5 onDestroy.
 */
package unnamed;

import java.util.Objects;

// replays to a listener the lifecycle callbacks the holder has already passed
public final class LifecycleDispatcher implements Runnable {
    public final Lifecycle listener;
    public final String key;

    public final LifecycleHolder registry;

    public LifecycleDispatcher(LifecycleHolder controller, Lifecycle listener, String key) {
        this.listener = listener;
        this.key = key;
        this.registry = Objects.requireNonNull(controller);
    }

    @Override
    public final void run() {
        if (registry.getState() > 0) {
            listener.onCreate(registry.getSavedState() != null ? registry.getSavedState().getBundle(key) : null);
        }
        if (registry.getState() >= 2) {
            listener.onStart();
        }
        if (registry.getState() >= 3) {
            listener.onResume();
        }
        if (registry.getState() >= 4) {
            listener.onStop();
        }
        if (registry.getState() >= 5) {
            listener.onDestroy();
        }
    }
}
