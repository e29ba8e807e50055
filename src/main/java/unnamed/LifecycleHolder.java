package unnamed;

import android.os.Bundle;

/**
 * What holds Lifecycle parts: the step of its life cycle it has reached (0 none, 1 created,
 * 2 started, 3 resumed, 4 stopped, 5 destroyed) and the state it was created with (null for none),
 * one bundle per part's key.
 */
public interface LifecycleHolder {

    int getState();

    Bundle getSavedState();
}
