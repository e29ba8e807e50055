package unnamed;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/** Progress bar images built from their layers. */
public abstract class ProgressDrawables {

    /** A horizontal bar: the background, the progress and the secondary progress over it. */
    public static Drawable layered(Drawable background, Drawable progress, Drawable secondary) {
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background,
                new ClipDrawable(secondary, Gravity.LEFT, ClipDrawable.HORIZONTAL),
                new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        return layers;
    }
}
