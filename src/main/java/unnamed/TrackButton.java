package unnamed;

import android.content.res.ColorStateList;

import com.jalvilix.android.common.view.CustomButton;

/**
 * A track button: dimmed while the track is muted, selected while it is soloed, activated while
 * highlighted (in track button mode 4), tinted with the track's colour.
 */
public class TrackButton {
    public CustomButton button;

    public void showState(boolean soloed, boolean muted, boolean highlight) {
        button.setSelected(soloed);
        button.setAlpha(muted ? 0.5f : 1.0f);
        button.setActivated(highlight);
    }

    public void showColor(int color) {
        button.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
