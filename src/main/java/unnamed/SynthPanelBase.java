/*
 * A synth panel base that keeps the wanted state of its sliders, toggles, buttons, labels and
 * views in fields, and applies that state through Runnables posted with View.post, which Android
 * runs on the UI thread. Each setter writes fields and posts a task. The task reads the fields
 * only when it runs, so several calls before it runs leave just the latest values on screen. Some
 * setters post only when a value changes, others post every time. Widgets and drawables are public
 * fields that must be assigned before a setter posts to them or a task touches them, or a
 * NullPointerException follows.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.xypad.XyPad;

public abstract class SynthPanelBase extends BaseController {
    /**
     * Set once by the constructor and read only by setTrackInfo, which passes it to
     * TextUtil.shorten when building the track title.
     */
    public int screenIdValue;

    /**
     * Of these nine sliders, refreshSliders refreshes all but switchableSlider, and only
     * switchableSlider has its enabled state driven from a field.
     */
    public VerticalSeekBar primarySlider;
    public VerticalSeekBar secondarySlider;
    public VerticalSeekBar auxSlider;
    public VerticalSeekBar switchableSlider;
    public VerticalSeekBar extraSlider;
    public VerticalSeekBar detailSlider;
    public VerticalSeekBar levelSlider;
    public VerticalSeekBar firstSideSlider;
    public VerticalSeekBar secondSideSlider;

    public XyPad xyPad;

    /**
     * Each flag in this group is written by a setter and read by a posted task. All start false,
     * which matters for the setters that post only on change.
     */
    public boolean activeFlag;
    public boolean mainToggleChecked;
    public boolean expandedFlag;
    public boolean secondaryActive;
    public boolean switchableSliderEnabled;
    public boolean sliderEnableChecked;
    public boolean optionChecked;
    public boolean auxChecked;
    public boolean statusChecked;
    public boolean padSelected;
    public boolean labelToggle;
    public boolean extraChecked;
    public boolean bottomChecked;
    public boolean viewSwitchChecked;
    public boolean viewToggled;
    public boolean stateButtonVirtualOn;

    /**
     * Only the value 1 selects iconOn; 0 and every other byte show iconOff.
     */
    public byte iconMode;

    /**
     * Pad indices 0 to 6, label indices 0 to 7 and selector indices 0 to 8 have drawables or
     * texts. Any other index makes the task return without touching widgets.
     */
    public int padIndex;
    public int labelIndex;
    public int selectedIndex;

    public String trackTitle;
    public String trackSubtitle;
    public String trackFooter;
    /**
     * Compared by reference in setTrackInfo to skip repeated calls with the same key object.
     */
    public String currentTrackKey;
    /**
     * trackMainText and trackAltText are the two texts that setSecondaryLabel chooses between.
     */
    public String trackMainText;
    public String trackAltText;
    public String secondaryLabelText;

    /**
     * applyMode picks defaultLabelText or alternateLabelText for selectorLabel, and copies
     * stateText or alternateStateText2 into alternateStateText.
     */
    public String defaultLabelText;
    public String alternateLabelText;
    public String alternateStateText;
    public String stateText;
    public String alternateStateText2;
    public String extraStateText;

    /**
     * Texts shown on labelModeButton: labelModeOffText for label index 0, then the seven mode
     * texts for indices 1 to 7 in order.
     */
    public CharSequence labelModeOffText;
    public CharSequence firstModeText;
    public CharSequence secondModeText;
    public CharSequence thirdModeText;
    public CharSequence fourthModeText;
    public CharSequence fifthModeText;
    public CharSequence sixthModeText;
    public CharSequence seventhModeText;

    /**
     * Each of these three texts belongs to one of the primary, secondary and tertiary state
     * setters; stateButtonText holds whichever was chosen last.
     */
    public CharSequence primaryStateText;
    public CharSequence secondaryStateText;
    public CharSequence tertiaryStateText;
    public CharSequence stateButtonText;

    /**
     * Toggle buttons whose checked state the change-guarded setters mirror; activityToggle and
     * statusToggle also get their backgrounds swapped.
     */
    public CustomToggleButton activityToggle;
    public CustomToggleButton mainToggle;
    public CustomToggleButton sliderEnableToggle;
    public CustomToggleButton optionToggle;
    public CustomToggleButton extraToggle;
    public CustomToggleButton auxToggle;
    public CustomToggleButton statusToggle;
    public CustomToggleButton viewSwitchToggle;
    public CustomToggleButton bottomToggle;

    public CustomButton iconModeButton;
    public CustomButton padButton;
    public CustomButton labelModeButton;
    public CustomButton stateButton;

    /**
     * Eight selector buttons that applyMode restyles together; firstSelectorButton is also the
     * post target for applyModeTask.
     */
    public CustomButton firstSelectorButton;
    public CustomButton secondSelectorButton;
    public CustomButton thirdSelectorButton;
    public CustomButton fourthSelectorButton;
    public CustomButton fifthSelectorButton;
    public CustomButton sixthSelectorButton;
    public CustomButton seventhSelectorButton;
    public CustomButton eighthSelectorButton;

    public DynamicTextView titleLabel;
    public DynamicTextView subtitleLabel;
    public DynamicTextView footerLabel;
    public DynamicTextView modeLabel;
    public DynamicTextView modeValueLabel;
    public DynamicTextView auxLabel;
    public DynamicTextView extraLabel;
    public DynamicTextView secondaryLabel;
    public DynamicTextView detailLabel;
    public DynamicTextView levelLabel;
    public DynamicTextView selectorHeaderLabel;
    public DynamicTextView selectorLabel;

    /**
     * Two pairs that are shown alternately: collapsed or expanded by expandedFlag, primary or
     * alternate by viewToggled.
     */
    public View collapsedView;
    public View expandedView;
    public View headerView;
    public View primaryView;
    public View alternateView;

    /**
     * Chosen by activeFlag as the background of activityToggle.
     */
    public Drawable activeBackground;
    public Drawable inactiveBackground;

    public Drawable iconOff;
    public Drawable iconOn;

    /**
     * Pad backgrounds by index in order, unselected and then selected; applyPadBackground picks
     * one of them.
     */
    public Drawable firstPadBackground;
    public Drawable secondPadBackground;
    public Drawable thirdPadBackground;
    public Drawable fourthPadBackground;
    public Drawable fifthPadBackground;
    public Drawable sixthPadBackground;
    public Drawable seventhPadBackground;

    public Drawable firstPadSelectedBackground;
    public Drawable secondPadSelectedBackground;
    public Drawable thirdPadSelectedBackground;
    public Drawable fourthPadSelectedBackground;
    public Drawable fifthPadSelectedBackground;
    public Drawable sixthPadSelectedBackground;
    public Drawable seventhPadSelectedBackground;

    /**
     * statusBackground holds whichever of statusOnBackground or statusOffBackground
     * setStatusHighlighted chose last.
     */
    public Drawable statusOffBackground;
    public Drawable statusOnBackground;
    public Drawable statusBackground;

    /**
     * The Alt variants are used when applyLabelMode's alternate flag is true: the Off pair for
     * index 0, the On pair for indices 1 to 7.
     */
    public Drawable labelModeOffBackground;
    public Drawable labelModeOnBackground;
    public Drawable labelModeOffAltBackground;
    public Drawable labelModeOnAltBackground;

    public Drawable firstSelectorBackground;
    public Drawable secondSelectorBackground;
    public Drawable thirdSelectorBackground;
    public Drawable fourthSelectorBackground;
    public Drawable fifthSelectorBackground;
    public Drawable sixthSelectorBackground;
    public Drawable seventhSelectorBackground;
    public Drawable eighthSelectorBackground;

    /**
     * One selected background per selector button; applyMode gives at most one button its selected
     * drawable.
     */
    public Drawable firstSelectorSelectedBackground;
    public Drawable secondSelectorSelectedBackground;
    public Drawable thirdSelectorSelectedBackground;
    public Drawable fourthSelectorSelectedBackground;
    public Drawable fifthSelectorSelectedBackground;
    public Drawable sixthSelectorSelectedBackground;
    public Drawable seventhSelectorSelectedBackground;
    public Drawable eighthSelectorSelectedBackground;

    /**
     * Plain backgrounds go with the tertiary state and virtual ones with the primary and secondary
     * states; the Alt form of each is used when the setter's flag is on.
     */
    public Drawable plainStateBackground;
    public Drawable virtualStateBackground;
    public Drawable plainStateAltBackground;
    public Drawable virtualStateAltBackground;
    public Drawable stateButtonBackground;

    /**
     * Posted by setActive; it swaps activityToggle's background rather than its checked state.
     */
    public Runnable updateBackgroundTask = new Runnable() {
        @Override
        public void run() {
            Drawable background;

            if (activeFlag) {
                background = activeBackground;
            } else {
                background = inactiveBackground;
            }

            activityToggle.setBackground(background);
        }
    };

    public Runnable updateMainToggleTask = new Runnable() {
        @Override
        public void run() {
            mainToggle.setChecked(mainToggleChecked);
        }
    };

    /**
     * Shows exactly one of collapsedView and expandedView; GONE also frees the hidden view's
     * layout space.
     */
    public Runnable updateVisibilityTask = new Runnable() {
        @Override
        public void run() {
            if (expandedFlag) {
                collapsedView.setVisibility(View.GONE);
                expandedView.setVisibility(View.VISIBLE);
            } else {
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posted by setTrackInfo; it sets all three labels together from the fields as they are when
     * it runs.
     */
    public Runnable updateLabelsTask2 = new Runnable() {
        @Override
        public void run() {
            titleLabel.setText(trackTitle);
            subtitleLabel.setText(trackSubtitle);
            footerLabel.setText(trackFooter);
        }
    };

    public Runnable updateViewSwitchToggleTask = new Runnable() {
        @Override
        public void run() {
            viewSwitchToggle.setChecked(viewSwitchChecked);
        }
    };

    /**
     * Posted by setViewToggled; a true viewToggled shows alternateView and hides primaryView with
     * GONE.
     */
    public Runnable updateAlternateViewTask = new Runnable() {
        @Override
        public void run() {
            if (viewToggled) {
                primaryView.setVisibility(View.GONE);
                alternateView.setVisibility(View.VISIBLE);
            } else {
                primaryView.setVisibility(View.VISIBLE);
                alternateView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reads selectedIndex at run time. After two quick setSelectedIndex calls, the final look
     * follows the last index set, whichever order the runs fall in.
     */
    public Runnable applyModeTask = new Runnable() {
        @Override
        public void run() {
            applyMode(selectedIndex);
        }
    };

    /**
     * Sets the slider's secondary mode and the label text together, from the fields that
     * setSecondaryLabel filled.
     */
    public Runnable updateSecondaryLabelTask = new Runnable() {
        @Override
        public void run() {
            secondarySlider.setSecondaryActive(secondaryActive);
            secondaryLabel.setText(secondaryLabelText);
        }
    };

    public Runnable updateSwitchableSliderTask = new Runnable() {
        @Override
        public void run() {
            switchableSlider.setEnabled(switchableSliderEnabled);
        }
    };

    public Runnable updateSliderEnableToggleTask = new Runnable() {
        @Override
        public void run() {
            sliderEnableToggle.setChecked(sliderEnableChecked);
        }
    };

    public Runnable updateOptionToggleTask = new Runnable() {
        @Override
        public void run() {
            optionToggle.setChecked(optionChecked);
        }
    };

    public Runnable updateIconModeTask = new Runnable() {
        @Override
        public void run() {
            Drawable background;

            if (iconMode == 1) {
                background = iconOn;
            } else {
                background = iconOff;
            }

            iconModeButton.setBackground(background);
        }
    };

    public Runnable updateAuxToggleTask = new Runnable() {
        @Override
        public void run() {
            auxToggle.setChecked(auxChecked);
        }
    };

    public Runnable updateStatusToggleTask = new Runnable() {
        @Override
        public void run() {
            statusToggle.setChecked(statusChecked);
        }
    };

    /**
     * Changes only statusToggle's background; its checked state is handled by
     * updateStatusToggleTask.
     */
    public Runnable updateStatusBackgroundTask = new Runnable() {
        @Override
        public void run() {
            statusToggle.setBackground(statusBackground);
        }
    };

    /**
     * updatePadTask and updatePadStateTask run the same code and are posted by setPadIndex and
     * setPadSelected respectively. Either one applies the current index and selected flag
     * together.
     */
    public Runnable updatePadTask = new Runnable() {
        @Override
        public void run() {
            applyPadBackground(padIndex, padSelected);
        }
    };

    public Runnable updatePadStateTask = new Runnable() {
        @Override
        public void run() {
            applyPadBackground(padIndex, padSelected);
        }
    };

    /**
     * Shared by setLabelFlag and setLabelIndex, so changing either one re-applies both labelIndex
     * and labelToggle.
     */
    public Runnable updateLabelTask = new Runnable() {
        @Override
        public void run() {
            applyLabelMode(labelIndex, labelToggle);
        }
    };

    public Runnable updateExtraToggleTask = new Runnable() {
        @Override
        public void run() {
            extraToggle.setChecked(extraChecked);
        }
    };

    public Runnable updateBottomToggleTask = new Runnable() {
        @Override
        public void run() {
            bottomToggle.setChecked(bottomChecked);
        }
    };

    /**
     * Applies background, virtual-on flag and text as one group, filled by whichever state setter
     * ran last.
     */
    public Runnable updateLabelStateTask2 = new Runnable() {
        @Override
        public void run() {
            stateButton.setBackground(stateButtonBackground);
            stateButton.setVirtualOn(stateButtonVirtualOn);
            stateButton.setText(stateButtonText);
        }
    };

    /**
     * The screen id is stored only for title shortening; no widgets are created here.
     */
    public SynthPanelBase(int screenId) {
        screenIdValue = screenId;
    }

    // Index 0 highlights no selector button; unknown indices change nothing.
    public void applyMode(int index) {
        Drawable background1;
        Drawable background2;
        Drawable background3;
        Drawable background4;
        Drawable background5;
        Drawable background6;
        Drawable background7;
        Drawable background8;

        CharSequence text;
        String currentText;

        boolean on1;
        boolean on2;
        boolean on3;
        boolean on4;
        boolean on5;
        boolean on6;
        boolean on7;
        boolean on8;

        // Index to highlighted button: 1 fourth, 2 second, 3 fifth, 4 sixth, 5 third, 6 first, 7
        // seventh, 8 eighth. Indices 3 and 4 use alternateLabelText and alternateStateText2; the
        // rest use defaultLabelText and stateText. For example, applyMode(3) gives the fifth
        // button its selected background and virtual-on, shows alternateLabelText and sets
        // alternateStateText to alternateStateText2.
        switch (index) {
            default:
                return;
            case 0:
                background1 = firstSelectorBackground;
                background2 = secondSelectorBackground;
                background3 = thirdSelectorBackground;
                background4 = fourthSelectorBackground;
                background5 = fifthSelectorBackground;
                background6 = sixthSelectorBackground;
                background7 = seventhSelectorBackground;
                background8 = eighthSelectorBackground;

                on1 = false;
                on2 = false;
                on3 = false;
                on4 = false;
                on5 = false;
                on6 = false;
                on7 = false;
                on8 = false;

                text = defaultLabelText;
                currentText = stateText;
                break;
            case 1:
                background1 = firstSelectorBackground;
                background2 = secondSelectorBackground;
                background3 = thirdSelectorBackground;
                background4 = fourthSelectorSelectedBackground;
                background5 = fifthSelectorBackground;
                background6 = sixthSelectorBackground;
                background7 = seventhSelectorBackground;
                background8 = eighthSelectorBackground;

                on1 = false;
                on2 = false;
                on3 = false;
                on4 = true;
                on5 = false;
                on6 = false;
                on7 = false;
                on8 = false;

                text = defaultLabelText;
                currentText = stateText;
                break;
            case 2:
                background1 = firstSelectorBackground;
                background2 = secondSelectorSelectedBackground;
                background3 = thirdSelectorBackground;
                background4 = fourthSelectorBackground;
                background5 = fifthSelectorBackground;
                background6 = sixthSelectorBackground;
                background7 = seventhSelectorBackground;
                background8 = eighthSelectorBackground;

                on1 = false;
                on2 = true;
                on3 = false;
                on4 = false;
                on5 = false;
                on6 = false;
                on7 = false;
                on8 = false;

                text = defaultLabelText;
                currentText = stateText;
                break;
            case 3:
                background1 = firstSelectorBackground;
                background2 = secondSelectorBackground;
                background3 = thirdSelectorBackground;
                background4 = fourthSelectorBackground;
                background5 = fifthSelectorSelectedBackground;
                background6 = sixthSelectorBackground;
                background7 = seventhSelectorBackground;
                background8 = eighthSelectorBackground;

                on1 = false;
                on2 = false;
                on3 = false;
                on4 = false;
                on5 = true;
                on6 = false;
                on7 = false;
                on8 = false;

                text = alternateLabelText;
                currentText = alternateStateText2;
                break;
            case 4:
                background1 = firstSelectorBackground;
                background2 = secondSelectorBackground;
                background3 = thirdSelectorBackground;
                background4 = fourthSelectorBackground;
                background5 = fifthSelectorBackground;
                background6 = sixthSelectorSelectedBackground;
                background7 = seventhSelectorBackground;
                background8 = eighthSelectorBackground;

                on1 = false;
                on2 = false;
                on3 = false;
                on4 = false;
                on5 = false;
                on6 = true;
                on7 = false;
                on8 = false;

                text = alternateLabelText;
                currentText = alternateStateText2;
                break;
            case 5:
                background1 = firstSelectorBackground;
                background2 = secondSelectorBackground;
                background3 = thirdSelectorSelectedBackground;
                background4 = fourthSelectorBackground;
                background5 = fifthSelectorBackground;
                background6 = sixthSelectorBackground;
                background7 = seventhSelectorBackground;
                background8 = eighthSelectorBackground;

                on1 = false;
                on2 = false;
                on3 = true;
                on4 = false;
                on5 = false;
                on6 = false;
                on7 = false;
                on8 = false;

                text = defaultLabelText;
                currentText = stateText;
                break;
            case 6:
                background1 = firstSelectorSelectedBackground;
                background2 = secondSelectorBackground;
                background3 = thirdSelectorBackground;
                background4 = fourthSelectorBackground;
                background5 = fifthSelectorBackground;
                background6 = sixthSelectorBackground;
                background7 = seventhSelectorBackground;
                background8 = eighthSelectorBackground;

                on1 = true;
                on2 = false;
                on3 = false;
                on4 = false;
                on5 = false;
                on6 = false;
                on7 = false;
                on8 = false;

                text = defaultLabelText;
                currentText = stateText;
                break;
            case 7:
                background1 = firstSelectorBackground;
                background2 = secondSelectorBackground;
                background3 = thirdSelectorBackground;
                background4 = fourthSelectorBackground;
                background5 = fifthSelectorBackground;
                background6 = sixthSelectorBackground;
                background7 = seventhSelectorSelectedBackground;
                background8 = eighthSelectorBackground;

                on1 = false;
                on2 = false;
                on3 = false;
                on4 = false;
                on5 = false;
                on6 = false;
                on7 = true;
                on8 = false;

                text = defaultLabelText;
                currentText = stateText;
                break;
            case 8:
                background1 = firstSelectorBackground;
                background2 = secondSelectorBackground;
                background3 = thirdSelectorBackground;
                background4 = fourthSelectorBackground;
                background5 = fifthSelectorBackground;
                background6 = sixthSelectorBackground;
                background7 = seventhSelectorBackground;
                background8 = eighthSelectorSelectedBackground;

                on1 = false;
                on2 = false;
                on3 = false;
                on4 = false;
                on5 = false;
                on6 = false;
                on7 = false;
                on8 = true;

                text = defaultLabelText;
                currentText = stateText;
                break;
        }
        // All eight buttons are reset on every call, so the previous selection is cleared without
        // being tracked. This runs on the caller's thread, so direct calls must come from the UI
        // thread.
        firstSelectorButton.setBackground(background1);
        secondSelectorButton.setBackground(background2);
        thirdSelectorButton.setBackground(background3);
        fourthSelectorButton.setBackground(background4);
        fifthSelectorButton.setBackground(background5);
        sixthSelectorButton.setBackground(background6);
        seventhSelectorButton.setBackground(background7);
        eighthSelectorButton.setBackground(background8);
        firstSelectorButton.setVirtualOn(on1);
        secondSelectorButton.setVirtualOn(on2);
        thirdSelectorButton.setVirtualOn(on3);
        fourthSelectorButton.setVirtualOn(on4);
        fifthSelectorButton.setVirtualOn(on5);
        sixthSelectorButton.setVirtualOn(on6);
        seventhSelectorButton.setVirtualOn(on7);
        eighthSelectorButton.setVirtualOn(on8);
        selectorLabel.setText(text);
        // alternateStateText is only stored here; no widget is updated with it in this method.
        alternateStateText = currentText;
    }

    public void setTrackInfo(String key, RecordingReader recordingReader) {
        // == compares references, so an equal string in a different object goes on to rebuild and
        // repost. A null key returns early while currentTrackKey is still null.
        if (key == currentTrackKey) {
            return;
        }

        trackTitle = TextUtil.shorten(key, screenIdValue, "..");

        currentTrackKey = key;

        // With no reader, both subtitle and footer become "Unknown"; the title is still rebuilt
        // from the key.
        if (recordingReader != null) {
            trackSubtitle = FormatText.describeFormat(recordingReader.sampleRate, recordingReader.bitsPerSample, recordingReader.channelCount);
            trackFooter = FormatText.describeLength(recordingReader.getLength(), recordingReader.sampleRate);
        } else {
            trackFooter = "Unknown";
            trackSubtitle = "Unknown";
        }

        // Posted on titleLabel, although the task also updates subtitleLabel and footerLabel.
        titleLabel.post(updateLabelsTask2);
    }

    /**
     * Runs directly on the caller's thread rather than posting, unlike the setters, so it must be
     * called where touching views is allowed.
     */
    public void refreshSliders() {
        primarySlider.refresh();
        secondarySlider.refresh();
        detailSlider.refresh();
        extraSlider.refresh();
        auxSlider.refresh();
        firstSideSlider.refresh();
        secondSideSlider.refresh();
        levelSlider.refresh();
    }

    /**
     * Posts every time, even when active is unchanged; a true active shows trackAltText and turns
     * on the slider's secondary mode.
     */
    public void setSecondaryLabel(boolean active) {
        String text;

        if (active) {
            text = trackAltText;
        } else {
            text = trackMainText;
        }

        secondaryLabelText = text;
        secondaryActive = active;

        // Posted on secondaryLabel; the task also sets secondarySlider's secondary mode.
        secondaryLabel.post(updateSecondaryLabelTask);
    }

    /**
     * The primary and secondary states use the virtual backgrounds with virtual-on set, and differ
     * only in text; on picks the Alt background. For example, setPrimaryLabelState(true) shows
     * virtualStateAltBackground with primaryStateText.
     */
    public void setPrimaryLabelState(boolean on) {
        stateButtonBackground = on ? virtualStateAltBackground : virtualStateBackground;
        stateButtonVirtualOn = true;
        stateButtonText = primaryStateText;
        stateButton.post(updateLabelStateTask2);
    }

    public void setSecondaryLabelState(boolean on) {
        stateButtonBackground = on ? virtualStateAltBackground : virtualStateBackground;
        stateButtonVirtualOn = true;
        stateButtonText = secondaryStateText;
        stateButton.post(updateLabelStateTask2);
    }

    /**
     * The tertiary state uses the plain backgrounds and turns virtual-on off.
     */
    public void setTertiaryLabelState(boolean on) {
        stateButtonBackground = on ? plainStateAltBackground : plainStateBackground;
        stateButtonVirtualOn = false;
        stateButtonText = tertiaryStateText;

        stateButton.post(updateLabelStateTask2);
    }

    public void setViewSwitchChecked(boolean on) {
        // Posts only when the value changes. Since the flag starts false, a first call with false
        // posts nothing and the toggle keeps whatever checked state it has.
        if (on != viewSwitchChecked) {
            viewSwitchChecked = on;
            viewSwitchToggle.post(updateViewSwitchToggleTask);
        }
    }

    public void setExtraChecked(boolean on) {
        if (on != extraChecked) {
            extraChecked = on;
            extraToggle.post(updateExtraToggleTask);
        }
    }

    public void setMainToggleChecked(boolean on) {
        if (on != mainToggleChecked) {
            mainToggleChecked = on;
            mainToggle.post(updateMainToggleTask);
        }
    }

    public void setBottomChecked(boolean on) {
        if (on != bottomChecked) {
            bottomChecked = on;
            bottomToggle.post(updateBottomToggleTask);
        }
    }

    public void setAuxChecked(boolean on) {
        if (on != auxChecked) {
            auxChecked = on;
            auxToggle.post(updateAuxToggleTask);
        }
    }

    /**
     * Posts every time, with no change check.
     */
    public void setIconMode(byte mode) {
        iconMode = mode;
        iconModeButton.post(updateIconModeTask);
    }

    /**
     * Posted on viewSwitchToggle while the task changes primaryView and alternateView; the
     * toggle's checked state is left alone.
     */
    public void setViewToggled(boolean visible) {
        viewToggled = visible;
        viewSwitchToggle.post(updateAlternateViewTask);
    }

    public void setPadSelected(boolean on) {
        padSelected = on;
        padButton.post(updatePadStateTask);
    }

    /**
     * Picks the drawable now and stores it; the posted task only applies it.
     */
    public void setStatusHighlighted(boolean flag) {
        statusBackground = flag ? statusOnBackground : statusOffBackground;
        statusToggle.post(updateStatusBackgroundTask);
    }

    /**
     * Follows the same change guard; the highlight background is set separately by
     * setStatusHighlighted.
     */
    public void setStatusChecked(boolean on) {
        if (on != statusChecked) {
            statusChecked = on;
            statusToggle.post(updateStatusToggleTask);
        }
    }

    /**
     * Maps indices 0 to 6 to the matching pad drawable, selected or not; any other index returns
     * without changing the pad. For example, (2, true) sets thirdPadSelectedBackground and (2,
     * false) sets thirdPadBackground.
     */
    public void applyPadBackground(int index, boolean selected) {
        Drawable background;

        if (selected) {
            switch (index) {
                default:
                    return;
                case 0:
                    background = firstPadSelectedBackground;
                    break;
                case 1:
                    background = secondPadSelectedBackground;
                    break;
                case 2:
                    background = thirdPadSelectedBackground;
                    break;
                case 3:
                    background = fourthPadSelectedBackground;
                    break;
                case 4:
                    background = fifthPadSelectedBackground;
                    break;
                case 5:
                    background = sixthPadSelectedBackground;
                    break;
                case 6:
                    background = seventhPadSelectedBackground;
                    break;
            }
        } else {
            switch (index) {
                default:
                    return;
                case 0:
                    background = firstPadBackground;
                    break;
                case 1:
                    background = secondPadBackground;
                    break;
                case 2:
                    background = thirdPadBackground;
                    break;
                case 3:
                    background = fourthPadBackground;
                    break;
                case 4:
                    background = fifthPadBackground;
                    break;
                case 5:
                    background = sixthPadBackground;
                    break;
                case 6:
                    background = seventhPadBackground;
                    break;
            }
        }

        // Reached only with a valid index, since every default case returns before this line.
        padButton.setBackground(background);
    }

    /**
     * Posts every time; the task also re-applies padSelected.
     */
    public void setPadIndex(int index) {
        padIndex = index;
        padButton.post(updatePadTask);
    }

    /**
     * On a change, both flags are set and the toggle is updated. setSwitchableSliderEnabled then
     * runs regardless, so the slider task is posted on every call. For example, calling with true
     * twice posts both tasks the first time and only the slider task the second time.
     */
    public void setSliderEnableChecked(boolean on) {
        if (on != sliderEnableChecked) {
            sliderEnableChecked = on;
            switchableSliderEnabled = on;

            sliderEnableToggle.post(updateSliderEnableToggleTask);
        }

        setSwitchableSliderEnabled(on);
    }

    public void setOptionChecked(boolean on) {
        if (on != optionChecked) {
            optionChecked = on;
            optionToggle.post(updateOptionToggleTask);
        }
    }

    public void setLabelFlag(boolean flag) {
        labelToggle = flag;
        labelModeButton.post(updateLabelTask);
    }

    /**
     * Posts every time; out-of-range indices reach applyLabelMode and leave the button as it was.
     */
    public void setLabelIndex(int index) {
        labelIndex = index;
        labelModeButton.post(updateLabelTask);
    }

    /**
     * Index 0 gives the off look: labelModeOffText, the off backgrounds and virtual-on false.
     * Indices 1 to 7 share the on backgrounds, each with its own mode text. alternate picks the
     * Alt background in both cases, and any other index returns with the button untouched.
     */
    public void applyLabelMode(int index, boolean alternate) {
        Drawable background;
        CharSequence text;
        boolean on;

        switch (index) {
            default:
                return;
            case 0:
                if (alternate) {
                    background = labelModeOffAltBackground;
                } else {
                    background = labelModeOffBackground;
                }

                text = labelModeOffText;

                on = false;
                break;
            case 1:
                if (alternate) {
                    background = labelModeOnAltBackground;
                } else {
                    background = labelModeOnBackground;
                }

                text = firstModeText;

                on = true;
                break;
            case 2:
                if (alternate) {
                    background = labelModeOnAltBackground;
                } else {
                    background = labelModeOnBackground;
                }

                text = secondModeText;

                on = true;
                break;
            case 3:
                if (alternate) {
                    background = labelModeOnAltBackground;
                } else {
                    background = labelModeOnBackground;
                }

                text = thirdModeText;

                on = true;
                break;
            case 4:
                if (alternate) {
                    background = labelModeOnAltBackground;
                } else {
                    background = labelModeOnBackground;
                }

                text = fourthModeText;

                on = true;
                break;
            case 5:
                if (alternate) {
                    background = labelModeOnAltBackground;
                } else {
                    background = labelModeOnBackground;
                }

                text = fifthModeText;

                on = true;
                break;
            case 6:
                if (alternate) {
                    background = labelModeOnAltBackground;
                } else {
                    background = labelModeOnBackground;
                }

                text = sixthModeText;

                on = true;
                break;
            case 7:
                if (alternate) {
                    background = labelModeOnAltBackground;
                } else {
                    background = labelModeOnBackground;
                }

                text = seventhModeText;

                on = true;
                break;
        }

        // Background, text and virtual-on are set together, so the button shows one mode's
        // background, text and state at once.
        labelModeButton.setBackground(background);
        labelModeButton.setText(text);
        labelModeButton.setVirtualOn(on);
        // On states squeeze the text horizontally to 0.95, and the off state restores normal width
        // 1.0, so switching back undoes the squeeze.
        if (on) {
            labelModeButton.setTextScaleX(0.95f);
        } else {
            labelModeButton.setTextScaleX(1.0f);
        }
    }

    /**
     * Posts every time; updateBackgroundTask reads activeFlag when it runs.
     */
    public void setActive(boolean active) {
        activeFlag = active;
        activityToggle.post(updateBackgroundTask);
    }

    /**
     * Also called from setSliderEnableChecked; it posts on every call.
     */
    public void setSwitchableSliderEnabled(boolean enabled) {
        switchableSliderEnabled = enabled;
        switchableSlider.post(updateSwitchableSliderTask);
    }

    /**
     * Posted on mainToggle, although the task changes collapsedView and expandedView.
     */
    public void setExpanded(boolean visible) {
        expandedFlag = visible;
        mainToggle.post(updateVisibilityTask);
    }

    /**
     * Posted on firstSelectorButton; the task calls applyMode, which updates all eight selector
     * buttons and selectorLabel.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        firstSelectorButton.post(applyModeTask);
    }
}
