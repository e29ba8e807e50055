package com.jalvilix.gstompercommon;

import android.content.DialogInterface;

/** Counts the next promo timeout from the moment the upgrade dialog closes. */
public class UpgradeDialogDismissListener implements DialogInterface.OnDismissListener {
    final GstBaseApplication app;

    public UpgradeDialogDismissListener(GstBaseApplication app) {
        this.app = app;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        app.restartTimerIfReady();
    }
}
