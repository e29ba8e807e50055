// Stand-in for the maker's shared Android library (not in this tree, not served): a view that tells
// a listener when the finger leaves it.
package com.jalvilix.android.common.view;

import android.view.View;

public interface ReleasableView {

    /** Told when a press on the view ends, by lifting the finger or by a cancelled gesture. */
    interface OnReleaseListener {
        void onRelease(View view);
    }

    void setOnReleaseListener(OnReleaseListener listener);
}
