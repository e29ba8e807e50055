package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** The background of the app's own dialog panels. */
public abstract class DialogSkin {

    public static Drawable background() {
        return new ColorDrawable(0xff263238);
    }
}
