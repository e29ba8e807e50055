/*
 * Supplies the document provider's configuration: this app's package name, the icon from
 * ProviderConfig and the file type codes 7, 5, 8 and 14.
 */
package com.jalvilix.rhythm;

import com.jalvilix.gstompercommon.AbsDocumentProvider;

import unnamed.ProviderConfig;

public class GstDocumentProvider extends AbsDocumentProvider {

    @Override
    public Config getConfig() {
        // get metadata
        final Config data = new Config();
        data.packageName = "com.jalvilix.rhythm";
        data.icon = ProviderConfig.icon;
        data.fileTypes = new int[]{7, 5, 8, 14};
        return data;
    }
}
