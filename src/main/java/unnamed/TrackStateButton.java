package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;

import com.jalvilix.android.common.view.CustomButton;

/**
 * The state button of a sample track: dimmed while muted, pressed-looking (activated) while soloed,
 * selected for the selected track, bold text while highlighted (in mute or solo edit mode), tinted
 * with the track's colour.
 */
public class TrackStateButton {
    public CustomButton button;

    public void updateState(boolean soloed, boolean muted, boolean selected, boolean highlight) {
        button.setActivated(soloed);
        button.setAlpha(muted ? 0.5f : 1.0f);
        button.setSelected(selected);
        button.setTypeface(null, highlight ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void updateColor(int color) {
        button.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
