/*
 * Applies a text appearance style resource to a TextView by its id.
 */
package unnamed;

import android.widget.TextView;

public abstract class TextViewStyler {
    public static void applyTextAppearance(TextView textView, int styleId) {
        textView.setTextAppearance(styleId);
    }
}
