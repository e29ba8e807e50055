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
}
