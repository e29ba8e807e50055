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

    /** The named asset image as a bitmap (a nine-patch is drawn at its own size). */
    public static Bitmap getImage(String name) {
        Drawable drawable = AssetLoader.loadDrawable(name, true);
        if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
            return ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** The image with overlay drawn over it, or the image alone for a null overlay. */
    public static Drawable createDrawable(Drawable image, Drawable overlay) {
        if (overlay == null) {
            return image;
        }
        return new android.graphics.drawable.LayerDrawable(new Drawable[]{image, overlay});
    }

    // MixerPage
    public static Drawable compose(Drawable image, Drawable overlay) {
        return createDrawable(image, overlay);
    }

    // AbstractMixerScreen
    /** Text and icon colours by tint index: plain, light, bright, dimmed, disabled. */
    public static final int[] TINTS = {0xff607d8b, 0xffeceff1, 0xffffd54f, 0xff9e9e9e, 0xff616161};

    public static Drawable create(Drawable image, Drawable overlay) {
        return createDrawable(image, overlay);
    }

    /**
     * The named icon, inset by inset dp, dimmed by dim steps (0 full, 4 the dimmest, for a
     * disabled button).
     */
    public static Drawable icon(int inset, String name, int dim) {
        Drawable icon = getDrawable(name, true);
        icon.setAlpha(255 - 40 * dim);
        return new android.graphics.drawable.InsetDrawable(icon, (int) Listeners.dpToPx(inset));
    }

    /** The named icon, inset by inset dp, dimmed while its button is disabled. */
    public static Drawable iconStates(int inset, String name, boolean filter) {
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, icon(inset, name, 4));
        states.addState(new int[]{}, icon(inset, name, 0));
        return states;
    }

    public static Drawable overlayStates(String name, boolean filter) {
        return iconStates(0, name, filter);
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
