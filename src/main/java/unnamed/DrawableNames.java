package unnamed;

import android.graphics.drawable.Drawable;

/** The screens' images by their asset names (see Skin, DrawableFactory.createDrawable). */
public abstract class DrawableNames {

    /** A toggle's images: on while pressed or checked, off otherwise. */
    public static Drawable statePair(String on, String off, boolean filter) {
        return Skin.twoState(on, off, filter);
    }

    // PlayerScreen

    /** The flat image set: plain off and disabled images for the step rows. */
    public static boolean flat = false;

    /** The named asset image. */
    public static Drawable named(String name) {
        return Skin.load(name);
    }

    /** As statePair. */
    public static Drawable pair(String on, String off, boolean filter) {
        return statePair(on, off, filter);
    }

    /** A button's images: on while pressed or checked, off otherwise, disabled while disabled. */
    public static Drawable triple(String on, String off, String disabled, boolean filter) {
        return Skin.threeState(on, off, disabled, filter);
    }

    /** The margin, in pixels, at each side of a level bar (a frame margin). */
    public static int density() {
        return Skin.frameMargin();
    }
}
