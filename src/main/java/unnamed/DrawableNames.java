package unnamed;

import android.graphics.drawable.Drawable;

/** The screens' images by their asset names (see Skin, DrawableFactory.createDrawable). */
public abstract class DrawableNames {

    /** A toggle's images: on while pressed or checked, off otherwise. */
    public static Drawable statePair(String on, String off, boolean filter) {
        return Skin.twoState(on, off, filter);
    }
}
