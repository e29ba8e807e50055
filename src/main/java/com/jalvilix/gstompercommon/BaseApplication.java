package com.jalvilix.gstompercommon;

import com.jalvilix.android.common.res.AssetLoader;

import unnamed.AssetStore;
import unnamed.EngineRegistry;
import unnamed.FileBrowserDialog;
import unnamed.StorageDirs;

/**
 * The application class: hands its context to the loaders that need one, and restores the file
 * browser's settings and recent folders.
 */
public class BaseApplication extends GstBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AssetLoader.init(this);
        StorageDirs.init(this);
        EngineRegistry.assets = new AssetStore(this);
        FileBrowserDialog.loadPreferences(this);
        FileBrowserDialog.loadRecentFolders(this);
    }

    /*
     * The promo badge over a panel (see createPromoLayout, hidePromo), as the pad dialog's info
     * panels ask for it: aligned by the RelativeLayout rule given.
     */
    public android.widget.RelativeLayout createOverlay(int alignment, GstBaseActivity activity) {
        return createPromoLayout(alignment);
    }

    public void releaseOverlay() {
        hidePromo();
    }
}
