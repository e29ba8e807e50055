package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * Screen controller on top of Sequencer. It binds listeners for each panel, keeps the panels in
 * fields, and redraws them from project state. The release methods null those fields, and every
 * refresh method checks for null first, so a refresh with an unbound panel does nothing.
 */
public class SequencerScreen extends Sequencer implements
        MessageHandler, StepListener, LevelListener {
    public long pendingTicks;
    public TrackButton[] trackButtons;
    public boolean stepEditActive;
    public int editStep;
    public StepLed[] stepLeds;
    public StepCell[] stepCells;
    public TrackStateButton[] trackStateButtons;
    public ModePanel modePanel;
    public AuxPanel auxPanel;
    public InputPanel inputPanel;
    public LevelPanel levelPanel;
    public MasterPanel masterPanel;
    public SettingsPanel settingsPanel;
    public SettingsExtras settingsExtras;
    public LanePanel lanePanel;
    public HandlerThread handlerThread;
    public LaneView[] laneViews;
    public ModeTogglePanel modeToggles;
    public TransportState transportState;
    public NavButtons navButtons;
    public StateObserver stateObserver;
    public TrackButton[] secondaryTrackButtons;
    /**
     * Starts at 4 and follows every change setOctave actually makes.
     */
    public int lastOctave = 4;
    public boolean highlightActiveSteps = false;
    public boolean altSliderMode = false;
    public boolean levelPanelMode = false;
    /**
     * 0 step, 1 note, 2 accent, 3 gate, 4 mute, 5 solo, matching the toggles in bindModeToggles
     * and the switch in refreshModePanel.
     */
    public int editMode = 0;
    public boolean panelExpanded = false;
    public int trackStateBank = 0;
    public int trackButtonBank;
    public int laneBank;
    public int layoutIndex;
    public int trackButtonMode;
    public boolean showPendingMutes;
    public int editLayer;
    public boolean linkMode;
    public boolean stickyMode;
    public boolean swapLaneBars;
    public int octave;
    public ScreenModel screenModel;
    public int storedIndex;
    public int storedOffset;
    public ScreenOptions screenOptions;
    public Handler handler;
    public Handler handler2;
    public boolean refreshPending;
    public double smoothedValue;

    /**
     * Redraws mute and solo for one track, only if that track sits in the lane bank on screen. A
     * track from another bank, or one past the configured count, is ignored. With showPendingMutes
     * the lane shows the queued mute instead of the current one, but solo always shows the current
     * state. Runtime exceptions are swallowed so a redraw never aborts its caller.
     */
    public void refreshLaneMute(int track) {
        LaneView[] lanes = laneViews;
        if (lanes != null) {
            try {
                Project current = project;
                int bank = laneBank;
                // bank 2 shows the synth tracks, banks 0 and 1 the sample tracks in groups of 12
                if (bank == 2) {
                    if (track >= 0 && track < 12 && track >= 0 && track < AppConfig.synthTrackCount) {
                        LaneView lane = lanes[track];
                        SynthTrack synthTrack = current.synthTracks[track];
                        if (showPendingMutes) {
                            lane.setMuted(current.synthMutePending[track]);
                        } else {
                            lane.setMuted(synthTrack.muted);
                        }
                        lane.setSoloed(synthTrack.soloed);
                        return;
                    }
                } else {
                    int index;
                    if (bank == 1) {
                        // Bank 1 offsets by 12, so track 15 lands on lane 3. In bank 0, track 15
                        // gives index 15 and fails the range check.
                        index = track - 12;
                    } else {
                        index = track;
                    }
                    if (index >= 0 && index < 12 && track >= 0 && track < AppConfig.sampleTrackCount) {
                        LaneView lane = lanes[index];
                        SampleTrack sampleTrack = current.sampleTracks[track];
                        if (showPendingMutes) {
                            lane.setMuted(current.sampleMutePending[track]);
                        } else {
                            lane.setMuted(sampleTrack.muted);
                        }
                        lane.setSoloed(sampleTrack.soloed);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Wires the nav buttons and the edit mode toggles, then shows the current state on the panel.
     * Both are stored in fields only after every listener is set.
     */
    public void bindModeToggles(ModeTogglePanel panel, NavButtons buttons) {
        buttons.prepare();
        buttons.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each click, so a change of nav mode takes effect without rebinding.
                int navMode = EditPrefs.navMode;
                SequencerScreen screen = SequencerScreen.this;
                if (navMode == 1) {
                    screen.shiftLeft(screen.editMode, false, buttons, view.getContext());
                    return;
                }
                screen.moveLeft(screen.editMode, false, buttons, view.getContext());
            }
        });
        buttons.leftButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int navMode = EditPrefs.navMode;
                SequencerScreen screen = SequencerScreen.this;
                if (navMode == 1) {
                    screen.shiftLeftFar(screen.editMode, false, buttons, view.getContext());
                } else {
                    screen.moveLeftFar(screen.editMode, false, buttons, view.getContext());
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
        buttons.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int navMode = EditPrefs.navMode;
                SequencerScreen screen = SequencerScreen.this;
                if (navMode == 1) {
                    screen.shiftRight(screen.editMode, false, buttons, view.getContext());
                    return;
                }
                screen.moveRight(screen.editMode, false, buttons, view.getContext());
            }
        });
        buttons.rightButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int navMode = EditPrefs.navMode;
                SequencerScreen screen = SequencerScreen.this;
                if (navMode == 1) {
                    screen.shiftRightFar(screen.editMode, false, buttons, view.getContext());
                } else {
                    screen.moveRightFar(screen.editMode, false, buttons, view.getContext());
                }
                return true;
            }
        });
        panel.accentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                // Checked selects the mode, unchecked falls back to mode 0. The same applies to
                // gate 3, mute 4, solo 5 and note 1 below.
                SequencerScreen.this.setEditMode(checked ? 2 : 0, true, true);
            }
        });
        panel.accentToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen.this.setChainTrigAcc(!EditPrefs.chainTrigAcc, view.getContext());
                ((CustomToggleButton) view).showMessage("Chain Trig~Acc: ".concat(EditPrefs.chainTrigAcc ? "ON" : "OFF"));
                return true;
            }
        });
        panel.gateToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setEditMode(checked ? 3 : 0, true, true);
            }
        });
        panel.muteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setEditMode(checked ? 4 : 0, true, true);
            }
        });
        panel.soloToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setEditMode(checked ? 5 : 0, true, true);
            }
        });
        panel.noteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checked = ((CompoundButton) view).isChecked() ? 1 : 0;
                SequencerScreen.this.setEditMode(checked, true, true);
            }
        });
        panel.noteToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen.this.setNoteEditSilent(!EditPrefs.noteEditSilent, view.getContext());
                ((CustomToggleButton) view).showMessage("Note Edit Silent: ".concat(EditPrefs.noteEditSilent ? "ON" : "OFF"));
                return true;
            }
        });
        panel.initToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Fires on every check change, programmatic ones included, while the click
                // listener below runs only for user clicks.
                panel.initChecked = checked;
            }
        });
        panel.initToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setStepInit(checked);
            }
        });
        panel.initToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen.this.setAutoInitSteps(!EditPrefs.autoInitSteps, view.getContext());
                ((CustomToggleButton) view).showMessage("Auto-Init Steps: ".concat(EditPrefs.autoInitSteps ? "ON" : "OFF"));
                return true;
            }
        });
        panel.holdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                panel.holdChecked = checked;
            }
        });
        panel.holdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                SequencerScreen.this.setHold(checked);
            }
        });
        panel.holdToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.setStickyMode(!screen.stickyMode);
                ((CustomToggleButton) view).showMessage("Sticky Mode: ".concat(SequencerScreen.this.stickyMode ? "ON" : "OFF"));
                return true;
            }
        });
        // Reapplies the stored states, because the panel may be freshly created.
        panel.showLinkMode(linkMode);
        panel.showStickyMode(stickyMode);
        panel.showNavMode(EditPrefs.navMode);
        panel.showChainTrigAcc(EditPrefs.chainTrigAcc);
        panel.showStepEdit(stepEditActive);
        panel.showAutoInitSteps(EditPrefs.autoInitSteps);
        panel.showNoteEditSilent(EditPrefs.noteEditSilent);
        modeToggles = panel;
        navButtons = buttons;
    }

    /**
     * Sets the sample octave from parameter 14: the edit step's note if fromStep, else the step
     * override while step editing, else the track value. Note 60 gives 60 / 12 - 1 = 4, and note
     * 11 gives -1.
     */
    public void syncSampleOctave(boolean fromStep) {
        SampleTrack track = currentSampleTrack();
        byte note;
        // -128 marks a step without a value of its own
        if (fromStep) {
            int step = editStep;
            Project current = project;
            note = track.stepNote(step, current.patternIndex, current.bankIndex);
            if (note == -128) {
                note = track.params.get(14);
            }
        } else if (stepEditActive) {
            note = getStepOverride(14, track);
            if (note == -128) {
                note = track.params.get(14);
            }
        } else {
            note = track.params.get(14);
        }
        setSampleOctave(note / 12 - 1, false);
    }

    /**
     * refreshLaneMute and refreshLaneLevels skip their work while laneViews is null.
     */
    public void releaseLanePanel() {
        lanePanel = null;
        laneViews = null;
    }

    @Override
    public void onMidiControl(MidiDevice device, int channel, int status, int data1, int data2) {}

    /**
     * Acts only when the page really changed. Without keepEditStep the edit step goes back to 0,
     * and if it is already 0 the step grid is redrawn here instead. The stepCells check skips that
     * redraw when no grid is bound.
     */
    @Override
    public void selectPage(int page) {
        int previous = currentPage();
        super.selectPage(page);
        if (previous != currentPage()) {
            if (!EditPrefs.keepEditStep) {
                if (editStep != 0) {
                    setEditStep(0, false);
                } else if (stepCells != null) {
                    refreshSteps();
                }
            } else if (stepCells != null) {
                refreshSteps();
            }
            refreshTrackHeader();
            refreshKeyboard();
        }
    }

    /**
     * The value is converted to a short once, for recording. In step edit with automation it is
     * written to editStep on editLayer, and it is applied only while stopped; while playing it is
     * just recorded. Outside step edit it is recorded only while playing and recording, and it is
     * always applied.
     */
    public void setMasterValue(float value, boolean live) {
        ParamTarget target = project.masterTarget;
        short raw = ValueScale.toShort(value);
        if (stepEditActive && AppConfig.automationEnabled) {
            recordStepValue(target, 1, raw, editStep, editLayer, EditPrefs.autoInitSteps);
            if (!playing) {
                applyMasterValue(value);
            }
        } else {
            if (playing && recording && AppConfig.automationEnabled) {
                recordValue(target, 1, raw, live);
            }
            applyMasterValue(value);
        }
        refreshMasterValue();
    }

    /**
     * Does nothing if the division is unchanged. Each variant has its own preference key,
     * defaulting to true, and while that is set the change waits for confirmation.
     */
    public void requestBeatDivision(int division, boolean rearrange, Context context) {
        if (division != beatDivision()) {
            AppPrefs.Store prefs = AppPrefs.of(context);
            String key;
            if (rearrange) {
                key = "showBeatDivReArrConfirm";
            } else {
                key = "showBeatDivConfirm";
            }
            if (prefs.getBoolean(key, true)) {
                Resources resources = context.getResources();
                String title;
                String message;
                if (rearrange) {
                    title = resources.getString(Texts.beatDivReArrTitle);
                    message = resources.getString(Texts.beatDivReArrMessage);
                } else {
                    title = resources.getString(Texts.beatDivTitle);
                    message = resources.getString(Texts.beatDivMessage);
                }
                Dialogs.confirm(context, title, message, key, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        SequencerScreen.this.applyBeatDivision(division, rearrange);
                    }
                });
                // The change is applied only from onConfirm, so dismissing the dialog leaves the
                // division as it was.
                return;
            }
            applyBeatDivision(division, rearrange);
        }
    }

    /**
     * Cycles 0, 1, 2, then -1. For example 2 gives -1 and -1 gives 0. In step edit it starts from
     * the step override, or from the track value when the override is -128.
     */
    public int nextParamState(Track track, int param) {
        if (stepEditActive) {
            int value = getStepOverride(param, track);
            if (value == -128) {
                value = track.params.get(param);
            }
            if (++value > 2) {
                return -1;
            }
            return value;
        }
        int value = track.params.get(param) + 1;
        if (value > 2) {
            return -1;
        }
        return value;
    }

    /**
     * Twelve buttons. Bank 1 shows sample tracks 12 to 23, any other bank 0 to 11. Buttons past
     * sampleTrackCount are left as they are, and the highlight is on only in mute or solo mode.
     */
    public void refreshTrackStateButtons() {
        if (trackStateButtons != null) {
            try {
                Project current = project;
                int trackCount = AppConfig.sampleTrackCount;
                for (int i = 0; i < 12; i++) {
                    int bank = trackStateBank;
                    boolean highlight = true;
                    int track;
                    if (bank == 1) {
                        track = i + 12;
                    } else {
                        track = i;
                    }
                    if (track < trackCount) {
                        TrackStateButton button = trackStateButtons[i];
                        SampleTrack sampleTrack = current.sampleTracks[track];
                        boolean soloed = sampleTrack.soloed;
                        boolean muted = sampleTrack.muted;
                        boolean selected = track == selectedTrack;
                        int mode = editMode;
                        if (mode != 4 && mode != 5) {
                            highlight = false;
                        }
                        button.updateState(soloed, muted, selected, highlight);
                        button.updateColor(current.trackColor(sampleTrack));
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshStepLeds() {
        if (stepLeds != null) {
            try {
                stepCount();
                StepLed led = stepLeds[0];
                throw null;
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Lanes map as in refreshLaneMute. The level is parameter 1 for synth tracks and 27 for sample
     * tracks, and pan is parameter 2 for both. In step edit, step overrides win unless they are
     * -128.
     */
    public void refreshLaneLevels(int track) {
        LaneView[] lanes = laneViews;
        if (lanes != null) {
            try {
                LaneView lane;
                Track laneTrack;
                int levelParam;
                int bank = laneBank;
                if (bank == 2) {
                    if (!(track >= 0 && track < 12 && track >= 0 && track < AppConfig.synthTrackCount)) {
                        return;
                    }
                    lane = lanes[track];
                    laneTrack = project.synthTracks[track];
                    levelParam = 1;
                } else {
                    int index;
                    if (bank == 1) {
                        index = track - 12;
                    } else {
                        index = track;
                    }
                    if (index < 0 || index >= 12 || track < 0 || track >= AppConfig.sampleTrackCount) {
                        return;
                    }
                    lane = lanes[index];
                    laneTrack = project.sampleTracks[track];
                    levelParam = 27;
                }
                int pan;
                int level;
                if (stepEditActive) {
                    int panOverride = getStepOverride(2, laneTrack);
                    pan = panOverride == -128 ? laneTrack.params.get(2) : panOverride;
                    byte levelOverride = getStepOverride(levelParam, laneTrack);
                    level = levelOverride == -128 ? laneTrack.params.get(levelParam) : levelOverride;
                } else {
                    pan = laneTrack.params.get(2);
                    level = laneTrack.params.get(levelParam);
                }
                if (swapLaneBars) {
                    // Pan is shifted by 100 and the level doubled: pan -100 gives 0, pan 0 gives
                    // 100, level 50 gives 100. swapLaneBars only chooses which of the two is the
                    // primary progress.
                    lane.levelBar.setProgress(pan + 100);
                    lane.levelBar.setSecondaryProgress(level * 2);
                    return;
                }
                lane.levelBar.setProgress(level * 2);
                lane.levelBar.setSecondaryProgress(pan + 100);
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Click applies the current input value. Long click toggles the input source and shows 1 or 2.
     * Reset writes the default value to index 0 and redraws.
     */
    public void bindInputPanel(InputPanel panel) {
        panel.inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                screen.applyInput(SequencerScreen.inputValue(screen));
            }
        });
        panel.inputButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                boolean second = screen.toggleInputSource(SequencerScreen.inputSlot(screen));
                ((CustomButton) view).showInfo("Input: ".concat(second ? "2" : "1"));
                return true;
            }
        });
        panel.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = SequencerScreen.this.defaultInputValue();
                SequencerScreen.this.applyInputValue(0, (byte) value, true, 0);
                SequencerScreen.this.refreshInputPanel();
                SequencerScreen.this.refreshInputState();
            }
        });
        inputPanel = panel;
        // Shows the current input state as soon as the panel is bound.
        refreshInputPanel();
    }

    /**
     * Clamps to 0..7, so -1 gives 0 and 9 gives 7. Nothing changes and nothing is redrawn when the
     * clamped value equals the current octave.
     */
    public void setOctave(int value, boolean refresh) {
        int previous = octave;
        if (value < 0) {
            value = 0;
        } else if (value > 7) {
            value = 7;
        }
        if (previous != value) {
            octave = value;
            lastOctave = value;
            if (refresh) {
                refreshSteps();
            }
        }
    }

    /**
     * After this, refreshes have no settings view to update.
     */
    public void releaseSettingsPanel() {
        settingsPanel = null;
        settingsExtras = null;
    }

    @Override
    public void setSlotValue(int slot, byte value, boolean notify) {
        super.setSlotValue(slot, value, notify);
        showSlotValue(value);
        refreshPart(selectedPart);
    }

    public void setInputValue(int index, byte value) {
        applyInputValue(index, value, false, -1);
        refreshInputPanel();
        refreshInputState();
    }

    /**
     * The settings panel may be unbound, and only its display is skipped then. With rearrange it
     * also redisplays the current pattern.
     */
    public void applyBeatDivision(int division, boolean rearrange) {
        setBeatDivision((byte) division, rearrange);
        SettingsView settings = settingsPanel;
        if (settings != null) {
            settings.showBeatDivision(division);
            if (rearrange) {
                settingsPanel.showPattern(project.patternIndex);
            }
        }
        refreshBeatDivision();
        refreshSettings();
    }

    /**
     * Cycles 2, 3, 4, back to 2. From 0 it gives 1 and from 1 it gives 2.
     */
    public int nextLayout() {
        int next = layoutIndex + 1;
        return next > 4 ? 2 : next;
    }

    /**
     * An unknown mode leaves the editor as it is, but the expanded state is still applied.
     */
    public void refreshModePanel() {
        ModePanel panel = modePanel;
        if (panel != null) {
            try {
                switch (editMode) {
                    case 0:
                        panel.showStepEditor(currentSelection().index);
                        break;
                    case 1:
                        panel.showNoteEditor(currentSelection().index);
                        break;
                    case 2:
                        panel.showAccentEditor();
                        break;
                    case 3:
                        panel.showGateEditor();
                        break;
                    case 4:
                        panel.showMuteEditor();
                        break;
                    case 5:
                        panel.showSoloEditor();
                        break;
                    default:
                        break;
                }
                modePanel.setExpanded(panelExpanded);
            } catch (RuntimeException e) {}
        }
    }

    public void refreshStepAccents() {
        if (stepLeds != null) {
            try {
                Step[] steps = currentSampleTrack().steps[editStep];
                int count = stepCount();
                StepLed[] leds = stepLeds;
                boolean highlight = highlightActiveSteps;
                if (count > 0) {
                    Step first = steps[0];
                    byte note = first.values[14];
                    if (highlight) {
                        boolean active = first.active;
                    }
                    StepLed led = leds[0];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Same bank mapping as the lanes. The pending mute view shows no solo and no highlight.
     * Otherwise the highlight is on only in track button mode 4.
     */
    public void refreshTrackButton(int track) {
        TrackButton[] buttons = trackButtons;
        if (buttons != null) {
            Project current = project;
            int bank = trackButtonBank;
            boolean highlight = true;
            if (bank == 2) {
                if (track >= 0 && track < 12 && track >= 0 && track < AppConfig.synthTrackCount) {
                    TrackButton button = buttons[track];
                    SynthTrack synthTrack = current.synthTracks[track];
                    if (showPendingMutes) {
                        button.showState(false, current.synthMutePending[track], false);
                    } else {
                        button.showState(synthTrack.soloed, synthTrack.muted, trackButtonMode != 4 ? false : highlight);
                    }
                    button.showColor(current.trackColor(synthTrack));
                    return;
                }
            } else {
                int index;
                if (bank == 1) {
                    index = track - 12;
                } else {
                    index = track;
                }
                if (index >= 0 && index < 12 && track >= 0 && track < AppConfig.sampleTrackCount) {
                    TrackButton button = buttons[index];
                    SampleTrack sampleTrack = current.sampleTracks[track];
                    if (showPendingMutes) {
                        button.showState(false, current.sampleMutePending[track], false);
                    } else {
                        button.showState(sampleTrack.soloed, sampleTrack.muted, trackButtonMode != 4 ? false : highlight);
                    }
                    button.showColor(current.trackColor(sampleTrack));
                }
            }
        }
    }

    /**
     * The level bar drives one of two sliders, chosen by altSliderMode. Start prepares it,
     * progress sets it and updates the label, and stop commits it and shows a hint when the
     * transport is stopped.
     */
    public void bindMasterPanel(MasterPanel panel) {
        VerticalSeekBar levelBar = panel.levelBar;
        levelBar.setMax(100);
        levelBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTracking(VerticalSeekBar bar) {
                SequencerScreen screen = SequencerScreen.this;
                if (screen.altSliderMode) {
                    SequencerScreen.prepareAltSlider(screen);
                    return;
                }
                screen.prepareSlider();
            }

            @Override
            public void onStopTracking(VerticalSeekBar bar) {
                SequencerScreen screen = SequencerScreen.this;
                if (screen.altSliderMode) {
                    screen.commitAltSlider();
                    SequencerScreen.finishAltSlider(SequencerScreen.this);
                    if (!SequencerScreen.this.playing) {
                        Toast.makeText(bar.getContext(), bar.getResources().getString(Texts.notPlayingHintAlt), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    screen.commitSlider();
                    if (!SequencerScreen.this.playing) {
                        Toast.makeText(bar.getContext(), bar.getResources().getString(Texts.notPlayingHint), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                // Only user drags are handled, so setProgress calls, such as the mirror below, do
                // not feed back.
                if (fromUser) {
                    SequencerScreen screen = SequencerScreen.this;
                    if (screen.altSliderMode) {
                        SequencerScreen.setAltSliderValue(screen, progress);
                        levelBar.setLabel(SequencerScreen.altSliderLabel(SequencerScreen.this));
                    } else {
                        SequencerScreen.setSliderValue(screen, progress);
                        levelBar.setLabel(SequencerScreen.sliderLabel(SequencerScreen.this));
                    }
                    SequencerScreen current = SequencerScreen.this;
                    // the level panel mirrors this bar while both show the same slider
                    if (current.altSliderMode == current.levelPanelMode) {
                        LevelPanel mirror = current.levelPanel;
                        if (mirror != null) {
                            mirror.levelBar.setProgress(progress);
                        }
                    }
                }
            }
        });
        // Flips the slider mode. Leaving alt mode releases the alt slider, and entering it
        // prepares the normal one.
        panel.modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SequencerScreen screen = SequencerScreen.this;
                boolean wasAlt = screen.altSliderMode;
                screen.altSliderMode = !wasAlt;
                if (wasAlt) {
                    SequencerScreen.releaseSlider(screen);
                } else {
                    screen.prepareSlider();
                }
                SequencerScreen.this.refreshMasterPanel();
            }
        });
        VerticalSeekBar swingBar = panel.swingBar;
        // Progress 0..25 maps to swing 50..75, stored as global parameter 102. Progress 8 gives
        // 58.
        swingBar.setMax(25);
        swingBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    int swing = progress + 50;
                    SequencerScreen.this.setGlobalParam((byte) swing, 102);
                    swingBar.setLabel(String.valueOf(swing));
                    SettingsView settings = SequencerScreen.this.settingsPanel;
                    if (settings != null) {
                        settings.swingBar.setProgress(progress);
                        SequencerScreen.this.settingsPanel.showSwing(swing);
                    }
                }
            }
        });
        panel.swingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swingBar.setLabel(String.valueOf(SequencerScreen.this.swingValue()));
            }
        });
        panel.swingButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Goes through the listener with progress 0, so swing is set to 50 and the
                // settings panel stays in step.
                swingBar.getOnSeekBarChangeListener().onProgressChanged(swingBar, 0, true);
                SequencerScreen.this.refreshMasterPanel();
                swingBar.setLabel(String.valueOf(SequencerScreen.this.swingValue()));
                return true;
            }
        });
        masterPanel = panel;
        refreshMasterPanel();
        // Runs after the first refresh, with the stored link and sticky states.
        applyToggleStates(linkMode, stickyMode);
    }

    /**
     * Moves the octave to that of the edit step's note. Note 60 gives setOctave(4), and note 5
     * gives -1, which setOctave clamps to 0. A step with no note (-128) leaves the octave
     * unchanged, and the steps are not redrawn here.
     */
    public void syncNoteOctave() {
        NoteTrack track = currentNoteTrack();
        int step = editStep;
        Project current = project;
        byte note = track.noteAt(step, current.patternIndex, current.bankIndex);
        if (note != -128) {
            setOctave(note / 12 - 1, false);
        }
    }

    public void releaseAuxPanel() {
        auxPanel = null;
    }
}
