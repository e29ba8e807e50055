package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.jalvilix.android.common.view.ReleaseButton;

public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler {
    public boolean automationMode;
    public TrackIndicator[] trackIndicators;
    public int currentPage;
    public PageSelector stepPageSelector;
    public ButtonHolder[] functionButtons;
    public NoteEditor[] noteEditors;
    public int displayMode;
    public PageSelector notePageSelector;
    public PianoRollRow[] pianoRollRows;
    public StepRow[] stepRows;
    public ButtonHolder[] mainButtons;
    public PositionDisplay positionDisplay;
    public ButtonHolder[] extraButtons;
    public TrackRow[] trackRows;
    public PageSelector trackPageSelector;
    public NoteGrid noteGrid;
    public ControlGroup[] padControls;
    public MixerStrip[] mixerStrips;
    public Handler triggerHandler;
    public ControlGroup[] trackControls;
    public Transport transport;
    public ControlGroup[] stepControls;
    public Controller activeController;
    public long lastTapNanos;
    public ControlGroup[] noteControls;
    public Arrangement arrangement;
    public boolean showNoteDetail = false;
    public int noteDetailMode = 0;
    public int trackButtonMode = 0;
    public boolean accentMode = false;
    public boolean editLocked = false;
    public int mixerPage;
    public int selectedStep;
    public int octave;
    public RepeatTask tempoRepeat;
    public boolean layoutReady;
    public Ticker ticker;
    public RepeatTask stepRepeat;
    public RepeatTask pageRepeat;
    public Runnable pendingRefresh;
    public InputHelper inputHelper;
    public Meter[] meters;
    public LevelMeter[] levelMeters;
    /**
     * -1 means no tap sequence is running.
     */
    public int tapCount;
    public boolean tapRestarted;
    /**
     * Running tempo estimate fed back into Config.smoothTempo on each group of taps.
     */
    public double smoothedBpm;

    public void onPatternChange(ChangeInfo info) {}

    /**
     * rows must hold at least Config.trackCount entries, each with 16 step cells. Track and step
     * are copied into fresh locals per iteration so each listener keeps its own indexes.
     */
    public void bindTrackRows(TrackRow[] rows, Handler longClickHandler, Handler clickHandler) {
        int trackCount = Config.trackCount;
        for (int track = 0; track < trackCount; track++) {
            TrackRow row = rows[track];
            int rowTrack = track;
            row.trackButton.setOnClickListener(new View.OnClickListener() {
                // Each track button has its own ClickTracker, passed with every click.
                public final ClickTracker clickTracker = new ClickTracker();

                @Override
                public void onClick(View view) {
                    SequencerScreen screen = SequencerScreen.this;
                    screen.onTrackButtonClick(rowTrack, screen.trackButtonMode, clickHandler, this.clickTracker, view);
                }
            });
            row.trackButton.setOnReleaseListener(new ReleaseButton.OnReleaseListener() {
                @Override
                public void onRelease(View view) {
                    SequencerScreen screen = SequencerScreen.this;
                    screen.onTrackButtonRelease(rowTrack, screen.trackButtonMode);
                }
            });
            row.trackButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    SequencerScreen screen = SequencerScreen.this;
                    return screen.onTrackButtonLongClick(rowTrack, screen.trackButtonMode, longClickHandler, clickHandler);
                }
            });
            row.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    row.toggleMenu();
                }
            });
            StepCell[] cells = row.stepCells;
            for (int step = 0; step < 16; step++) {
                int cellTrack = track;
                int cellStep = step;
                cells[step].button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The page is read at click time, so a cell toggles the step on whichever
                        // page is shown then, not the page shown at binding.
                        Step[][] steps = SequencerScreen.patternsOf(SequencerScreen.this).tracks[cellTrack].steps;
                        SequencerScreen screen = SequencerScreen.this;
                        screen.toggleStep(steps[screen.currentPage][cellStep], screen.accentMode);
                        SequencerScreen.this.onStepToggled(cellTrack, cellStep);
                        // The step editor follows the clicked step only for the selected track.
                        if (cellTrack == SequencerScreen.selectedTrackOf(SequencerScreen.this)) {
                            SequencerScreen.this.selectStepInEditor(cellStep);
                            SequencerScreen.this.showStepLength(cellStep);
                            SequencerScreen.this.showStepVelocity(cellStep);
                        }
                        if (Config.syncOutputEnabled) {
                            SequencerScreen.syncOutputOf(SequencerScreen.this).sendStep(SequencerScreen.this.currentPage, cellTrack, cellStep, Config.followPlayback);
                        }
                        SequencerScreen.this.markModified();
                    }
                });
            }
        }
        // The rows are stored only after every listener is bound. The refresh calls below read
        // trackRows, so they must stay after this assignment.
        trackRows = rows;
        refreshTrackRowNames();
        refreshTrackRowStates();
        refreshTrackRowPage();
        refreshTrackRowSelection();
        refreshTrackRowSteps();
    }

    /**
     * Synchronized so a cancel cannot race another cancel or a new task. The field is cleared so
     * later calls do nothing.
     */
    public synchronized void cancelPageRepeat() {
        RepeatTask task = pageRepeat;
        if (task != null) {
            task.cancel();
            pageRepeat = null;
        }
    }

    /**
     * The value is stored before the switch, so each branch only refreshes views. Param 13 and
     * params 2–4 reach the shared sound refresh at the end. Every other param returns inside the
     * switch.
     */
    public void onTrackParamReceived(int track, int param, byte value) {
        setTrackParam(track, param, value, -1);
        if (param != 13) {
            switch (param) {
                case 1:
                    // Track-level views refresh only when the change concerns the selected track.
                    // The mixer strip refreshes for any track.
                    if (track == selectedTrack) {
                        refreshSelectedTrackView();
                        refreshTrackTitle();
                        refreshTrackSounds();
                        refreshSelectedTrack(true);
                    }
                    refreshMixerStrip(track);
                    return;
                case 2:
                case 3:
                case 4:
                    break;
                case 5:
                case 6:
                    refreshSoundViews(true, 0);
                    return;
                default:
                    if (track == selectedTrack) {
                        refreshSelectedTrack(true);
                    }
                    return;
            }
        }
        refreshTrackSound(track);
        refreshSoundViews(true, 0);
    }

    /**
     * controlId -1 changes the state without sending a control message; the project is marked
     * modified either way.
     */
    public void setChannelMute(int channel, boolean muted, int controlId) {
        project.channels[channel].muted = muted;
        if (controlId != -1) {
            sendChannelControl(channel, controlId, (byte) (muted ? 1 : 0), -1, -1, false);
        }
        markModified();
    }

    /**
     * Without the three-state option, the accent flag and the active flag toggle independently.
     */
    public void toggleStep(Step step, boolean accent) {
        // Three-state accent mode: an empty step becomes active and accented in one press; any
        // other state clears both.
        if (accent) {
            if (Options.threeStateAccent) {
                if (!step.active && !step.accented) {
                    step.active = true;
                    step.accented = true;
                    step.onChanged();
                } else {
                    step.active = false;
                    step.accented = false;
                    step.onChanged();
                }
            } else {
                step.accented ^= true;
            }
        } else if (Options.threeStateAccent) {
            if (step.accented && step.active) {
                step.active = false;
                step.accented = false;
                step.onChanged();
            } else if (step.active) {
                step.accented = true;
            } else {
                step.active = true;
                step.accented = false;
                step.onChanged();
            }
        } else {
            step.active ^= true;
            step.onChanged();
        }
        // The step buttons redraw for the shown track whichever branch ran.
        refreshStepButtons(displayedTrack);
    }

    public void refreshLoopMarkers() {}

    public void refreshSelectedMixerChannel() {}

    /**
     * A RuntimeException, including a failed cast to ReleaseButton, ends the loop and leaves the
     * remaining buttons pressed.
     */
    public void releaseMainButtons() {
        ButtonHolder[] holders = mainButtons;
        if (holders != null) {
            try {
                for (ButtonHolder holder : holders) {
                    if (holder.button.isPressed()) {
                        ((ReleaseButton) holder.button).release();
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Same cancel-then-clear rule as cancelPageRepeat.
     */
    public synchronized void cancelStepRepeat() {
        RepeatTask task = stepRepeat;
        if (task != null) {
            task.cancel();
            stepRepeat = null;
        }
    }

    @Override
    public void onTrackSelected(int track) {
        super.onTrackSelected(track);
        refreshTrackSelection();
    }

    @Override
    public void onNoteTriggered(int track, byte value, byte velocity, boolean first, boolean second) {
        super.onNoteTriggered(track, value, velocity, first, second);
        setTrackLit(track, true);
        if (Options.highlightMode == 1) {
            refreshStepHighlights();
        }
        Handler handler = triggerHandler;
        // the delayed message switches the track light off again
        handler.sendMessageDelayed(handler.obtainMessage(track), releaseDelayMs);
    }

    /**
     * Only a value of exactly 1 counts as active; any other byte deactivates.
     */
    public void applyTrackActive(int track, byte value) {
        setTrackActive(track, value == 1, -1);
        if (track == selectedTrack) {
            refreshSelectedTrack(true);
        }
    }

    /**
     * Same rule as setChannelMute. The step buttons also redraw after a solo change.
     */
    public void setChannelSolo(int channel, boolean solo, int controlId) {
        project.setSolo(channel, solo);
        if (controlId != -1) {
            sendChannelControl(channel, controlId, (byte) (solo ? 1 : 0), -1, -1, false);
        }
        markModified();
        refreshStepButtons(displayedTrack);
    }

    public void notifyMixerChange() {
        onMixerChange(null);
        onMixerChange(null);
    }

    /**
     * No position yet means the display keeps its last value. Any exception is swallowed.
     */
    public void refreshPositionDisplay() {
        if (positionDisplay != null) {
            try {
                PlaybackState.Position position = playbackPosition();
                if (position != null) {
                    positionDisplay.show(position.bar(), position.step());
                }
            } catch (Exception e) {}
        }
    }

    public void refreshPianoRollHeader() {
        if (pianoRollRows != null) {
            try {
                stepsPerPage();
                PianoRollRow[] rows = pianoRollRows;
                if (rows.length > 0) {
                    PianoRollRow row = rows[0];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshMeters() {}

    public void releaseExtraButtons() {
        ButtonHolder[] holders = extraButtons;
        if (holders != null) {
            try {
                for (ButtonHolder holder : holders) {
                    if (holder.button.isPressed()) {
                        ((ReleaseButton) holder.button).release();
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Same cancel-then-clear rule as cancelPageRepeat.
     */
    public synchronized void cancelTempoRepeat() {
        RepeatTask task = tempoRepeat;
        if (task != null) {
            task.cancel();
            tempoRepeat = null;
        }
    }

    @Override
    public void onControlChange(MidiSource source, int device, int channel, int control, int value) {
        // Only handled while the screen is active and bit 0 of the control filter is set. The
        // controller display refreshes for any control number on an accepted path.
        if (isScreenActive() && (Config.controlFilter & 1) == 1) {
            if (Config.acceptsChannel(device, channel) && control == 138) {
                // The incoming value is clamped in encoded tempo units to the codes for 20 and 999
                // BPM, then converted back to BPM.
                applyTempo(TempoCodec.toBpm(MidiMath.clamp(value, TempoCodec.fromBpm(20.0F), TempoCodec.fromBpm(999.0F))), false);
                refreshTempoDisplay();
            }
            refreshControllerDisplay();
        }
    }

    /**
     * The view state is compared before and after, so unchanged options skip the full refresh.
     * Each view group refreshes only when its views exist.
     */
    @Override
    public void applyViewOption(int option, boolean enabled) {
        int previousState = viewState();
        super.applyViewOption(option, enabled);
        if (previousState != viewState()) {
            refreshStepRows();
            if (stepRows != null) {
                refreshStepRowLabels();
                refreshStepHighlights();
            }
            if (noteEditors != null) {
                refreshNoteEditors();
                refreshNoteEditorValues();
            }
            if (pianoRollRows != null) {
                refreshPianoRollKeys();
                refreshPianoRoll();
            }
            if (trackRows != null) {
                refreshTrackRowPage();
                refreshTrackRowSteps();
            }
            refreshNoteGrid();
            refreshStepEditor();
        }
    }

    /**
     * The message carries the track index so the handler can switch that track's light off after
     * releaseDelayMs.
     */
    @Override
    public void onDrumTriggered(int track, byte value, boolean flag) {
        super.onDrumTriggered(track, value, flag);
        setTrackLit(track, true);
        Handler handler = triggerHandler;
        handler.sendMessageDelayed(handler.obtainMessage(track), releaseDelayMs);
    }

    public void applyChannelEnabled(int channel, byte value) {
        setChannelEnabled(channel, value == 1, -1);
        refreshChannelStrip(channel);
    }

    public void adjustTempo(float delta) {
        // Both branches clamp to 20–999 BPM. clamped starts at the lower bound, so a result below
        // 20 becomes 20. Example: 998.5 + 1.0 = 999.5 gives 999.0; 20.3 - 1.0 = 19.3 gives 20.0.
        boolean automation = automationMode;
        float clamped = 20.0F;
        // With tempo automation in automation mode, the step starts from its automated tempo when
        // one is recorded, otherwise from the live tempo.
        if (automation && Config.tempoAutomation) {
            short automated = automationValue(1, project.tempoLane);
            // -32640 marks a step without a recorded tempo value
            float bpm = Numbers.round((automated == -32640 ? tempo() : TempoCodec.toBpm(automated)) + delta, 1);
            if (bpm > 999.0F) {
                clamped = 999.0F;
            } else if (!(bpm < 20.0F)) {
                clamped = bpm;
            }
            applyTempo(clamped, true);
        } else {
            float bpm = Numbers.round(TempoCodec.roundBpm(tempo()) + delta, 1);
            if (bpm > 999.0F) {
                clamped = 999.0F;
            } else if (!(bpm < 20.0F)) {
                clamped = bpm;
            }
            applyTempo(clamped, true);
        }
        // commitTempo runs once after either branch, so both paths finish the same way.
        commitTempo(true, true);
    }

    /**
     * Wraps within the current page. With 16 steps per page, step 15 moves to 0.
     */
    public void selectNextStep() {
        int next = selectedStep + 1;
        selectStep(next > stepsPerPage() - 1 ? next - stepsPerPage() : next);
    }

    /**
     * The stored pattern is walked page by page from currentPage, wrapping from the last page to
     * 0, until currentPage is reached a second time. The first lap only carries note lengths
     * forward. A note begun on an earlier page, or on a late page before the wrap, still marks its
     * remaining steps on the shown page. The second visit is the visible pass, and the row then
     * ends.
     */
    public void refreshPianoRoll() {
        PianoRollRow[] rows = pianoRollRows;
        if (rows != null) {
            int rowCount = rows.length;
            try {
                Step[][] steps = selectedTrackPattern().steps;
                int pages = pageCount();
                int stepCount = stepsPerPage();
                int startPage = currentPage;
                boolean showDetail = showNoteDetail;
                int detailMode = noteDetailMode;
                int row = 0;
                while (row < rowCount) {
                    int page = startPage;
                    int passes = 0;
                    // remaining counts steps still covered by the last note on this row. 1 means
                    // none is held, so a fresh row starts empty.
                    int remaining = 1;
                    int heldLength = 1;
                    byte heldVelocity = 0;
                    byte heldDetail = 0;
                    int visible = 0;
                    while (true) {
                        if (page == startPage) {
                            if (++passes == 2) {
                                visible = 1;
                            } else {
                                visible = 0;
                            }
                        }
                        for (int stepIndex = 0; stepIndex < stepCount; stepIndex++) {
                            Step step = steps[page][stepIndex];
                            int cellState;
                            // Cell state: 1 marks a step still covered by a held note, -1 an empty
                            // step, 0 a step where a note on this row starts.
                            if (remaining > 1) {
                                remaining--;
                                cellState = 1;
                            } else {
                                cellState = -1;
                            }
                            for (int noteIndex = 0; noteIndex < step.noteCount; noteIndex++) {
                                short noteLength = step.noteLengths[noteIndex];
                                byte pitch = step.notePitches[noteIndex];
                                byte velocity = step.noteVelocities[noteIndex];
                                byte detail = step.noteDetails[noteIndex];
                                boolean flag = step.noteFlags[noteIndex];
                                // Each row is one pitch counted from the start of the shown
                                // octave. With octave 3, row 0 is pitch (3 + 1) * 12 = 48 and row
                                // 11 is pitch 59.
                                if (pitch - (octave + 1) * 12 == row) {
                                    if (visible != 0) {
                                        if (showDetail) {
                                            if (detailMode != 0) {
                                                if (detailMode != 1) {
                                                    if (detailMode == 2) {
                                                        String.valueOf(detail);
                                                    }
                                                } else {
                                                    String.valueOf(velocity);
                                                }
                                            } else {
                                                String.valueOf(noteLength);
                                            }
                                        } else {
                                            String.valueOf(velocity);
                                        }
                                        PianoRollRow rollRow = rows[row];
                                        throw null;
                                    }
                                    // A note starting here replaces any note still held on this
                                    // row. Its length counts down over the following steps and may
                                    // run across page boundaries.
                                    remaining = noteLength;
                                    heldLength = remaining;
                                    heldVelocity = velocity;
                                    heldDetail = detail;
                                    cellState = 0;
                                }
                            }
                            if (visible != 0) {
                                if (cellState == -1) {
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                                if (cellState == 1) {
                                    if (stepIndex != 0) {
                                        PianoRollRow rollRow = rows[row];
                                        throw null;
                                    }
                                    if (showDetail) {
                                        if (detailMode != 0) {
                                            if (detailMode != 1) {
                                                if (detailMode == 2) {
                                                    String.valueOf(heldDetail);
                                                }
                                            } else {
                                                String.valueOf(heldVelocity);
                                            }
                                        } else {
                                            String.valueOf(heldLength);
                                        }
                                    } else {
                                        String.valueOf(heldVelocity);
                                    }
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                            }
                        }
                        // passes > 1 means the visible pass over the start page has just finished.
                        if (page == startPage && passes > 1) {
                            row++;
                            break;
                        }
                        page++;
                        if (page == pages) {
                            page = 0;
                        }
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshAutomationLanes() {}

    public void releaseFunctionButtons() {
        ButtonHolder[] holders = functionButtons;
        if (holders != null) {
            try {
                for (ButtonHolder holder : holders) {
                    if (holder.button.isPressed()) {
                        ((ReleaseButton) holder.button).release();
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Taps are timed in groups of four. A tapCount of -1 means no sequence is running, so the next
     * tap only records its time and returns.
     */
    public void tapTempo() {
        flashTapButton();
        int count = tapCount;
        if (count == -1) {
            lastTapNanos = System.nanoTime();
            tapCount = 1;
            tapRestarted = true;
            startTapDisplay();
            return;
        }
        // The first group after a restart holds four taps but only three intervals. tapCount is
        // stepped back to 3 so the division averages the right number of gaps; later groups span
        // four full intervals since the previous group's last tap.
        if ((tapCount = count + 1) % 4 == 0) {
            if (tapRestarted) {
                tapCount = count;
            }
            long now = System.nanoTime();
            // Example: four taps at 120 BPM, starting a fresh sequence, span 1.5 s. That is 1.5e9
            // ns / 3 = 5e8 ns per beat.
            long interval = (now - lastTapNanos) / tapCount;
            lastTapNanos = now;
            tapCount = 0;
            // beats per minute from the average tap interval in nanoseconds
            double bpm = 6E10 / interval;
            if (externalClockMode != 0 || clockOutMode != 0) {
                refreshSyncState();
            }
            // The smoothed value is rounded half-up to one decimal: 119.96 * 10 + 0.5 = 1200.1,
            // truncated to 1200, giving 120.0. smoothedBpm keeps the unrounded value for the next
            // group.
            float rounded = (float) ((int) ((smoothedBpm = Config.smoothTempo(bpm, smoothedBpm, tapRestarted)) * 10.0 + 0.5) / 10.0);
            float difference = tempo() - rounded;
            // Any nonzero difference from the current tempo applies the new value. An identical
            // result leaves the project unmodified.
            if ((difference < 0.0F ? -difference : difference) > 0.0F) {
                setTempo(rounded);
                refreshTempoDisplay();
                markModified();
            }
            // Only the first group after a restart uses the three-interval count.
            tapRestarted = false;
        }
    }

    /**
     * The connected flag is cleared first and set again only if a controller remains.
     */
    @Override
    public void onControllerRemoved(ControllerDevice device) {
        boolean connected = false;
        Config.controllerConnected = false;
        Controller current = activeController;
        if (current instanceof ControllerDevice && device == current) {
            activeController = null;
        } else if (current instanceof ControllerGroup) {
            ControllerGroup group = (ControllerGroup) current;
            group.remove(device);
            // A group shrunk to one member is replaced by that member and the group is disposed.
            if (group.size() == 1) {
                activeController = group.get(0);
                group.dispose();
            }
        }
        Config.controllerConnected = activeController != null ? true : connected;
        if (!isScreenActive()) {
            return;
        }
        refreshControllerState();
    }

    /**
     * In automation mode the value is recorded for the selected step of the current page. It
     * becomes the live value only while stopped. Outside automation mode it always applies, and it
     * is also recorded when playing and recording at once.
     */
    public void setInstrumentParam(int track, int param, byte value, boolean live, int controlId) {
        Instrument instrument = project.instruments[track];
        if (automationMode) {
            recordStepParam(instrument, param, value, currentPage, selectedStep, Options.quantizeRecording);
            if (!playing) {
                instrument.params.set(param, value);
                // controlId -1 updates the value without sending any control message.
                if (controlId != -1) {
                    sendInstrumentControl(track, controlId, value, -1, -1, false);
                    // Params 2 and 27 also go out as a global control, with an id derived from
                    // param and track.
                    if (param == 2 || param == 27) {
                        sendGlobalControl(MidiMath.globalControlId(param, track), value, -1, -1, false);
                    }
                }
            }
        } else {
            if (playing && recording) {
                recordLiveParam(instrument, param, value, live);
            }
            instrument.params.set(param, value);
            if (controlId != -1) {
                sendInstrumentControl(track, controlId, value, -1, -1, false);
                if (param == 2 || param == 27) {
                    sendGlobalControl(MidiMath.globalControlId(param, track), value, -1, -1, false);
                }
            }
        }
        markModified();
    }

    public void applyTempoPreset(int preset, boolean first, boolean second) {
        applyTempo(Options.tempoPreset(preset, Options.tempoPresetTable), false);
        commitTempo(first, second);
    }

    /**
     * Wraps backward within the page. With 16 steps per page, step 0 moves to 15.
     */
    public void selectPreviousStep() {
        int previous = selectedStep - 1;
        selectStep(previous < 0 ? previous + stepsPerPage() : previous);
    }

    /**
     * All three page selectors show the same currentPage; missing selectors are skipped.
     */
    public void refreshPageSelectors() {
        refreshPageButtons();
        PageSelector stepSelector = stepPageSelector;
        if (stepSelector != null) {
            stepSelector.setPage(currentPage, false, Config.followPlayback);
        }
        PageSelector noteSelector = notePageSelector;
        if (noteSelector != null) {
            noteSelector.setPage(currentPage, false, Config.followPlayback);
        }
        PageSelector trackSelector = trackPageSelector;
        if (trackSelector != null) {
            trackSelector.setPage(currentPage, false, Config.followPlayback);
        }
    }

    public void refreshAllControls() {
        ControlGroup[] trackGroups = this.trackControls;
        if (trackGroups != null) {
            refreshControls(trackGroups);
        }
        ControlGroup[] stepGroups = stepControls;
        if (stepGroups != null) {
            refreshControls(stepGroups);
        }
        ControlGroup[] noteGroups = this.noteControls;
        if (noteGroups != null) {
            refreshControls(noteGroups);
        }
        ControlGroup[] padGroups = padControls;
        if (padGroups != null) {
            refreshControls(padGroups);
        }
    }

    /**
     * Same two-lap walk as refreshPianoRoll, limited to the row of a single key. Keys outside the
     * shown octave range are ignored.
     */
    public void refreshPianoRollNote(byte key) {
        PianoRollRow[] rows = pianoRollRows;
        if (rows != null) {
            int rowCount = rows.length;
            // Example: key 62 with octave 4 gives row 62 - 60 = 2. Key 59 gives -1, which the
            // range check rejects.
            int row = key - (octave + 1) * 12;
            if (row < rowCount && row >= 0) {
                try {
                    Step[][] steps = selectedTrackPattern().steps;
                    int pages = pageCount();
                    int stepCount = stepsPerPage();
                    int startPage = currentPage;
                    boolean showDetail = showNoteDetail;
                    int detailMode = noteDetailMode;
                    int remaining = 1;
                    int heldLength = 1;
                    int page = startPage;
                    int passes = 0;
                    int visible = 0;
                    byte heldVelocity = 0;
                    byte heldDetail = 0;
                    while (true) {
                        if (page == startPage) {
                            if (++passes == 2) {
                                visible = 1;
                            } else {
                                visible = 0;
                            }
                        }
                        for (int stepIndex = 0; stepIndex < stepCount; stepIndex++) {
                            Step step = steps[page][stepIndex];
                            int cellState;
                            if (remaining > 1) {
                                remaining--;
                                cellState = 1;
                            } else {
                                cellState = -1;
                            }
                            int noteIndex = 0;
                            while (noteIndex < step.noteCount) {
                                short noteLength = step.noteLengths[noteIndex];
                                byte pitch = step.notePitches[noteIndex];
                                byte velocity = step.noteVelocities[noteIndex];
                                byte detail = step.noteDetails[noteIndex];
                                boolean flag = step.noteFlags[noteIndex];
                                // Only the first note in a step matching the key is taken; the
                                // break below stops the scan of that step.
                                if (pitch != key) {
                                    noteIndex++;
                                    continue;
                                }
                                if (visible != 0) {
                                    if (showDetail) {
                                        if (detailMode != 0) {
                                            if (detailMode != 1) {
                                                if (detailMode == 2) {
                                                    String.valueOf(detail);
                                                }
                                            } else {
                                                String.valueOf(velocity);
                                            }
                                        } else {
                                            String.valueOf(noteLength);
                                        }
                                    } else {
                                        String.valueOf(velocity);
                                    }
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                                remaining = noteLength;
                                heldLength = remaining;
                                heldVelocity = velocity;
                                heldDetail = detail;
                                cellState = 0;
                                break;
                            }
                            if (visible != 0) {
                                if (cellState == -1) {
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                                if (cellState == 1) {
                                    if (stepIndex != 0) {
                                        PianoRollRow rollRow = rows[row];
                                        throw null;
                                    }
                                    if (showDetail) {
                                        if (detailMode != 0) {
                                            if (detailMode != 1) {
                                                if (detailMode == 2) {
                                                    String.valueOf(heldDetail);
                                                }
                                            } else {
                                                String.valueOf(heldVelocity);
                                            }
                                        } else {
                                            String.valueOf(heldLength);
                                        }
                                    } else {
                                        String.valueOf(heldVelocity);
                                    }
                                    PianoRollRow rollRow = rows[row];
                                    throw null;
                                }
                            }
                        }
                        // The walk ends once the start page has been visited a second time.
                        if (page == startPage && passes > 1) {
                            return;
                        }
                        page++;
                        if (page == pages) {
                            page = 0;
                        }
                    }
                } catch (RuntimeException e) {}
            }
        }
    }

    public void refreshTrackIndicators() {
        if (trackIndicators != null) {
            try {
                Project current = project;
                int count = Config.indicatorCount;
                for (int i = 0; i < 12; i++) {
                    if (i < count) {
                        TrackIndicator indicator = trackIndicators[i];
                        boolean armed = current.channels[i].armed;
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void releaseTrackButtons() {
        TrackRow[] rows = trackRows;
        if (rows != null) {
            try {
                for (TrackRow row : rows) {
                    if (row.trackButton.isPressed()) {
                        row.trackButton.release();
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Track indexes outside 0 to trackCount - 1 are ignored.
     */
    public void toggleInstrumentActive(int track, int controlId) {
        if (track >= 0 && track < Config.trackCount) {
            setInstrumentActive(track, !project.instruments[track].active, controlId);
        }
    }

    @Override
    public void onProgramChange(MidiSource source, int device, int channel, int program) {
        // Bit 0 of the program filter gates this the same way as control changes.
        if (isScreenActive() && (Config.programFilter & 1) == 1) {
            if (Config.acceptsChannel(device, channel)) {
                selectPatternByProgram(program);
            }
            refreshControllerDisplay();
        }
    }

    /**
     * Same automation and recording rules as setInstrumentParam, with swing recorded as param 15.
     */
    public void setInstrumentSwing(int track, byte value, boolean live, int controlId) {
        InstrumentBase instrument = project.instruments[track];
        if (automationMode) {
            recordStepParam(instrument, 15, value, currentPage, selectedStep, Options.quantizeRecording);
            if (!playing) {
                instrument.swing = value;
                if (controlId != -1) {
                    sendInstrumentControl(track, controlId, value, -1, -1, false);
                }
            }
        } else {
            if (playing && recording) {
                recordLiveParam(instrument, 15, value, live);
            }
            instrument.swing = value;
            if (controlId != -1) {
                sendInstrumentControl(track, controlId, value, -1, -1, false);
            }
        }
        markModified();
    }

    /**
     * Unless forced, the notice shows only when neither track-count setting has been stored. -1 is
     * the default for a missing key. Toast duration 0 is Toast.LENGTH_SHORT. Any exception skips
     * the notice.
     */
    public void showSetupNotice(Context context, boolean force) {
        try {
            if (!force) {
                Settings.Store store = Settings.open(context);
                boolean configured;
                if (store.getInt("nrOfSequencerTracks", -1) != -1) {
                    configured = true;
                } else {
                    configured = false;
                }
                if (!configured) {
                    if (store.getInt("nrOfSynthTracks", -1) != -1) {
                        configured = true;
                    } else {
                        configured = false;
                    }
                }
                force = !configured;
            }
            if (force) {
                Toast.makeText(context, context.getResources().getString(Texts.defaultTracksNotice), 0).show();
            }
        } catch (Exception e) {}
    }

    /**
     * The channel's param 3 is re-sent from its stored value. The strip redraws only when the
     * mixer shows page 2.
     */
    public void refreshChannelParam(int channel) {
        setChannelParam(channel, 3, (byte) channelParamValue(project.channels[channel], 3), true, 88);
        if (channel == selectedChannel) {
            refreshSelectedMixerChannel();
        }
        if (mixerStrips != null && mixerPage == 2) {
            refreshMixerStrip(channel);
        }
    }
}
