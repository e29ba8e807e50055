/*
 * Connects a step-sequencer grid screen to MIDI input and output, and keeps its mixer,
 * channel-cell and knob views in line with the per-track models inherited from BaseView. Outgoing
 * messages go through sendMidiMessage, which sends note, controller, program and pressure messages
 * to up to two endpoints and hands transport commands to sendMidiRealtime. Incoming realtime bytes
 * drive tempo detection and start, continue and stop. Most channel setters follow one order: write
 * the track model, notify the controller unless its index is -1, then refresh the track. Three
 * worker threads, each started at most once under the object's lock, run onTick with
 * commitChanges, updateFrame, and updateAllCellsPending, while posted runnables refresh a single
 * step cell on a view's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public class GridView extends BaseView implements StepListener, LevelListener, MessageHandler {
    public MidiOutput midiOutput;
    /**
     * Nanosecond timestamp of the clock tick that opened the current tempo measurement window in
     * onMidiRealtime.
     */
    public long lastTickTime;
    public boolean refreshRequested;
    public StatusPanel statusPanel;
    public boolean toggleState;
    public MixerViews[] mixerViews;
    public int currentPattern;
    public MeterConfig meterConfig;
    public ToggleIndicator toggleIndicator;
    public CellPlugin[] cellPlugins;
    public Channel[] cellViews;
    public Channel[] altCellViews;
    public MeterConfig altMeterConfig;
    public MenuHost leftHandler;
    public Effect[] actionItems;
    public MenuHost controlsC;
    public MenuHost dragHandler;
    public SequenceInfo sequenceInfo;
    public Channel[] bankCellViews;
    public boolean running;
    public EventSink eventSink;
    public SeekStepSet[] cellArrays;
    /**
     * Step index passed from postTrackRefresh to refreshTask3; the runnable reads it when it runs,
     * not when it is posted, so a later post made before then replaces the index for both runs.
     */
    public int pendingIndex;
    public boolean active;
    public HandlerThread handlerThread;
    public Handler handler;
    public KnobControl[] pendingNotes = null;
    public KnobControl[] altTrackStates = null;
    public boolean dirty = false;
    public boolean isSyncing = false;
    public int minGridSize = 4;
    public int bottomLevel = 4;
    public boolean compactMode = false;
    public int selectedSlot = -1;
    public int gridColumns = 1;
    public int gridRows = 1;
    public int gridScale = 1;
    public int cellViewMode = 0;
    public int altCellViewMode = 0;
    public int bankCellViewMode = 0;
    /**
     * Chooses which twelve channels the cell views show: 1 maps view i to channel i + 12, any
     * other value maps view i to channel i.
     */
    public int currentBank = 0;
    public int currentPage = 0;
    /**
     * Tick callback for the thread built in startTickThread, which pairs it with onScrollDone as
     * its second listener.
     */
    public ChangeListener stopTask = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.onTick();
        }
    };
    public ChangeListener onScrollDone = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.commitChanges();
        }
    };
    public DragListener dialog = null;
    /**
     * Frame callback for the thread built in startFrameThread; each run calls updateFrame(false).
     */
    public ChangeListener changeListener = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.updateFrame(false);
        }
    };
    public DragListener callback = null;
    /**
     * Callback for the thread built in startUiThread; each run refreshes every pending cell.
     */
    public ChangeListener refreshTask = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.updateAllCellsPending();
        }
    };
    public DragListener uiThread = null;
    public View anchorView2 = null;
    /**
     * Always refreshes the step cell at pendingIndex; the sample status, playback display and step
     * views are updated only while playing.
     */
    public Runnable refreshTask3 = new Runnable() {
        @Override
        public void run() {
            int index = GridView.this.pendingIndex;
            GridView.this.refreshTrackCell(index);
            if (GridView.this.isPlaying) {
                GridView.this.updateSampleStatus(index);
                GridView.this.updateTrackPlayback(index);
                GridView.this.updateStepViews();
            }
        }
    };
    public Runnable refreshTask4 = new Runnable() {
        @Override
        public void run() {
            GridView.this.refreshCells();
        }
    };
    public Marker pendingTask = null;
    public int downX = -1;
    public byte lastCommand = -1;
    public Slider[] headers = new Slider[4];
    public Marker pendingOperation = null;
    /**
     * Clears the running flag, which also updates the status panel, and drops the pending
     * operation marker so that a new one can be set.
     */
    public ChangeListener resetCallback = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.setRunning(false);
            GridView.this.pendingOperation = null;
        }
    };
    public Marker finishRunner = null;
    /**
     * Clears the active flag on the status panel and drops the finish marker.
     */
    public ChangeListener recordStopAction = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.setActive(false);
            GridView.this.finishRunner = null;
        }
    };
    public int activeIndex = -1;
    /**
     * Length, in incoming clock ticks, of one tempo measurement window; it starts at 24, the MIDI
     * clock rate per quarter note, and is recomputed as a fifth of each detected tempo.
     */
    public int ticksPerBeat = 24;
    /**
     * Ticks counted in the current measurement window; -1 means no reference tick has arrived yet.
     */
    public int focusIndex = -1;
    /**
     * Smoothed tempo estimate from incoming clock, carried from one measurement to the next.
     */
    public double bpm = 120.0;
    /**
     * Time of the last clock activity update; onMidiRealtime compares it against a 500,000,000 ns
     * (half-second) gap.
     */
    public long lastClickTime = 0L;
    public boolean holdEnabled = false;

    // Message types below 100 go to both endpoints; 100 and above are transport commands.
    @Override
    public void sendMidiMessage(MidiEndpoint primary, MidiEndpoint secondary, int type, int data1, int data2) {
        // The output is read into a local once, so the whole dispatch uses the same instance.
        MidiOutput output = midiOutput;
        if (output != null && isMidiReady()) {
            // Transport commands skip both endpoints and go through the clock target in
            // sendMidiRealtime; onMidiOutput is not called here for them.
            if (type >= 100) {
                sendMidiRealtime(type);
                return;
            }
            // Becomes true when at least one enabled endpoint was dispatched to, even for a type
            // the switch does not handle.
            boolean sent = false;
            // The secondary endpoint is only considered when a primary is given; a null primary
            // sends nothing.
            if (primary != null) {
                if (primary.isEnabled()) {
                    switch (type) {
                        case 0:
                            output.sendNoteOn(primary.getDevice(), primary.channel, data1, data2);
                            break;
                        case 1:
                            // Note-off always goes out with velocity 0, whatever data2 holds.
                            output.sendNoteOff(primary.getDevice(), primary.channel, data1, 0);
                            break;
                        case 2:
                            // Types 4 and 5 use only data1; type 2 sends a whole note with a
                            // length argument of 50.
                            output.sendNote(primary.getDevice(), primary.channel, data1, data2, 50L);
                            break;
                        case 3:
                            output.sendControlChange(primary.getDevice(), primary.channel, data1, data2);
                            break;
                        case 4:
                            output.sendProgramChange(primary.getDevice(), primary.channel, data1);
                            break;
                        case 5:
                            output.sendChannelPressure(primary.getDevice(), primary.channel, data1);
                            break;
                        default:
                            break;
                    }
                    sent = true;
                } else {
                    sent = false;
                }
                // The secondary endpoint is skipped when it shares a device with the primary, so
                // one device does not get the same message twice.
                if (secondary != null && secondary.isEnabled() && !secondary.sharesDevice(primary)) {
                    switch (type) {
                        case 0:
                            output.sendNoteOn(secondary.getDevice(), secondary.channel, data1, data2);
                            break;
                        case 1:
                            output.sendNoteOff(secondary.getDevice(), secondary.channel, data1, 0);
                            break;
                        case 2:
                            output.sendNote(secondary.getDevice(), secondary.channel, data1, data2, 50L);
                            break;
                        case 3:
                            output.sendControlChange(secondary.getDevice(), secondary.channel, data1, data2);
                            break;
                        case 4:
                            output.sendProgramChange(secondary.getDevice(), secondary.channel, data1);
                            break;
                        case 5:
                            output.sendChannelPressure(secondary.getDevice(), secondary.channel, data1);
                            break;
                        default:
                            break;
                    }
                    sent = true;
                }
            }
            // Output activity is reported once per call, not once per endpoint.
            if (sent) {
                onMidiOutput();
            }
        }
    }

    /**
     * Stores the option in the channel model; a controller of -1 writes and refreshes without
     * notifying any controller.
     */
    public void setChannelOption(int channel, byte option, int controller) {
        Track track = channelTracks[channel];
        ((ChannelModel) track.model).data.option = option;
        if (controller != -1) {
            track.notifyChange(channel, controller, option, -1, -1, false);
        }
        track.refresh();
    }

    /**
     * Kind selects the track group: 0 channel, 1 layer, 2 bus, 3 master; index is ignored for the
     * bus and master, and any other kind gives null.
     */
    public Track getTrack(int index, int kind) {
        switch (kind) {
            case 0:
                return channelTracks[index];
            case 1:
                return layerTracks[index];
            case 2:
                return busTrack;
            case 3:
                return masterTrack;
            default:
                return null;
        }
    }

    /**
     * Display mode 1 draws the meter from minGridSize with the flag set; any other mode draws
     * currentPattern with the flag cleared. A RuntimeException from the update is discarded.
     */
    public void updateMeter() {
        MeterConfig config = meterConfig;
        if (config != null) {
            try {
                if (DisplayState.mode == 1) {
                    config.update(minGridSize, true, AppConfig.meterStyle);
                    return;
                }
                config.update(currentPattern, false, AppConfig.meterStyle);
            } catch (RuntimeException e) {}
        }
    }

    public void updateStepCountView() {
        if (this.actionItems != null) {
            try {
                Track selected = selectedTrack;
                if (selected != null && selected.loadState == 0) {
                    Step[] steps = ((ChannelModel) selected.model).data.steps[currentPattern];
                    int stepCount = selected.getStepCount();
                    Effect[] items = this.actionItems;
                    if (stepCount > 0) {
                        Effect item = items[13];
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void updateLayerKnobState(int layer) {
        KnobControl[] knobs = this.pendingNotes;
        if (knobs != null && layer >= 0 && layer < 12 && layer >= 0) {
            try {
                if (layer < AppConfig.layerCount) {
                    Track track = layerTracks[layer];
                    KnobControl knob = knobs[layer];
                    boolean muted = track.muted;
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * applyHold runs before the field changes, so during that call holdEnabled still holds the old
     * value; repeating the current value does nothing.
     */
    public void setHoldEnabled(boolean enabled) {
        if (enabled != holdEnabled) {
            applyHold(enabled);
            holdEnabled = enabled;
        }
    }

    @Override
    public void onMidiNoteOn(MidiSource source, int port, int channel, int data1, int data2) {}

    /**
     * Maps internal commands to MIDI realtime bytes on the clock target: 100 timing clock (248),
     * 101 stop then start (252, 250), 102 stop (252), 103 continue (251). Nothing is sent unless
     * output is ready and clock output is enabled.
     */
    @Override
    public void sendMidiRealtime(int command) {
        MidiOutput output = midiOutput;
        if (output != null && isMidiReady() && MidiEndpoint.isClockEnabled()) {
            switch (command) {
                // A clock tick leaves the switch by break, so unlike the other commands it does
                // not report output activity.
                case 100:
                    output.sendRealtime(MidiEndpoint.clockTarget, 248);
                    break;
                case 101:
                    // Restart sends stop before start, with beforeRestart and afterRestart wrapped
                    // around the pair.
                    beforeRestart();
                    output.sendRealtime(MidiEndpoint.clockTarget, 252);
                    output.sendRealtime(MidiEndpoint.clockTarget, 250);
                    afterRestart();
                    onMidiOutput();
                    return;
                case 102:
                    output.sendRealtime(MidiEndpoint.clockTarget, 252);
                    onMidiOutput();
                    return;
                case 103:
                    output.sendRealtime(MidiEndpoint.clockTarget, 251);
                    onMidiOutput();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Sets solo on the channel track and sends it to the controller as byte 1 or 0 unless the
     * controller is -1.
     */
    public void setChannelSolo(int channel, boolean soloed, int controller) {
        Track track = channelTracks[channel];
        track.soloed = soloed;
        if (controller != -1) {
            track.notifyChange(channel, controller, (byte) (soloed ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * Same kind mapping as getTrack; channel and layer slots come from their model's data, bus and
     * master slots from the model itself.
     */
    public Slot[] getSlots(int index, int kind) {
        switch (kind) {
            case 0:
                return ((ChannelModel) channelTracks[index].model).data.slots;
            case 1:
                return ((LayerModel) layerTracks[index].model).data.slots;
            case 2:
                return ((BusModel) busTrack.model).slots;
            case 3:
                return ((MasterModel) masterTrack.model).slots;
            default:
                return null;
        }
    }

    public void requestRedraw() {
        redraw(true);
    }

    public void updateTrackPlayback(int index) {
        Effect[] items = this.actionItems;
        if (items != null) {
            try {
                Track selected = selectedTrack;
                if (selected != null && selected.loadState == 0) {
                    Step step = ((ChannelModel) selected.model).data.steps[currentPattern][index];
                    Effect item = items[14];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void updateLayerKnobLevel(int layer) {
        KnobControl[] knobs = this.pendingNotes;
        if (knobs != null && layer >= 0 && layer < 12 && layer >= 0) {
            try {
                if (layer < AppConfig.layerCount) {
                    TrackData data = ((LayerModel) layerTracks[layer].model).data;
                    KnobControl knob = knobs[layer];
                    data.getLevel();
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Keeps the active flag and the status panel display in line; with no panel only the flag
     * changes.
     */
    public void setActive(boolean active) {
        this.active = active;
        StatusPanel panel = statusPanel;
        if (panel != null) {
            panel.showActive(active);
        }
    }

    @Override
    public void onMidiRealtime(MidiSource source, int port, int status, long timestamp) {
        // Only clock-source ports are handled, and only when MIDI is ready; any other status byte
        // is ignored.
        if (isMidiReady() && MidiEndpoint.isClockSource(port)) {
            switch (status) {
                case 248:
                    // Timing clock: derive the tempo from the time taken by a run of ticks.
                    if ((AppConfig.clockInFlags & 1) == 1 && !scrubbing) {
                        // A zero timestamp is replaced by System.nanoTime(), so all tick times are
                        // compared in nanoseconds.
                        if (timestamp == 0L) {
                            timestamp = System.nanoTime();
                        }
                        if (timestamp - lastClickTime >= 500000000L) {
                            updateClockActivity(timestamp);
                        }
                        // The first tick after a reset only sets the reference time and starts the
                        // count at 1.
                        int count = focusIndex;
                        if (count == -1) {
                            lastTickTime = timestamp;
                            focusIndex = 1;
                            return;
                        }
                        int ticks = ticksPerBeat;
                        if (count == ticks) {
                            // The count reaches ticks after that many intervals since the
                            // reference, so this is the average length of one tick. At 120 bpm, 24
                            // ticks span 500,000,000 ns, giving 20,833,333 ns per tick.
                            long tickNanos = (timestamp - lastTickTime) / ticks;
                            lastTickTime = timestamp;
                            focusIndex = 1;
                            // With 24 ticks per quarter note, bpm = 60e9 / (24 * tickNanos) =
                            // 2.5e9 / tickNanos; 20,833,333 ns gives about 120.0, which is then
                            // blended with the previous estimate.
                            bpm = AppConfig.smooth(2.5E09 / tickNanos, bpm);
                            // Rounds to one decimal place: 119.96 becomes (int) 1200.1 = 1200,
                            // then 120.0.
                            float tempo = (float) ((int) (bpm * 10.0 + 0.5) / 10.0);
                            // The next window length follows the tempo: 120.0 gives 24 ticks, 90.0
                            // gives 18.
                            ticksPerBeat = (int) (0.2F * tempo);
                            float difference = getTempo() - tempo;
                            // Any difference at all between the current and detected tempo
                            // triggers a tempo change and refreshes the tempo views.
                            if ((difference < 0.0F ? -difference : difference) > 0.0F) {
                                changeTempo(tempo);
                                refreshTempoViews();
                                return;
                            }
                            break;
                        }
                        // A tick that does not close the window only advances the count.
                        focusIndex = count + 1;
                    }
                    break;
                case 250:
                    // Start
                    if ((AppConfig.transportInFlags & 1) == 1) {
                        // Start resets the transport, restarts clock sync when clock input is on,
                        // and optionally rewinds around startPlayback; afterRewind comes only
                        // after playback has started.
                        resetTransport(false, false, true, false);
                        if ((AppConfig.clockInFlags & 1) == 1) {
                            resetClockSync();
                        }
                        if (AppConfig.resetOnStart) {
                            rewind();
                        }
                        startPlayback(false, false, true);
                        if (AppConfig.resetOnStart) {
                            afterRewind();
                        }
                    }
                    // Transport views are refreshed even when transport input is disabled and
                    // nothing else changed.
                    refreshTransportViews();
                    return;
                case 251:
                    // Continue
                    if ((AppConfig.transportInFlags & 1) == 1) {
                        if ((AppConfig.clockInFlags & 1) == 1) {
                            resetClockSync();
                        }
                        startPlayback(false, false, true);
                    }
                    refreshTransportViews();
                    return;
                case 252:
                    // Stop
                    if ((AppConfig.transportInFlags & 1) == 1) {
                        if ((AppConfig.clockInFlags & 1) == 1) {
                            stopClockSync();
                        }
                        // In scratch mode a stop message ends the scratch instead of stopping
                        // playback.
                        if (scratchMode) {
                            stopScratch(false);
                            refreshScratchViews();
                        } else {
                            stopPlayback(false, false, true);
                        }
                    }
                    refreshTransportViews();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the value under the parameter key in the channel model, then notifies and refreshes in
     * the same order as the other channel setters.
     */
    public void setChannelParam(int channel, int param, byte value, int controller) {
        Track track = channelTracks[channel];
        ((ChannelModel) track.model).data.params.put(param, value);
        if (controller != -1) {
            track.notifyChange(channel, controller, value, -1, -1, false);
        }
        track.refresh();
    }

    /**
     * A null track returns the fixed value -32640 instead of reading a value; otherwise the value
     * is read for the current pattern and page.
     */
    public short getShortParam(int index, Parameter parameter, Track track) {
        if (track == null) {
            return -32640;
        }
        return track.getShortValue(index, parameter, currentPattern, currentPage);
    }

    public void redraw(boolean full) {}

    public void refreshTrackCell(int index) {
        Effect[] items = this.actionItems;
        if (items != null) {
            try {
                Track selected = selectedTrack;
                if (selected != null && selected.loadState == 0) {
                    Step step = ((ChannelModel) selected.model).data.steps[currentPattern][index];
                    byte value = step.values[14];
                    if (isSyncing) {
                        boolean enabled = step.enabled;
                    }
                    Effect item = items[0];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void updateBankCellState(int channel) {
        Channel[] views = this.bankCellViews;
        if (views != null) {
            try {
                int slot;
                // Turns a channel number into a bank view slot: in bank 1 channel 14 goes to slot
                // 2 and channel 5 goes to -7, which the range check below skips.
                if (currentBank == 1) {
                    slot = channel - 12;
                } else {
                    slot = channel;
                }
                if (slot >= 0 && slot < 12 && channel >= 0 && channel < AppConfig.channelCount) {
                    Track track = channelTracks[channel];
                    Channel view = views[slot];
                    // The last flag is true only when the bank cell view mode is 4.
                    view.setState(track.muted, track.soloed, track == selectedTrack, bankCellViewMode == 4);
                    view.setCaption(getCaption(track));
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Keeps the running flag and the status panel display in line; with no panel only the flag
     * changes.
     */
    public void setRunning(boolean running) {
        this.running = running;
        StatusPanel panel = statusPanel;
        if (panel != null) {
            panel.showRunning(running);
        }
    }

    /**
     * The preset index is stored before the current pattern is reloaded and the preset views are
     * refreshed.
     */
    @Override
    public void onPresetSelected(int preset) {
        AppConfig.presetIndex = preset;
        AppConfig.loadPattern(currentPattern);
        refreshPresetViews();
    }

    public void setChannelLinked(int channel, boolean linked, int controller) {
        Track track = channelTracks[channel];
        ((ChannelModel) track.model).data.linked = linked;
        if (controller != -1) {
            track.notifyChange(channel, controller, (byte) (linked ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * A null track returns -128; otherwise the byte is read for the current pattern and page.
     */
    public byte getByteParam(int index, Parameter parameter, Track track) {
        if (track == null) {
            return -128;
        }
        return track.getByteValue(index, parameter, currentPattern, currentPage);
    }

    public void updateCellStates() {
        if (cellViews != null) {
            try {
                int count = AppConfig.channelCount;
                // View i shows channel i, or channel i + 12 in bank 1; channels at or past
                // channelCount are skipped, so with 16 channels in bank 1 only views 0 to 3 are
                // updated.
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (currentBank == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        Channel view = cellViews[i];
                        Track track = channelTracks[channel];
                        view.setState(track.muted, track.soloed, track == selectedTrack, cellViewMode == 4);
                        view.setCaption(getCaption(track));
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * The index goes through the shared field, not the runnable, so the runnable sees whatever
     * index was stored last when it runs on the view's thread.
     */
    public void postTrackRefresh(int index, View view) {
        this.pendingIndex = index;
        view.post(refreshTask3);
    }

    /**
     * Uses the same slot mapping and range checks as updateBankCellState, but sets only the level
     * from the channel model.
     */
    public void updateBankCellLevel(int channel) {
        Channel[] views = this.bankCellViews;
        if (views != null) {
            try {
                int slot;
                if (currentBank == 1) {
                    slot = channel - 12;
                } else {
                    slot = channel;
                }
                if (slot >= 0 && slot < 12 && channel >= 0 && channel < AppConfig.channelCount) {
                    TrackData data = ((ChannelModel) channelTracks[channel].model).data;
                    views[slot].setLevel(data.getLevel());
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * The indicator changes only when the state flips, but a true state shows the current page
     * again on every call.
     */
    public void setToggleState(boolean state) {
        if (state != toggleState) {
            toggleState = state;
            ToggleIndicator indicator = toggleIndicator;
            if (indicator != null) {
                indicator.setChecked(state);
            }
        }
        if (state) {
            showPage(currentPage, true);
        }
    }

    @Override
    public void onWheelTick(int time) {
        // While the wheel is active, a pending release is handled first, or else a pending reset
        // returns the wheel to wheelRange, before the wheel processes this tick.
        if (wheel.isActive()) {
            if (wheelReleased && (scratchMode || wheelHeld)) {
                onWheelReleased();
                wheelReleased = false;
                wheelResetPending = false;
            } else if (wheelResetPending) {
                wheel.resetTo(wheelRange);
                wheelResetPending = false;
            }
            // The returned bit set chooses the work below: 0x10 applies a new rate, 0x10000 starts
            // or stops playback from the pointer count, and 0x100 handles motion.
            int events = wheel.update(time);
            if ((events & 0x10) == 16) {
                applyRate(wheel.getRate(), false);
                refreshTempoViews();
            }
            // Playback resumes only if suspended while the wheel is touched, and stops only if not
            // suspended once no pointers remain.
            if ((events & 0x10000) == 65536) {
                if (wheel.getPointerCount() > 0) {
                    if (isSuspended()) {
                        startPlayback(true, false, false);
                    }
                } else if (!isSuspended()) {
                    stopPlayback(false, true, false);
                }
            }
            double position = wheel.getPosition();
            double delta = wheel.getDelta();
            if ((events & 0x100) == 256) {
                double velocity = wheel.getVelocity();
                // A held wheel that comes to rest restarts playback and clears the position
                // display; otherwise motion drives the scratch.
                if (velocity == 0.0 && wheelHeld) {
                    startPlayback(true, true, false);
                    showWheelPosition(-1);
                    setWheelAngle(0, 0.0F);
                } else if (scratchMode) {
                    scratch(position, delta, velocity == 0.0);
                }
            }
            if (scrubbing || scratchMode) {
                wheelPosition = position;
                float angle = (float) position;
                // Scales the angle into 0..128 of wheelRange: an angle of half the range shows 64.
                showWheelPosition((int) (128.0F * angle / (float) wheelRange));
                setWheelAngle(wheelChannel, angle);
            }
        } else {
            // When the wheel is not active it coasts, and scratch mode keeps playing from the
            // stored wheel position.
            wheel.coast(time);
            if (scratchMode) {
                continueScratch();
                showWheelPosition((int) ((float) wheelPosition * 128.0F / (float) wheelRange));
                setWheelAngle(wheelChannel, (float) wheelPosition);
            }
        }
        if (scratchMode) {
            refreshWheelViews();
        }
    }

    /**
     * onTempoChanged runs only when the call changed the tempo and notify is set; a value equal to
     * the current tempo or a refused change sends no notice.
     */
    @Override
    public void setTempo(float tempo, boolean force, boolean notify) {
        float previous = getTempo();
        super.setTempo(tempo, force, notify);
        if (previous != getTempo() && notify) {
            onTempoChanged();
        }
    }

    /**
     * Mute goes through applyMute instead of writing the track directly, then notifies and
     * refreshes like the other channel setters.
     */
    public void setChannelMute(int channel, boolean muted, int controller) {
        Track track = channelTracks[channel];
        applyMute(channel, muted);
        if (controller != -1) {
            track.notifyChange(channel, controller, (byte) (muted ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * Resets the wheel indicator before the mixer views.
     */
    public void resetIndicators() {
        resetWheelIndicator();
        resetMixerViews();
    }

    /**
     * Sets each visible cell's level from its channel model, using the same bank mapping and
     * channel limit as updateCellStates.
     */
    public void updateCellLevels() {
        if (cellViews != null) {
            try {
                int count = AppConfig.channelCount;
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (currentBank == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        TrackData data = ((ChannelModel) channelTracks[channel].model).data;
                        cellViews[i].setLevel(data.getLevel());
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void updateSampleStatus(int index) {
        Effect[] items = this.actionItems;
        if (items != null) {
            try {
                Track selected = selectedTrack;
                if (selected != null && selected.loadState == 0) {
                    Step step = ((ChannelModel) selected.model).data.steps[currentPattern][index];
                    Effect item = items[13];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void updateAltLayerKnobState(int layer) {
        KnobControl[] knobs = this.altTrackStates;
        if (knobs != null && layer >= 0 && layer < 12 && layer >= 0) {
            try {
                if (layer < AppConfig.layerCount) {
                    Track track = layerTracks[layer];
                    KnobControl knob = knobs[layer];
                    boolean muted = track.muted;
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Starts the pending-cell refresh thread, with a period argument of 500, only if none exists;
     * synchronized so that concurrent callers cannot create two.
     */
    public synchronized void startUiThread() {
        if (uiThread == null) {
            DragListener thread = new DragListener(refreshTask, 500L);
            thread.setPriority(1);
            uiThread = thread;
            thread.start();
        }
    }

    @Override
    public void onMidiNoteOff(MidiSource source, int port, int channel, int data1, int data2) {}

    /**
     * Loop views are refreshed only when looping changes from on to off.
     */
    @Override
    public void setLooping(boolean enabled, boolean notify) {
        boolean previous = looping;
        super.setLooping(enabled, notify);
        if (enabled != previous && !enabled) {
            refreshLoopViews(true, false);
        }
    }

    /**
     * The slot keeps the value as given, but a value of -1 is sent to the controller as 0.
     */
    public void setMasterSlotValue(int slot, byte value, int controller) {
        Track master = masterTrack;
        ((MasterModel) master.model).slots[slot].setValue(value);
        if (controller != -1) {
            master.notifyMasterChange(controller, value == -1 ? (byte) 0 : value, -1, -1, false);
        }
        master.refresh();
    }

    public void resetMixerViews() {
        try {
            MixerViews[] views = mixerViews;
            if (views != null) {
                MixerViews first = views[0];
                throw null;
            }
        } catch (RuntimeException e) {}
    }

    /**
     * Updates only the captions of the visible cells, with the same bank mapping as
     * updateCellStates.
     */
    public void updateCellCaptions() {
        if (cellViews != null) {
            try {
                int count = AppConfig.channelCount;
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (currentBank == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        cellViews[i].setCaption(getCaption(channelTracks[channel]));
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Same mapping as updateCellStates, applied to the second set of cell views with their own
     * view mode.
     */
    public void updateAltCellStates() {
        if (this.altCellViews != null) {
            try {
                int count = AppConfig.channelCount;
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (currentBank == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        Track track = channelTracks[channel];
                        Channel view = this.altCellViews[i];
                        view.setState(track.muted, track.soloed, track == selectedTrack, altCellViewMode == 4);
                        view.setCaption(getCaption(track));
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void updateAltLayerKnobLevel(int layer) {
        KnobControl[] knobs = this.altTrackStates;
        if (knobs != null && layer >= 0 && layer < 12 && layer >= 0) {
            try {
                if (layer < AppConfig.layerCount) {
                    TrackData data = ((LayerModel) layerTracks[layer].model).data;
                    KnobControl knob = knobs[layer];
                    data.getLevel();
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Starts the frame thread, with a period argument of 17, only if none exists.
     */
    public synchronized void startFrameThread() {
        if (callback == null) {
            DragListener thread = new DragListener(changeListener, 17L);
            thread.setPriority(1);
            callback = thread;
            thread.start();
        }
    }

    /**
     * Writes the value with no controller notification, then reports the changed channel values
     * once.
     */
    public void changeChannelValue(int channel, byte value) {
        setChannelValue(channel, value, false, -1);
        onChannelValuesChanged();
    }

    public void resetWheelIndicator() {
        showWheelPosition(1);
        showWheelPosition(-1);
    }

    public void clearState() {}

    /**
     * Same as updateCellLevels, applied to the second set of cell views.
     */
    public void updateAltCellLevels() {
        if (this.altCellViews != null) {
            try {
                int count = AppConfig.channelCount;
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (currentBank == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        TrackData data = ((ChannelModel) channelTracks[channel].model).data;
                        this.altCellViews[i].setLevel(data.getLevel());
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * The selected-layer panel is updated first, and only when this layer is selected; then both
     * knob sets, extras, name and row are refreshed.
     */
    public void refreshLayer(int layer) {
        if (layer == selectedLayer) {
            updateSelectedLayer();
        }
        updateLayerKnobLevel(layer);
        updateAltLayerKnobLevel(layer);
        updateLayerExtras(layer);
        updateLayerName(layer);
        updateLayerRow(layer, 1);
    }

    /**
     * Starts the tick thread, with a period argument of 55, only if none exists; it carries two
     * listeners, onTick and commitChanges.
     */
    public synchronized void startTickThread() {
        if (dialog == null) {
            DragListener thread = new DragListener(stopTask, onScrollDone, 55L);
            thread.setPriority(1);
            dialog = thread;
            thread.start();
        }
    }
}
