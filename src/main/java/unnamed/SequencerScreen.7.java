package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.button.OnReleaseListener;

public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler {
    public ChannelStrip[] gainRowsA;
    public EventSink eventSink;

    public StepRow[] busArray;

    public Channel[] channelButtons;
    public Effect[] channelViews;

    public ParamRowView[][] channelRows;
    public Channel[] stepViews;
    public PanelControl[] channelHeaders;

    public Marker pulseTimer;
    public boolean getPlaybackPosition;
    public Marker redrawTimer;
    public boolean autoInit;

    public AppFlags controlPanel;
    public boolean autoSelect = true;

    public int mode = 0;

    public int cycleIndex = 0;
    public boolean fxEnabled;
    public boolean stickyMode;
    public byte lastMode;

    /** 0: lower slots; 1: higher slots */
    public int bankIndex3 = 0;
    public int bankIndex2;
    public int bankModeB;
    public View rootView;
    public int baseOffset2;

    /**
     * Wires the three sliders, the toggle and the label controls of each row, plus the master
     * panel, for one channel slot. Rows 0..2 read their parameter ids and step indices from the
     * slot's settings. Any other row gets -1 for both.
     */
    public void bindChannelControls(ParamRowView[] rowViews, PanelControl panel, final int slotIndex) {
        // --- bind rows
        final int panelIndex = panel.index;
        // The settings object is captured once. Its fields are read when each event fires, so
        // later changes to those fields take effect without rebinding.
        final Preferences.ChannelSettings strip = Preferences.channelSettings[slotIndex];

        for (int i = 0, j = rowViews.length; i < j; i++) {
            final ParamRowView row = rowViews[i];
            row.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    row.checked = isChecked;
                }
            });
            // Copy of the loop index for the anonymous listeners to capture, since the loop
            // variable itself changes.
            final int rowCopy = i;
            row.toggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    final int paramId;
                    final int stepIndex;
                    switch (rowCopy) {
                        case 0:
                            paramId = strip.toggleParam0;
                            stepIndex = strip.toggleStep0;
                            break;
                        case 1:
                            paramId = strip.toggleParam1;
                            stepIndex = strip.toggleStep1;
                            break;
                        case 2:
                            paramId = strip.toggleParam2;
                            stepIndex = strip.toggleStep2;
                            break;
                        default:
                            paramId = -1;
                            stepIndex = -1;
                            break;
                    }
                    // A checked toggle writes 1 and an unchecked one writes 0.
                    byte paramValue = (byte) (((CompoundButton) arg0).isChecked() ? 1 : 0);

                        // The source is looked up before the edit is dispatched. The type test
                        // below uses that instance.
                        Engine2 soundModule = getParamSource(panelIndex, slotIndex);
                        dispatchStepEdit(panelIndex, paramId, paramValue, slotIndex, stepIndex);
                        refreshSliders(true, slotIndex);
                        if (soundModule instanceof SlotEngine) {
                            if (((SlotEngine) soundModule).slot.settings.flag)
                                setParamValue(0, (byte) 0, 54);
                            refreshMixerPanel();
                        } else {
                            updateVelocity(panelIndex);
                        }
                }
            });
            // the middle row has no label button binding
            if (i != 1) {

                // Row 1 never reaches this listener, so the switch has no case for it.
                row.labelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        final int flag;
                        final int stepIndex;
                        switch (rowCopy) {
                            case 0:
                                flag = strip.buttonParam0;
                                stepIndex = strip.buttonStep0;
                                break;

                            case 2:
                                flag = strip.buttonParam2;
                                stepIndex = strip.buttonStep2;
                                break;

                            default:
                                flag = -1;
                                stepIndex = -1;
                                break;
                        }
                        // Flips the stored value: 0 becomes 1 and any nonzero value becomes 0.
                        int flagValue = findStepState(panelIndex, slotIndex).getParam(flag) == 0 ? 1 : 0;
                        dispatchStepEdit(panelIndex, flag, (byte) flagValue, slotIndex, stepIndex);
                        refreshSliders(true, slotIndex);
                    }
                });
            }

            // --- bind first slider
            final VerticalSeekBar sliderA = row.sliderA;
            // A max of 100 keeps the progress within signed byte range when it is cast below.
            sliderA.setMax(100);
            sliderA.setOnSeekBarChangeListener(new SeekListener() {
                public void onProgressChanged(VerticalSeekBar seekBar,
                                              int progress,
                                              boolean fromTouch) {
                    // Only user drags, or the long-press handlers that pass true, dispatch a
                    // value. Programmatic progress changes only redraw.
                    if (fromTouch) {

                        final int paramId, stepIndex;
                        switch (rowCopy) {
                            case 0:
                                paramId = strip.sliderAParam0;
                                stepIndex = strip.sliderAStep0;
                                break;
                            case 1:
                                paramId = strip.sliderAParam1;
                                stepIndex = strip.sliderAStep1;
                                break;
                            case 2:
                                paramId = strip.sliderAParam2;
                                stepIndex = strip.sliderAStep2;
                                break;
                            default:
                                paramId = -1;
                                stepIndex = -1;
                                break;
                        }
                        StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                        byte paramValue = (byte) progress;

                        dispatchValue(panelIndex, paramId, paramValue, slotIndex, false, stepIndex);

                        String text;
                        switch (rowCopy) {
                            case 1:
                                text = stepAdapter.formatSliderA1(paramValue);
                                sliderA.showValue(text);
                                break;
                            case 0:
                                text = stepAdapter.formatSliderA0(paramValue);
                                sliderA.showValue(text);
                                break;
                            case 2:
                                text = stepAdapter.formatSliderA2(paramValue);
                                sliderA.showValue(text);
                                break;
                            default:
                                text = null;
                                sliderA.showValue(text);
                                break;
                        }
                    }
                }
            });
            row.labelA.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Shows the current value without changing it.
                    int a2 = sliderA.getProgress();
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderA1(a2);
                            sliderA.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderA0(a2);
                            sliderA.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderA2(a2);
                            sliderA.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderA.showValue(text);
                            break;
                    }
                }
            });
            row.labelA.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    int a2;
                    switch(rowCopy) {
                        default:
                            a2 = 0;
                            break;
                        case 1:
                            a2 = sliderA.getMax() / 2;
                            break;
                        case 2:
                            a2 = sliderA.getMax();
                            break;
                    }
                    // Calls the listener directly with fromTouch set to true so that it takes the
                    // dispatch branch, exactly as a drag would. Row 0 resets to 0, row 1 to 50
                    // (half of 100), and any other row to the max of 100.
                    sliderA.getOnSeekBarChangeListener().onProgressChanged(sliderA, a2, true);
                    refreshSliders(false, slotIndex);
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderA1(a2);
                            sliderA.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderA0(a2);
                            sliderA.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderA2(a2);
                            sliderA.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderA.showValue(text);
                            break;
                    }
                    return true;
                }
            });

            // --- bind centered slider (-100..100)
            final VerticalSeekBar sliderB = row.sliderB;
            // A range of 200 gives a value range of -100..100 after the offset below.
            sliderB.setMax(200);
            sliderB.setOnSeekBarChangeListener(new SeekListener() {
                public void onProgressChanged(VerticalSeekBar seekBar,
                                              int progress,
                                              boolean fromTouch) {
                    if (fromTouch) {

                        final int paramId, stepIndex;
                        switch (rowCopy) {
                            case 0:
                                paramId = strip.sliderBParam0;
                                stepIndex = strip.sliderBStep0;
                                break;
                            case 1:
                                paramId = strip.sliderBParam1;
                                stepIndex = strip.sliderBStep1;
                                break;
                            case 2:
                                paramId = strip.sliderBParam2;
                                stepIndex = strip.sliderBStep2;
                                break;
                            default:
                                paramId = -1;
                                stepIndex = -1;
                                break;
                        }
                        // Maps the 0..200 progress onto -100..100 so the middle of the bar is
                        // zero. For example, progress 150 gives 50 and progress 0 gives -100. Both
                        // ends fit in a signed byte.
                        final byte paramValue = (byte) (progress - 100);

                        final StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);

                        dispatchValue(panelIndex, paramId, paramValue, slotIndex, false, stepIndex);

                        String text;
                        switch (rowCopy) {
                            case 1:
                                text = stepAdapter.formatSliderB1(paramValue);
                                sliderB.showValue(text);
                                break;
                            case 0:
                                text = stepAdapter.formatSliderB0(paramValue);
                                sliderB.showValue(text);
                                break;
                            case 2:
                                text = stepAdapter.formatSliderB2(paramValue);
                                sliderB.showValue(text);
                                break;
                            default:
                                text = null;
                                sliderB.showValue(text);
                                break;
                        }
                    }
                }
            });
            row.labelB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    int a2 = sliderB.getProgress();
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            // The progress is shifted by 100 here so the label shows the same
                            // value the drag listener dispatched, not the raw 0..200 position.
                            text = stepAdapter.formatSliderB1(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderB0(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderB2(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderB.showValue(text);
                            break;
                    }
                }
            });
            row.labelB.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Half of 200 is 100, which maps to a value of 0, so a long press puts the
                    // centered slider back at its middle.
                    int a2 = sliderB.getMax() / 2;
                    sliderB.getOnSeekBarChangeListener().onProgressChanged(sliderB, a2, true);
                    refreshSliders(false, slotIndex);
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderB1(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderB0(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderB2(a2 - 100);
                            sliderB.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderB.showValue(text);
                            break;
                    }
                    return true;
                }
            });

            // --- bind third slider
            final VerticalSeekBar sliderC = row.sliderC;
            // Same 0..100 range as the first slider, so the byte cast cannot overflow.
            sliderC.setMax(100);
            sliderC.setOnSeekBarChangeListener(new SeekListener() {
                public void onProgressChanged(VerticalSeekBar seekBar,
                                              int progress,
                                              boolean fromTouch) {
                    if (fromTouch) {

                        final int paramId, stepIndex;
                        switch (rowCopy) {
                            case 0:
                                paramId = strip.sliderCParam0;
                                stepIndex = strip.sliderCStep0;
                                break;
                            case 1:
                                paramId = strip.sliderCParam1;
                                stepIndex = strip.sliderCStep1;
                                break;
                            case 2:
                                paramId = strip.sliderCParam2;
                                stepIndex = strip.sliderCStep2;
                                break;
                            default:
                                paramId = -1;
                                stepIndex = -1;
                                break;
                        }
                        final byte paramValue = (byte) progress;

                        final StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);

                        dispatchValue(panelIndex, paramId, paramValue, slotIndex, false, stepIndex);

                        String text;
                        switch (rowCopy) {
                            case 1:
                                text = stepAdapter.formatSliderC1(paramValue);
                                sliderC.showValue(text);
                                break;
                            case 0:
                                text = stepAdapter.formatSliderC0(paramValue);
                                sliderC.showValue(text);
                                break;
                            case 2:
                                text = stepAdapter.formatSliderC2(paramValue);
                                sliderC.showValue(text);
                                break;
                            default:
                                text = null;
                                sliderC.showValue(text);
                                break;
                        }
                    }
                }
            });
            row.labelC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    int a2 = sliderC.getProgress();
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderC1(a2);
                            sliderC.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderC0(a2);
                            sliderC.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderC2(a2);
                            sliderC.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderC.showValue(text);
                            break;
                    }
                }
            });
            row.labelC.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Half of 100, so the third slider resets to 50 and not to 0.
                    int a2 = sliderC.getMax() / 2;
                    sliderC.getOnSeekBarChangeListener().onProgressChanged(sliderC, a2, true);
                    refreshSliders(false, slotIndex);
                    StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                    String text;
                    switch (rowCopy) {
                        case 1:
                            text = stepAdapter.formatSliderC1(a2);
                            sliderC.showValue(text);
                            break;
                        case 0:
                            text = stepAdapter.formatSliderC0(a2);
                            sliderC.showValue(text);
                            break;
                        case 2:
                            text = stepAdapter.formatSliderC2(a2);
                            sliderC.showValue(text);
                            break;
                        default:
                            text = null;
                            sliderC.showValue(text);
                            break;
                    }

                    return true;
                }
            });
        }

        // --- bind panel buttons (not for slot 2)

        if (slotIndex != 2) {
            // Slot 2 gets neither the panel button nor the panel toggle bound.
            panel.button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    final byte KEY_DOWN = 60;
                    final byte VEL_DOWN = 127;
                    if (slotIndex == 0) {
                        // Slot 0 sends a note-on through sendNoteOn. Other slots go through
                        // dispatchNoteEvent.
                        sendNoteOn(panelIndex, VEL_DOWN, true);
                    } else {
                        dispatchNoteEvent(panelIndex, KEY_DOWN, VEL_DOWN, true);
                    }
                }
            });
            panel.button.setOnReleaseListener(new OnReleaseListener() {
                public void onRelease(View view) {

                    final byte KEY_DOWN = 60;
                    // Only non-zero slots send a release. It uses the same key as the press, so
                    // the two must stay equal.
                    if (slotIndex != 0) {
                        dispatchUpdate(panelIndex, KEY_DOWN, true, true);
                    }
                }
            });
            panel.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    panel.checked = isChecked;
                }
            });
            panel.toggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Slot 0 toggles solo and refreshes every track view. Other slots toggle hold
                    // and refresh only this track's controls.
                    if (slotIndex == 0) {
                        toggleSolo(panelIndex, 28);
                        refreshAllTrackViews(panelIndex);
                    } else {
                        toggleTrackHold(panelIndex, 91);
                        refreshTrackControls(panelIndex);
                    }
                    refreshSliders(true, slotIndex);
                }
            });
        }

        // --- bind master slider

        final VerticalSeekBar slider = panel.slider;
        slider.setMax(200);
        slider.setOnSeekBarChangeListener(new SeekListener() {
            public void onProgressChanged(VerticalSeekBar seekBar,
                                          int progress,
                                          boolean fromTouch) {
                if (fromTouch) {

                    final int paramId = strip.masterParam;
                    // Uses the same -100..100 mapping as the centered row sliders. The 200 set as
                    // max on this slider is what keeps the result within that range.
                    final byte paramValue = (byte) (progress - 100);

                    final StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);

                    dispatchValue(panelIndex, paramId, paramValue, slotIndex, false, strip.masterStep);

                    String text = stepAdapter.formatMaster(paramValue);
                    slider.showValue(text);
                }
            }
        });
        // A short press only shows the current master value, shifted by 100 to match what the
        // listener dispatched.
        panel.resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                int a2 = slider.getProgress();
                StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                String text = stepAdapter.formatMaster(a2 - 100);
                slider.showValue(text);
            }
        });
        panel.resetButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Progress 100 maps to 0, recentring the master slider and dispatching that value
                // as a touch change.
                int a2 = slider.getMax() / 2;
                slider.getOnSeekBarChangeListener().onProgressChanged(slider, a2, true);
                refreshSliders(false, slotIndex);
                StepAdapter stepAdapter = findStepAdapter(panelIndex, slotIndex);
                String text = stepAdapter.formatMaster(a2 - 100);
                slider.showValue(text);
                return true;
            }
        });
        panel.lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                panel.locked = checked;
            }
        });
        // Like the row toggles, a checked state writes 1. Mixer-backed sources refresh the mixer
        // panel, and all others update velocity.
        panel.lockToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                boolean isChecked = ((CompoundButton) arg0).isChecked();
                byte paramValue = (byte) (isChecked ? 1 : 0);

                Engine2 soundModule = getParamSource(panelIndex, slotIndex);
                dispatchStepEdit(panelIndex, strip.lockParam, paramValue, slotIndex, strip.lockStep);
                refreshSliders(true, slotIndex);
                if (soundModule instanceof SlotEngine) {
                    refreshMixerPanel();
                } else {
                    updateVelocity(panelIndex);
                }
            }
        });
        // Both registrations must come before setSliderFlags below, which reads
        // channelHeaders[slotIndex] and channelRows[slotIndex] for this slot.
        channelHeaders[slotIndex] = panel;

        // --- bind row collection

        channelRows[slotIndex] = rowViews;

        // --- init dependent views

        setSliderFlags(fxEnabled, stickyMode, slotIndex);
        // Pushes the stored values into the newly bound views once everything is registered.
        refreshSliders(true, slotIndex);
    }

    /**
     * Applies the track-bar and log-scale flags to every slider of a slot. A slot with no rows
     * bound yet is skipped.
     */
    public void setSliderFlags(boolean withTrackBar, boolean logScale, final int slotIndex) {

        final ParamRowView[] rows = channelRows[slotIndex];
        if (rows != null) {
            // Any RuntimeException is swallowed, for example when no panel is registered for the
            // slot. The rows already updated keep their new flags while the panel slider keeps its
            // old ones.
            try {
                for (ParamRowView row : rows) {
                    row.sliderA.showTrackBar = withTrackBar;
                    row.sliderB.showTrackBar = withTrackBar;
                    row.sliderC.showTrackBar = withTrackBar;
                    row.sliderA.logScale = logScale;
                    row.sliderB.logScale = logScale;
                    row.sliderC.logScale = logScale;
                }
                PanelControl panel = channelHeaders[slotIndex];
                panel.slider.showTrackBar = withTrackBar;
                panel.slider.logScale = logScale;
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * A programId of -1 means the resolution is applied without sending a message.
     */
    public void applyPresetIndex(byte presetIndex, int programId) {
        setResolution(presetIndex);
        if (programId != -1) {
            sendMidiMessage(programId, (byte) getCurrentStep(), -1, -1, false);
        }
        refreshUi();
    }

    /**
     * Mode 3 closes the parent only when the grid has pending data. Otherwise an error toast is
     * shown and the parent stays open. In every other mode the parent always closes.
     */
    public void handleStateChange(final int cycleMode, final boolean chainMode, final MenuHost parent, Context context) {
        boolean done;

        if (cycleMode == 3) {
            done = getCurrentGrid().hasPending();
            if (done) {
                applyMixerLevels();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            done = true;
            boolean activateSteps = chainMode;
            // The slot is activated only when chainMode is set and the slot is already active.
            // Every other case deactivates it.
            if (activateSteps && getCurrentGrid().isSlotActive(currentSlot))
                getCurrentGrid().activateSlot(currentSlot, autoSelect, true);
            else
                getCurrentGrid().deactivateSlot(currentSlot);
            updateAllParameters(currentSlot);
        }

        if (done) {
            parent.close();
            clearPending();
            updateStepRows();
            refreshUi();
        }
    }

    /**
     * With autoInit set, the control change is always sent and also applied locally only while not
     * enabled. Without autoInit, the value is written as a note only while both enabled and
     * recording. Otherwise it is applied.
     */
    public void sendSliderValue(int trackId, byte paramId, byte paramValue, boolean doSingle, boolean doAll) {
        if (autoInit) {
            sendControlChange(getCurrentGrid().tracks[trackId], 14, paramId, bankIndex2, baseOffset2, Preferences.defaultChannel);
            if (!enabled) {
                applyControlChange(trackId, paramId, paramValue, doSingle, doAll);
            }
        } else {
            if (enabled && recording)
                writeNoteAt(trackId, paramId, paramValue, doSingle, doAll);
            else
                applyControlChange(trackId, paramId, paramValue, doSingle, doAll);
        }

        refreshUi();
    }

    public void refreshAllValues() {
        Channel[] buttons = channelButtons;
        if (buttons != null) {
            try {
                ParameterBank track = currentTrack;
                for (int gl = 0, gll = TrackLimits.trackCount; gl < gll; gl++) {
                    // Assumes buttons holds at least trackCount entries. An out-of-range index is
                    // caught below and the remaining buttons are not refreshed.
                    ChannelBuffer state = track.params[gl];
                    buttons[gl].setValue(track.isOpen(state));
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshVisibleSliders() {
        Channel[] views = stepViews;
        if (views != null) {
            try {
                ParameterBank track = currentTrack;
                int trackCount = TrackLimits.trackCount;
                // 12 slots per bank
                for (int slotIndex = 0; slotIndex < 12; slotIndex++) {
                    // In bank 1 view slot n shows track n + 12, so view slot 3 shows track 15.
                    int i2 = (bankIndex3 == 1 ? slotIndex + 12 : slotIndex);
                    // Tracks at or beyond trackCount are skipped and their views are left as they
                    // were. With 16 tracks, bank 1 refreshes only view slots 0..3.
                    if (i2 < trackCount) {

                        Channel v = views[slotIndex];
                        ChannelBuffer state = track.params[i2];
                        boolean select = state.selected;
                        boolean visible = state.visible;
                        boolean active = i2 == currentSlot;
                        // Mode 4 or 5 sets the last flag.
                        v.setFlags(select, visible, active, mode == 4 || mode == 5);
                        v.setValue(track.isOpen(state));
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshSlider(int slotIndex) {
        StepRow[] rows = busArray;
        if (rows != null) {
            try {
                // The track index is used directly as the index into busArray, so busArray must
                // have one entry per track.
                ChannelBuffer state = currentTrack.params[slotIndex];
                StepRow row = rows[slotIndex];
                // Here the last flag depends on cycleIndex, not mode.
                row.setFlags(state.selected, state.visible, slotIndex == currentSlot, cycleIndex == 4 || cycleIndex == 5);
                busArray[slotIndex].setValue(currentTrack.isOpen(state));
            } catch (RuntimeException ignored) {
            }
        }
    }
}
