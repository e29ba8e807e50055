package unnamed;

import android.graphics.drawable.Drawable;

/** The screens' images by their asset names (see Skin, DrawableFactory.createDrawable). */
public abstract class DrawableNames {

    /** A toggle's images: on while pressed or checked, off otherwise. */
    public static Drawable statePair(String on, String off, boolean filter) {
        return Skin.twoState(on, off, filter);
    }

    // MixerPage
    /** The step buttons show the plain button images rather than the step images. */
    public static boolean plainSteps = false;

    public static Drawable load(String name) {
        return Skin.load(name);
    }

    public static Drawable states(String on, String off, boolean filter) {
        return Skin.twoState(on, off, filter);
    }

    /** As states, with an own image while disabled (the popup's current mode). */
    public static Drawable selectableStates(String on, String off, String disabled, boolean filter) {
        return Skin.threeState(on, off, disabled, filter);
    }

    // AbstractMixerScreen
    /** One image for every state. */
    public static Drawable single(String name) {
        return Skin.load(name);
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

    /** A toggle's images, with its own look when disabled. */
    public static Drawable triple(String on, String off, String disabled, boolean filter) {
        return Skin.threeState(on, off, disabled, filter);
    }

    /** The margin, in pixels, at each side of a level bar (a frame margin). */
    public static int density() {
        return Skin.frameMargin();
    }
}
