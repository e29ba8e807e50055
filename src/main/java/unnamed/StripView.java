package unnamed;

import android.graphics.Typeface;

import com.jalvilix.android.common.view.CustomButton;

/**
 * One pad strip of the screen: its main button shows the name of the track or bank, dims when
 * muted and not soloed, is selected when soloed, is activated while the track plays, and has a bold
 * label while highlighted. The option button switches the strip's option on and off (shown
 * selected).
 */
public class StripView {
    public CustomButton mainButton;
    public CustomButton optionButton;
    public boolean soloed;
    public boolean muted;
    public boolean playMode;

    /** playMode marks the pad modes (4 and 5) where the strip plays instead of selecting. */
    public void setState(boolean soloed, boolean muted, boolean playMode) {
        this.soloed = soloed;
        this.muted = muted;
        this.playMode = playMode;
        mainButton.setSelected(soloed);
        mainButton.setAlpha(muted && !soloed ? 0.5f : 1.0f);
    }

    public void setActive(boolean playing) {
        mainButton.setActivated(playing);
    }

    public void setLabel(String label) {
        mainButton.setText(label);
    }

    public void setHighlight(boolean highlight) {
        mainButton.setTypeface(null, highlight ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void toggle() {
        optionButton.setSelected(!optionButton.isSelected());
    }
}
