package unnamed;

import com.jalvilix.audio.composer.MidiEvent;
import com.jalvilix.audio.composer.SequencerEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

public abstract class Sequencer extends AbstractSynth implements Playable, Lifecycle2, Controllable {
    public static final Random random = new Random();

    public static int sampleLimit = 50000;
    public static final AudioBuffer audioBuffer = new AudioBuffer(new EventQueue(SequencerEvent.class, 0));
    public static final EventQueue eventQueue = new EventQueue(SequencerEvent.class, 1700);
    public static final PlayMode defaultMode = PlayMode.DEFAULT;

    public ActionHandler currentTrack;
    public ActionHandler[] tracks;
    public int activeIndex2;
    public int activeIndex;

    public int position;
    public int colIndex;
    public int level;
    public boolean locked = false;
    public float fraction = 0f;
    public boolean enabled;
    public boolean recording;
    public int activeSlot;
    public int activeVoices;
    public int bar;
    public int beat;
    public boolean active = false;
    public boolean fixedRate;
    public boolean armed2;
    public boolean armed3 = false;
    public long bufferLength;
    public long positionTicks;
    public int currentSlot;
    public int currentIndex;
    public int countdown;
    public int bankIndex;
    public int columnPos;
    public boolean followEnabled = false;
    public boolean anchorSet;
    public int batchDepth;
    public boolean isActive;
    public boolean needsReset;
    public double pitchRatio;
    public boolean dataChanged = false;
    public boolean inputActive = false;
    public boolean dirtyFlag = false;
    public int countB = 0;
    public int countC = 0;
    /**
     * Table for the bar lookup in processTick.
     */
    public long[] controllerValues = new long[12];
    /**
     * Table for the beat lookup and the fractional position in processTick.
     */
    public long[] durationsB = new long[12];
    public long accumulatedTicks = 0;
    public long carryOver = 0;
    public long carryPending = 0;
    public int pendingShift = 0;
    public boolean dirtyRender = false;
    public RecordingContext.SampleInfo currentRenderer = null;
    public int pendingOps = 0;
    public int lastSteps = 0;
    public float fractionalPosition = 0f;
    public boolean dirtyNote = false;
    public EventQueue2 eventQueue2 = new EventQueue2(32);
    public long altLength;
    public boolean editing = false;
    /**
     * -1 means no grid is queued.
     */
    public int mapIndex = -1;
    public NoteMask activeSink = null;
    public boolean invert = false;
    public ActionHandler activeBank = null;
    public int activeProgramIndex = -1;
    public BankState activeProgram = null;
    public int blockIndex = -1;
    public boolean dragging = false;
    public boolean isFadeOut = false;
    public boolean flagA = false;
    public boolean flagB = false;
    public int clipIndex = -1;
    public AppConfig.Listener listener = null;
    /**
     * MIDI events waiting for their bar step, in step order, because processTick stops releasing
     * at the first event that does not match.
     */
    public EventQueue2 bufferA = new EventQueue2(512);
    /**
     * MIDI events waiting for their beat step, kept in step order like bufferA.
     */
    public EventQueue2 bufferB = new EventQueue2(512);

    /**
     * Writes the pending instant recording to its final file through the temporary tmp.rec in the
     * renderer's directory. clearRecording runs whether this succeeds or fails.
     */
    public void saveRecording(final ProgressListener listener) {
        final RecordingContext recordingContext = Session.instance.recordingContext;
        boolean success = false;
        final RecordingContext.SampleInfo info = currentRenderer;
        if (info != null) {
            final String outFile = info.directory + "/tmp.rec";
            final String renderOutputPath = info.directory + "/" + info.name + StringUtils.fileSuffix(8);
            DataOutputStream dataOut = null;
            DataInputStream dataIn = null;
            DataOutputStream stream = null;
            try {
                dataOut = info.output;
                recordingContext.stop();
                if (info.recordedSize() == 0) { // nothing recorded: only close the output
                    dataOut.close();
                    // Cleared so the finally block does not close it a second time.
                    dataOut = null;
                } else {
                    recordingContext.writeTo(dataOut);
                    dataOut.close();
                    dataIn = Engine.files.openInput(outFile);
                    // available() gives the byte count that the reader is given as the data
                    // length.
                    final int bytesLeft = dataIn.available();

                    RecordingReader recordingReader = new RecordingReader(info.sampleRate, info.channelCount, info.bitDepth, false, bytesLeft, false, info.frameCount);
                    stream = FileOpener.openOutput(renderOutputPath, false);
                    // the loop type selects how the temporary recording is written out
                    switch (info.loopType) {
                        // Loop types 1 and 0 both apply recordingContext.levels and differ only in
                        // the flag passed; any other type is written raw.
                        case 1:
                            RecordingWriter.writeProcessed(dataIn, stream, recordingReader, recordingContext.levels, false, listener);
                            break;
                        case 0:
                            RecordingWriter.writeProcessed(dataIn, stream, recordingReader, recordingContext.levels, true, listener);
                            break;
                        default:
                            RecordingWriter.writeRaw(dataIn, stream, recordingReader, listener);
                            break;
                    }

                    try {
                        dataIn.close();
                    } catch (IOException ioe) { }
                    try {
                        stream.close();
                    } catch (IOException ioe) { }
                }
                // The temporary file is deleted on both the empty and the written path, but not
                // when an exception is thrown.
                new File(outFile).delete();
                success = true;
            } catch (Exception e) {
                success = false;
                // Any failure is rethrown unchecked after the finally block has closed whatever
                // streams are still open.
                throw new RuntimeException(e);
            } finally {
                if (!success) { // cleanup

                    if (dataOut != null) {
                        try {
                            dataOut.close();
                        } catch (IOException ioe) { }
                    }
                    if (dataIn != null) {
                        try {
                            dataIn.close();
                        } catch (IOException ioe) { }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ioe) { }
                    }
                }
                clearRecording();
            }

        } else {
            // Without a renderer the context is still stopped, and only the save is skipped.
            recordingContext.stop();
            Logger.error("ERROR: Unable to save instant recording");
        }
    }

    public ActionHandler getCurrentGrid() {
        return currentTrack;
    }

    public boolean hasQueuedIndex() {
        return mapIndex != -1;
    }

    public void resetAndRefresh() {
        dirtyRender = false;
        currentTrack.setTempo(getClampedTempo());
    }

    public void sendNoteEvent(final int index, final int baseIndex, final byte noteIdx, final int col, final int row, final int offset, final boolean real) {
        // Sent only with MIDI enabled and bit 0x10 of midiFlags set. The selected track uses
        // selectedMode and all others use defaultMode.
        if (AppConfig.midiEnabled && (AppConfig.midiFlags & 0x10) == 16) {
            final int cci = Tables.noteController(baseIndex, col);
            // A -1 from either lookup means no mapping, and nothing is sent.
            if (cci != -1) {
                final int event = Tables.controllerMap.lookup(cci);
                if (event != -1) {
                    int value = Tables.scaleValue(cci, noteIdx);
                    sendEvent(AppConfig.trackModes[index], (index == activeIndex2) ? AppConfig.selectedMode : defaultMode, 3, event, value, row, offset, real);
                }
            }
        }
    }

    /**
     * refreshAll runs on a pool thread, so it may finish after this method returns.
     */
    public void scheduleUpdate(final boolean b, final boolean f) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                refreshAll(false, b, f);
            }
        });
    }

    /**
     * Maps the clock position onto column, bar and beat. It moves the column latch, copies pending
     * data while recording and releases queued MIDI events due at the new bar or beat.
     */
    public final void processTick() {
        final int lc = columnPos;

        final ActionHandler grid = currentTrack;
        long agg = positionTicks - getEndClockTime();
        if (agg <= 0) {
            // A non-positive offset is wrapped forward by one full cycle of columnCount columns.
            agg += bufferLength * grid.columnCount;
        }

        // column that contains the current position
        int colResult = 0;
        // Finds the column whose range holds agg; a value exactly on a boundary belongs to the
        // lower column. E.g. bufferLength 960, agg 2000: 2000 > 960 and > 1920 but not > 2880, so
        // column 2.
        while (agg > (colResult + 1) * bufferLength) {
            colResult++;
        }

        if (lc != colResult) {
            // With fixedRate or anchorSet the latch only moves when the new column equals
            // position; otherwise it follows every column change.
            if (fixedRate || anchorSet) {
                if (colResult == position) {
                    setColumnLatch(colResult);
                }
            } else {
                setColumnLatch(colResult);
            }
        }

        // From here agg is the offset inside the column.
        agg -= (bufferLength * colResult);

        float tickResult = tickToBeat(agg, durationsB);
        int steps = grid.stepCount;
        // Values below zero clamp to 0, and values at or above steps are reduced by steps once.
        if (tickResult < 0) {
            tickResult = 0;
        } else if (tickResult >= steps) {
            tickResult -= steps;
        }
        setZoom(tickResult);

        boolean barChanged = false;

        int barVal = findTrackIndex(agg, controllerValues);
        if (barVal < 0) {
            barVal = 0;
        } else if (barVal >= steps) {
            barVal -= steps;
        }
        // Changes are tracked so that the recording copy and the MIDI release below run once per
        // new bar or beat.
        if (barVal != bar) {
            barChanged = true;
            bar = barVal;
        }

        boolean beatChanged = false;
        int barVal2 = findTrackIndex(agg, durationsB);
        if (barVal2 < 0) {
            barVal2 = 0;
        } else if (barVal2 >= steps) {
            barVal2 -= steps;
        }
        if (barVal2 != beat) {
            beatChanged = true;
            beat = barVal2;
        }

        if (inputActive && colResult == 0 && barVal2 == 0) {
            setRowCursor(currentIndex);
        }

        // While recording, each new bar copies pending data for every bank, enabled slot, channel
        // array and the main and global channels. Disabled slots are skipped.
        if (barChanged) {
            if (recording) {
                for (ChannelController channelController : grid.banks) {
                    copyPendingBytes(channelController, colResult, barVal);
                    for (Slot slot : channelController.slots) {
                        if (slot.state.isEnabled()) {
                            copyPendingBytes(slot, colResult, barVal);
                        }
                    }
                }
                for (ChannelController channelController2 : grid.boxSlots) {
                    copyPendingBytes(channelController2, colResult, barVal);
                    for (Slot slot : channelController2.slots) {
                        if (slot.state.isEnabled()) {
                            copyPendingBytes(slot, colResult, barVal);
                        }
                    }
                }
                for (ChannelArray channelArray : grid.channelArrays) {
                    copyPendingBytes(channelArray, colResult, barVal);
                }
                for (ChannelArray channelArray : grid.extraChannelArrays) {
                    copyPendingBytes(channelArray, colResult, barVal);
                }
                copyPendingBytes(grid.mainChannel, colResult, barVal);
                copyPendingBytes(grid.globalChannel, colResult, barVal);
            }
        }

        if (AppConfig.midiEnabled) {
            // Nothing is emitted while isActive is set or enabled is clear. Each buffer releases
            // only the events at its head whose step equals the new bar (bufferA) or beat
            // (bufferB), and stops at the first that does not match.
            if (barChanged && beatChanged && !isActive && enabled) {
                EventQueue2 queue2 = bufferA;
                while (queue2.size() > 0) {
                    MidiEvent midiEvent = (MidiEvent) queue2.peek();
                    if (midiEvent.step == barVal) {
                        queue2.removeFirst();
                        emitEvent(midiEvent.trackMode, midiEvent.focusMode, midiEvent.type, midiEvent.data1, midiEvent.data2);
                        // Released only after emitEvent has read its fields.
                        midiEvent.release();
                    } else {
                        break;
                    }
                }
                queue2 = bufferB;
                while (queue2.size() > 0) {
                    MidiEvent midiEvent = (MidiEvent) queue2.peek();
                    if (midiEvent.step == barVal2) {
                        queue2.removeFirst();
                        emitEvent(midiEvent.trackMode, midiEvent.focusMode, midiEvent.type, midiEvent.data1, midiEvent.data2);
                        midiEvent.release();
                    } else {
                        break;
                    }
                }
            } else if (barChanged && !isActive && enabled) {
                EventQueue2 queue3 = bufferA;
                while (queue3.size() > 0) {
                    MidiEvent midiEvent = (MidiEvent) queue3.peek();
                    if (midiEvent.step == barVal) {
                        queue3.removeFirst();
                        emitEvent(midiEvent.trackMode, midiEvent.focusMode, midiEvent.type, midiEvent.data1, midiEvent.data2);
                        midiEvent.release();
                    } else {
                        break;
                    }
                }
            } else if (beatChanged && !isActive && enabled) {
                EventQueue2 queue4 = bufferB;
                while (queue4.size() > 0) {
                    MidiEvent midiEvent = (MidiEvent) queue4.peek();
                    if (midiEvent.step == barVal2) {
                        queue4.removeFirst();
                        emitEvent(midiEvent.trackMode, midiEvent.focusMode, midiEvent.type, midiEvent.data1, midiEvent.data2);
                        midiEvent.release();
                    } else {
                        break;
                    }
                }
            }
        }
    }

    public BoxSlot getActiveSlot() {
        // activeIndex2 must be a valid index into currentTrack.boxSlots.
        return currentTrack.boxSlots[activeIndex2];
    }

    public boolean hasAnyPending() {
        return hasQueuedIndex() || hasArpeggio() || hasSwing() || hasNextIndex();
    }

    public void resetCounters2() {
        batchDepth = 0;
        countdown = 0;
        activeSlot = 0;
        refreshAll(true, false, false);
        refreshAll(true, false, false);
    }

    /**
     * -999 marks an event sent as type 5 with eventVal mapped over -100..100 and a second value of
     * -1. Any other event goes through controllerMap as type 3 and is dropped when the map gives
     * -1.
     */
    public void sendControlEvent(final int index, final int event, final byte eventVal, final int col, final int row, final boolean real) {
        if (AppConfig.midiEnabled && (AppConfig.midiFlags & 0x10) == 16) {
            if (event == -999) {
                sendEvent(AppConfig.trackModes[index], (index == activeIndex2) ? AppConfig.selectedMode : defaultMode, 5, Tables.mapRange((short) eventVal, -100, 100), -1, col, row, real);
            } else {
                final int event2 = Tables.controllerMap.lookup(event);
                if (event2 != -1) {
                    sendEvent(AppConfig.trackModes[index], (index == activeIndex2) ? AppConfig.selectedMode : defaultMode, 3, event2, Tables.scaleValue(event, eventVal), col, row, real);
                }
            }
        }
    }

    /**
     * Same steps as saveRecording, but uses Engine.audio's recording context and calls
     * refreshAll(true, false, false) on failure before rethrowing.
     */
    public void saveRecordingPaused(final ProgressListener listener) {
        final RecordingContext recordingContext = Engine.audio.recordingContext;
        boolean success = false;
        final RecordingContext.SampleInfo info = currentRenderer;
        if (info != null) {
            final String outFile = info.directory + "/tmp.rec";
            final String renderOutputPath = info.directory + "/" + info.name + StringUtils.fileSuffix(8);
            DataOutputStream dataOut = null;
            DataInputStream dataIn = null;
            DataOutputStream stream = null;
            try {
                dataOut = info.output;
                recordingContext.stop();
                if (info.recordedSize() == 0) { // nothing recorded: only close the output
                    dataOut.close();
                    dataOut = null;
                } else {
                    recordingContext.writeTo(dataOut);
                    dataOut.close();
                    dataIn = Engine.files.openInput(outFile);
                    final int bytesLeft = dataIn.available();

                    RecordingReader recordingReader = new RecordingReader(info.sampleRate, info.channelCount, info.bitDepth, false, bytesLeft, false, info.frameCount);
                    stream = FileOpener.openOutput(renderOutputPath, false);
                    // the loop type selects how the temporary recording is written out
                    switch (info.loopType) {
                        case 1:
                            RecordingWriter.writeProcessed(dataIn, stream, recordingReader, recordingContext.levels, false, listener);
                            break;
                        case 0:
                            RecordingWriter.writeProcessed(dataIn, stream, recordingReader, recordingContext.levels, true, listener);
                            break;
                        default:
                            RecordingWriter.writeRaw(dataIn, stream, recordingReader, listener);
                            break;
                    }

                    try {
                        dataIn.close();
                    } catch (IOException ioe) { }
                    try {
                        stream.close();
                    } catch (IOException ioe) { }
                }
                new File(outFile).delete();
                success = true;
            } catch (Exception e) {
                success = false;
                refreshAll(true, false, false);
                throw new RuntimeException(e);
            } finally {
                if (!success) { // cleanup

                    if (dataOut != null) {
                        try {
                            dataOut.close();
                        } catch (IOException ioe) { }
                    }
                    if (dataIn != null) {
                        try {
                            dataIn.close();
                        } catch (IOException ioe) { }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ioe) { }
                    }
                }
                clearRecording();
            }

        } else {
            recordingContext.stop();
            Logger.error("ERROR: Unable to save instant recording");
        }
    }

    /**
     * Position as a fraction of one column (fixedRate) or of getCurrentSize() columns, scaled by
     * pitchRatio. E.g. fixedRate, bufferLength 1000, position 2, 2500 ticks: (2500 - 2000) / 1000
     * = 0.5 times pitchRatio.
     */
    public double getProgress() {
        final long bl = bufferLength;
        // altLength stands in for positionTicks while anchorSet is true.
        long diff = anchorSet ? altLength : positionTicks;
        long fix;
        if (fixedRate) {
            fix = position * bl;
            diff -= fix;
            fix = bl;
        } else {
            fix = bl * getCurrentSize();
        }
        // Returns before dividing, so a zero diff gives 0 even when fix is 0.
        if (diff == 0) {
            return 0d;
        }
        return (pitchRatio * diff) / (double) fix;
    }

    public int getSelectedIndex() {
        return activeIndex2;
    }

    public boolean isWaiting() {
        return editing;
    }

    /**
     * inputActive is held true during the reset and set back to false only if it was false before.
     */
    public void resetWithFlag() {
        if (!inputActive) {
            inputActive = true;
            resetCounters2();
            inputActive = false;
        } else {
            resetCounters2();
        }
    }

    public void sendPitchEvent(final int index, final int event, final byte eventVal, final int col, final int row, final boolean real) {
        if (AppConfig.midiEnabled && (AppConfig.midiFlags & 0x10) == 16) {
            final int event2 = Tables.pitchController(event);
            if (event2 != -1) {
                // -999 from pitchController is sent the same way as in sendControlEvent.
                if (event2 == -999) {
                    sendEvent(AppConfig.trackModes[index], (index == activeIndex2) ? AppConfig.selectedMode : defaultMode, 5, Tables.mapRange((short) eventVal, -100, 100), -1, col, row, real);
                } else {
                    final int event3 = Tables.controllerMap.lookup(event2);
                    if (event3 != -1) {
                        sendEvent(AppConfig.trackModes[index], (index == activeIndex2) ? AppConfig.selectedMode : defaultMode, 3, event3, Tables.scaleValue(event2, eventVal), col, row, real);
                    }
                }
            }
        }
    }

    /**
     * Exchanges the contents of activeProgram and banks[index] through a temporary row: target to
     * backup, activeProgram to target, then backup to activeProgram. activeBank must be set. When
     * activeProgram already is banks[index] nothing is copied, but clearRecording2 and
     * notifyChanged still run.
     */
    public void swapTrack(final int index) {
        if (activeProgram != currentTrack.banks[index]) {
            ActionHandler prevBank = activeBank;
            int prevIndex = activeProgramIndex;
            BankState destGridRow = currentTrack.banks[index];
            destGridRow.prepare();
            for (Slot slot : destGridRow.slots) {
                slot.prepare();
            }

            BankState backupGridRow = new BankState(8, 16, null, null);
            // The backup takes the larger of the two column counts, so neither row is cut short.
            backupGridRow.setColumnCount(prevBank.columnCount > currentTrack.columnCount ? prevBank.columnCount : currentTrack.columnCount);
            GridOps.copyRow(destGridRow, backupGridRow, blockIndex, dragging, isFadeOut, flagA, flagB);
            GridRow backup = backupGridRow;
            GridOps.copyRow(activeProgram, destGridRow, blockIndex, dragging, isFadeOut, flagA, flagB);
            // With blockIndex set, columns are remapped between the two banks' column counts after
            // each copy.
            if (blockIndex != -1) {
                currentTrack.remapColumns(prevBank.columnCount, currentTrack.columnCount, index, blockIndex);
            }

            if (dragging || isFadeOut) {
                destGridRow.refresh();
                destGridRow.assignIndex(index);
            }
            GridOps.copyRow(backup, activeProgram, blockIndex, dragging, isFadeOut, flagA, flagB);
            if (blockIndex != -1) {
                prevBank.remapColumns(currentTrack.columnCount, prevBank.columnCount, prevIndex, blockIndex);
            }
            // activeProgram is refreshed and reindexed only when its bank is currentTrack.
            if (prevBank == currentTrack && (dragging || isFadeOut)) {
                activeProgram.refresh();
                activeProgram.assignIndex(prevIndex);
            }
            backup.dispose();
        }
        clearRecording2();
        notifyChanged();
    }

    public static class CellEvent {
        public NoteCell target;
        public short delay;
        public byte channel;

        /**
         * The constructor takes channel before delay, unlike the field order.
         */
        public CellEvent(NoteCell target, byte channel, short delay) {
            this.target = target;
            this.delay = delay;
            this.channel = channel;
        }
    }

    public void refreshOutput() {
        AppConfig.setLevel(getCurrentLevel());
    }

    public BankState getSelectedTrack() {
        return currentTrack.banks[currentSlot];
    }

    public boolean hasNextIndex() {
        return clipIndex != -1;
    }

    public void clearAccumulators() {
        accumulatedTicks = 0;
        carryOver = 0;
        carryPending = 0;
        pendingShift = 0;
    }

    public void sendProgramEvent(final int index, final int event, final byte eventVal, final int col, final int row, final boolean real) {
        if (AppConfig.midiEnabled && (AppConfig.midiFlags & 0x10) == 16) {
            final int event2 = Tables.programController(event);
            if (event2 != -1) {
                final int event3 = Tables.controllerMap.lookup(event2);
                if (event3 != -1) {
                    sendEvent(AppConfig.trackModes[index], (index == activeIndex2) ? AppConfig.selectedMode : defaultMode, 3, event3, Tables.scaleValue(event2, eventVal), col, row, real);
                }
            }
        }
    }

    /**
     * Swaps tracks[mapIndex] and tracks[index], so mapIndex must be a valid index here. The
     * current track is flushed first when either index is the active one, so the copies include
     * its latest data.
     */
    public void exchangeGrids(final int index) {
        int gridA = mapIndex, gridB = index;
        ActionHandler gridRow = tracks[gridA];
        if (gridA == activeIndex) {
            currentTrack.flush();
        }
        NoteMask sink = activeSink;
        if (gridB == activeIndex) {
            currentTrack.flush();
        }
        // Both copies of B are taken before any merge. copyA2 gets A merged in and becomes the new
        // B. copyA1 is merged into a copy of A that becomes the new A, and is then recycled.
        final ActionHandler copyA1 = GridOps.duplicate(tracks[gridB]);
        final ActionHandler copyA2 = GridOps.duplicate(tracks[gridB]);
        GridOps.merge(gridRow, copyA2, sink, null);
        final ActionHandler copyB = GridOps.duplicate(gridRow);
        GridOps.merge(copyA1, copyB, sink, null);
        setBank(copyA2, gridB);
        setBank(copyB, gridA);
        copyA1.recycle();
        clearAllState();
        notifyChanged();
    }

    /**
     * Start only counts back from the end, end only counts from the start, and both or neither
     * give the middle. E.g. cycleLength 1000, posPercent 25: 750, 250 and 500. The product is
     * computed in long.
     */
    public final long computeOffset(boolean start, boolean end, long cycleLength, int posPercent) {
        if (start && !end) {
            return cycleLength - (posPercent * cycleLength / 100);
        } else if (!start && end) {
            return (posPercent * cycleLength / 100);
        } else {
            return cycleLength / 2;
        }
    }

    public int getIndex() {
        return currentSlot;
    }

    public boolean isActiveAndReady() {
        return !enabled && armed2;
    }

    public void clearWaiting() {
        editing = false;
    }

    public void selectPosition(final int index, final int skipTicks) {
        selectCell(index, skipTicks, -1, -1, false);
    }

    /**
     * Inverse of getProgress. It turns fraction adv into a tick shift and splits it into whole
     * columns (pendingShift), a remainder within one gap (carryPending) and the full shift
     * (carryOver). getCurrentLength() must be non-zero, or the long division throws.
     */
    public void seekToFraction(double adv) {
        long gap = bufferLength / getCurrentLength();
        long bl = bufferLength;
        long currentPos = anchorSet ? altLength : positionTicks;
        long pbl;
        if (fixedRate) {
            long pos = position * bl;
            pbl = bl;
            currentPos -= pos;
        } else {
            pbl = getCurrentSize() * bl;
        }
        // Dividing by pitchRatio undoes the scaling that getProgress applies.
        long amt = (long) ((adv * pbl) / pitchRatio) - currentPos;
        long pgap = pbl - gap;
        // A shift longer than one cycle less one gap is wrapped the other way, so the shorter
        // direction is taken.
        if (amt > pgap) {
            amt -= pbl;
        } else if (amt < -pgap) {
            amt += pbl;
        }
        long ncol = 0;
        // The comparisons are strict, so a shift of exactly one column stays in amt1P rather than
        // counting as a column. Long division truncates toward zero, so a negative shift keeps its
        // sign in ncol and bar.
        if (amt > bl) {
            ncol = amt / bl;
        } else if (amt < -bl) {
            ncol = amt / bl;
        }
        // E.g. bl 1000, gap 250, amt 2600: ncol 2, amt1P 600, bar 2, amt1 100.
        long amt1P = ncol == 0 ? amt : amt - ncol * bl;
        long bar = 0;
        if (amt1P > gap) {
            bar = amt1P / gap;
        } else if (amt1P < -gap) {
            bar = amt1P / gap;
        }
        long amt1 = bar == 0 ? amt1P : amt1P - bar * gap;
        // accumulatedTicks sums every seek; clearAccumulators resets it together with the other
        // three.
        accumulatedTicks += amt;
        carryOver = amt;
        carryPending = amt1;
        pendingShift = (int) ncol;
    }
}
