package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;

public class SequencerScreen extends Sequencer implements PlaybackListener, LevelListener, MessageHandler {
    public static final int[] editIndexes = {0, 1, 2, 3, 4, 5};
    public static final int[] channelIndices = {0, 1, 2, 3, 4, 5};
    public static final int[] muteIndexes = {0, 1, 2, 3};
    public static final int[] soloIndexes = {0, 1, 2, 3};
    public static final int[] inputIndexes = {0, 1, 2, 3};
    public static final float[] PROGRESS_CURVE = MathUtil2.curve;
    public static boolean autoScrollEnabled = true;
    public static boolean fineGridMode = false;
    public ControlPanel controller;
    public KnobControl[] controlGroups;
    public boolean autoInit;
    public int bankIndex2;
    public int pageIndex2;
    public SeekStepSet[] bufferChannels;
    public PrimaryCell lastItemHolder;
    public EnvelopePanel envelopePanel;
    public ControlButtons levelMeter;
    public PcaRef arpController;
    public MeterConfig automationListener;
    public LaneState chorusRack;
    public ChannelStrip[] gainRowsA;
    public ControlBinding bottomBar;
    public ChannelStrip[] gainRowsB;
    public ChannelStrip[] gainRowsC;
    public LaneState phaserRack;
    public ChannelStrip[] gainRowsD;
    public ControlPanel controlPanel;
    public int pageIndex = -1;
    public int cycleIndex = 0;
    public boolean autoEnabled = false;
    public int pendingIndex;
    public boolean showHints;
    public int baseOffset2;
    public ChangeListener leftTask;
    public ChangeListener rightTask;
    public DragListener slowThread;
    public ChangeListener tickTask;
    public DragListener tickThread;
    public ChangeListener blinkTask;
    public DragListener blinkThread;
    public Runnable refreshTask;
    public int inputPort;
    public int gateLength;
    public Marker redrawTimer;
    public ChannelRow[][] gridCells;
    public boolean[][][] flagsA;
    public boolean[][][] flagsB;
    public ParamRowView[][] channelRows;
    public PanelControl[] channelHeaders;
    public ChangeListener blinkCallback;

    /**
     * Redraws the parameter rows and header of one channel from its current source. Does nothing
     * when the channel has no rows. With full set it also refreshes enabled, active and mode
     * states and the source label.
     */
    public void refreshSliders(boolean full, int channel) {
        ParamRowView[] rows = channelRows[channel];
        if (rows != null) {
            try {
                PanelControl header = channelHeaders[channel];
                int source = header.sourceIndex;
                Engine2 engine = getParamSource(source, channel);
                ParameterHolder holder = getPatternSlot(source, channel);
                SlotState slotState = findStepAdapter(source, channel);
                Preferences.SliderMap map = Preferences.sliderMaps[channel];
                // With autoInit the engine's value wins and the pattern slot is only the fallback;
                // without it the bars always show the pattern slot values and the engine is not
                // read.
                if (autoInit) {
                    for (int row = 0; row < rows.length; row++) {
                        ParamRowView rowView = rows[row];
                        int offsetParam;
                        int timeParam;
                        int amountParam;
                        // Only rows 0 to 2 have mapped parameters; any further row gets -1 for
                        // every lookup, so the map must grow before more rows are added.
                        if (row != 0) {
                            if (row != 1) {
                                if (row != 2) {
                                    offsetParam = -1;
                                    timeParam = -1;
                                    amountParam = -1;
                                } else {
                                    amountParam = map.amount3;
                                    timeParam = map.time3;
                                    offsetParam = map.offset3;
                                }
                            } else {
                                amountParam = map.amount2;
                                timeParam = map.time2;
                                offsetParam = map.offset2;
                            }
                        } else {
                            amountParam = map.amount1;
                            timeParam = map.time1;
                            offsetParam = map.offset1;
                        }
                        // -128: no stored value, fall back to the pattern slot
                        byte amount = readParam8(amountParam, engine);
                        CustomProgressBar amountBar = rowView.amountBar;
                        // readParam8 returns -128 when it has no value for this parameter; the
                        // pattern slot value is used instead, so a real value of -128 can never
                        // come from the engine here.
                        if (amount == -128) {
                            amount = holder.getValue(amountParam);
                        }
                        amountBar.setProgress(amount);
                        int offset = readParam8(offsetParam, engine);
                        CustomProgressBar offsetBar = rowView.offsetBar;
                        if (offset == -128) {
                            offset = holder.getValue(offsetParam);
                        }
                        // Shifts the signed offset up by 100 before it goes to the bar, so a
                        // stored -100 shows as progress 0 and a stored 0 shows as 100; the header
                        // value at 135 and 180 uses the same shift.
                        offset += 100;
                        offsetBar.setProgress(offset);
                        // Row 1 has no mode parameter, so its linked state is never set here; rows
                        // 0 and 2 count as linked only when their mode option equals exactly 1.
                        if (row != 1) {
                            rowView.setLinked(holder.getOption(row != 0 ? row != 2 ? -1 : map.mode3 : map.mode1) == 1);
                        }
                        byte time = readParam8(timeParam, engine);
                        CustomProgressBar timeBar = rowView.timeBar;
                        if (time == -128) {
                            time = holder.getValue(timeParam);
                        }
                        timeBar.setProgress(time);
                    }
                    // On a partial refresh of a disabled slot the header bar is left where it is;
                    // only a full refresh parks it at the midpoint, for example max 200 gives 100.
                    if (slotState.enabled) {
                        if (full) {
                            header.setValueEnabled(true);
                        }
                        int center = readParam8(map.center, engine);
                        CustomProgressBar valueBar = header.valueBar;
                        if (center == -128) {
                            center = holder.getValue(map.center);
                        }
                        center += 100;
                        valueBar.setProgress(center);
                    } else if (full) {
                        header.setValueEnabled(false);
                        CustomProgressBar valueBar = header.valueBar;
                        valueBar.setProgress(valueBar.getMax() / 2);
                    }
                } else {
                    for (int row = 0; row < rows.length; row++) {
                        ParamRowView rowView = rows[row];
                        int amountParam;
                        int timeParam;
                        int offsetParam;
                        if (row != 0) {
                            if (row != 1) {
                                if (row != 2) {
                                    amountParam = -1;
                                    timeParam = -1;
                                    offsetParam = -1;
                                } else {
                                    amountParam = map.amount3;
                                    timeParam = map.time3;
                                    offsetParam = map.offset3;
                                }
                            } else {
                                amountParam = map.amount2;
                                timeParam = map.time2;
                                offsetParam = map.offset2;
                            }
                        } else {
                            amountParam = map.amount1;
                            timeParam = map.time1;
                            offsetParam = map.offset1;
                        }
                        rowView.amountBar.setProgress(holder.getValue(amountParam));
                        rowView.offsetBar.setProgress(holder.getValue(offsetParam) + 100);
                        if (row != 1) {
                            rowView.setLinked(holder.getOption(row != 0 ? row != 2 ? -1 : map.mode3 : map.mode1) == 1);
                        }
                        rowView.timeBar.setProgress(holder.getValue(timeParam));
                    }
                    if (slotState.enabled) {
                        if (full) {
                            header.setValueEnabled(true);
                        }
                        header.valueBar.setProgress(holder.getValue(map.center) + 100);
                    } else if (full) {
                        header.setValueEnabled(false);
                        CustomProgressBar valueBar = header.valueBar;
                        valueBar.setProgress(valueBar.getMax() / 2);
                    }
                }
                if (full) {
                    for (int row = 0; row < rows.length; row++) {
                        ParamRowView rowView = rows[row];
                        int activeParam;
                        int modeParam;
                        if (row != 0) {
                            if (row != 1) {
                                if (row == 2) {
                                    activeParam = map.active3;
                                    modeParam = map.mode3;
                                } else {
                                    activeParam = -1;
                                    modeParam = -1;
                                }
                            } else {
                                activeParam = map.active2;
                                // Row 1 has no mode, so setMode is skipped for it at 210 rather
                                // than being passed -1.
                                modeParam = -1;
                            }
                        } else {
                            activeParam = map.active1;
                            modeParam = map.mode1;
                        }
                        rowView.setActive(holder.getOption(activeParam) == 1);
                        if (row != 1) {
                            rowView.setMode(holder.getOption(modeParam));
                        }
                    }
                    header.setActive(holder.getOption(map.headerActive) == 1);
                    // Only channels 0 and 1 get a source label, and the engine is cast by channel:
                    // a ChannelBuffer for 0 and an Instrument for 1. Any other channel keeps its
                    // label.
                    if (channel != 0) {
                        if (channel == 1) {
                            header.setSourceLabel(((Instrument) engine).label);
                            return;
                        }
                    } else {
                        header.setSourceLabel(((ChannelBuffer) engine).label);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void resetLayout() {}

    public void refreshAllRows2() {
        // Each group is skipped while it is null, so groups can be bound in any order.
        ChannelStrip[] gainRowsB = this.gainRowsB;
        if (gainRowsB != null) {
            setRowsActive(gainRowsB);
        }
        ChannelStrip[] rowsC = gainRowsC;
        if (rowsC != null) {
            setRowsActive(rowsC);
        }
        ChannelStrip[] gainRowsD = this.gainRowsD;
        if (gainRowsD != null) {
            setRowsActive(gainRowsD);
        }
        ChannelStrip[] rowsA = gainRowsA;
        if (rowsA != null) {
            setRowsActive(rowsA);
        }
    }

    /**
     * The loop state is copied into the lane only when one is given; otherwise the previous
     * chorusRack is kept.
     */
    public void setPrimaryRows(ChannelStrip[] rows, LaneState laneState) {
        gainRowsA = rows;
        updateChannelPhase(rows);
        clearIndex();
        if (laneState != null) {
            chorusRack = laneState;
            laneState.setLoopActive(loopActive);
        }
    }

    /**
     * Setting the current mode again does nothing. Any new mode other than 5 releases held step
     * buttons first. Without levelMeter the mode is still recorded.
     */
    public void setViewMode(int mode) {
        if (mode != cycleIndex) {
            // The release happens before cycleIndex changes, so it still sees the previous mode.
            if (mode != 5) {
                releaseStepButtons();
            }
            int previous = cycleIndex;
            cycleIndex = mode;
            ControlButtons buttons = levelMeter;
            if (buttons != null) {
                try {
                    // cycleIndex is already updated, so handlers run from the message see the new
                    // mode. Only a move into or out of the group {4, 5} posts message 0 and flips
                    // long-click on the mute button. Moves inside or outside the group only
                    // dispatch the transport.
                    if ((mode == 4 || mode == 5) && previous != 4 && previous != 5) {
                        buttons.handler.sendEmptyMessage(0);
                        levelMeter.muteButton.setLongClickable(false);
                        return;
                    }
                    if (mode != 4 && mode != 5 && (previous == 4 || previous == 5)) {
                        buttons.handler.sendEmptyMessage(0);
                        levelMeter.muteButton.setLongClickable(true);
                        return;
                    }
                    dispatchTransport();
                } catch (RuntimeException e) {}
            }
        }
    }

    public void onFocusChanged(boolean focused, boolean animate) {}

    public void applyRemoteValue(int slot, byte value) {
        setTrackVelocity(slot, value, -1);
        // The value is applied to any slot but is only pushed to the panel when it is the current
        // slot.
        if (slot == currentSlot) {
            sendCurrentValue();
        }
    }

    public void applyRemoteToggle(int slot, byte value) {
        // Only a value of exactly 1 counts as set; any other byte clears the flag.
        setTrackFlag(slot, value == 1, -1);
        refreshTrackControls(slot);
    }

    public void confirmMonoLock(boolean monoLock, Context context) {
        // The dialog appears only when enabling with the preference on; turning mono lock off, or
        // having the preference off, applies the change straight away.
        if (ThemeUtil.of(context).getBoolean("showMonoLockConfirm", true) && monoLock) {
            Object[] args = new Object[1];
            Resources resources = context.getResources();
            String title = resources.getString(StringIds.monoLockTitle);
            int messageId = StringIds.monoLockMessage;
            args[0] = resources.getString(StringIds.monoLockTarget);
            // The preference key passed here must be the same string read at 300, or the dialog
            // and the check will track different settings.
            DialogHelper.showConfirm(context, title, resources.getString(messageId, args), "showMonoLockConfirm", new SimpleCallback() {
                @Override
                public void call() {
                    SequencerScreen.this.onShownChanged(monoLock, true);
                }
            }, new SimpleCallback() {
                @Override
                public void call() {
                    // On cancel every bound toggle is unchecked, so the controls stay in line with
                    // the state that was not applied.
                    ControlPanel controllerPanel = SequencerScreen.this.controller;
                    if (controllerPanel != null) {
                        controllerPanel.setChecked(false);
                    }
                    ControlPanel panel = SequencerScreen.this.controlPanel;
                    if (panel != null) {
                        panel.setChecked(false);
                    }
                    ControlBinding binding = SequencerScreen.this.bottomBar;
                    if (binding != null) {
                        binding.setChecked(false);
                    }
                }
            });
            return;
        }
        onShownChanged(monoLock, true);
    }

    public void refreshAll() {
        // The mixer is turned off before any view is redrawn, so the refreshes below see it
        // disabled.
        if (autoInit) {
            setMixerEnabled(false);
        }
        refreshDisplay();
        // pageIndex starts at -1, so the sequencer is stopped only once a page has been set.
        if (pageIndex != -1) {
            stopSequencer();
        }
        refreshOverlay();
        resetSlotTargets();
        onHide();
        refreshSlotsAlt();
        updateLevelMeter();
        updateMeter2();
        onResetSteps();
        onModeChanged();
        resetLayout();
        onPatternChanged();
        refreshFaderPosition();
        refreshSeekValue();
        refreshLayers();
        refreshRows(true);
        refreshLanes(true);
        notifyLevel();
        refreshAll3();
        refreshAllViews(false);
        refreshStepPanel();
        refreshPatternRows();
        refreshPatternInfo();
        refreshSequencerMode();
        ControlBinding binding = bottomBar;
        if (binding != null) {
            binding.setSelection(paramBank.selection);
        }
        refreshMeters();
        applyTrackPatterns();
        applyGateStates();
        updateMixerProgress();
        refreshMixerPanel();
    }

    public void refreshChannel(int source, int channel) {
        PanelControl header = channelHeaders[channel];
        // Channel 2 has no source label. The label is rewritten only when the header still shows
        // the given source.
        if (header != null && channel != 2) {
            try {
                if (header.sourceIndex == source) {
                    Engine2 engine = getParamSource(source, channel);
                    if (channel != 0) {
                        if (channel == 1) {
                            header.setSourceLabel(((Instrument) engine).label);
                            return;
                        }
                    } else {
                        header.setSourceLabel(((ChannelBuffer) engine).label);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSlots2() {
        if (controlGroups != null) {
            try {
                ParameterBank bank = paramBank;
                int visibleCount = AppFlags.visibleTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < visibleCount) {
                        KnobControl knob = controlGroups[i];
                        boolean visible = bank.tracks[i].visible;
                        // always ends the loop through the catch below
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshEnvelopes() {
        if (envelopePanel != null) {
            try {
                boolean[] states = getEnvelopeStates();
                ToggleItem[] toggles = envelopePanel.toggles;
                int length = toggles.length;
                int count = AppFlags.envelopeCount(getEnvelopeMode());
                // Toggle 0 is never changed here. Toggles from count onward are unchecked and
                // disabled; states must hold an entry for every index below both count and the
                // toggle count.
                for (int i = 1; i < length; i++) {
                    if (i < count) {
                        toggles[i].setChecked(states[i]);
                        toggles[i].setEnabled(true);
                    } else {
                        toggles[i].setChecked(false);
                        toggles[i].setEnabled(false);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void bindRow(ControlButtons buttons, PrimaryCell cell) {
        cell.prepare();
        cell.firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                // Every handler reads cycleIndex when clicked, not when bound, so one binding
                // serves all modes.
                screen.handleMenuCommit(screen.cycleIndex, false, cell, view.getContext());
            }
        });
        cell.firstButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.handleSlotSelect(screen.cycleIndex, false, cell, view.getContext());
                return true;
            }
        });
        cell.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.handleStateChange(screen.cycleIndex, false, cell, view.getContext());
            }
        });
        cell.secondButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.handleMenuSelection(screen.cycleIndex, false, cell, view.getContext());
                return true;
            }
        });
        buttons.muteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                boolean handled = screen.handleMenuAction(screen.cycleIndex);
                SequencerScreen current = SequencerScreen.this;
                int mode = current.cycleIndex;
                // The handled result is returned in every mode; the Multi-Mute info appears only
                // in modes 0 and 1.
                if (mode != 0 && mode != 1) {
                    return handled;
                }
                ((CustomButton) view).showInfo("Multi-Mute: ".concat(SequencerScreen.muteStateOf(current).multiMute ? "ON" : "OFF"));
                return handled;
            }
        });
        buttons.autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setAutoEnabled(checked, true);
            }
        });
        buttons.autoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The new state is read back from Preferences after the call, so the info shows
                // the value that was actually stored.
                SequencerScreen.this.setTrigAccentChained(!Preferences.chainTrigAccent, view.getContext());
                ((CustomToggleButton) view).showInfo("Chain Trig~Acc: ".concat(Preferences.chainTrigAccent ? "ON" : "OFF"));
                return true;
            }
        });
        buttons.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Resources resources = context.getResources();
                Object[] args = {StringRes.format(SequencerScreen.this.getSlotId(), 16)};
                new DialogBuilder(context).setTitle(resources.getString(StringIds.clearTitle, args)).setMessage(resources.getString(StringIds.clearMessage))
                        .setPositiveButton(resources.getString(StringIds.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SequencerScreen.this.getCurrentGrid().clearSteps(SequencerScreen.resetSourceOf(SequencerScreen.this), AppFlags.rangeStart, SequencerScreen.this.bankIndex2, AppFlags.stepCount);
                        // The grid is marked dirty before the views redraw from it.
                        SequencerScreen.this.markDirty();
                        SequencerScreen.this.refreshSlots();
                        SequencerScreen.this.checkSelection();
                        SequencerScreen.this.refreshStepPanel();
                        SequencerScreen screen = SequencerScreen.this;
                        screen.updateAllParameters(SequencerScreen.resetPageOf(screen));
                    }
                }).setNegativeButton(resources.getString(StringIds.cancel), DialogHelper.dismissListener).show();
            }
        });
        buttons.fillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen.this.getCurrentGrid().fillSteps(SequencerScreen.fillSourceOf(SequencerScreen.this), true);
                SequencerScreen.this.markDirty();
                SequencerScreen.this.updateStepRows();
                SequencerScreen.this.refreshStepPanel();
                SequencerScreen screen = SequencerScreen.this;
                screen.updateAllParameters(SequencerScreen.fillPageOf(screen));
            }
        });
        buttons.inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.refreshStep(SequencerScreen.inputStepOf(screen));
            }
        });
        buttons.inputButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                boolean second = screen.toggleStep(SequencerScreen.inputToggleOf(screen));
                ((CustomButton) view).showInfo("Input: ".concat(second ? "2" : "1"));
                return true;
            }
        });
        // The buttons take the current auto and chain states before the fields are stored and the
        // transport is dispatched, so the first redraw sees them.
        buttons.setAutoChecked(autoEnabled);
        buttons.setChainChecked(Preferences.chainTrigAccent);
        lastItemHolder = cell;
        levelMeter = buttons;
        dispatchTransport();
        updateMeter2();
    }

    public void onParamChanged(int slot, int param, byte value) {
        // Slots at or past trackCount are ignored, including the store.
        if (AppFlags.trackCount > slot) {
            storeParamValue(slot, param, value, false, -1);
            // Param 2 and param 27 both redraw only the progress bars; 17 to 26 redraw channel 0
            // sliders without a full refresh; any other param redraws knobs only for the current
            // slot.
            if (param != 2) {
                if (param == 9) {
                    // Param 9 refreshes the whole current-slot panel, but the level display is
                    // updated for every slot.
                    if (slot == currentSlot) {
                        refreshSlotsAlt();
                        refreshSeekValue();
                        updateMeter2();
                        refreshKnobs(true);
                    }
                    updateLevelDisplay(slot);
                    return;
                }
                switch (param) {
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        refreshSliders(false, 0);
                        return;
                    case 27:
                        refreshProgressBars(slot);
                        return;
                    default:
                        if (slot == currentSlot) {
                            refreshKnobs(false);
                            return;
                        }
                        break;
                }
            } else {
                refreshProgressBars(slot);
            }
        }
    }

    public void applyParamValue(int slot, int param, byte value, boolean fromUser, int controlNumber) {
        GridBase track = paramBank.tracks[slot];
        // With autoInit the controls are updated first, and the value is stored and sent only
        // while remote is off. Otherwise it is always stored, after the remote echo when both
        // flags are on.
        if (autoInit) {
            updateControlsSettings(track, param, value, bankIndex2, baseOffset2, Preferences.controlMode);
            if (!remoteActive) {
                track.params.set(param, value);
                // A controlNumber of -1 means nothing is sent out. Params 1 and 2 also send a MIDI
                // message on the controller that Tables gives for that param and slot.
                if (controlNumber != -1) {
                    sendControlEvent(slot, controlNumber, value, -1, -1, false);
                    if (param == 1 || param == 2) {
                        sendMidiMessage(Tables.controllerFor(param, slot), value, -1, -1, false);
                    }
                }
            }
        } else {
            if (remoteActive && remoteEcho) {
                applyNoteLevel(track, param, value, fromUser);
            }
            track.params.set(param, value);
            if (controlNumber != -1) {
                sendControlEvent(slot, controlNumber, value, -1, -1, false);
                if (param == 1 || param == 2) {
                    sendMidiMessage(Tables.controllerFor(param, slot), value, -1, -1, false);
                }
            }
        }
        // Runs on every path, even when the value was not stored.
        markDirty();
    }

    public void toggleHints() {
        // Flips the hint state; each present panel redraws before its hint visibility is set.
        showHints ^= true;
        refreshSlotHints();
        refreshKnobs2();
        refreshChannelPanels();
        ControlPanel panel = controlPanel;
        if (panel != null) {
            refreshSequencerMode();
            panel.setHintsVisible(showHints);
        }
        ControlPanel controllerPanel = controller;
        if (controllerPanel != null) {
            refreshSlotPanels2();
            controllerPanel.setHintsVisible(showHints);
        }
        ControlBinding binding = bottomBar;
        if (binding != null) {
            binding.setSelection(paramBank.selection);
            binding.setHintsVisible(showHints);
        }
    }

    public final void onPageVisible(int page) {
        // Track mode and auto are reset before the redraws so every view is drawn from the reset
        // state.
        setTrackMode(0, false, false);
        setAutoEnabled(false, true);
        refreshDisplay();
        onHide();
        refreshSlotsAlt();
        updateLevelMeter();
        updateMeter2();
        refreshFaderPosition();
        refreshSeekValue();
        refreshLayers();
        refreshSliders(true, 0);
        refreshRowPanel(0);
        applyLaneCells(0);
        cancelTimers();
        refreshStartStep(true);
        updateFaderStates();
        refreshStepPanel();
        updateStepRows();
        updateAllParameters(page);
        refreshAll3();
        // Runs last so it sees the refreshed state of the active pattern.
        startHoldRepeat(activePattern);
    }

    public void sendCurrentValue() {
        if (arpController != null) {
            try {
                // Display modes 0, 1 and 2 choose the primary, secondary or tertiary view; any
                // other mode shows nothing.
                SelectedTrack track = getSelectedTrack();
                int mode = track.displayMode;
                if (mode != 0) {
                    if (mode == 1) {
                        arpController.showSecondary(track.value);
                        return;
                    }
                    if (mode == 2) {
                        arpController.showTertiary(track.value);
                        return;
                    }
                } else {
                    arpController.showPrimary(track.value);
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshSlotPanels() {
        KnobControl[] knobs = controlGroups;
        if (knobs != null) {
            try {
                int visibleCount = AppFlags.visibleTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < visibleCount) {
                        GridBase track = paramBank.tracks[i];
                        KnobControl knob = knobs[i];
                        track.getName();
                        // always ends the loop through the catch below
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void onTrackChanged(Selection selection) {}

    public void bindDetail(MeterConfig config) {
        config.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen.this.editPosBack();
                // The edit position is stored from 0, so 1 is added for the label: index 0 shows
                // as "Edit-Pos: 1".
                config.infoLabel.flash("Edit-Pos: " + String.valueOf(SequencerScreen.this.bankIndex2 + 1));
            }
        });
        config.backButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                // Back moves the play position down by one, then the position is read again
                // through its own accessor for the label, so the label shows whatever value was
                // actually stored.
                SequencerScreen.setPlayPosForBack(screen, SequencerScreen.playPosForBack(screen) - 1);
                config.infoLabel.flash("Play-Pos: " + String.valueOf(SequencerScreen.playPosAfterBack(SequencerScreen.this) + 1));
                return true;
            }
        });
        config.forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen.this.editPosForward();
                config.infoLabel.flash("Edit-Pos: " + String.valueOf(SequencerScreen.this.bankIndex2 + 1));
            }
        });
        config.forwardButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                SequencerScreen.setPlayPosForForward(screen, SequencerScreen.playPosForForward(screen) + 1);
                config.infoLabel.flash("Play-Pos: " + String.valueOf(SequencerScreen.playPosAfterForward(SequencerScreen.this) + 1));
                return true;
            }
        });
        config.loopToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                config.loopChecked = checked;
                SequencerScreen.this.setLoop(checked);
            }
        });
        config.loopToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen.this.setPlayPosLinked(!Preferences.linkEditPlayPos, view.getContext());
                config.infoLabel.flash("Link Edit/Play-Pos: ".concat(Preferences.linkEditPlayPos ? "ON" : "OFF"));
                return true;
            }
        });
        // The field is set before the state is copied in, so later refreshes reach this config.
        automationListener = config;
        config.setDisplayMode(displayMode);
        automationListener.setLinked(Preferences.linkEditPlayPos);
        automationListener.setLoopActive(loopActive);
        automationListener.setPosition(bankIndex2, false, AppFlags.stepCount);
    }

    public void onRemoteSelect(int slot, byte value) {
        setTrackParameter(slot, value, false, -1);
        SamplePanelState panel = arpController;
        // The panel is updated only for the current slot; other slots change in the bank only.
        if (slot == currentSlot && panel != null) {
            panel.setValue(value);
        }
    }

    public void setTrackEnabled(int slot, boolean enabled, int controlNumber) {
        // The flag is stored before the event is sent and the pattern restarts, so both see the
        // new value.
        paramBank.tracks[slot].enabled = enabled;
        if (controlNumber != -1) {
            sendControlEvent(slot, controlNumber, (byte) (enabled ? 1 : 0), -1, -1, false);
        }
        markDirty();
        startHoldRepeat(activePattern);
    }

    public void applyTrackToggle(boolean enabled, int slot) {
        sendTrackParam(slot, 12, (byte) (enabled ? 1 : 0), 33);
        refreshDisplay();
        SamplePanelState panel = arpController;
        if (panel != null) {
            panel.setEnabled(enabled);
        }
    }

    /**
     * Does a partial or full refresh of channels 0, 1 and 2 in that order.
     */
    public void refreshRows(boolean full) {
        refreshSliders(full, 0);
        refreshSliders(full, 1);
        refreshSliders(full, 2);
    }

    public void applyLaneCells(int channel) {
        ChannelRow[] rows = gridCells[channel];
        if (rows == null) {
            return;
        }
        // The lane is picked by the selection in the first row, so rows must hold at least one
        // entry when not null.
        int index = rows[0].selectedIndex;
        // The same lane index picks both flag sets, and flagsB is passed before flagsA.
        applyCells(rows, getLaneSource(index, channel).cells, flagsB[channel][index], flagsA[channel][index]);
    }

    public void refreshSlotStates() {
        if (controlGroups != null) {
            try {
                ParameterBank bank = paramBank;
                int visibleCount = AppFlags.visibleTrackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < visibleCount) {
                        KnobControl knob = controlGroups[i];
                        bank.resetTrack(bank.tracks[i]);
                        // always ends the loop through the catch below
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshOverlay() {
        refreshOverlayState(true);
    }

    /**
     * Same as setPrimaryRows, but for the D rows, with the lane kept as phaserRack.
     */
    public void setGainRowsD(ChannelStrip[] gainRowsD, LaneState laneState) {
        this.gainRowsD = gainRowsD;
        updateChannelPhase(gainRowsD);
        clearIndex();
        if (laneState != null) {
            phaserRack = laneState;
            laneState.setLoopActive(loopActive);
        }
    }

    public void onBoolParam(int slot, byte value) {
        // Only a value of exactly 1 counts as on; any other byte turns the switch off.
        setTrackSwitch(slot, value == 1, -1);
        refreshTrackSwitches(slot);
    }

    public void applyParamOffset(int slot, int param, byte value, int controlNumber) {
        paramBank.tracks[slot].params.setOffset(param, value);
        if (controlNumber != -1) {
            sendControlEvent(slot, controlNumber, value, -1, -1, false);
        }
        markDirty();
    }

    public void onRowChanged(int from, int to) {
        // The grid is marked dirty only when the move took place, but the views redraw either way.
        if (getCurrentGrid().moveRow(from, to)) {
            markDirty();
        }
        refreshSlots();
        refreshStepPanel();
    }
}
