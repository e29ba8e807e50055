/*
 * Sends note, step and pitch edits from the grid to the sequencer and keeps the grid's widgets in
 * step with the sequencer's callbacks. Each edit method chooses one of three paths: record the
 * edit, send it to the linked sequence, or apply it locally. The sequence it touches is then
 * committed. Callbacks for stop, change, swap, track state and mode refresh grids, rows, strips
 * and highlight banks. The label methods walk the selected sequence's note grid, starting from
 * playColumn, to work out what each pitch label shows. Shared fields such as playColumn,
 * baseOctave, showDetails, detailMode, the page indices and the recording/linked flags shape most
 * of these decisions.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.jalvilix.audio.efx.AudioEffect;

/**
 * Receives step, level and message callbacks, and extends BaseView. BaseView supplies the
 * sequences, tracks, link flags and refresh helpers that these methods call.
 */
public class GridView extends BaseView implements StepListener, LevelListener, MessageHandler
{
    public static final int[] MODE_INDICES = {0, 1, 2, 3, 4};
    public static final int[] SUB_MODE_INDICES = {1, 2, 3};
    public static boolean initialState = true;
    public static boolean alternateState = false;
    public KnobControl[] trackKnobs;
    /**
     * Holds the note that noteLabelUpdater reads when it runs. postNoteLabelUpdate writes it just
     * before posting, so a second post made before the first one runs replaces the note.
     */
    public byte pendingNote;
    public long lastEventTime;
    public boolean holdMode;
    public boolean latchMode;
    public boolean recording;
    public Effect[] actionItems;
    /**
     * The column where both label walks start. It is also passed to recordEvent, together with
     * playOffset, when an edit is recorded.
     */
    public int playColumn;
    public ZoneWidget mainZone;
    public SeekStepSet[] cellArrays;
    public Channel[] cellViews;
    public Channel[] knobBank2;
    public Channel[] altCellViews;
    public TabButton[] tabButtons;
    public ZoneWidget leftZone;
    public ZoneWidget rightZone;
    public PositionDisplay positionDisplay;
    public NoteLabel[] noteLabels;
    public Channel[] knobBank4;
    public boolean syncPending;
    public ChannelStrip[] channelStrips;
    /** Knobs showing the note levels of each track. */
    public KnobControl[] noteLevels = null;
    public boolean showDetails = false;
    public int detailMode = 0;
    public boolean displayEnabled = true;
    public boolean displayLocked = false;
    public int octaveRange = 4;
    /**
     * Sets the pitch of label 0, which is (baseOctave + 1) * 12. With the default 4 this is 60, so
     * note 62 maps to label 2 and note 59 falls outside every label.
     */
    public int baseOctave = 4;
    public int selectedIndex = -1;
    public int stepSize = 1;
    public int channelPage = 0;
    public int playOffset = 0;
    public DelayedTask delayedTask = null;
    public boolean shiftView = false;
    public boolean needsRefresh = false;
    /**
     * Calls applyPendingState when the state it watches changes.
     */
    public ChangeListener pendingStateListener = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.applyPendingState();
        }
    };
    public int knobPage = 0;
    /**
     * Reads pendingNote at run time rather than when posted, so the last note stored before the
     * run is the one that gets drawn.
     */
    public Runnable noteLabelUpdater = new Runnable() {
        @Override
        public void run() {
            GridView view = GridView.this;
            view.updateNoteLabel(view.pendingNote);
        }
    };
    public int stepDivision = 3;
    public int rowOffset = 0;
    public int columnOffset = 0;
    public boolean tripletMode = false;
    /**
     * -1 means no edit target. Any other value makes setTrackPitch pass each new note on to
     * applyEditValue.
     */
    public int editTarget = -1;
    /**
     * Effect highlights are drawn only while this is 0. effectPage selects which block of six
     * tracks the actionItems slots stand for.
     */
    public int effectPanelMode = 0;
    public int effectPage = 0;
    /**
     * Removes the edit highlight and then clears editTimeoutMarker, so the field is null once the
     * highlight is gone.
     */
    public ChangeListener editTimeoutListener = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.setEditHighlight(false);
            GridView.this.editTimeoutMarker = null;
        }
    };
    /** Cached arrays of pattern rows */
    public ChannelRow[][] channelRows = new ChannelRow[4][];
    /** Cached instrument controls */
    public Slider[] sliders = new Slider[4];
    /**
     * Read as [mode][page], and then by row index in refreshPatternEffects. Both effect methods
     * index them as soon as channelRows[mode] is non-null.
     */
    public boolean[][][] stepFlags = null;
    public boolean[][][] channelFlags = null;
    public FilterViews[] filterViews = new FilterViews[3];
    public Marker timingMarker = null;
    /**
     * Removes the timing highlight and clears timingMarker, the same way the edit listener handles
     * its own marker.
     */
    public ChangeListener timingTimeoutListener = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.setTimingHighlight(false);
            GridView.this.timingMarker = null;
        }
    };
    public Handler handler = null;
    public double tempo = 120.0;
    /**
     * Unlike the other timeout listeners, this one also calls refreshTempo after clearing the
     * marker, so the tempo is redrawn once the highlight ends.
     */
    public ChangeListener tempoTimeoutListener = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.clearTempoHighlight();
            GridView view = GridView.this;
            view.tempoMarker = null;
            view.refreshTempo();
        }
    };
    public int clockDivision = 24;
    /** Countdown timer */
    public int countdown = -1;
    public double previousTempo = 120.0;
    public long lastTapTime = 0L;
    public boolean tapActive = false;
    public Marker noteMarker = null;
    /**
     * Removes the note highlight and clears noteMarker.
     */
    public ChangeListener noteTimeoutListener = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.setNoteHighlight(false);
            GridView.this.noteMarker = null;
        }
    };

    /**
     * Sends a played note on one of three paths. While recording, the note is logged into the
     * track's sequence. When linked with the link enabled, it goes to the linked step path.
     * Otherwise it is applied directly.
     */
    public void playNote(int track, byte note, byte velocity, boolean accent, boolean local) {
        Sequence2 sequence = noteSequences[track];
        if (recording) {
            // The event is logged with the current playColumn, playOffset and the recordQuantize
            // preference. The note is also applied directly only when the view is not linked, so a
            // linked recording changes nothing locally.
            sequence.recordEvent(((MasterNode) sequence.data).voice, 14, note, playColumn, playOffset, Preferences.recordQuantize);
            if (!linked) {
                applyNoteChange(track, note, velocity, accent, local);
            }
        } else if (linked && linkEnabled) {
            applyTrackStepChange(track, note, velocity, accent, local);
        } else {
            applyNoteChange(track, note, velocity, accent, local);
        }
        // Every branch reaches this commit, so each call ends with one commit of the track's
        // sequence.
        sequence.commit();
    }

    public void resetInputState() {}

    /**
     * Acts only when labels exist and the selected sequence is in mode 1. Any RuntimeException
     * raised inside is swallowed.
     */
    public void resetNoteLabels() {
        if (this.noteLabels != null) {
            try {
                Sequence2 selected = selectedSequence;
                if (selected != null && selected.mode == 1) {
                    selected.getRowCount();
                    NoteLabel[] labels = this.noteLabels;
                    if (labels.length > 0) {
                        NoteLabel label = labels[0];
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Sets the alternate shading of the step cells. Any RuntimeException leaves the cells as they
     * were at the point of failure.
     */
    public void refreshIdleState() {
        SeekStepSet[] sets = this.cellArrays;
        if (sets != null) {
            try {
                int length = sets.length;
                int layoutMode = Preferences.layoutMode;
                int i = 0;
                // Layout mode 1 shades every cell. Other layouts shade by step group, and only
                // when the selected sequence is in mode 0.
                if (layoutMode == 1) {
                    for (; i < length; i++) {
                        this.cellArrays[i].setAlternate(true);
                    }
                } else {
                    Sequence2 selected = selectedSequence;
                    if (selected != null && selected.mode == 0) {
                        int groupSize = selected.getGroupSize();
                        for (int j = 0; j < length; j++) {
                            // Integer division gives the group. With groupSize 4, steps 0 to 3 are
                            // group 0 and unshaded, while steps 4 to 7 are group 1 and shaded. A
                            // size of 0 throws ArithmeticException on the first step, which the
                            // catch absorbs before any cell changes.
                            int group = j / groupSize;
                            // alternate shading for every other group of steps
                            this.cellArrays[j].setAlternate(group % 2 == 1);
                        }
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Flips the solo flag read from tracks[track], and passes source through unchanged.
     */
    public void toggleTrackSolo(int track, int source) {
        setTrackSolo(track, !tracks[track].soloed, source);
    }

    @Override
    public void onTrackSwap(Sequence2 sequence, int from, int to) {
        // Marks the view for a later refresh only when the trackChanges preference is on. The
        // highlight work below runs either way.
        if (Preferences.trackChanges) {
            needsRefresh = true;
        }
        try {
            if (Preferences.highlightChannels && sequence == selectedSequence) {
                ChannelStrip[] strips = this.channelStrips;
                if (strips != null) {
                    // from and to index channelStrips directly. An index outside the array is
                    // caught below, together with any other RuntimeException.
                    strips[from].unhighlight();
                    strips[to].highlight();
                }
            }
            if (Preferences.layoutMode == 1 && !recording && sequence == selectedSequence) {
                updateStepViews();
            }
        } catch (RuntimeException e) {}
    }

    @Override
    public void onSequencerStop(boolean forceStop, boolean resync, boolean killHang, boolean requested) {
        int i = 0;
        // A stop that was requested while nothing is selected deselects track 0.
        if (requested && !hasSelection()) {
            deselectTrack(0);
        }
        int pending;
        // pending is worked out before super.onSequencerStop runs, so it reflects queued or
        // unsettled work as it stood before the base handling.
        if (queuedIndex >= 0) {
            pending = 1;
        } else {
            pending = 0;
        }
        if (pending == 0) {
            Sequence2[] all = sequences;
            int length = all.length;
            for (; i < length; i++) {
                Sequence2 sequence = all[i];
                // One sequence that is dirty, has queued events or has not settled is enough to
                // mark pending, and the loop stops at the first such sequence.
                if (sequence.dirty || sequence.queue.size() > 0 || !sequence.settled) {
                    pending = 1;
                    break;
                }
            }
        }
        super.onSequencerStop(forceStop, resync, killHang, requested);
        if (pending != 0) {
            updateLevels(true, true);
        }
        updateRowState();
        // Only a synced view releases its workers and restarts sync running.
        if (isSynced()) {
            releaseWorkers();
            syncRunning(true);
        }
        updateLevelDisplay();
        resetPreviewState();
        // A Marker built with 50 carries a listener that refreshes everything, and also the step
        // views when not recording. A forced stop skips this delayed pass.
        if (!forceStop) {
            new Marker(50, new ChangeListener() {
                @Override
                public void onChange() {
                    GridView.this.refreshAll(true);
                    GridView view = GridView.this;
                    if (!view.recording) {
                        view.updateStepViews();
                    }
                }
            });
        }
        refreshGrid();
        refreshRows();
        refreshColumns();
    }

    /**
     * Maps a pad of the group's kit to a note. A step of -1 sends nothing, and any other step also
     * sends the note at that step before the commit.
     */
    public void setRhythmNote(int pad, byte note, int step) {
        Sequence2 group = groupSequence;
        ((TrackGroup) group.data).kit.pads.assign(pad, note);
        if (step != -1) {
            group.sendNote(step, note, -1, -1, false);
        }
        group.commit();
    }

    /**
     * When linked with the link enabled, the edit goes to applyTrackStepChange and is committed.
     * Otherwise setTrackActive handles it.
     */
    public void setSequenceNote(int track, byte note, boolean accent) {
        if (linked && linkEnabled) {
            Sequence2 sequence = noteSequences[track];
            // -128 fills the note argument and the chosen note fills the velocity slot, matching
            // the argument order playNote uses.
            applyTrackStepChange(track, (byte) -128, note, accent, false);
            sequence.commit();
            return;
        }
        setTrackActive(track, note, accent);
    }

    /**
     * Reapplies the row effects of one mode, using the sequence, voices and flag arrays for that
     * mode's page.
     */
    public void updatePatternEffects(int mode) {
        ChannelRow[] rows = channelRows[mode];
        if (rows == null) {
            return;
        }
        int page = 0;
        // Modes 2 and 3 always use page 0. Other modes take the page of the first row, which then
        // stands for every row in the array.
        if (mode != 2 && mode != 3) {
            page = rows[0].page;
        }
        Sequence2 sequence = getSequence(page, mode);
        applyRowEffects(rows, getVoices(page, mode), channelFlags[mode][page], stepFlags[mode][page], sequence);
    }

    /**
     * Fills each pitch label from the selected mode-1 sequence. Label n stands for note
     * (baseOctave + 1) * 12 + n. For each label, the method walks every column from playColumn,
     * wrapping at columnCount, and makes two full passes.
     */
    public void refreshNoteLabels() {
        NoteLabel[] labels = this.noteLabels;
        if (labels != null) {
            int length = labels.length;
            try {
                Sequence2 selected = selectedSequence;
                if (selected != null && selected.mode == 1) {
                    NoteCell[][] cells = ((TrackState) selected.data).grid.cells;
                    int columnCount = selected.getColumnCount();
                    int rowCount = selected.getRowCount();
                    int startColumn = playColumn;
                    boolean details = this.showDetails;
                    int mode = this.detailMode;
                    // Each label index is handled on its own, and the note state is reset for each
                    // one below.
                    int label = 0;
                    while (label < length) {
                        // remaining counts the rows a note still covers, and heldLength keeps that
                        // note's full length. Together they let a note started late in the first
                        // pass carry across the wrap into the second.
                        int remaining = 1;
                        int heldLength = 1;
                        int column = startColumn;
                        int passes = 0;
                        byte velocity = 0;
                        byte gate = 0;
                        int display = 0;
                        // walks the columns from the play position, showing values on the second pass
                        while (true) {
                            // passes goes up each time the walk comes back to startColumn. Only
                            // the second pass sets display, so the first pass only primes the
                            // held-note state.
                            if (column == startColumn) {
                                if (++passes == 2) {
                                    display = 1;
                                } else {
                                    display = 0;
                                }
                            }
                            for (int row = 0; row < rowCount; row++) {
                                NoteCell cell = cells[column][row];
                                int state;
                                // A row still inside a held note gets state 1. Otherwise it starts
                                // as -1, meaning empty, until a matching note sets it to 0.
                                if (remaining > 1) {
                                    remaining--;
                                    state = 1;
                                } else {
                                    state = -1;
                                }
                                for (int n = 0; n < cell.count; n++) {
                                    short noteLength = cell.lengths[n];
                                    byte cellNote = cell.notes[n];
                                    byte noteVelocity = cell.velocities[n];
                                    byte noteGate = cell.gates[n];
                                    boolean tied = cell.ties[n];
                                    // The label index is the note minus the base note. With
                                    // baseOctave 4, a cell note 64 matches label 4.
                                    if (cellNote - (this.baseOctave + 1) * 12 == label) {
                                        if (display != 0) {
                                            // With details off, the velocity is shown. With
                                            // details on, detailMode 0 shows the length, 1 the
                                            // velocity and 2 the gate.
                                            if (details) {
                                                if (mode != 0) {
                                                    if (mode != 1) {
                                                        if (mode == 2) {
                                                            String.valueOf(noteGate);
                                                        }
                                                    } else {
                                                        String.valueOf(noteVelocity);
                                                    }
                                                } else {
                                                    String.valueOf(noteLength);
                                                }
                                            } else {
                                                String.valueOf(noteVelocity);
                                            }
                                            NoteLabel target = labels[label];
                                            throw null;
                                        }
                                        // A matching note restarts the held state. With length 3,
                                        // the next two rows count down remaining and get state 1.
                                        remaining = noteLength;
                                        heldLength = remaining;
                                        velocity = noteVelocity;
                                        gate = noteGate;
                                        state = 0;
                                    }
                                }
                                if (display != 0) {
                                    if (state == -1) {
                                        NoteLabel target = labels[label];
                                        throw null;
                                    }
                                    if (state == 1) {
                                        // Only a held note crossing row 0 of a column shows its
                                        // stored value again, while deeper held rows take the
                                        // plain held form.
                                        if (row != 0) {
                                            NoteLabel target = labels[label];
                                            throw null;
                                        }
                                        if (details) {
                                            if (mode != 0) {
                                                if (mode != 1) {
                                                    if (mode == 2) {
                                                        String.valueOf(gate);
                                                    }
                                                } else {
                                                    String.valueOf(velocity);
                                                }
                                            } else {
                                                String.valueOf(heldLength);
                                            }
                                        } else {
                                            String.valueOf(velocity);
                                        }
                                        NoteLabel target = labels[label];
                                        throw null;
                                    }
                                }
                            }
                            // The label is finished once the walk reaches startColumn after the
                            // second pass, so each label visits every column exactly twice.
                            if (column == startColumn && passes > 1) {
                                label++;
                                break;
                            }
                            // Wraps to column 0 after the last column, so a walk that starts
                            // mid-grid still covers every column.
                            column++;
                            if (column == columnCount) {
                                column = 0;
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void attachWorkspace(Workspace workspace) {}

    /**
     * Flips the mute flag read from tracks[track], and passes source through unchanged.
     */
    public void toggleTrackMute(int track, int source) {
        setTrackMute(track, !tracks[track].muted, source);
    }

    @Override
    public void onTrackStateChanged(Sequence2 sequence, boolean active) {
        if (Preferences.highlightTriggers) {
            Effect[] effects = actionItems;
            if (effects != null && effectPanelMode == 0) {
                int index = sequence.index;
                // The effect slots cover six tracks per page. With effectPage 1, tracks 6 to 11
                // map to slots 0 to 5.
                int first = effectPage * 6;
                if (index >= first && index <= first + 5) {
                    Effect effect = effects[index - first];
                    throw null;
                }
            }
            // each bank only shows the tracks of its current page
            Channel[] views = this.cellViews;
            if (views != null) {
                int index = sequence.index;
                // These channel banks cover twelve tracks per page. With channelPage 1, track 15
                // lands in slot 3.
                int first = channelPage * 12;
                if (index >= first && index <= first + 11) {
                    if (active) {
                        views[index - first].highlight();
                    } else {
                        views[index - first].unhighlight();
                    }
                }
            }
            Channel[] altViews = this.altCellViews;
            if (altViews != null) {
                int index = sequence.index;
                int first = channelPage * 12;
                if (index >= first && index <= first + 11) {
                    if (active) {
                        altViews[index - first].highlight();
                    } else {
                        altViews[index - first].unhighlight();
                    }
                }
            }
            Channel[] bank4 = this.knobBank4;
            if (bank4 != null) {
                int index = sequence.index;
                int first = channelPage * 12;
                if (index >= first && index <= first + 11) {
                    if (active) {
                        bank4[index - first].highlight();
                    } else {
                        bank4[index - first].unhighlight();
                    }
                }
            }
            Channel[] bank2 = this.knobBank2;
            if (bank2 != null) {
                int index = sequence.index;
                int perPage = Preferences.knobsPerPage;
                // The page size comes from the knobsPerPage preference. With 8 per page and
                // knobPage 2, tracks 16 to 23 map to slots 0 to 7.
                int first = knobPage * perPage;
                if (index >= first && index <= perPage + first - 1) {
                    // An index past the end of bank2 is caught here, so a bank shorter than
                    // knobsPerPage does not break the callback.
                    try {
                        if (active) {
                            bank2[index - first].highlight();
                            return;
                        }
                        bank2[index - first].unhighlight();
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Sets a group voice's note, and sends it at the given step unless the step is -1.
     */
    public void setNoteValue(int voice, byte note, int step) {
        Sequence2 group = groupSequence;
        ((TrackGroup) group.data).voices[voice].setNote(note);
        if (step != -1) {
            // A note of -1 is sent as 0, but the voice itself keeps -1.
            group.sendNote(step, note == -1 ? (byte) 0 : note, -1, -1, false);
        }
        group.commit();
    }

    /**
     * In the linked case, the action is sent and the track committed before falling through.
     * setTrackGate runs whether or not the view is linked.
     */
    public void setTrackNote(int track, byte note, boolean shift, boolean turnWheel) {
        if (linked && linkEnabled) {
            Sequence2 sequence = tracks[track];
            setTrackAction(track, note, turnWheel);
            sequence.commit();
        }
        setTrackGate(track, note, shift, turnWheel);
    }

    /**
     * Reapplies the channel effect for each row of one mode. Modes 2 and 3 read page 0, and other
     * modes read each row's own page.
     */
    public void refreshPatternEffects(int mode) {
        ChannelRow[] rows = channelRows[mode];
        if (rows != null) {
            try {
                int length = rows.length;
                for (int i = 0; i < length; i++) {
                    ChannelRow row = rows[i];
                    int page;
                    if (mode != 2 && mode != 3) {
                        page = row.page;
                    } else {
                        page = 0;
                    }
                    Pattern pattern = getVoices(page, mode)[i].pattern;
                    AudioEffect effect = pattern.getEffect();
                    // The effect is passed as enabled only in mode 3, and only when the pattern
                    // has an effect whose enabled flag is set.
                    boolean effectEnabled = mode == 3 && effect != null && effect.enabled;
                    applyChannelEffect(row, pattern, channelFlags[mode][page][i], effectEnabled);
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Redraws the single label for one note. It uses the same two-pass walk as refreshNoteLabels,
     * but compares exact notes.
     */
    public void updateNoteLabel(byte note) {
        NoteLabel[] labels = this.noteLabels;
        if (labels != null) {
            int length = labels.length;
            // Notes below the base note or past the last label give an index outside the range and
            // are ignored. With baseOctave 4 and 12 labels, only notes 60 to 71 pass.
            int label = note - (this.baseOctave + 1) * 12;
            if (label < length && label >= 0) {
                try {
                    Sequence2 selected = selectedSequence;
                    if (selected != null && selected.mode == 1) {
                        NoteCell[][] cells = ((TrackState) selected.data).grid.cells;
                        int columnCount = selected.getColumnCount();
                        int rowCount = selected.getRowCount();
                        int startColumn = playColumn;
                        boolean details = this.showDetails;
                        int mode = this.detailMode;
                        int remaining = 1;
                        int heldLength = 1;
                        int column = startColumn;
                        int passes = 0;
                        int display = 0;
                        byte velocity = 0;
                        byte gate = 0;
                        while (true) {
                            if (column == startColumn) {
                                if (++passes == 2) {
                                    display = 1;
                                } else {
                                    display = 0;
                                }
                            }
                            for (int row = 0; row < rowCount; row++) {
                                NoteCell cell = cells[column][row];
                                int state;
                                if (remaining > 1) {
                                    remaining--;
                                    state = 1;
                                } else {
                                    state = -1;
                                }
                                int n = 0;
                                while (n < cell.count) {
                                    short noteLength = cell.lengths[n];
                                    byte cellNote = cell.notes[n];
                                    byte noteVelocity = cell.velocities[n];
                                    byte noteGate = cell.gates[n];
                                    boolean tied = cell.ties[n];
                                    // Only the first entry in a cell that matches the note is
                                    // used. The break after it skips any later duplicates in the
                                    // same cell.
                                    if (cellNote != note) {
                                        n++;
                                        continue;
                                    }
                                    if (display != 0) {
                                        if (details) {
                                            if (mode != 0) {
                                                if (mode != 1) {
                                                    if (mode == 2) {
                                                        String.valueOf(noteGate);
                                                    }
                                                } else {
                                                    String.valueOf(noteVelocity);
                                                }
                                            } else {
                                                String.valueOf(noteLength);
                                            }
                                        } else {
                                            String.valueOf(noteVelocity);
                                        }
                                        NoteLabel target = labels[label];
                                        throw null;
                                    }
                                    remaining = noteLength;
                                    heldLength = remaining;
                                    velocity = noteVelocity;
                                    gate = noteGate;
                                    state = 0;
                                    break;
                                }
                                if (display != 0) {
                                    if (state == -1) {
                                        NoteLabel target = labels[label];
                                        throw null;
                                    }
                                    if (state == 1) {
                                        if (row != 0) {
                                            NoteLabel target = labels[label];
                                            throw null;
                                        }
                                        if (details) {
                                            if (mode != 0) {
                                                if (mode != 1) {
                                                    if (mode == 2) {
                                                        String.valueOf(gate);
                                                    }
                                                } else {
                                                    String.valueOf(velocity);
                                                }
                                            } else {
                                                String.valueOf(heldLength);
                                            }
                                        } else {
                                            String.valueOf(velocity);
                                        }
                                        NoteLabel target = labels[label];
                                        throw null;
                                    }
                                }
                            }
                            // The walk returns once it reaches startColumn after its second pass.
                            if (column == startColumn && passes > 1) {
                                return;
                            }
                            column++;
                            if (column == columnCount) {
                                column = 0;
                            }
                        }
                    }
                } catch (RuntimeException e) {}
            }
        }
    }

    public void refreshDefaultLayout() {
        refreshLayout(true);
    }

    /**
     * Acts only for a track index below AudioEngine.trackCount. It toggles solo with source -1 and
     * then clears that track's state.
     */
    public void soloTrackIfActive(int track) {
        if (AudioEngine.trackCount > track) {
            toggleTrackSolo(track, -1);
            clearTrackState(track);
        }
    }

    @Override
    public void onTrackRecord(Sequence2 sequence) {
        // Recording on a track updates the note display only while linked.
        if (linked) {
            onNoteChanged(sequence.index, sequence.mode);
        }
    }

    /**
     * Sets the voice note without sending it at any step, then refreshes mode-2 effects and the
     * pattern view.
     */
    public void setNoteAndRefresh(int voice, byte note) {
        setNoteValue(voice, note, -1);
        refreshPatternEffects(2);
        refreshPatternView();
    }

    public void setTrackNoteIfActive(int track, byte note) {
        if (AudioEngine.trackCount > track) {
            setTrackNote(track, note, false, false);
        }
    }

    /**
     * Sets the slider's active state from the muted flag of its own channel's sequence. A channel
     * of -1 matches any slider, and mode 2 is never handled.
     */
    public void refreshSlider(int channel, int mode) {
        Slider slider = sliders[mode];
        if (slider != null && mode != 2) {
            try {
                if (channel == -1 || slider.channel == channel) {
                    slider.setActive(getSequence(slider.channel, mode).muted);
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * View.post runs noteLabelUpdater later on the view's thread, which is why the note is stored
     * in a field first.
     */
    public void postNoteLabelUpdate(byte note, View view) {
        pendingNote = note;
        view.post(noteLabelUpdater);
    }

    public void refreshLayout(boolean animate) {}

    /**
     * Acts only for a track index below AudioEngine.trackCount. It toggles mute with source -1 and
     * then clears that track's state.
     */
    public void muteTrackIfActive(int track) {
        if (AudioEngine.trackCount > track) {
            toggleTrackMute(track, -1);
            clearTrackState(track);
        }
    }

    @Override
    public void onTrackModeEvent(Sequence2 sequence) {
        int mode = sequence.mode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        if (mode == 4) {
                            refreshMixerView(false);
                        }
                    } else {
                        refreshEffectView(false);
                    }
                } else {
                    refreshGroupView(false);
                }
            } else {
                refreshSequence(sequence.index, mode, false);
                // A mode-1 sequence also redraws its track header and body, but only when it has
                // steps.
                if (sequence.hasSteps()) {
                    refreshTrackHeader(sequence.index);
                    refreshTrackBody(sequence.index);
                }
            }
        } else {
            refreshSequence(sequence.index, mode, false);
        }
        // The header is refreshed for every mode, including values outside 0 to 4.
        refreshHeader();
    }

    /**
     * Sets the step without accent and without sending a note, then reapplies mode-2 row effects.
     */
    public void setSequenceStep(int voice, int step, byte note) {
        setStepNote(voice, step, note, false, -1);
        updatePatternEffects(2);
    }

    /**
     * Sends a pitch through the linked path and commits, or else applies it directly.
     */
    public void setTrackPitch(int track, byte note, byte velocity, boolean transpose) {
        if (linked && linkEnabled) {
            Sequence2 sequence = tracks[track];
            setTrackNoteValue(track, note, velocity, transpose);
            sequence.commit();
        } else {
            setTrackPitchValue(track, note, velocity, transpose);
        }
        // When an edit target is set, the note is passed on to it after the pitch is applied.
        if (editTarget != -1) {
            applyEditValue(note);
        }
    }

    /**
     * Shows the export range's start and end when the settings exist. Any Exception from the
     * lookup is swallowed.
     */
    public void updateDisplay() {
        if (positionDisplay != null) {
            try {
                Session.ExportSettings settings = getExportSettings();
                if (settings != null) {
                    positionDisplay.update(settings.getStart(), settings.getEnd());
                }
            } catch (Exception e) {}
        }
    }

    public void resetBlockLabels() {
        if (this.noteLabels != null) {
            try {
                Sequence2 selected = selectedSequence;
                if (selected != null && selected.mode == 1) {
                    selected.getRowCount();
                    NoteLabel[] labels = this.noteLabels;
                    if (labels.length > 0) {
                        NoteLabel label = labels[0];
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void releaseResources() {}

    @Override
    public void onTrackEvent(Sequence2 sequence, SequenceEvent.Type type) {
        handleTrackEvent(sequence, type);
    }

    /**
     * Applies the step change with no send step, then refreshes mode-2 effects.
     */
    public void setStepValue(int voice, int step, byte note) {
        applyStepChange(voice, step, note, -1);
        refreshPatternEffects(2);
    }

    /**
     * Acts only for a track index below AudioEngine.trackCount, and passes transpose as false.
     */
    public void setTrackVelocity(int track, byte note, byte velocity) {
        if (AudioEngine.trackCount > track) {
            // With velocity disabled in the engine, every note is sent at 127 whatever velocity
            // was played. A velocity of 40 becomes 127.
            setTrackPitch(track, note, !AudioEngine.velocityEnabled ? (byte) 127 : velocity, false);
        }
    }

    public void detachWorkspace(Workspace workspace) {}

    public void resetStepLabels() {
        if (this.noteLabels != null) {
            try {
                Sequence2 selected = selectedSequence;
                if (selected != null && selected.mode == 1) {
                    selected.getGroupSize();
                    NoteLabel[] labels = this.noteLabels;
                    if (labels.length > 0) {
                        NoteLabel label = labels[0];
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Visits at most the first twelve tracks, stopping at AudioEngine.trackCount. Any
     * RuntimeException ends the pass.
     */
    public void refreshTrackKnobs() {
        if (trackKnobs != null) {
            try {
                int count = AudioEngine.trackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < count) {
                        Sequence2 sequence = tracks[i];
                        KnobControl knob = trackKnobs[i];
                        boolean muted = sequence.muted;
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Starts the engine, then clears the preview.
     */
    public void startEngine() {
        AudioEngine.start();
        clearPreview();
    }

    @Override
    public void onSequencerChanged(boolean added) {
        // playing is read before super.onSequencerChanged so that a start caused by this change
        // can be detected afterwards.
        boolean wasPlaying = playing;
        super.onSequencerChanged(added);
        applyPendingChanges(true);
        refreshGrid();
        refreshRows();
        refreshColumns();
        updateRowState();
        if (isSynced()) {
            releaseWorkers();
        }
        // Levels are updated only when the change took the sequencer from stopped to playing.
        if (!wasPlaying && playing) {
            updateLevels(false, true);
        }
    }

    /**
     * Sets one step of a group voice's pattern, following the same record, linked or direct choice
     * as playNote. It ends with a commit.
     */
    public void setStepNote(int voice, int step, byte note, boolean accent, int sendStep) {
        Sequence2 group = groupSequence;
        Voice target = ((TrackGroup) group.data).voices[voice];
        if (recording) {
            // The recorded event uses playColumn, playOffset and recordQuantize. The pattern is
            // written and the note sent only when the view is not linked.
            group.recordEvent(target, step, note, playColumn, playOffset, Preferences.recordQuantize);
            if (!linked) {
                target.pattern.setStep(step, note);
                if (sendStep != -1) {
                    group.sendNote(sendStep, note, -1, -1, false);
                }
            }
        } else {
            // When linked, the step is sent to the linked side first. The local pattern is written
            // in both cases.
            if (linked && linkEnabled) {
                group.sendStep(target, step, note, accent);
            }
            target.pattern.setStep(step, note);
            if (sendStep != -1) {
                group.sendNote(sendStep, note, -1, -1, false);
            }
        }
        group.commit();
    }

    /**
     * Shows the page returned by getTrackPage(false).
     */
    public void refreshTrackPage() {
        showTrackPage(getTrackPage(false));
    }

    /**
     * Scales the level to 0 to 128 using float division. With level 50 and maxLevel 100, the
     * position is 64. The raw level is then set on levelChannel.
     */
    public void updateLevelDisplay() {
        setLevelPosition((int) ((float) level * 128.0F / (float) maxLevel), true);
        setLevel(levelChannel, (float) level);
    }

    /**
     * Visits at most twelve tracks, limited by AudioEngine.trackCount, reading each track's muted
     * flag for its note-level knob.
     */
    public void refreshNoteLevelKnobs() {
        if (noteLevels != null) {
            try {
                int count = AudioEngine.trackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < count) {
                        Sequence2 sequence = tracks[i];
                        KnobControl knob = noteLevels[i];
                        boolean muted = sequence.muted;
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Visits at most twelve tracks, limited by AudioEngine.trackCount, reading each track's grid
     * level for its knob.
     */
    public void refreshTrackKnobValues() {
        KnobControl[] knobs = trackKnobs;
        if (knobs != null) {
            try {
                int count = AudioEngine.trackCount;
                for (int i = 0; i < 12; i++) {
                    if (i < count) {
                        NoteGrid grid = ((TrackState) tracks[i].data).grid;
                        KnobControl knob = knobs[i];
                        grid.getLevel();
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Stops the engine and then stores the tempo read from getTempo.
     */
    public void stopEngine() {
        AudioEngine.stop();
        tempo = getTempo();
    }
}
