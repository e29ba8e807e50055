package com.jalvilix.gstompercommon;

/** Lets the upgrade dialog show once the promo timeout has passed. */
public class PromoTimeoutTask implements Runnable {
    final GstBaseApplication app;

    public PromoTimeoutTask(GstBaseApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.timeoutReached = true;
    }
}
