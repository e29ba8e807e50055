package com.jalvilix.gstompercommon;

import android.view.View;

/** Opens the store page of the promoted package. */
public class PromoClickListener implements View.OnClickListener {
    final GstBaseApplication app;
    final PromoInfo promoInfo;

    public PromoClickListener(GstBaseApplication app, PromoInfo promoInfo) {
        this.app = app;
        this.promoInfo = promoInfo;
    }

    @Override
    public void onClick(View v) {
        app.openStoreUri(promoInfo.targetPackage, "promo");
    }
}
