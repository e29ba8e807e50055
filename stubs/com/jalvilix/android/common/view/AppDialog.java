// Stand-in for the maker's shared Android library (not in this tree, not served): a plain dialog
// without a title.
package com.jalvilix.android.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

public class AppDialog extends Dialog {

    /** Set by a caller that retries a failed show, so that it retries only once. */
    public static boolean showRetried = false;

    public AppDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
