package unnamed;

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
}
