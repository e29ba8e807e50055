package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * A control panel of the screen: the position text (edit position and selected step, both 1-based),
 * the mode button that names the mute, solo or play display, the follow button, the panel's
 * toggles and its hint texts. The hold, auto-init, mute, extra and aux toggles keep their checked
 * states in holdOn, autoInitOn, muteOn, extraOn and auxOn; the option a toggle's long press
 * switches shows as its selected state (sticky mode on hold, auto-init steps on auto-init,
 * multi-mute on mute). The single and dual buttons show the value mode, the fx lamps the fx and fx
 * level states, the setting texts the bar and beat counts; the handler is told when the panel's
 * buttons are dropped. A disabled panel shows its toggles disabled. The previous and next buttons
 * page (long press: step back a layer, step a page), the layer button (the bank button in the
 * second binder's words) cycles the view, the repeat button sends the repeat count, and the mono
 * toggle (monoToggle with monoOn in one binder, monoButton with monoChecked in the other) locks the
 * mono mode.
 */
public class ControlPanel {
    public DynamicTextView positionText;
    public CustomButton modeButton;
    public View followButton;
    public CustomToggleButton[] toggles;
    public View[] hints;
    public boolean active;
    public Handler handler;
    public View triggerView;
    public CustomButton leftButton;
    public CustomButton rightButton;
    public CustomButton singleButton;
    public CustomButton dualButton;
    public CustomButton clearFlagsButton;
    public CustomButton clearSoloButton;
    public CustomToggleButton holdToggle;
    public boolean holdOn;
    public CustomToggleButton autoInitToggle;
    public boolean autoInitOn;
    public CustomToggleButton muteToggle;
    public boolean muteOn;
    public CustomToggleButton extraToggle;
    public boolean extraOn;
    public CustomToggleButton auxToggle;
    public boolean auxOn;
    public View fxLamp;
    public View fxLevelLamp;
    public TextView primarySettingText;
    public TextView secondarySettingText;
    public CustomButton prevButton;
    public CustomButton nextButton;
    public CustomButton repeatButton;
    public CustomButton layerButton;
    public CustomButton bankButton;
    public CustomToggleButton monoToggle;
    public boolean monoOn;
    public CustomToggleButton monoButton;
    public boolean monoChecked;

    public void setBank(int step, int position) {
        positionText.setText((position + 1) + ":" + (step + 1));
    }

    public void applyFollowMode(boolean follow) {
        followButton.setSelected(follow);
    }

    /** Checks or unchecks every toggle of the panel. */
    public void setChecked(boolean checked) {
        for (CustomToggleButton toggle : toggles) {
            toggle.setChecked(checked);
        }
    }

    public void setHintsVisible(boolean visible) {
        for (View hint : hints) {
            hint.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showMuteMode() {
        modeButton.setText("Mute");
    }

    public void showSoloMode() {
        modeButton.setText("Solo");
    }

    public void showPlayMode() {
        modeButton.setText("Play");
    }

    /** An inactive grid shows the mode button disabled. */
    public void setActive(boolean active) {
        this.active = active;
        modeButton.setEnabled(active);
    }

    public void setState(boolean enabled) {
        for (CustomToggleButton toggle : toggles) {
            toggle.setEnabled(enabled);
        }
    }

    public void setAutoInit(boolean autoInit) {
        autoInitToggle.setChecked(autoInit);
    }

    /** Lit while auto-init is on. */
    public void setAutoInitActive(boolean active) {
        autoInitToggle.setActivated(active);
    }

    public void setAutoInitSteps(boolean autoInitSteps) {
        autoInitToggle.setSelected(autoInitSteps);
    }

    public void setStickyMode(boolean sticky) {
        holdToggle.setSelected(sticky);
    }

    public void setMultiMute(boolean multiMute) {
        muteToggle.setSelected(multiMute);
    }

    public void setDualValues(boolean dual) {
        singleButton.setSelected(!dual);
        dualButton.setSelected(dual);
    }

    public void setFxEnabled(boolean enabled) {
        fxLamp.setActivated(enabled);
    }

    public void setFxLevelEnabled(boolean enabled) {
        fxLevelLamp.setActivated(enabled);
    }

    public void setPrimarySetting(int value) {
        primarySettingText.setText(String.valueOf(value));
    }

    public void setSecondarySetting(int value) {
        secondarySettingText.setText(String.valueOf(value));
    }

    /** Shows which parts of a pattern are applied (A..J) on the toggles, as far as there are toggles. */
    public void setSelection(PatternOptions selection) {
        boolean[] parts = {selection.optA, selection.optB, selection.optC, selection.optD, selection.optE,
            selection.optF, selection.optG, selection.optH, selection.optI, selection.optJ};
        for (int i = 0; i < toggles.length && i < parts.length; i++) {
            toggles[i].setChecked(parts[i]);
        }
    }
}
