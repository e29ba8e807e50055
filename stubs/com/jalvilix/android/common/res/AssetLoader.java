// Stand-in for the maker's shared Android library (not in this tree, not served): loads a drawable
// from the app's assets.
package com.jalvilix.android.common.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetLoader {

    static Context context;

    /** Called once by the application, before any drawable is loaded. */
    public static void init(Context appContext) {
        context = appContext;
    }

    /** Returns the named asset image, filtered when scaled if filter is set. */
    public static Drawable loadDrawable(String name, boolean filter) {
        try (InputStream in = context.getAssets().open(name)) {
            Drawable drawable = Drawable.createFromStream(in, name);
            drawable.setFilterBitmap(filter);
            return drawable;
        } catch (IOException e) {
            throw new RuntimeException("Unable to load asset '" + name + "'", e);
        }
    }
}
