package unnamed;

import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.xypad.XyPad;

/**
 * The views of one mixer row of the screen: its level bars and, for effect rows, the effect bar.
 * index is the track the row shows; selectedIndex is the lane selected in the row. In the pad rows
 * the first two bars are sliders (the y and x of a parameter pair) and the XY pad sets both.
 * <p>
 * An effect row also has a button beside each slider that shows or resets its value, a toggle that
 * shows the pad instead of the two sliders, four switches (the effect's parameters 0 to 2 and the
 * pitch/position switch), an option button (mode or cycle value; long press inverts) and two page
 * buttons, the main page and the alternate one, whose titles name the parameters of the pair.
 * The three binders name these controls each in their own words: the aux rows (bindChannelControls:
 * mix, fader, bypass, sidechain, latch, position, option, tabs), the lane entries
 * (bindLaneControls: expand, value buttons, toggle1-3, hold, cycle, page buttons) and the song
 * channel rows (bindRows: arm, slider buttons, lfo, env, xy and pitch locks, mode, page buttons).
 */
public class ChannelRow {
    public int index;
    public int selectedIndex;
    public VerticalSeekBar firstBar;
    public VerticalSeekBar secondBar;
    public CustomProgressBar thirdBar;
    public CustomProgressBar inputBar;
    public CustomProgressBar outputBar;
    public CustomProgressBar effectBar;
    public XyPad xyPad;
    /** The titles of the y and x of the page shown, then of the y and x of the other page. */
    public TextView[] titles;

    public CustomToggleButton mixToggle;
    public boolean mixChecked;
    public CustomButton fader1Button;
    public CustomButton fader2Button;
    public CustomToggleButton bypassToggle;
    public boolean bypassOn;
    public CustomToggleButton sidechainToggle;
    public boolean sidechainOn;
    public CustomToggleButton latchToggle;
    public boolean latchOn;
    public CustomToggleButton positionToggle;
    public boolean positionOn;
    public CustomButton optionButton;
    public CustomButton primaryTab;
    public CustomButton alternateTab;

    public CustomToggleButton expandToggle;
    public boolean expandChecked;
    public CustomButton yValueButton;
    public CustomButton xValueButton;
    public CustomToggleButton toggle1;
    public boolean toggle1Checked;
    public CustomToggleButton toggle2;
    public boolean toggle2Checked;
    public CustomToggleButton toggle3;
    public boolean toggle3Checked;
    public CustomToggleButton holdToggle;
    public boolean holdChecked;
    public CustomButton cycleButton;
    public CustomButton mainPageButton;
    public CustomButton altPageButton;

    public CustomToggleButton armButton;
    public boolean armChecked;
    public CustomButton mainSliderButton;
    public CustomButton auxSliderButton;
    public CustomToggleButton lfoLockButton;
    public boolean lfoLocked;
    public CustomToggleButton envLockButton;
    public boolean envLocked;
    public CustomToggleButton xyLockButton;
    public boolean xyLocked;
    public CustomToggleButton pitchLockButton;
    public boolean pitchLocked;
    public CustomButton modeButton;
    public CustomButton primaryButton;
    public CustomButton secondaryButton;

    /** The row's pad is lit while its flag is on. */
    public void setActive(boolean active) {
        xyPad.setActivated(active);
    }

    /** The pad shows instead of the two sliders. */
    public void setMixSelected(boolean pad) {
        xyPad.setVisibility(pad ? View.VISIBLE : View.GONE);
        firstBar.setVisibility(pad ? View.GONE : View.VISIBLE);
        secondBar.setVisibility(pad ? View.GONE : View.VISIBLE);
    }

    public void setExpanded(boolean pad) {
        setMixSelected(pad);
    }

    public void showArmed(boolean pad) {
        setMixSelected(pad);
    }

    public void setMixChecked(boolean checked) {
        mixToggle.setChecked(checked);
    }

    public void setExpandChecked(boolean checked) {
        expandToggle.setChecked(checked);
    }

    public void setArmed(boolean checked) {
        armButton.setChecked(checked);
    }

    public void showOption(byte value) {
        optionButton.setText(String.valueOf(value));
    }

    public void setCycleValue(byte value) {
        cycleButton.setText(String.valueOf(value));
    }

    public void showMode(byte value) {
        modeButton.setText(String.valueOf(value));
    }

    /** The option (or mode) button is lit while the effect is inverted. */
    public void showInverted(boolean inverted) {
        if (optionButton != null) {
            optionButton.setActivated(inverted);
        }
        if (modeButton != null) {
            modeButton.setActivated(inverted);
        }
    }

    public void setInverted(boolean inverted) {
        cycleButton.setActivated(inverted);
    }

    /** Page 0 is the main page, 1 the alternate one; the button of the page shown is selected. */
    public void selectTab(int page) {
        primaryTab.setSelected(page == 0);
        alternateTab.setSelected(page == 1);
    }

    public void initTab(int page) {
        selectTab(page);
    }

    public void selectPage(int page) {
        if (mainPageButton != null) {
            mainPageButton.setSelected(page == 0);
            altPageButton.setSelected(page == 1);
        }
        if (primaryButton != null) {
            primaryButton.setSelected(page == 0);
            secondaryButton.setSelected(page == 1);
        }
    }

    public void setPage(int page) {
        selectPage(page);
    }

    /** Null titles leave the places empty (a slot without an effect). */
    public void setTitles(String y, String x, String otherY, String otherX) {
        String[] texts = {y, x, otherY, otherX};
        for (int i = 0; i < titles.length && i < texts.length; i++) {
            titles[i].setText(texts[i] == null ? "" : texts[i]);
        }
    }

    public void setParamNames(String y, String x, String otherY, String otherX) {
        setTitles(y, x, otherY, otherX);
    }

    public void setLabels(String y, String x, String otherY, String otherX) {
        setTitles(y, x, otherY, otherX);
    }
}
