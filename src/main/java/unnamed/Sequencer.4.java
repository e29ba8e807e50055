package unnamed;

import com.jalvilix.audio.composer.MidiEvent;
import com.jalvilix.audio.composer.SequencerEvent;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Sequencer extends AbstractSynth implements Playable, Lifecycle2, Controllable {
    /**
     * Shared by every instance, with a capacity of 1700 events.
     */
    public static final EventQueue eventQueue = new EventQueue(SequencerEvent.class, 1700);
    public static final PlayMode defaultMode = PlayMode.DEFAULT;

    public boolean fixedRate;
    public Clock mixer;
    public ParameterBank currentTrack;
    public boolean stopPending;
    public ParameterBank[] tracks;
    public boolean restartPending;
    public int activeIndex2;
    public boolean holdActive;
    public long lastEventTime;
    public boolean isPaused;
    public int activeSlot;
    public int outputPort;
    public boolean[] activeFlags;
    public PatternList history;
    public int renderPass;
    public int currentIndex;
    public boolean renderStopped;
    public MidiEventPool midiEventPool;
    public int selectedRow;
    public int renderedCount;
    public int exportedCount;
    public long positionTicks;
    public InitParams clock;
    public float deviation;
    public int stepOffset;
    public float stepFraction;
    public int stepIndex;
    public boolean enabled;
    public boolean playing;
    public boolean recording;
    public boolean externalClock;
    public ModifierArray[] envelopesA;
    public boolean bypassed;
    public ModifierArray[][] oscBuffersStereo;
    public float gain;
    public ModifierArray[] envelopesB;
    public ModifierArray[][] filterBuffersStereo;
    public ModifierArray[] auxA;
    public ModifierArray[] auxB;
    public ModifierArray ampBuffer;
    public ModifierArray filterBuffer;
    public double stepDuration;
    public int x;
    public int y;
    public boolean pressMode;
    public float peakLevel;
    public boolean locked = false;
    public float fraction = 0.0F;
    public boolean monitorEnabled = false;
    public boolean chainMode = false;
    public boolean singleTrackMode = false;
    public boolean followEnabled = false;
    public boolean stepMode = false;
    public boolean inputActive = false;
    public boolean autoMode = false;
    public boolean overdub = false;
    public int tickCounter = 0;
    public int stepCounter = 0;
    public int pendingCount = 0;
    public boolean exporting = false;
    public long[] noteTimes = new long[12];
    public boolean active2 = false;
    public boolean tempoDirty = false;
    public boolean timingDirty = false;
    public int barCount = 1;
    public int maxValue = 50;
    public int beatCount = 1;
    public int bpmValue = 50;
    public int activeVoices = 0;
    public HistoryBuffer recentEvents = new HistoryBuffer(20);
    public long lastUpdateTime = 0L;
    public boolean updatePending = false;
    public Recorder.Session recordingSession = null;
    public int currentSlot = 0;
    public float fractionalPosition = 0.0F;
    public boolean latchEnabled = false;
    public ObjectList heldNotes = new ObjectList(32);
    public boolean advanceOnStop = false;
    public PatternRecord followStep = new PatternRecord();
    public boolean armed = false;
    public boolean dataReady = false;
    public int mapIndex = -1;
    public NoteMask activeSink = null;
    public int[] mapOrder = null;
    public int pendingSlot = -1;
    public boolean pendingHandled = false;
    public boolean syncPending = false;
    public boolean loadPending = false;
    public boolean savePending = false;
    public int[] selectedSteps = null;
    public int arpIndex = -1;
    public ArpPattern arpeggio = null;
    public int swingIndex = -1;
    public SwingPattern delayState = null;
    public int clipIndex = -1;
    public GateSettings clipState = null;
    public MidiConfig.Profile midiProfile = null;
    public ObjectList priorityMidiEvents = new ObjectList(512);
    public ObjectList pendingMidiEvents = new ObjectList(512);

    public static class QueuedStep {
        public StepTarget target;
        public short position;
        public byte value;

        /**
         * The value argument comes before position, unlike the field order.
         */
        public QueuedStep(StepTarget target, byte value, short position) {
            this.target = target;
            this.position = position;
            this.value = value;
        }
    }

    public void renderSteps(String prefix, String suffix, int[] beats, int loops, int bars, String tempo, String timeSig) {
        // The selected index and input state are saved first and restored after the loop. An empty
        // beats array exports nothing but still restores them.
        int previousIndex = activeIndex2;
        setPlaying(false, true);
        InitParams config = Engine.params;
        config.beginUpdate();
        boolean hadData = inputActive;
        // Input is switched off without notification so that selectPattern inside the loop is not
        // redirected by the history.
        setPlaying2(false, false);
        currentSlot = loops;

        for (int beat : beats) {
            selectPattern(beat, 0, 0);
            ParameterBank track = currentTrack;
            int[] pitches = track.getPitches();
            int[] durations = track.getDurations();
            exportPattern(prefix + formatTrackName(beat), suffix, bars, pitches, durations, tempo, timeSig);
            exportedCount++;
        }

        setPlaying2(hadData, false);
        selectPattern(previousIndex, 0, 0);
        config.endUpdate();
    }

    public void setSwing(int cmdType, SwingPattern profile) {
        // Clearing first means a new swing setting never coexists with the state it replaces. A
        // null profile gets a default pattern.
        clearAllState();
        swingIndex = cmdType;
        delayState = profile == null ? new SwingPattern(new int[]{0, 1, 2}, true) : profile;
    }

    public final void updateBeatCount() {
        beatCount = computeAdjustedIndex(bpmValue, getTrackLength());
    }

    public void sendParamMidi(int param, byte value, int frame, int delay) {
        // Parameter CC goes out only when output is enabled and bit 0x10 of paramFlags is set. A
        // -1 index or CC means the parameter is unmapped and nothing is sent.
        if (MidiConfig.outputEnabled && (MidiConfig.paramFlags & 0x10) == 16) {
            int index = ControlMap.paramIndex(param);
            if (index != -1) {
                int cc = ControlMap.ccNumbers.get(index);
                if (cc != -1) {
                    sendEvent(MidiConfig.defaultPort, defaultMode, 3, cc, ControlMap.scale(index, value), frame, delay, false);
                }
            }
        }
    }

    public abstract void refreshView();

    @Override
    public void setParam(int index, byte value) {
        currentTrack.setParam(index, value);
    }

    public void render(Recorder.Session session, boolean includeTail, int[] pitches, int[] durations) {
        boolean wasMonitoring = monitorEnabled;
        setMonitorEnabled(false, false);
        setPlaying(false, true);
        resetOffsets();
        InitParams config = Engine.params;
        config.beginUpdate();
        boolean hadData = inputActive;
        // Input is forced on for the render pass, and the previous state is restored after
        // endUpdate.
        setPlaying2(true, false);
        mixer.stopped = true;
        renderStopped = false;
        renderPass = 1;
        renderPattern(session, includeTail, false, pitches, durations);
        renderedCount++;
        Engine.ui.setRenderTarget(null);
        Engine.ui.setRendering(false);
        config.endUpdate();
        setPlaying2(hadData, false);
        setMonitorEnabled(wasMonitoring, false);
    }

    public void setArpeggio(int cmdType, ArpPattern arp) {
        clearAllState();
        arpIndex = cmdType;
        arpeggio = arp == null ? new ArpPattern(new int[]{0, 1}, true) : arp;
    }

    public final void updateVolume() {
        // Priority order is pressMode, then locked, then the current track's tempo.
        if (pressMode) {
            gain = peakLevel;
            return;
        }
        if (locked) {
            gain = fraction;
            return;
        }
        gain = currentTrack.tempo;
    }

    public void sendTransportContinue() {
        if (MidiConfig.outputEnabled && (MidiConfig.transportFlags & 0x10) == 16) {
            sendRealtime(103);
        }
    }

    public void setPlaying2(boolean active, boolean notify) {
        // Acts only on a real change of inputActive. Setting the same value again does not reset
        // state, clear pendingCount or send the notification.
        if (active != inputActive) {
            if (isActiveAndReady()) {
                resetState(false, enabled, true, false);
            } else if (recording)
                onReset2();

            inputActive = active;
            if (pendingCount > 0)
                pendingCount = 0;

            if (active) {
                // A non-negative currentIndex picks that history record's track. In autoMode with
                // a non-empty history, an index at or past the last entry is first reset to 0, so
                // the assignment moves the cursor as a side effect.
                int slot = currentIndex != -1 ? (history.records[autoMode && (history.size > 0 && currentIndex >= history.size - 1) ? (currentIndex = 0) : currentIndex].trackIndex) : -1;
                if (slot != -1) {
                    if (playing) {
                        scheduleStep(slot, true);
                    } else {
                        selectPattern(slot, 0, 0);
                        sendSetting(slot, 0, 0);
                    }
                }
            }

            // The notification goes out as message 89 with value 1 for active and 0 for inactive.
            if (notify)
                sendMidiMessage(89, (byte) (active ? 1 : 0), -1, -1, false);
        }
    }

    public void clearStepEvent(int lane, byte step, boolean notify) {
        SequencerEvent event = currentTrack.lanes[lane].removeEvent(step, !playing);
        // The removed event goes back to the shared eventQueue for reuse. removeEvent is passed
        // true only while stopped.
        if (event != null) {
            eventQueue.add(event);
        }
        if (notify) {
            notifyStepCleared(lane, step);
        }
    }

    public void setTrackMap(int cmdType, NoteMask profile, int[] path) {
        clearAllState();
        mapIndex = cmdType;
        activeSink = profile == null ? new NoteMask(true) : profile;
        dataReady = false;
        mapOrder = path;
    }

    public abstract void sendMidi(PlayMode port, PlayMode fallbackPort, int status, int data1, int data2);

    public void setTrackFlag(boolean flag, int slot) {
        boolean[] flags = currentTrack.flags;
        // Timing update and toggle run only when the flag actually changes.
        if (flag != flags[slot]) {
            flags[slot] = flag;
            updateTiming();
            onToggle();
        }
    }

    public void clearStepEvent(int lane, byte step, byte value, boolean notify) {
        SequencerEvent event = currentTrack.lanes[lane].removeEvent(step, value, !playing);
        if (event != null) {
            eventQueue.add(event);
        }
        if (notify) {
            notifyStepValueCleared(lane, step, value);
        }
    }

    public void setGate(int cmdType, GateSettings profile) {
        clearAllState();
        clipIndex = cmdType;
        clipState = profile == null ? new GateSettings(true, true, true, true, true) : profile;
    }

    public void refreshTempo() {
        recalcTempo(false);
    }

    public void sendEvent(PlayMode port, PlayMode fallbackPort, int status, int data1, int data2, int frame, int delay, boolean priority) {
        // While playing with queueing enabled, timed events are buffered instead of sent at once
        if (delay >= 0 && MidiConfig.queueEnabled && playing) {
            MidiEvent event = (MidiEvent) midiEventPool.obtain();
            event.frame = frame;
            event.delay = delay;
            event.port = port;
            event.fallbackPort = fallbackPort;
            event.status = status;
            event.data1 = data1;
            event.data2 = data2;
            if (priority) {
                priorityMidiEvents.add(event);
                return;
            }
            pendingMidiEvents.add(event);
            return;
        }
        sendMidi(port, fallbackPort, status, data1, data2);
    }

    public void setBarLength(int length) {
        maxValue = length;
        updateBarCount();
    }

    public void setTrackMapDirect(int cmdType, NoteMask profile) {
        setTrackMap(cmdType, profile, null);
        // setTrackMap clears dataReady, so it must be set again after that call and not before.
        dataReady = true;
    }

    public void recalcTempo(boolean force) {
        int stepTicks = getStepTicks();
        int length = getTrackLength();
        // Example: stepTicks 96 over a length of 16 gives a stepDuration of 6.0 with fixedRate. A
        // multiplier of 2 without fixedRate gives 12.0.
        double total = fixedRate ? (double) stepTicks : getStepMultiplier() * stepTicks;
        double previous = this.stepDuration;
        // timingDirty is raised on every change of stepDuration. tempoDirty is not raised while
        // pressMode holds the tempo.
        if ((this.stepDuration = total / length) != previous) {
            if (!pressMode) {
                tempoDirty = true;
            }
            timingDirty = true;
            return;
        }
        // With an unchanged duration, force can still mark the tempo dirty, but never the timing.
        if (force && !pressMode) {
            tempoDirty = true;
        }
    }

    public abstract void sendRealtime(int code);

    public void setPressMode(boolean active) {
        if (active != pressMode) {
            // On entry the current tempo is saved in peakLevel. On exit that saved value is
            // written back through setTempo.
            if (active) {
                peakLevel = getCurrentTempo();
                pressMode = true;
                return;
            }
            pressMode = false;
            setTempo(peakLevel, false, false);
        }
    }

    public String formatTrackName(int index) {
        ParameterBank track = getTrack(index);
        StringBuffer buffer = new StringBuffer("_");
        buffer.append(TextUtil.format(index, 16));
        String name = track.name;
        // The name is appended in parentheses only when it is non-null and non-empty.
        if (name != null && name.length() > 0) {
            buffer.append('(');
            buffer.append(name);
            buffer.append(')');
        }
        return buffer.append(describeTrack(track)).toString();
    }

    public boolean isTrackSelected(int index) {
        if (singleTrackMode) {
            // An activeIndex2 of -1 makes every index count as selected.
            int active = activeIndex2;
            return index == active || active == -1;
        }
        return tracks[index] == currentTrack;
    }

    public final void updateBarCount() {
        barCount = computeAdjustedIndex(maxValue, getTrackLength());
    }

    public void queueRealtime(int code, int frame, int delay) {
        // Same queueing rule as sendEvent, but realtime codes carry no port and always go to the
        // ordinary pending list.
        if (delay >= 0 && MidiConfig.queueEnabled && playing) {
            MidiEvent event = (MidiEvent) midiEventPool.obtain();
            event.frame = frame;
            event.delay = delay;
            event.status = code;
            pendingMidiEvents.add(event);
            return;
        }
        sendRealtime(code);
    }

    public void setBypassed(boolean bypassed) {
        float oldFactor = getCurrentTempo();
        this.bypassed = bypassed;
        // Bypassing only refreshes the volume and sends no tempo notification. Leaving bypass
        // resets offsets and notifies on a change.
        if (bypassed) {
            updateVolume();
            return;
        }
        resetOffsets();
        float newFactor = getCurrentTempo();
        if (oldFactor != newFactor) {
            onTempoChanged(newFactor, oldFactor);
        }
    }

    public ParameterBank[] getTracks() {
        return tracks;
    }

    public boolean hasActiveFlag() {
        // An empty array yields false.
        boolean[] flags = activeFlags;
        int length = flags.length;
        for (int i = 0; i < length; i++) {
            if (flags[i]) {
                return true;
            }
        }
        return false;
    }

    public void disposeTracks() {
        // Null slots are skipped. currentTrack and the mixer are disposed separately.
        for (ParameterBank t : this.tracks) {
            if (t != null) {
                t.dispose();
            }
        }

        if (currentTrack != null) {
            currentTrack.dispose();
        }

        if (mixer != null) {
            mixer.dispose();
        }
    }

    public void sendTransportStart(int frame, int delay) {
        if (MidiConfig.outputEnabled && (MidiConfig.transportFlags & 0x10) == 16) {
            queueRealtime(101, frame, delay);
        }
    }

    public void setLocked(boolean locked) {
        float oldFactor = getCurrentTempo();
        this.locked = locked;
        if (locked) {
            applyLock();
        } else {
            resetOffsets();
        }
        float newFactor = getCurrentTempo();
        if (oldFactor != newFactor) {
            onTempoChanged(newFactor, oldFactor);
        }
    }

    public void pressNote() {
        // activeVoices never exceeds 2.
        if (++activeVoices > 2) {
            activeVoices = 2;
        }
        isPaused = true;
        activeFlags[activeSlot] = true;
        if (playing && recording) {
            onToggle();
        }
    }

    public Recorder.Session getRecordingSession() {
        return recordingSession;
    }

    public boolean hasPendingSlot() {
        return pendingSlot != -1 && !pendingHandled;
    }

    // Hook for subclasses; nothing to do by default.
    public void onIdle() {}

    public void sendTransportStop() {
        if (MidiConfig.outputEnabled && (MidiConfig.transportFlags & 0x10) == 16) {
            sendRealtime(102);
        }
    }

    public void resetCounters() {
        // While playing, only the exporting flag is raised and the counters stay untouched.
        if (playing) {
            exporting = true;
            return;
        }
        tickCounter = 0;
        stepCounter = 0;
    }

    public void releaseNote(int slot) {
        // Only a release on the active slot counts toward the cap of 2. While not paused the count
        // is held at 1 or below, so 2 on release drops to 1.
        if (slot == activeSlot && ++activeVoices > 2) {
            activeVoices = 2;
        }
        if (!isPaused && activeVoices > 1) {
            activeVoices = 1;
        }
        activeFlags[slot] = true;
        if (playing && recording) {
            onToggle();
        }
    }

    public int getTrackLength() {
        return currentTrack.length;
    }

    public boolean hasSwing() {
        return swingIndex != -1;
    }

    public void applyPosition() {
        setPositionValues(stepDuration, getTempoFactor());
    }

    public void sendTrackParamMidi(int param, byte value, int track, int frame, int delay) {
        if (MidiConfig.outputEnabled && (MidiConfig.paramFlags & 0x10) == 16) {
            int index = ControlMap.trackParamIndex(param, track);
            if (index != -1) {
                int cc = ControlMap.ccNumbers.get(index);
                if (cc != -1) {
                    sendEvent(MidiConfig.defaultPort, defaultMode, 3, cc, ControlMap.scale(index, value), frame, delay, false);
                }
            }
        }
    }

    public void startRecording(Recorder.Session session) {
        // The session is stored only after the recorder starts. On failure the stream is closed
        // and the error is rethrown unchecked.
        detachRecording();
        Recorder recorder = AppContext.instance.recorder;
        String path = session.directory + "/tmp.rec";
        DataOutputStream stream = null;
        try {
            stream = FileUtil.openDataOutput(path, false);
            session.output = stream;
            recorder.start(session);
            recordingSession = session;
        } catch (Exception e) {
            finishRecording(null);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            throw new RuntimeException(e);
        }
    }

    public void markRestartPending() {
        // Only recorded while playing; when stopped the call has no effect.
        if (playing) {
            restartPending = true;
        }
    }

    public float getClampedTempo() {
        // pressMode wins, then a lock with a positive fraction. A lock with fraction 0 falls
        // through to the bypass or track tempo.
        if (pressMode) {
            return peakLevel;
        } else if (locked && fraction > 0.0F) {
            return fraction;
        }
        return bypassed ? gain : currentTrack.tempo;
    }

    public boolean canResume() {
        // With an external clock, resuming is allowed only at position 0.
        return !playing && !active2 && (!externalClock || positionTicks == 0L);
    }

    public abstract void setPositionValues(double newTicks, double newTiming);

    public void sendSlotParamMidi(int param, byte value, int slot, int frame, int delay) {
        if (MidiConfig.outputEnabled && (MidiConfig.paramFlags & 0x10) == 16) {
            int index = ControlMap.slotParamIndex(param, slot);
            if (index != -1) {
                int cc = ControlMap.ccNumbers.get(index);
                if (cc != -1) {
                    sendEvent(MidiConfig.defaultPort, defaultMode, 3, cc, ControlMap.scale(index, value), frame, delay, false);
                }
            }
        }
    }

    public void startEngineRecording(Recorder.Session session) {
        // Same sequence as startRecording, but using the engine's recorder.
        detachRecording();
        Recorder recorder = Engine.params.recorder;
        String path = session.directory + "/tmp.rec";
        DataOutputStream stream = null;
        try {
            stream = FileUtil.openDataOutput(path, false);
            session.output = stream;
            recorder.start(session);
            recordingSession = session;
        } catch (Exception e) {
            finishRecording(null);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            throw new RuntimeException(e);
        }
    }

    public void markStopPending() {
        if (playing) {
            stopPending = true;
        }
    }

    public String getDeviationLabel() {
        return "+/-" + String.valueOf(deviation);
    }

    public boolean hasArpeggio() {
        return arpIndex != -1;
    }

    public void resetEnvelopes() {
        int aLen = envelopesA.length;
        ModifierArray[] envA = envelopesA;
        ModifierArray[][] osc = oscBuffersStereo;
        // Each oscBuffersStereo and filterBuffersStereo row needs two channels, and there must be
        // at least as many rows as envelopes.
        for (int i = 0; i < aLen; i++) {
            envA[i].reset();

            for (int j = 0; j < 2; j++) {
                osc[i][j].reset();
            }
        }

        int bLen = envelopesB.length;
        ModifierArray[] envB = envelopesB;
        ModifierArray[][] filt = filterBuffersStereo;
        for (int i = 0; i < bLen; i++) {
            envB[i].reset();

            for (int j = 0; j < 2; j++) {
                filt[i][j].reset();
            }
        }

        int aux1Len = auxA.length;
        ModifierArray[] aux1 = auxA;
        for (int i = 0; i < aux1Len; i++) {
            aux1[i].reset();
        }

        int aux2Len = auxB.length;
        ModifierArray[] aux2 = auxB;
        for (int i = 0; i < aux2Len; i++) {
            aux2[i].reset();
        }

        ampBuffer.reset();
        filterBuffer.reset();
    }

    public void sendFxParamMidi(int param, byte value, int frame, int delay) {
        if (MidiConfig.outputEnabled && (MidiConfig.paramFlags & 0x10) == 16) {
            int index = ControlMap.fxParamIndex(param);
            if (index != -1) {
                int cc = ControlMap.ccNumbers.get(index);
                if (cc != -1) {
                    sendEvent(MidiConfig.defaultPort, defaultMode, 3, cc, ControlMap.scale(index, value), frame, delay, false);
                }
            }
        }
    }

    public void stopPlayback(boolean keepState, boolean finishNow, boolean silent) {
        stopPlayback(keepState, finishNow, silent, true);
    }

    public boolean appendPattern(PatternRecord record) {
        if (!history.add(record)) {
            return false;
        }
        onToggle();
        return true;
    }

    public long getClockTime() {
        // The configured offset is added to the raw clock time on every read.
        return clock.clockTime + MidiConfig.clockOffset;
    }

    public boolean isClockRunning() {
        Clock current = mixer;
        return current != null && !current.stopped;
    }

    public void detachRecording() {
        Recorder.Session session = recordingSession;
        if (session != null) {
            // Only unlinks the stream from the session; it is not closed here.
            session.output = null;
            recordingSession = null;
        }
    }

    public void sendMixParamMidi(int param, byte value, int frame, int delay) {
        if (MidiConfig.outputEnabled && (MidiConfig.paramFlags & 0x10) == 16) {
            int index = ControlMap.mixParamIndex(param);
            if (index != -1) {
                int cc = ControlMap.ccNumbers.get(index);
                if (cc != -1) {
                    sendEvent(MidiConfig.defaultPort, defaultMode, 3, cc, ControlMap.scale(index, value), frame, delay, false);
                }
            }
        }
    }

    public void stopPlayback(boolean keepState, boolean finishNow, boolean silent, boolean cleanFlags) {
        float oldFactor = getCurrentTempo();
        boolean sFree;
        if (playing) {
            finishStop(finishNow);
            sFree = false;
        } else {
            if (!keepState) {
                // Reset the track's playback state after a short delay
                new DelayedRunnable((int) getClockTime() + 10, new Callback() {
                    @Override
                    public void run() {
                        Sequencer.this.currentTrack.stopAll();
                        Sequencer.this.currentTrack.resetAll();
                    }
                });
            }
            sFree = true;
        }

        // Both values are read before resetState runs, so the advance decision uses the state from
        // before the reset.
        boolean listenerInput = followEnabled && (heldNotes.size() > 0 || armed && followStep.trackIndex >= 0);
        boolean advancePending = advanceOnStop;
        resetState(sFree, keepState, cleanFlags, true);
        if (advancePending && listenerInput) {
            // Advancing past the last history entry wraps the cursor to 0.
            if (++currentIndex > history.size - 1) {
                currentIndex = 0;
            }

            setRowCursor(currentIndex);
        }

        if (inputActive) {
            PatternList list = history;
            int size = list.size;
            if (size > 0) {
                int index = currentIndex;
                // Reselects the track only for a cursor inside the history. An empty history or an
                // out-of-range index leaves the selection unchanged.
                if (index >= 0 && index <= size - 1) {
                    int trackIndex = list.records[index].trackIndex;
                    activeIndex2 = trackIndex;
                    selectTrack(tracks[trackIndex], 0, 0);
                    sendSetting(trackIndex, 0, 0);
                }
            }
        }

        // Listeners are told only when the effective tempo differs from the value read on entry.
        float fc = getCurrentTempo();
        if (oldFactor != fc) {
            onTempoChanged(fc, oldFactor);
        }
    }

    public long getSyncTime() {
        return clock.syncTime + MidiConfig.syncOffset;
    }

    public boolean isChainMode() {
        return chainMode;
    }

    public void resetOffsets() {
        setOffsetPercent(0, false);
        setSpeedPercent(0, false);
        fractionalPosition = 0.0F;
    }

    public void sendPartParamMidi(int part, int param, byte value, int sub, int frame, int delay, boolean priority) {
        if (MidiConfig.outputEnabled && (MidiConfig.paramFlags & 0x10) == 16) {
            int index = ControlMap.partParamIndex(param, sub);
            if (index != -1) {
                int cc = ControlMap.partCcNumbers.get(index);
                if (cc != -1) {
                    // The fallback port is selectedPartPort only for the part that matches
                    // outputPort; all other parts fall back to defaultMode.
                    sendEvent(MidiConfig.partPorts[part], part == outputPort ? MidiConfig.selectedPartPort : defaultMode, 3, cc, ControlMap.scalePart(index, value), frame, delay, priority);
                }
            }
        }
    }
}
