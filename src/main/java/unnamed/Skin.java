package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The images of the app's controls, from its assets: plain ones and the state lists of buttons
 * (on while pressed or checked, off otherwise, and an own look when disabled).
 */
public abstract class Skin {
    /** Low memory devices load images without filtering. */
    public static boolean lowMemory = false;

    public static Drawable load(String name) {
        return DrawableFactory.getDrawable(name, true);
    }

    public static Drawable loadScaled(String name, boolean filter) {
        return DrawableFactory.getDrawable(name, filter);
    }

    public static Drawable twoState(String on, String off, boolean filter) {
        return threeState(on, off, null, filter);
    }

    public static Drawable threeState(String on, String off, String disabled, boolean filter) {
        StateListDrawable states = new StateListDrawable();
        if (disabled != null) {
            states.addState(new int[]{-android.R.attr.state_enabled}, DrawableFactory.getDrawable(disabled, filter));
        }
        states.addState(new int[]{android.R.attr.state_pressed}, DrawableFactory.getDrawable(on, filter));
        states.addState(new int[]{android.R.attr.state_checked}, DrawableFactory.getDrawable(on, filter));
        states.addState(new int[]{}, DrawableFactory.getDrawable(off, filter));
        return states;
    }

    /** The margin inside a control frame, in pixels. */
    public static int frameMargin() {
        return (int) Listeners.dpToPx(4);
    }
}
