package com.jalvilix.gstompercommon;

import android.view.View;

/** Enables the close and decline buttons of the upgrade dialog. */
public class EnableButtonsRunnable implements Runnable {
    final GstBaseApplication app;
    final View first;
    final View second;

    public EnableButtonsRunnable(GstBaseApplication app, View first, View second) {
        this.app = app;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        first.setEnabled(true);
        second.setEnabled(true);
    }
}
