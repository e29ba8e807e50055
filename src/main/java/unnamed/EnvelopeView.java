package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Draws one curve, or a curve with a second one behind it (the global envelope). A null curve
 * clears the view; visible false hides what it holds.
 */
public class EnvelopeView extends View {
    public float[] curve;
    public float[] backCurve;
    public boolean visible;

    public EnvelopeView(Context context) {
        super(context);
    }

    public void setCurve(float[] curve, boolean visible) {
        setCurves(curve, null, visible);
    }

    public void setCurves(float[] curve, float[] backCurve, boolean visible) {
        this.curve = curve;
        this.backCurve = backCurve;
        this.visible = visible;
        invalidate();
    }
}
