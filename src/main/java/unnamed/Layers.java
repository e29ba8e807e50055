package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** Control looks made of a background with an icon over it. */
public abstract class Layers {

    /** The background with the icon centred over it; the background alone without an icon. */
    public static Drawable layered(Drawable background, Drawable icon) {
        if (icon == null) {
            return background;
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, icon});
        layers.setLayerGravity(1, android.view.Gravity.CENTER);
        return layers;
    }

    /** An icon image; size is its size class (2 for a button's icon). */
    public static Drawable icon(int size, String name, boolean filter) {
        return DrawableFactory.getDrawable(name, filter);
    }

    /** An icon image in one of the text colours of Fonts. */
    public static Drawable tintedIcon(int size, String name, int color) {
        Drawable icon = DrawableFactory.getDrawable(name, true).mutate();
        icon.setColorFilter(Fonts.textColors[color], PorterDuff.Mode.SRC_IN);
        return icon;
    }
}
