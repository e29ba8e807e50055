package com.jalvilix.gstompercommon;

import android.app.Dialog;
import android.view.View;

/** Closes the upgrade dialog. */
public class DismissClickListener implements View.OnClickListener {
    final GstBaseApplication app;
    final Dialog dialog;

    public DismissClickListener(GstBaseApplication app, Dialog dialog) {
        this.app = app;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
