package unnamed;
import android.view.View;
import android.widget.CompoundButton;

import com.jalvilix.android.common.seekbar.AbsVerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.xypad.AbsXyPad;

/**
 * Screen-level sequencer; most view fields stay null until their panel is attached, so every
 * refresh below checks its own view and leaves the rest alone.
 */
public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler 
{

public boolean autoInit;
public ExtraView overlayView;
public LedDriver cutoffListener;
public DragController dragListener;
public MixerSliders lockListener;

public ChannelRow[] auxSliderRowsC;
public ChannelRow[] auxSliderRowsB;
public int viewIndex;
public boolean dualValues;
public StepLayout detailPanel;
public boolean stickyMode;
public boolean dirtyFlag2;
public boolean multiMute;
public Marker redrawTimer;

public ButtonRow[] buttonArray;
public ChannelStrip[] gainRowsA;
public ChannelStrip[] gainRowsB;
public ChannelStrip[] gainRowsC;
public ChannelStrip[] gainRowsD;
public boolean fxEnabled;

public int bankIndex2;

public ControlPanel controlPanel;

public ControlPanel controller;

public ControlBinding bottomBar;

public ControlButtons levelMeter;

public int baseNote;

public SamplePanelState arpController;
public EffectPanelState actionButtons;

public boolean fxLevelEnabled;
public boolean pendingRefresh2 = false;
public int dragOffset;
public Playable[][] channelRows;

public ChannelRow[][] gridCells;
public boolean[] channelFlip;
public boolean[] channelChecked;
public int baseOffset2;

public int panelMode;
public int displayMode;



/**
 * Panel modes 2, 3 and 4 select mute, solo and play display; any other mode leaves the display as
 * is but still updates the active state.
 */
public void refreshSequencerMode() {
    if (auxSliderRowsB != null && controlPanel != null) {
        try {
            ParameterBank gridSel = getCurrentGrid();
            int channelIdx = panelMode;
            if (channelIdx == 2) {
                controlPanel.showMuteMode();
            } else if (channelIdx == 3) {
                controlPanel.showSoloMode();
            } else if (channelIdx == 4) {
                controlPanel.showPlayMode();
            }
            controlPanel.setActive(gridSel.active);
        } catch (RuntimeException ignored) {}
    }
}

// Refreshes every attached view, either forced or when changes are pending.
public void detachControls(boolean forceSync) {
    // Runs when forced, or when enabled with changes pending; otherwise this is a no-op.
    if (!forceSync && (!enabled || !dirtyFlag2)) {
        return;
    }
    // The flag is cleared before refreshing, so a change marked during the refresh stays pending
    // for the next pass.
    dirtyFlag2 = false;
    
    if (arpController != null) {
        updateControls(false);
    }
    
    if (levelMeter != null) {
        updateLevelMeter();
    }

    if (cutoffListener != null) {
        refreshFaderPosition();
    }
    
    // With buttonArray set, gridCells and channelRows must already be arrays of at least two
    // entries; only the entries are null-checked.
    if (buttonArray != null) {
        updateTrackViews(false);
        if (gridCells[0] != null) refreshRowPanel(0);
        if (gridCells[1] != null) refreshRowPanel(1);
        if (channelRows[0] != null) refreshSliders(false, 0);
        if (channelRows[1] != null) refreshSliders(false, 1);
    }
    
    if (auxSliderRowsB != null) {
        refreshPatternRows();
    }
    
    if (actionButtons != null) {
        notifyLevel();
    }
    
    if (controlPanel != null) {
        sendValue();
    }
    
    if (lockListener != null) {
        applyTrackPatterns();
        updateMixerProgress();
        // channelRows needs a third entry whenever lockListener is attached.
        if (channelRows[2] != null) refreshSliders(false, 2);
    }

    if (AppFlags.extended) {
        // Pitch bend is refreshed only when neither detail panel nor overlay is shown; either one
        // present switches to the level refresh.
        if (detailPanel == null && overlayView == null) {
            updatePitchBend();
        }
        else {
            refreshLevels();
        }
    }
}



/**
 * Only the strip whose index equals level is highlighted, and only when highlightSelection is on;
 * all others are unhighlighted. A null array throws inside the try and is ignored.
 */
public void setRowsActive(ChannelStrip[] stripArray) {
    try {
        int len = stripArray.length;
        for (int i = 0; i < len; i++) {
            if (Preferences.highlightSelection && level == i) {
                stripArray[i].highlight();
            } else {
                stripArray[i].unhighlight();
            }
        }
    } catch (RuntimeException ignored) {}
}

public void bindControls(final ControlBinding controlBinding) {
    // Checked-change listeners only mirror toggle state into controlBinding; the click listeners
    // run the sequencer actions, so setting a toggle in code updates the mirror without acting.
    controlBinding.holdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.holdOn = isChecked;
        }
    });
    controlBinding.holdToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            setHold(((CompoundButton)v).isChecked());
        }
    });
    controlBinding.holdToggle.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            setStickyMode(!stickyMode);
            ((CustomToggleButton)v).showMessage("Sticky Mode: ".concat(stickyMode ? "ON" : "OFF"));
            // Returning true consumes the long press, so the plain click action does not also
            // fire.
            return true;
        }
    });
    controlBinding.autoInitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.autoInitOn = isChecked;
            controlBinding.setAutoInitActive(isChecked);
        }
    });
    controlBinding.autoInitToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            onAutoInitToggle(((CompoundButton)v).isChecked());
        }
    });
    controlBinding.autoInitToggle.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            setAutoInitSteps(!Preferences.autoInitSteps, v.getContext());
            ((CustomToggleButton)v).showMessage("Auto-Init Steps: ".concat(Preferences.autoInitSteps ? "ON" : "OFF"));
            return true;
        }
    });
    controlBinding.leftButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            onLeftClick();
        }
    });
    controlBinding.leftButton.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            onLeftLongClick();
            return true;
        }
    });
    controlBinding.rightButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            onRightClick();
        }
    });
    controlBinding.rightButton.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            onRightLongClick();
            return true;
        }
    });
    controlBinding.muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.muteOn = isChecked;
        }
    });
    controlBinding.muteToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            setMute(((CompoundButton)v).isChecked(), 99);
        }
    });
    controlBinding.muteToggle.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            toggleMultiMute();
            ((CustomToggleButton)v).showMessage("Multi-Mute Cfg: ".concat(multiMute ? "ON" : "OFF"));
            return true;
        }
    });
    controlBinding.modeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            prepareAction();
            int oldViewIndex = viewIndex;
            // When the index changes, buttonArray is dropped and message 0 is sent before the new
            // view is built, so detachControls stops refreshing the old buttons. An unchanged
            // index re-shows the same view with the flag set to true.
            viewIndex = nextViewIndex(oldViewIndex);
            
            if (viewIndex != oldViewIndex) {
                if (buttonArray != null) {
                    buttonArray = null;
                    controlBinding.handler.sendEmptyMessage(0);
                }
                showView(viewIndex, v.getContext(), false);
            } else {
                showView(viewIndex, v.getContext(), true);
            }
        }
    });
    controlBinding.singleButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            prepareAction();
            dualValues = false;
            controlBinding.setDualValues(false);
            refreshValueMode();
            updateTrackViews(false);
        }
    });
    controlBinding.singleButton.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            showButtonMenu((CustomButton)v);
            return true;
        }
    });
    controlBinding.dualButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            prepareAction();
            dualValues = true;
            controlBinding.setDualValues(true);
            refreshValueMode();
            updateTrackViews(false);
        }
    });
    controlBinding.clearFlagsButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Clears flags on the primary track, then releases gate, filter and envelope for both
            // indices 0 and 1 before restarting hold repeat.
            getPrimaryTrack(SequencerScreen.this).clearOpenFlags();
            onIdle();
            refreshAllStates();
            releaseGateHandle(0);
            releaseGateHandle(1);
            releaseFilter(0);
            releaseFilter(1);
            releaseEnvelope(0);
            releaseEnvelope(1);
            startHoldRepeat(getPrimaryIndex(SequencerScreen.this));
        }
    });
    controlBinding.clearSoloButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            getSecondaryTrack(SequencerScreen.this).clearTrackSolo();
            onIdle();
            refreshAllStates();
            startHoldRepeat(getSecondaryIndex(SequencerScreen.this));
        }
    });
    controlBinding.extraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.extraOn = isChecked;
        }
    });
    controlBinding.extraToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            boolean isChecked = ((CompoundButton)v).isChecked();
            setExtra(isChecked, v.getContext());
        }
    });
    controlBinding.auxToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlBinding.auxOn = isChecked;
        }
    });
    controlBinding.auxToggle.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            boolean isChecked = ((CompoundButton)v).isChecked();
            setAux(isChecked, v.getContext());
        }
    });
    // Pushes current sequencer state into the new binding; dragListener must be non-null here.
    // bottomBar is assigned only after the binding is fully wired and synced.
    controlBinding.setActive(currentTrack.active);
    controlBinding.setMultiMute(multiMute);
    controlBinding.setDualValues(dualValues);
    controlBinding.setFxLevelEnabled(fxLevelEnabled);
    dragListener.setDragging(false);
    controlBinding.setAutoInit(autoInit);
    controlBinding.setAutoInitSteps(Preferences.autoInitSteps);
    controlBinding.setFxEnabled(fxEnabled);
    controlBinding.setStickyMode(stickyMode);
    controlBinding.setAutoInitActive(autoInit);
    controlBinding.setRange(baseOffset2, bankIndex2);
    controlBinding.setPrimarySetting(primarySetting);
    controlBinding.setSecondarySetting(secondarySetting);
    bottomBar = controlBinding;
}

public void setDisplayMode(int mode) {
    if (mode != displayMode) {
        // displayMode is stored even without a controller, so the long-click state is fixed up on
        // the next transition instead.
        int oldDisplayMode = displayMode;
        displayMode = mode;
        if (controller != null) {
            try {
                // Long-click is not available in mode 4
                if (displayMode == 4 && oldDisplayMode != 4) {
                    controller.triggerView.setLongClickable(false);
                } else if (displayMode != 4 && oldDisplayMode == 4) {
                    controller.triggerView.setLongClickable(true);
                }
                refreshTrackStatus();
                updateRowSliders();
            } catch (RuntimeException ignored) {}
        }
    }
}

/**
 * The first argument sets touchLocked and the second sets valueLocked on every row's two sliders
 * and pad, then on the lockListener sliders. An exception partway leaves earlier rows already
 * changed.
 */
public void setSeekBarFlags(boolean enabled, boolean includeCrossCtrl) {
    if (auxSliderRowsC != null) {
        try {
            int len = auxSliderRowsC.length;
            for (int i = 0; i < len; i++) {
                ChannelRow row = auxSliderRowsC[i];
                AbsVerticalSeekBar firstSlider = row.firstSlider;
                firstSlider.touchLocked = enabled;
                AbsVerticalSeekBar secondSlider = row.secondSlider;
                secondSlider.touchLocked = enabled;
                AbsXyPad xyPad = row.xyPad;
                xyPad.touchLocked = enabled;
                firstSlider.valueLocked = includeCrossCtrl;
                secondSlider.valueLocked = includeCrossCtrl;
                xyPad.valueLocked = includeCrossCtrl;
            }
            lockListener.leftSlider.touchLocked = enabled;
            lockListener.rightSlider.touchLocked = enabled;
            lockListener.leftSlider.valueLocked = includeCrossCtrl;
            lockListener.rightSlider.valueLocked = includeCrossCtrl;
        } catch (RuntimeException ignored) {}
    }
}

@Override
public void onTrackSelected(int grid) {
    // The base class handles the selection first so that updateFilters sees the new track.
    super.onTrackSelected(grid);
    updateFilters();
}

public void applyRowValue(int row, Note aNonObj, byte refVal, int posVal) {
    aNonObj.setValue(refVal);
    // A position of -1 stores the value on the note only. A value of -1 is kept on the note but
    // sent to the step as 0.
    if (posVal != -1) {
        updateStep(row, posVal, refVal == -1 ? (byte) 0 : refVal, -1, -1, false);
    }
    onIdle();
}

public void triggerStep(int steplit, int playmodus, int toglitch, byte velovalue) {
    // steplit selects the secondary voice and playmodus the note within it.
    storeParamValue(steplit, currentTrack.secondaryVoices[steplit].notes[playmodus], toglitch, velovalue, -1);
    applyLaneCells(1);
}

// togix 2 addresses the secondary lane; progix selects the action (2, 3 or 4)
public void handleStepTouch(int step, int progix, int togix) {
    // Multi-mute flips the lane's mute flag; it reaches the live voice and restarts hold repeat
    // only while the track is active. Otherwise progix picks link (2), hold (3) or trigger (4);
    // any other value does nothing.
    boolean multiOn = multiMute;
    if (togix == 2) {
        if (multiOn) {
            boolean newVal = (currentTrack.secondaryMutes[step] = !currentTrack.secondaryMutes[step]);
            if (currentTrack.active) {
                currentTrack.secondaryVoices[step].muted = newVal;
                startHoldRepeat(activeIndex);
            }
            onIdle();
        } else {
            switch (progix) {
                case 2:
                    toggleTrackLink(step, 92);
                    break;
                case 3:
                    toggleTrackHold(step, 91);
                    break;
                case 4:
                    dispatchNoteEvent(step, (byte) 60, (byte) 127, true);
                    break;
            }
        }
    } else {
        if (multiOn) {
            boolean newVal = (currentTrack.primaryMutes[step] = !currentTrack.primaryMutes[step]);
            if (currentTrack.active) {
                currentTrack.primaryVoices[step].mute = newVal;
                startHoldRepeat(activeIndex);
            }
            onIdle();
        } else {
            switch (progix) {
                case 2:
                    toggleTrack(step, 29);
                    break;
                case 3:
                    toggleSolo(step, 28);
                    break;
                case 4:
                    dispatchTrigger(step, (byte) 127, true);
                    break;
            }
        }
    }

    // A plain trigger (progix 4 without multi-mute) skips the view refresh; every other path
    // refreshes the touched lane's views.
    if (multiMute || progix != 4) {
        if (togix == 2) refreshTrackControls(step);
        else            refreshAllTrackViews(step);
    }
}

public void dispatchNoteEvent(int chnbank, byte prostart, byte proend, boolean printendio) {
    // Notes are sent at once unless the sequencer is both enabled and recording, in which case
    // they are queued.
    if (!enabled || !recording) {
        sendNoteOn(chnbank, prostart, proend, printendio);
    } else {
        queueOutputSample(chnbank, prostart, proend, printendio);
        onIdle();
    }
    // A dragOffset of -1 means no edit is in progress, so the note is not written into the edit
    // value.
    if (dragOffset != -1) {
        applyEditValue(prostart);
    }
}

public void refreshPatternRows() {
    if (auxSliderRowsB == null) {
        return;
    }
    ParameterBank track = getCurrentGrid();
    refreshRowControls(auxSliderRowsB, track.stepNotes, channelFlip, channelChecked);
}

public void refreshSliderUi() {
    if (detailPanel != null) {
        try {
            ParameterBank track = getCurrentGrid();
            float volume = getCurrentLevel();
            StepLayout sl = detailPanel;
            sl.update(volume, track.pan, track.length, track.shift, track.scale);
            sl.levelBar.setProgress(Preferences.toProgress(volume));
            // Pan is offset by 50 for the bar, e.g. pan 50 gives progress 0 and pan 100 gives 50.
            sl.panBar.setProgress(track.pan - 50);
            refreshEnvelopes();
            // Length starts at 1, so length 1 maps to progress 0 and length 16 to 15.
            sl.lengthBar.setProgress(track.length - 1);
        } catch (RuntimeException ignored) {}
    }
}

public void refreshAllRows() {
    // Rows are updated in the order B, C, D, A; each group is skipped while null.
    if (gainRowsB != null) updateChannelPhase(gainRowsB);
    if (gainRowsC != null) updateChannelPhase(gainRowsC);
    if (gainRowsD != null) updateChannelPhase(gainRowsD);
    if (gainRowsA != null) updateChannelPhase(gainRowsA);
}

}
