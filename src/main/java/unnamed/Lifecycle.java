package unnamed;

import android.os.Bundle;

/** A part told of the steps of its holder's life cycle (see LifecycleDispatcher). */
public interface Lifecycle {

    void onCreate(Bundle savedState);

    void onStart();

    void onResume();

    void onStop();

    void onDestroy();
}
