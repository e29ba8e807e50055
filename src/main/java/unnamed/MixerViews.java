package unnamed;

import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.CustomLinearLayout;
import android.widget.LinearLayout;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The mixer views of the screen; they show the track mode (AppSettings.trackMode), and the chain
 * indicator is selected while trig and accent are chained.
 */
public class MixerViews {
    public int trackMode;
    public View chainIndicator;
    /** Selected while new steps take the track's values, and while note edits are silent. */
    public View autoInitIndicator;
    public View silentIndicator;
    /** Lit while the fx are on, selected while sticky mode is on. */
    public View fxIndicator;
    public View stickyIndicator;

    public void setTrackMode(int mode) {
        trackMode = mode;
    }

    public void setAccentChained(boolean chained) {
        chainIndicator.setSelected(chained);
    }

    public void setAutoInit(boolean autoInit) {
        autoInitIndicator.setSelected(autoInit);
    }

    public void setSilent(boolean silent) {
        silentIndicator.setSelected(silent);
    }

    public void setFxEnabled(boolean enabled) {
        fxIndicator.setActivated(enabled);
    }

    public void setStickyMode(boolean sticky) {
        stickyIndicator.setSelected(sticky);
    }

    // PlayerScreen: the drum machine page's mixer strip: its layouts, the edges of the panel, and
    // seven toggles, four of them with a plain and a selected image.
    public CustomLinearLayout root;
    public LinearLayout panel, upperLayout, lowerLayout;
    public float minEdge, maxEdge;
    public CustomToggleButton hpfButton, clipButton, eqButton, rButton, pButton, dButton, ksButton;
    public Drawable hpfBg, hpfSelectedBg, eqBg, eqSelectedBg, dBg, dSelectedBg, ksBg, ksSelectedBg;

    /**
     * The indicators are the strip's toggles: the four with a selected image show the trig/accent
     * chain (hpf), auto init (eq), silent note edits (d) and sticky mode (ks), the r toggle is lit
     * while the fx are on.
     */
    public void join() {
        chainIndicator = hpfButton;
        autoInitIndicator = eqButton;
        silentIndicator = dButton;
        stickyIndicator = ksButton;
        fxIndicator = rButton;
        hpfButton.setBackground(selectable(hpfBg, hpfSelectedBg));
        eqButton.setBackground(selectable(eqBg, eqSelectedBg));
        dButton.setBackground(selectable(dBg, dSelectedBg));
        ksButton.setBackground(selectable(ksBg, ksSelectedBg));
    }

    static Drawable selectable(Drawable plain, Drawable selected) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[]{}, plain);
        return states;
    }
}
