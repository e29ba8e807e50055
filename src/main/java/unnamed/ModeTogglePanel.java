package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * The edit mode toggles (accent, gate, mute, solo, note) and the init and hold toggles, with the
 * checked states of the last two. The option a toggle's long press switches shows as the toggle's
 * selected state (chain trig~acc on accent, note edit silent on note, auto-init steps on init,
 * sticky mode on hold); the link and nav mode lamps are lit while link mode and nav mode 1 (shift)
 * are on.
 */
public class ModeTogglePanel {
    public CustomToggleButton accentToggle;
    public CustomToggleButton gateToggle;
    public CustomToggleButton muteToggle;
    public CustomToggleButton soloToggle;
    public CustomToggleButton noteToggle;
    public CustomToggleButton initToggle;
    public CustomToggleButton holdToggle;
    public boolean initChecked;
    public boolean holdChecked;
    public View linkLamp;
    public View navModeLamp;

    public void showLinkMode(boolean linkMode) {
        linkLamp.setActivated(linkMode);
    }

    public void showStickyMode(boolean sticky) {
        holdToggle.setSelected(sticky);
    }

    public void showNavMode(int navMode) {
        navModeLamp.setActivated(navMode == 1);
    }

    public void showChainTrigAcc(boolean chained) {
        accentToggle.setSelected(chained);
    }

    /** The init toggle is checked while step edit is on. */
    public void showStepEdit(boolean active) {
        initToggle.setChecked(active);
    }

    public void showAutoInitSteps(boolean autoInit) {
        initToggle.setSelected(autoInit);
    }

    public void showNoteEditSilent(boolean silent) {
        noteToggle.setSelected(silent);
    }
}
