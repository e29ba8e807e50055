package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.res.AssetLoader;

/** The app's images: asset files by name. */
public abstract class DrawableFactory {

    /** The named asset image, filtered when scaled if filter is set. */
    public static Drawable getDrawable(String name, boolean filter) {
        return AssetLoader.loadDrawable(name, filter);
    }

    /** The named asset image as a bitmap. */
    public static Bitmap getImage(String name) {
        return ((android.graphics.drawable.BitmapDrawable) AssetLoader.loadDrawable(name, true)).getBitmap();
    }

    /** The image with overlay drawn over it, or the image alone for a null overlay. */
    public static Drawable createDrawable(Drawable image, Drawable overlay) {
        if (overlay == null) {
            return image;
        }
        return new android.graphics.drawable.LayerDrawable(new Drawable[]{image, overlay});
    }

    // AbstractMixerScreen
    /** Text and icon colours by tint index: plain, light, bright, dimmed, disabled. */
    public static final int[] TINTS = {0xffffffff, 0xffeceff1, 0xffffd54f, 0xff9e9e9e, 0xff616161};

    public static Drawable create(Drawable image, Drawable overlay) {
        return createDrawable(image, overlay);
    }

    /**
     * A button's icon (size: the screen's icon size class; the stand-in's icons have one size),
     * filtered when scaled if filter is set.
     */
    public static Drawable icon(int size, String name, boolean filter) {
        return getDrawable(name, filter);
    }

    /** A button's icon in the colour of tint (see TINTS). */
    public static Drawable tinted(int size, String name, int tint) {
        Drawable icon = getDrawable(name, true);
        icon.setColorFilter(new android.graphics.PorterDuffColorFilter(TINTS[tint], android.graphics.PorterDuff.Mode.SRC_ATOP));
        return icon;
    }
}
