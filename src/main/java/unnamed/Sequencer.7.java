package unnamed;
import com.jalvilix.audio.composer.SequencerEvent;
import java.util.NoSuchElementException;

/**
 * Pattern sequencer: step position, pattern selection, recording state and cell edits.
 */
public abstract class Sequencer
    extends AbstractSynth
    implements Playable, Lifecycle2, Controllable
{
    public static final AudioBuffer SHARED_AUDIO_BUFFER
        = new AudioBuffer(new EventQueue(SequencerEvent.class, 0));
    /**
     * Shared by all instances; render moves its events into the shared buffer and empties it.
     */
    public static final EventQueue SHARED_EVENT_QUEUE = new EventQueue(SequencerEvent.class, 1700);
    public static boolean compactRange = false;
    public static boolean debugFlag = false;
    public static boolean autoBindEnabled = true;
    public static ParameterBank sharedBank = null;
    public static boolean sharedCacheEnabled = true;
    public static final RenderStatus renderStatus = new RenderStatus();
    public static final PlayMode DEFAULT_PLAY_MODE = PlayMode.DEFAULT;
    public boolean isActive;
    public boolean fixedRate;
    public Clock mixer;
    public ParameterBank currentTrack;
    public ParameterBank[] tracks;
    public boolean dirty;
    public int activeIndex;
    public boolean isPaused;
    public int currentSlot;
    public int activeIndex2;
    public boolean[] activeFlags;
    public PatternList history;
    public ControlOutput controlOutput;
    public int rowCursor;
    public int exportIndex;
    public int exportCount;
    public boolean stepsChanged;
    public int sampleRate;
    public int channelIndex;
    public int fallbackA;
    public float gain;
    public long fallbackB;
    public int channelBase;
    public int shuffle;
    public boolean armed;
    public boolean enabled;
    public boolean recording;
    public boolean armed2;
    public ModifierArray[] auxA;
    public ModifierArray[] auxB;
    public ModifierArray ampBuffer;
    public ModifierArray filterBuffer;
    public int barIndex;
    public int controllerStep;
    public double samplePosition;
    public int noteStep;
    public int stepMode;
    public int columnPos;
    public int level;
    public float offset;
    public float baseOffset;
    public boolean locked = false;
    public boolean isHeld = false;
    public boolean updateOnSelect = false;
    public boolean followEnabled = false;
    public boolean dataChanged = false;
    public boolean inputActive = false;
    public boolean autoMode = false;
    public int countA = 0;
    public int countB = 0;
    public int countC = 0;
    public int countD = 0;
    public long[] controllerValues = new long[12];
    public long[] durationsB = new long[12];
    public long accumulatedTicks = 0L;
    public long carryOver = 0L;
    public long carryPending = 0L;
    public int pendingShift = 0;
    public boolean isSwapping = false;
    public int barCount = 1;
    public int beatCount = 1;
    public int bpmValue = 50;
    public long pendingSamples = 0L;
    public int holdCount = 0;
    public long elapsedTicks = 0L;
    public boolean dirtyRender = false;
    public int lastSteps = 0;
    public float fractionalPosition = 0.0F;
    public EventQueue2 eventQueue2 = new EventQueue2(32);
    public boolean editing = false;
    public EditRecord activeSegment = new EditRecord();
    public boolean cursorActive = false;
    public int mapIndex = -1;
    public NoteMask activeSink = null;
    public int[] mapOrder = null;
    public boolean invert = false;
    public ParameterBank activeBank = null;
    public int activeProgramIndex = -1;
    public int blockIndex = -1;
    public boolean dragging = false;
    public boolean isFadeOut = false;
    public boolean flagA = false;
    public boolean flagB = false;
    public boolean frozen = false;
    public boolean needsRender = false;
    public ParameterBank clipboardBank = null;

    public static class CellEdit
    {
        public Cell cell;
        public short value;
        public byte control;

        public CellEdit(Cell cell, byte control, short value)
        {
            this.cell = cell;
            this.value = value;
            this.control = control;
        }
    }

    public boolean[] getPatternFlags()
    {
        return currentTrack.flags;
    }

    /**
     * Exports either each selected track and lane on its own, or all of them at once.
     * The settings' name is restored afterwards.
     */
    public final void exportSelection(
        RecordingContext.ExportSettings settings,
        boolean separately,
        boolean filtered,
        boolean counted,
        int[] trackIndexes,
        int[] laneIndexes
    )
    {
        String baseName = settings.name;
        int laneIndex = 0;

        if (separately)
        {
            if (hasTrackExport())
            {
                for (int n = 0; n < trackIndexes.length; n++)
                {
                    exportIndex = n;
                    Engine.output.setIndexes(new int[]{trackIndexes[n]});
                    Engine.output.setFiltered(filtered);
                    settings.name = baseName + AppFlags.trackSuffix(trackIndexes[n]);
                    exportPattern(settings);

                    // exportCount grows once per exportPattern call, and only when counted is set.
                    if (counted)
                    {
                        exportCount++;
                    }
                }
            }

            if (hasLaneExport())
            {
                for (int n = 0; n < laneIndexes.length; n++)
                {
                    // Lane export indexes follow the track indexes unless compactRange is set.
                    // With 3 tracks, lanes get 3 and 4; with compactRange they get 0 and 1.
                    exportIndex = (compactRange ? 0 : trackIndexes.length) + n;
                    // lanes are addressed after all tracks
                    int[] indexes = {laneIndexes[n] + AppFlags.trackCount};
                    Engine.output.setIndexes(indexes);
                    Engine.output.setFiltered(filtered);
                    settings.name = baseName + AppFlags.laneSuffix(laneIndexes[n]);
                    exportPattern(settings);

                    if (counted)
                    {
                        exportCount++;
                    }
                }
            }
        }
        else
        {
            exportIndex = 0;
            // A combined export puts all track indexes first, then all lane indexes offset by
            // AppFlags.trackCount. With trackCount 8, lane 2 becomes 10.
            int[] indexes = new int[trackIndexes.length + laneIndexes.length];
            int trackIndex = 0;
            int target = 0;

            while (trackIndex < trackIndexes.length)
            {
                indexes[target] = trackIndexes[trackIndex];
                trackIndex++;
                target++;
            }

            while (laneIndex < laneIndexes.length)
            {
                indexes[target] = laneIndexes[laneIndex] + AppFlags.trackCount;
                laneIndex++;
                target++;
            }

            Engine.output.setIndexes(indexes);
            Engine.output.setFiltered(filtered);
            // Only a filtered combined export gets a selection suffix.
            settings.name = filtered ? baseName + AppFlags.selectionSuffix(trackIndexes, laneIndexes) : baseName;
            exportPattern(settings);

            if (counted)
            {
                exportCount++;
            }
        }

        // Each export changed the name, so the caller's name is put back.
        settings.name = baseName;
    }

    public void refreshNode(ViewNode node)
    {
        node.refresh();
        dirtyRender = true;
    }

    public void setSelectedIndex(int value)
    {
        int oldVal = activeIndex2;
        int maxIndex = AppFlags.laneCount - 1;

        // Out-of-range values are clamped to 0..laneCount-1, not rejected.
        if (value < 0)
        {
            value = 0;
        }
        else if (value > maxIndex)
        {
            value = maxIndex;
        }

        // Feedback needs control output and bit 0x10. The old lane is reset before activeIndex2
        // changes, and the new one is highlighted after.
        if (value != oldVal)
        {
            if (AppFlags.controlOutEnabled)
            {
                if ((AppFlags.releaseFlags & 0x10) == 16)
                {
                    if (AppFlags.laneMode.isActive())
                    {
                        currentTrack.resetController(oldVal);
                    }
                }
            }
        }

        activeIndex2 = value;

        if (value != oldVal)
        {
            if (AppFlags.controlOutEnabled)
            {
                if ((AppFlags.feedbackFlags & 0x10) == 16)
                {
                    if (AppFlags.laneMode.isActive())
                    {
                        currentTrack.auxTracks[value].highlight(-1, -1, value);
                    }
                }
            }
        }
    }

    /**
     * Copies the mapped source pattern bank into the given pattern bank.
     */
    public void copyMappedTo(int target)
    {
        int sourceIndex = mapIndex;

        // Pending edits of the active pattern are synced before its bank is read as source or
        // copied as target.
        if (sourceIndex == activeIndex)
        {
            currentTrack.syncEdits();
        }

        ParameterBank[] banks = tracks;

        // A source index past the last bank returns without changes.
        if (sourceIndex >= banks.length)
        {
            return;
        }

        ParameterBank source = banks[sourceIndex];
        int[] order = mapOrder;
        ParameterBank filtered;

        // With mapOrder set, the source is a filtered bank made for this call and released after
        // merging. Without it, the stored bank is merged directly and not released.
        if (order != null)
        {
            source = GridOps.filter(source, order);
            filtered = source;
        }
        else
        {
            filtered = null;
        }

        NoteMask mask = activeSink;

        if (target == activeIndex)
        {
            currentTrack.syncEdits();
        }

        // The target is merged into a copy that setBank installs, rather than being edited in
        // place.
        ParameterBank copy = GridOps.copy(tracks[target]);
        GridOps.merge(source, copy, mask, null);
        setBank(copy, target);

        if (filtered != null)
        {
            filtered.releaseAll();
        }

        refreshDisplay();
        notifyChanged();
    }

    public final long sumDurations(int count, long[] durations)
    {
        long total = 0L;

        // Indexes past the cycle length repeat earlier durations.
        for (int n = 0; n < count; n++)
        {
            total += stepDuration(n, durations);
        }

        return total;
    }

    public final void exportSelectionUncounted(
        RecordingContext.ExportSettings settings,
        boolean separately,
        boolean filtered,
        int[] trackIndexes,
        int[] laneIndexes
    )
    {
        exportSelection(settings, separately, filtered, false, trackIndexes, laneIndexes);
    }

    public void refreshPanel(ViewPanel panel)
    {
        panel.refresh();
        dirtyRender = true;
    }

    public void setColumnIndex(int value)
    {
        int oldVal = currentSlot;
        int maxColumnIndex = AppFlags.trackCount - 1;

        // Out-of-range values are clamped to 0..trackCount-1.
        if (value < 0)
        {
            value = 0;
        }
        else if (value > maxColumnIndex)
        {
            value = maxColumnIndex;
        }

        // releaseHold must run while currentSlot still names the old slot, since it clears that
        // slot's flag. It also clears isPaused before pressNote runs on the new slot.
        if (isPaused)
        {
            releaseHold();
            currentSlot = value;
            pressNote();
        }
        else
        {
            currentSlot = value;
        }

        if (value != oldVal)
        {
            if (AppFlags.controlOutEnabled)
            {
                if ((AppFlags.feedbackFlags & 0x10) == 16)
                {
                    if (AppFlags.selectedMode.isActive())
                    {
                        currentTrack.setTrackData[value].highlight(-1, -1, value);
                    }
                }
            }
        }
    }

    /**
     * Copies the mapped source pattern bank into the given pattern banks,
     * or into all of them when no targets are given.
     */
    public void applyToPatterns(
        int[] targets,
        Callback callback
    )
    {
        int sourceIndex = mapIndex;

        if (sourceIndex == activeIndex)
        {
            currentTrack.syncEdits();
        }

        ParameterBank source = tracks[sourceIndex];
        int[] order = mapOrder;
        ParameterBank filtered;

        if (order != null)
        {
            source = GridOps.filter(source, order);
            filtered = source;
        }
        else
        {
            filtered = null;
        }

        NoteMask mask = activeSink;
        // A null targets array means every bank, in index order.
        int count = targets == null ? tracks.length : targets.length;

        for (int n = 0; n < count; n++)
        {
            int target;

            if (targets == null)
            {
                target = n;
            }
            else
            {
                target = targets[n];
            }

            // The source bank is skipped as its own target unless mapOrder is set, in which case
            // it receives its filtered contents.
            if (target != sourceIndex || mapOrder != null)
            {
                if (target == activeIndex)
                {
                    currentTrack.syncEdits();
                }

                ParameterBank copy = GridOps.copy(tracks[target]);
                GridOps.merge(source, copy, mask, null);
                setBank(copy, target);

                // callback runs once per bank written, after setBank.
                if (callback != null)
                {
                    callback.run();
                }
            }
        }

        if (filtered != null)
        {
            filtered.releaseAll();
        }

        refreshDisplay();
        notifyChanged();
    }

    public long stepDuration(int index, long[] durations)
    {
        // The index wraps at the cycle length for the current step count, so durations must have
        // at least that many entries; the fields passed here hold 12.
        return durations[index % AppFlags.cycleLength(getStepCount())];
    }

    /**
     * triggerRelease, triggerPress and triggerHold all end in triggerStep, with the flags they do
     * not take set to false.
     */
    public void triggerRelease(int index, boolean sync)
    {
        triggerPress(index, false, sync);
    }

    public void setBpmValue(int value)
    {
        bpmValue = value;
        updateTempo();
    }

    /**
     * Cycles the edit state: none, then start, then start and terminal, then none again.
     */
    public void toggleEdit(EditRecord record)
    {
        if (record.start && record.terminal)
        {
            // 11
            record.start = false;
            record.terminal = false;
        }
        else if (record.start && !record.terminal)
        {
            // 10
            record.start = true;
            record.terminal = true;
        }
        else
        {
            // 00
            record.start = true;
            record.terminal = false;
        }

        return;
    }

    /**
     * Converts a step duration in nanoseconds to samples.
     */
    public int stepSamples(int index, long[] durations)
    {
        // Duration times sampleRate is computed in long before dividing, and the result is
        // truncated. 125000000 ns at 48000 Hz gives 6000 samples.
        return (int) (stepDuration(index, durations) * sampleRate / 1000000000L);
    }

    public void applyTiming()
    {
        currentTrack.applyTiming(barIndex, noteStep);
    }

    public void triggerPress(int index, boolean pressed, boolean sync)
    {
        triggerHold(index, pressed, false, sync);
    }

    public String describeSteps()
    {
        // With 16 steps and barCount 2, quarters is 64 and perBar 32; a numerator of 1 then gives
        // "1/32".
        float quarters = getStepCount() * 4.0F;
        int bars = barCount;
        float perBar = quarters / bars;
        int numerator = ratioNumerator(bars, getStepCount());

        if (numerator == 0)
        {
            return "ERR";
        }

        return String.valueOf(numerator) + "/" + String.valueOf((int) (perBar * numerator));
    }

    public void toggleRecording()
    {
        if (enabled)
        {
            // When enabled, stopping recording first clears the event buffer and envelopes. When
            // disabled, starting also sets armed2.
            if (recording)
            {
                clearEventBuffer();
                resetEnvelopes();
            }

            recording = !recording;
        }
        else
        {
            if (!recording)
            {
                recording = true;
                armed2 = true;
            }
            else if (recording)
            {
                recording = false;
            }
        }

        return;
    }

    public void triggerHold(int index, boolean pressed, boolean held, boolean sync)
    {
        triggerStep(index, pressed, held, false, sync);
    }

    public void setColumnLatch(int value)
    {
        // While isActive, the value is not applied; receiving the current columnPos ends that
        // state. Otherwise only 0..7 is taken.
        if (isActive)
        {
            if (value == columnPos)
            {
                isActive = false;
            }
        }
        else
        {
            if (value >= 0 && value < 8)
            {
                columnPos = value;
            }
        }
    }

    @Override
    public abstract void playNote(int index, byte value, boolean flag, boolean flag2);

    public ParameterBank getDefaultPattern()
    {
        return getPattern(false);
    }

    public void resetCounts()
    {
        this.countB = 0;
        this.countC = 0;
    }

    public void writeNoteAt(int track, byte param, byte note, boolean flag, boolean flag2)
    {
        int column = columnPos;
        ParameterBank bank = currentTrack;
        Engine2 engine = bank.setTrackData[track];

        // offset is rounded half up to a step, so 2.5 gives 3.
        int step = (int) (offset + 0.5f);
        int stepCount = bank.setAuxPan;

        if (step < 0)
        {
            step = stepCount - 1;

            if (!fixedRate)
            {
                if (--column < 0)
                {
                    column = bank.currentLevel - 1;
                }
            }
        }
        else if (step == stepCount)
        {
            step = 0;

            if (!fixedRate)
            {
                if (++column == bank.currentLevel)
                {
                    column = 0;
                }
            }
        }

        try
        {
            Cell cell = engine.cells[column][step];
            cell.marked = true;
            cell.cleared = false;
            cell.setNote(note);

            // A param of -128 leaves params[14] unchanged.
            if (param != -128)
            {
                cell.params[14] = param;
            }

            // applyControlChange runs only on a fast timer.
            if (isFastTimer())
            {
                applyControlChange(track, param, note, flag, flag2);
            }
        }
        catch (NullPointerException | IndexOutOfBoundsException e)
        {
        }

        return;
    }

    /**
     * Handles a pattern trigger: either selects the pattern right away or
     * queues it as an edit segment.
     */
    public void triggerStep(
        int index,
        boolean pressed,
        boolean held,
        boolean silent,
        boolean sync
    )
    {
        boolean follow = followEnabled;
        EditRecord queued = null;

        // While enabled, a trigger only edits queued records or the cursor segment; it never
        // selects a pattern directly.
        if (enabled)
        {
            // With the cursor on the active pattern and nothing queued, following stops when no
            // data changed and the segment already points at this index. In every other case, a
            // release while input is active stops it.
            if (cursorActive && index == activeIndex && eventQueue2.size() == 0
                ? !dataChanged && activeSegment.index == index
                : inputActive && !pressed)
            {
                follow = false;
            }

            if (follow && cursorActive)
            {
                if (eventQueue2.size() == 0)
                {
                    boolean changed = dataChanged;

                    // With nothing queued and no data change, pressing the segment's own index
                    // again cycles its edit state, and a hold or release on it resets its hold.
                    // Any other index queues a new record.
                    if (!changed && index == activeSegment.index && pressed && !held)
                    {
                        toggleEdit(activeSegment);
                        return;
                    }

                    if (!changed && index == activeSegment.index)
                    {
                        resetHold(activeSegment, index);
                        return;
                    }

                    EditRecord record = new EditRecord();
                    resetHold(record, index);
                    eventQueue2.add(record);
                }
                else
                {
                    // With records queued, the same rules apply to the last queued record.
                    if (eventQueue2.size() > 0)
                    {
                        try
                        {
                            queued = (EditRecord) eventQueue2.getLast();
                        }
                        catch (NoSuchElementException e)
                        {
                        }
                    }

                    if (queued != null)
                    {
                        boolean changed = dataChanged;

                        if (!changed && index == queued.index && pressed && !held)
                        {
                            toggleEdit(queued);
                        }
                        else if (!changed && index == queued.index)
                        {
                            resetHold(queued, index);
                        }
                        else
                        {
                            EditRecord record = new EditRecord();
                            resetHold(record, index);
                            eventQueue2.add(record);
                        }
                    }
                }
            }
            else
            {
                // Without following, the trigger moves the cursor segment to index. The cursor is
                // active only when index differs from the active pattern, and never for silent
                // triggers.
                boolean wasActive = cursorActive;

                if (wasActive)
                {
                    if (index == activeSegment.index && pressed && !held && index != activeIndex)
                    {
                        toggleEdit(activeSegment);
                        return;
                    }
                }

                activeSegment.index = index;

                if (silent)
                {
                    cursorActive = false;
                }
                else
                {
                    cursorActive = index != activeIndex;
                }

                // A press drops all queued records and sets the edit state. It is none after a
                // data change while following, and start when the active pattern is pressed with
                // no cursor before. Otherwise it is none.
                if (pressed)
                {
                    eventQueue2.clear();

                    if (follow && dataChanged)
                    {
                        cursorActive = true;
                        activeSegment.start = false;
                        activeSegment.terminal = false;
                    }
                    else if (index == activeIndex && !wasActive)
                    {
                        cursorActive = true;
                        activeSegment.start = true;
                        activeSegment.terminal = false;
                    }
                    else
                    {
                        activeSegment.start = false;
                        activeSegment.terminal = false;
                    }
                }
            }
        }
        else if ((index == activeIndex && eventQueue2.size() == 0
            ? !dataChanged || inputActive && !pressed
            : inputActive && !pressed) ? false : follow)
        {
            // When disabled and following, triggers queue records by the same rules; otherwise
            // they fall through to an immediate selection.
            if (eventQueue2.size() == 0)
            {
                boolean changed = dataChanged;

                if (!changed && index == activeSegment.index && pressed && !held)
                {
                    toggleEdit(activeSegment);
                    return;
                }

                if (!changed && index == activeSegment.index)
                {
                    resetHold(activeSegment, index);
                    return;
                }

                EditRecord record = new EditRecord();
                resetHold(record, index);
                eventQueue2.add(record);
                return;
            }

            if (eventQueue2.size() > 0)
            {
                try
                {
                    queued = (EditRecord) eventQueue2.getLast();
                }
                catch (NoSuchElementException e)
                {
                }
            }

            if (queued != null)
            {
                boolean changed = dataChanged;

                if (!changed && index == queued.index && pressed && !held)
                {
                    toggleEdit(queued);
                }
                else if (!changed && index == queued.index)
                {
                    resetHold(queued, index);
                }
                else
                {
                    EditRecord record = new EditRecord();
                    resetHold(record, index);
                    eventQueue2.add(record);
                }
            }
        }
        else if (index != activeIndex)
        {
            // Only a pattern other than the active one is selected; sync also passes the selection
            // to sendSetting.
            selectPattern(index, 0, 0);

            if (sync)
            {
                sendSetting(index, 0, 0);
            }
        }
    }

    public void setRowCursor(int value)
    {
        // While isActive, nothing is applied and a value equal to rowCursor ends that state.
        if (isActive)
        {
            if (value == rowCursor)
            {
                isActive = false;
            }

            return;
        }

        PatternList list = history;

        // Wraps by one list length only: -1 becomes size - 1, and size becomes 0.
        if (value < 0)
        {
            value += list.size;
        }
        else if (value > list.size - 1)
        {
            value -= list.size;
        }

        rowCursor = value;
    }

    /**
     * Renders one block: advances the clock, renders the current steps and
     * moves queued sequencer events into the shared buffer.
     */
    @Override
    public AudioBuffer render()
    {
        // Every call fills and returns the same static buffer, shared by all instances.
        AudioBuffer buffer = SHARED_AUDIO_BUFFER;

        if (enabled)
        {
            RenderStatus status = Sequencer.renderStatus;
            long pending = pendingSamples;

            // A nonzero pendingSamples moves the position before the clock advances. A positive
            // value skips forward; a negative one skips backward by its magnitude.
            if (pending != 0L)
            {
                if (pending > 0L)
                {
                    skipForward(pending);
                }
                else
                {
                    skipBackward(-pending);
                }
            }

            advanceClock(true, status);

            // Steps render only when the first advanceClock leaves zero frames, and the second
            // advanceClock(false) runs only in that case.
            if (status.frames == 0)
            {
                if (AppFlags.controlOutEnabled)
                {
                    controlOutput.flush();
                }

                boolean lastBar;

                // lastBar holds on the last column, and on every bar when fixedRate is set.
                if (!fixedRate && barIndex != currentTrack.currentLevel - 1)
                {
                    lastBar = false;
                }
                else
                {
                    lastBar = true;
                }

                // After a step-count change, every lane is resized from the previous count to the
                // new one before anything renders, and lastSteps records the new count.
                if (stepsChanged)
                {
                    int previousSteps = lastSteps;
                    int steps = getStepCount();
                    AuxTrack[] lanes = currentTrack.auxTracks;
                    int laneCount = AppFlags.laneCount;

                    for (int n = 0; n < laneCount; n++)
                    {
                        lanes[n].resizeSteps(previousSteps, steps);
                    }

                    lastSteps = steps;
                    stepsChanged = false;
                }

                // stepMode 0 renders the controller step only and 1 the note step only. Mode 2
                // renders both, plus the clock and recording. Any other value renders nothing in
                // this block.
                int mode = stepMode;

                if (mode != 0)
                {
                    if (mode != 1)
                    {
                        if (mode == 2)
                        {
                            boolean beatStart;

                            // beatStart marks steps on a beatCount grid counted across bars. For
                            // noteStep 3, barIndex 1, length 16 and beatCount 4, (3 + 16) % 4 = 3,
                            // so it is false. beatCount must not be zero.
                            if ((noteStep + barIndex * getCurrentLength()) % beatCount == 0)
                            {
                                beatStart = true;
                            }
                            else
                            {
                                beatStart = false;
                            }

                            ParameterBank bank = currentTrack;
                            int bar = barIndex;
                            int step = controllerStep;
                            bank.renderStep(buffer, bar, step, lastBar, true, shuffle, stepSamples(step, controllerValues), activeFlags, beatStart);
                            ParameterBank bank2 = currentTrack;
                            int bar2 = barIndex;
                            int step2 = noteStep;
                            bank2.renderStep(buffer, bar2, step2, lastBar, false, shuffle, stepSamples(step2, durationsB), activeFlags, beatStart);
                            Clock clock = mixer;

                            if (!clock.disabled)
                            {
                                clock.render(buffer, barIndex, noteStep, true);
                            }

                            if (recording)
                            {
                                recordStep();
                            }
                        }
                    }
                    else
                    {
                        boolean beatStart = (noteStep + barIndex * getCurrentLength()) % beatCount == 0;
                        ParameterBank bank = currentTrack;
                        int bar = barIndex;
                        int step = noteStep;
                        bank.renderStep(buffer, bar, step, lastBar, false, shuffle, stepSamples(step, durationsB), activeFlags, beatStart);

                        if (recording)
                        {
                            recordStep();
                        }
                    }
                }
                else
                {
                    boolean beatStart = (controllerStep + barIndex * getCurrentLength()) % beatCount == 0;
                    ParameterBank bank = currentTrack;
                    int bar = barIndex;
                    int step = controllerStep;
                    bank.renderStep(buffer, bar, step, lastBar, true, shuffle, stepSamples(step, controllerValues), activeFlags, beatStart);
                }

                advanceClock(false, status);
            }

            int frames = status.frames;
            // Negative frame counts are clamped to 0.
            buffer.frames = frames < 0 ? 0 : frames;
            buffer.time = status.time;
        }
        else
        {
            // When disabled, frames and time come from fallbackA and fallbackB.
            buffer.frames = fallbackA;
            buffer.time = fallbackB;
        }

        // The shared queue is drained into the buffer on every call, enabled or not. Slots are
        // nulled and the count reset, so each event is handed over once and not kept referenced.
        EventQueue queue = SHARED_EVENT_QUEUE;
        int count = queue.count;

        if (count > 0)
        {
            SequencerEvent[] events = (SequencerEvent[]) queue.items;

            for (int n = 0; n < count; n++)
            {
                SequencerEvent event = events[n];

                if (event != null)
                {
                    buffer.events.add(event);
                }

                events[n] = null;
            }

            SHARED_EVENT_QUEUE.count = 0;
        }

        return buffer;
    }

    public ParameterBank getPattern(boolean useDefault)
    {
        // loadInitPatch runs only for a non-default request with both autoBindEnabled and
        // sharedCacheEnabled set.
        if (!useDefault && autoBindEnabled && sharedCacheEnabled)
        {
            loadInitPatch();
        }

        // a cached pattern bank is handed out as a copy
        if (!useDefault)
        {
            ParameterBank cached = sharedBank;

            if (cached != null)
            {
                return GridOps.copy(cached);
            }
        }

        return createDefaultPatch();
    }

    public void markSelected(
        int track,
        int column,
        int step
    )
    {
        // Any negative step means the last step of the previous column, wrapping to the last
        // column.
        if (step < 0)
        {
            step = getCurrentLength() - 1;

            if (--column < 0)
            {
                column = getCurrentSize() - 1;
            }
        }

        currentTrack.setTrackData[track].cells[column][step].marked = true;
    }

    public void triggerSilent(
        int index,
        boolean sync
    )
    {
        triggerStep(index, false, false, true, sync);
    }

    public void setZoom(float value)
    {
        int i = (int) value;

        // While isActive, nothing is applied and a matching level ends that state. Otherwise level
        // takes the truncated value in 0..15 while offset keeps the fraction, so 3.7 sets level 3
        // and offset 3.7.
        if (isActive)
        {
            if (i == level)
            {
                isActive = false;
            }
        }
        else
        {
            if (i >= 0 && i < 16)
            {
                level = i;
                offset = value;
            }
        }
    }

    public void releaseHold()
    {
        // holdCount never drops below zero. The slot flag clears only when the last hold is
        // released, while isPaused clears on every call.
        if (--holdCount <= 0)
        {
            holdCount = 0;
            activeFlags[currentSlot] = false;
        }

        isPaused = false;
    }

    public void writeControlAt(Engine2 engine, int control, short value, boolean early)
    {
        int column = columnPos;
        ParameterBank bank = currentTrack;
        float position = offset;
        // Normal writes round half up. Early writes subtract 0.25 and truncate, so offset 3.2
        // gives step 2.
        int step = (int) (early ? position - 0.25F : position + 0.5F);
        int stepCount = bank.setAuxPan;

        if (step < 0)
        {
            step = stepCount - 1;

            if (!fixedRate && --column < 0)
            {
                column = bank.currentLevel - 1;
            }
        }
        else if (step == stepCount)
        {
            boolean fixed = fixedRate;
            step = 0;

            if (!fixed)
            {
                column++;

                if (column == bank.currentLevel)
                {
                    column = 0;
                }
            }
        }

        engine.cells[column][step].setControl(control, value);
    }

    public void selectPattern(
        int value,
        int column,
        int step
    )
    {
        EditRecord next;

        // The first queued record becomes the active segment only while enabled. Otherwise the
        // cursor is switched off and the segment reset, and a record removed here is dropped.
        if (eventQueue2.size() > 0)
        {
            try
            {
                next = (EditRecord) eventQueue2.removeFirst();
            }
            catch (NoSuchElementException e)
            {
                next = null;
            }
        }
        else
        {
            next = null;
        }

        if (enabled && next != null)
        {
            activeSegment = next;
        }
        else
        {
            cursorActive = false;
            activeSegment.reset();
        }

        // A negative value only updates the segment and selects nothing.
        if (value >= 0)
        {
            if (value != activeIndex && countD > 0)
            {
                countD = 0;
            }

            activeIndex = value;
            selectTrack(tracks[value], column, step);

            if (updateOnSelect)
            {
                scheduleUpdate();
            }

            // resetState runs after the selection only when disabled.
            if (!enabled)
            {
                resetState(false, armed, true, false);
            }
        }
    }

    public void setLoop(boolean value)
    {
        fixedRate = value;
        refreshTempo();
    }

    public void releaseSlot(int slot)
    {
        // Only the current slot is hold-counted; any other slot is cleared at once.
        if (slot == currentSlot)
        {
            if (--holdCount <= 0)
            {
                holdCount = 0;
                activeFlags[slot] = false;
            }

            return;
        }

        activeFlags[slot] = false;
    }

    /**
     * Writes a control value at the given step. With fill set, a control that has
     * no value yet is first filled with its default across the whole track.
     */
    public void writeControlAtStep(Engine2 engine, int control, short value, int column, int step, boolean fill)
    {
        // Any negative step means the last step of the previous column, wrapping to the last
        // column; steps past the end are not remapped.
        if (step < 0)
        {
            step = getCurrentLength() - 1;

            if (--column < 0)
            {
                column = getCurrentSize() - 1;
            }
        }

        if (fill)
        {
            ParameterBank bank = currentTrack;
            int columns = bank.currentLevel;
            int steps = bank.setAuxPan;

            // When findValue returns -32640, every cell of the track first gets the control's
            // default, read after prepare, and only then is the single value written.
            if (engine.findValue(control, column, step, columns, steps) == -32640)
            {
                engine.prepare();
                short defaultValue = engine.defaultValue(control);

                for (int c = 0; c < columns; c++)
                {
                    for (int s = 0; s < steps; s++)
                    {
                        engine.cells[c][s].setControl(control, defaultValue);
                    }
                }
            }
        }

        engine.cells[column][step].setControl(control, value);

        if (AppFlags.propagateEdits)
        {
            engine.propagate(column, currentTrack.currentLevel, step, control, AppFlags.propagateMode);
        }
    }

    public void scheduleMidi(
        int track,
        int key,
        byte velocity,
        int channel,
        int i3,
        int i5,
        boolean synthControl
    )
    {
        if (AppFlags.controlOutEnabled)
        {
            if ((AppFlags.feedbackFlags & 0x10) == 16)
            {
                // Nothing is sent unless the key maps and the mapped key is in Keys.mapping. The
                // selected track uses selectedMode; the others use DEFAULT_PLAY_MODE.
                int mapped = Keys.keyFor(key, channel);

                if (mapped != -1)
                {
                    int slot = Keys.mapping.indexOf(mapped);

                    if (slot != -1)
                    {
                        sendEvent(
                            AppFlags.trackModes[track],
                            track == currentSlot ? AppFlags.selectedMode : DEFAULT_PLAY_MODE,
                            3, slot, Keys.scaleValue(mapped, velocity), i3, i5,
                            synthControl
                        );
                    }
                }
            }
        }
    }

    public void setMute(
        boolean value,
        boolean flag
    )
    {
        // Acts only on a change. With flag set, the state goes out as message 51 with 1 for muted
        // and 0 for unmuted.
        if (value != isHeld)
        {
            isHeld = value;
            Display.muted = value;
            ParameterBank bank = currentTrack;

            if (value)
            {
                bank.muteAll();
            }
            else
            {
                bank.unmuteAll(
                    -1,
                    -1,
                    AppFlags.controlOutEnabled
                        && (AppFlags.feedbackFlags & 0x10) == 16
                );
            }

            if (flag)
            {
                sendMidiMessage(
                    51,
                    (byte) (value ? 1 : 0),
                    -1,
                    -1,
                    false
                );
            }
        }
    }

    public void clearDirty()
    {
        dirty = false;
    }

    /**
     * Writes a parameter value at the current position. When the position rounds up
     * to the next step, the value is held back until that step is reached.
     */
    public void writeParamAt(Engine2 engine, int param, byte value, boolean early)
    {
        int column = columnPos;
        ParameterBank bank = currentTrack;
        float position = offset;
        int step = (int) (early ? position - 0.25F : 0.5F + position);
        int nextColumn = 0;
        boolean roundedUp;

        // A position at or past the middle of a step rounds up to the next step. The value is then
        // parked in carry.deferred and the target cell gets -128 instead of the value. For
        // example, offset 3.6 gives step 4 against (int) 3.6 = 3. With early set, 3.6 - 0.25 gives
        // step 3, and the value goes into the cell.
        if (step > (int) position)
        {
            ModifierArray carry = engine.carry;
            carry.deferred[param] = value;
            carry.written[param] = -128;
            roundedUp = true;
        }
        else
        {
            roundedUp = false;
        }

        int stepCount = bank.setAuxPan;

        // Stepping before the first step moves to the last step of the previous column, wrapping
        // to the last column. With fixedRate the column stays and only the step wraps.
        if (step < 0)
        {
            step = stepCount - 1;

            if (!fixedRate && --column < 0)
            {
                column = bank.currentLevel - 1;
            }
        }
        else if (step == stepCount)
        {
            // One past the last step goes to step 0 of the next column, and from the last column
            // back to column 0.
            if (!fixedRate)
            {
                column++;

                if (column == bank.currentLevel)
                {
                    step = 0;
                    column = 0;
                }
                else
                {
                    step = 0;
                }
            }
            else
            {
                step = 0;
            }
        }

        // A null row, or a column or step outside the grid, ends the write silently; carry fields
        // set above stay set.
        try
        {
            if (roundedUp)
            {
                engine.cells[column][step].params[param] = -128;
            }
            else
            {
                engine.cells[column][step].params[param] = value;
                ModifierArray carry = engine.carry;
                carry.written[param] = value;
                carry.deferred[param] = -128;
            }

            // The cell after the written one is cleared on every write, using the same wrap rules.
            // When the column wraps past the last one, nextColumn keeps its initial 0.
            int nextStep = step + 1;

            if (nextStep == stepCount)
            {
                if (!fixedRate)
                {
                    column++;

                    if (column == bank.currentLevel)
                    {
                        nextStep = 0;
                    }
                    else
                    {
                        nextStep = 0;
                        nextColumn = column;
                    }
                }
                else
                {
                    nextStep = 0;
                    nextColumn = column;
                }
            }
            else
            {
                nextColumn = column;
            }

            // keep the value that the following step held before it is cleared
            byte[] displaced = engine.carry.displaced;

            // -128 marks no value here. The displaced slot is only overwritten when it is empty or
            // when the following cell holds a value, so a value saved by an earlier write is not
            // replaced by an empty one.
            if (displaced[param] == -128 || engine.cells[nextColumn][nextStep].params[param] != -128)
            {
                displaced[param] = engine.cells[nextColumn][nextStep].params[param];
            }

            engine.cells[nextColumn][nextStep].params[param] = -128;
        }
        catch (NullPointerException | IndexOutOfBoundsException e)
        {
        }
    }
}
