package com.jalvilix.gstompercommon;

import android.view.View;

/** Opens the store page of the upgrade. */
public class UpgradeClickListener implements View.OnClickListener {
    final GstBaseApplication app;
    final UpgradeDialogContent content;

    public UpgradeClickListener(GstBaseApplication app, UpgradeDialogContent content) {
        this.app = app;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        app.openStoreUri(content.targetPackage, "upgrade");
    }
}
