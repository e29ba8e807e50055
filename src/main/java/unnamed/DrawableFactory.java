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

    // PlayerScreen

    /** As createDrawable. */
    public static Drawable combine(Drawable image, Drawable overlay) {
        return createDrawable(image, overlay);
    }

    /** The named overlay image as it is. */
    public static Drawable plainMask(String name, boolean filter) {
        return getDrawable(name, filter);
    }

    /** The named overlay image inside a frame of frames frame margins. */
    public static Drawable framed(int frames, String name, boolean filter) {
        return new android.graphics.drawable.InsetDrawable(getDrawable(name, filter), frames * Skin.frameMargin());
    }

    /**
     * The named overlay image inside a frame of frames frame margins, pushed to one side: 0 keeps
     * it centred, 1 left, 2 right, 3 down and 4 up (the frame is doubled at the other side).
     */
    public static Drawable framedAt(int frames, String name, int side) {
        int inset = frames * Skin.frameMargin();
        return new android.graphics.drawable.InsetDrawable(getDrawable(name, true), side == 2 ? 2 * inset : inset,
                side == 3 ? 2 * inset : inset, side == 1 ? 2 * inset : inset, side == 4 ? 2 * inset : inset);
    }
}
