/*
 * Routes transport, note, trigger and control-change events to per-track and per-channel sequence
 * sources, then refreshes the pads, groups, levels and panels that show them. Methods that change
 * state share one pattern: fetch a Sequence2 from trackSources or channelSources, change its grid
 * or flag, send a parameter only when the parameter index isn't -1, and always commit. While
 * playing, the flags playing and preferences.compactRefresh switch to lighter refresh paths or
 * only signal a sync change. Timers and callbacks live in listener and Runnable fields that call
 * back into the view. resetState chains the release steps in a fixed order, and the lifecycle
 * overrides pass through to BaseView and SessionLog.
 */
package unnamed;

import android.os.Handler;

/**
 * The three listener interfaces deliver effect-slot control changes, triggers, messages and raw
 * data through the overrides below.
 */
public class GridView extends BaseView implements StepListener, LevelListener, MessageHandler {

    public static final int[] SECONDARY_STEPS = {1, 2, 3};
    public static final int[] DEFAULT_ORDER = {1, 2, 3};
    public static final int[] TERTIARY_ORDER = {1, 2, 3};
    public static final int[] zoomLevels = {1, 2, 3};
    /**
     * Holds the same array reference as MathUtil2.WEIGHTS, so writing an element through either
     * name changes both.
     */
    public static final float[] DEFAULT_WEIGHTS = MathUtil2.WEIGHTS;
    public static boolean defaultOn = true;
    public static boolean defaultOff = false;
    /**
     * Holds either one EventSource or a SinkGroup of them; onSourceRemoved handles both shapes and
     * collapses a group back to a single sink.
     */
    public EventSink eventSink;
    public KnobControl[] noteLevels;
    public KnobControl[] innerTiles;
    public boolean dirty;
    public MixerSink mixerSink;
    /**
     * When true, applyChannelLevel sends input through sequence.capture at captureTrack and
     * captureStep instead of recording. handleTransport turns it off when the current source is
     * re-selected.
     */
    public boolean captureMode;
    public CellPlugin[] cellPlugins;
    public int captureTrack;
    public ScheduledTask activeTask;
    public EditorPanel editorPanel;
    public MenuHost controlsA;
    public IndicatorView[] indicators;
    public Channel[] cellViews;
    public Channel[] knobBank2Views;
    public Channel[] altCellViews;
    public InputRouter inputRouter;
    public MenuHost controlsB;
    public MenuHost dragHandler;
    public TrackOverlay[] overlays;
    public MenuHost leftHandler;
    public MenuHost controlsC;
    public Channel[] knobBank4;
    public KnobControl[] knobBank3 = null;
    public KnobControl[] altTrackStates = null;
    /**
     * The pending flags are checked before finishSecondary and finishPrimary in handleTransport
     * and rebuildAll, so each finish step runs only when something is pending.
     */
    public boolean secondaryPending = false;
    public int selectionIndex = 0;
    public boolean primaryPending = false;
    /**
     * -1 means no slot is selected; switching to kind 1 in handleTransport clears any other value.
     */
    public int selectedSlot = -1;
    public int gridLayoutMode = 4;
    /**
     * A value of 4 here, or in layoutMode, is passed as the last setState flag to the channel
     * cells.
     */
    public int cellLayoutMode = 0;
    public int layoutMode = 4;
    /**
     * When 1, cell indices are shifted down by 12, so channels 12 to 23 map onto the 12 cellViews.
     */
    public int bankPage = 0;
    public int captureStep = 0;
    public Marker overlayTimer = null;
    public boolean ready = false;
    public boolean pendingFlush = false;
    public boolean hasPendingLayers = false;
    public ChangeListener hideTask = new ChangeListener() {
        @Override
        public void invoke() {
            GridView.this.setOverlayVisible(false);
        }
    };
    public Marker syncTimer = null;
    public boolean syncPending = false;
    public ChangeListener syncTask = new ChangeListener() {
        @Override
        public void invoke() {
            GridView.this.syncState();
        }
    };
    /**
     * Page number for knobBank2Views: refreshChannelCell subtracts countValue * pageSize from a
     * channel index to find its cell.
     */
    public int countValue = 0;
    public boolean idleRefresh = true;
    /**
     * idleTicks belongs to this one anonymous instance, so it persists between invocations and
     * resets only when playback is running.
     */
    public ChangeListener idleCounterTask = new ChangeListener() {
        public int idleTicks = 0;

        @Override
        public void invoke() {
            // counts consecutive ticks while not playing
            if (!GridView.this.playing) {
                // Ticks 1 to 5 while stopped do nothing. The sixth sets idleTicks to 6 and calls
                // onIdleTimeout, and every later stopped tick calls it again, because the counter
                // isn't reset there.
                if (++idleTicks > 5) {
                    GridView.this.onIdleTimeout();
                }
            } else {
                idleTicks = 0;
            }

            // The status refresh depends only on idleRefresh and runs whether or not playback is
            // stopped.
            if (GridView.this.idleRefresh) {
                GridView.this.refreshStatus(false);
            }
        }
    };
    public ChangeListener statusTask = new ChangeListener() {
        @Override
        public void invoke() {
            GridView.this.refreshStatus(false);
        }
    };
    public Marker idleTimer = null;
    public ChangeListener showTask = new ChangeListener() {
        @Override
        public void invoke() {
            GridView.this.onShowTask();
        }
    };
    public int tileMode = 0;
    public int tileBase = 0;
    public ScheduledTask scrollTask = null;
    /**
     * Notifies first, then clears scrollTask, so a null scrollTask marks that no scroll is in
     * flight.
     */
    public ChangeListener onScrollDone = new ChangeListener() {
        @Override
        public void invoke() {
            GridView.this.onSyncChanged(false);
            GridView.this.scrollTask = null;
        }
    };
    /**
     * Refreshes pads, knobs, labels and buttons first and the layout last, so the layout pass sees
     * the updated controls.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            GridView.this.refreshPads();
            GridView.this.refreshKnobs();
            GridView.this.refreshLabels();
            GridView.this.refreshButtons();
            GridView.this.refreshLayout(true);
        }
    };
    /**
     * Only the outer arrays are allocated; each inner row stays null until it is assigned.
     */
    public ChannelRow[][] patternSlots = new ChannelRow[4][];
    public Effect[] effects = new Effect[4];
    public boolean[][][] stepStates = null;
    public ParamRowView[][] rowGroups = new ParamRowView[3][];
    public Slider[] sliders = new Slider[3];
    public int activeSlot = -1;
    /**
     * Both handlers start null and are set back to null by clearHandlers.
     */
    public Handler mainHandler = null;
    public Handler uiHandler = null;
    public int activeIndex = -1;
    /**
     * tempo and bpm start at 120 and are overwritten with currentTempo() by resetSecondaryTimer
     * and resetPrimaryTimer.
     */
    public double tempo = 120.0;
    public int ticksPerBeat = 24;
    public int focusIndex = -1;
    public double bpm = 120.0;

    /**
     * Skips the write when the slot is unchanged unless force is set; the old value is only
     * compared.
     */
    public void setActiveSlot(int slot, boolean force) {
        int old = activeSlot;
        if (!force && slot == old) {
            return;
        }

        activeSlot = slot;
    }

    /**
     * Writes value and velocity into the note's layer parameters, sends a track parameter only
     * when param isn't -1, then commits the track source selected by std.
     */
    public void setControlValue(int std, Note note, int value, byte velocity, int param) {
        Sequence2 channel = trackSources[std];
        note.params.setLayer(value, velocity);
        if (param != -1) {
            channel.sendTrackParam(std, param, velocity, -1, -1, false);
        }
        channel.commit();
    }

    /**
     * Works in two phases. If the current source has this kind and index, it first leaves capture
     * mode, resets the page unless keepPage is set, and tears down the kind-specific view. Then,
     * for any source, it refreshes by value. Values 0 and 1 refresh group 0 or 1 and focus the
     * channel or track, 2 refreshes group 3 and scenes, 3 refreshes group 2 and the bank, and 4
     * refreshes the tempo. onSyncChanged(true) always runs last.
     */
    public void handleTransport(int index, int value) {
        Sequence2 sequence = currentSource;
        // For example, with currentSource of kind 1 and index 3, handleTransport(3, 1) tears down
        // and rebuilds the track view. handleTransport(2, 1) skips the teardown but still
        // refreshes group 1 and focuses track 2.
        if (sequence != null && sequence.kind == value && sequence.index == index) {
            if (captureMode) {
                setCapturing(false);
            }

            if (!preferences.keepPage) {
                selectPage(0, false);
            }

            // Kind 0 resets channel state and scroll, finishes a pending primary action, and
            // dismisses controlsA, controlsB and dragHandler before showing the channel panel.
            if (value == 0) {
                resetChannelView();
                setScrollPosition(0, false, false);

                if (primaryPending) {
                    finishPrimary();
                }

                stopPrimaryCells();
                showChannelPanel(true);
            } else if (value == 1) {
                if (selectedSlot != -1) {
                    clearSelectedSlot();
                }

                resetTrackView();

                clearNotes();

                if (secondaryPending) {
                    finishSecondary();
                }

                stopExtraTimers();
                showTrackPanel();
            }

            refreshPanelViews(true);
        }

        if (value == 0) {
            // During playback with compactRefresh on, refreshGroupLight replaces the full
            // refreshGroup and the row refresh is skipped; the pad, level and selection refreshes
            // run on both paths.
            if (preferences.compactRefresh && playing) {
                refreshSelection(true);
                refreshGroupLight(0);
                refreshGroupLevels(0);
                refreshSourcePads(index, value);
                refreshSourceLevels(index, value);
            } else {
                refreshSelection(true);
                refreshGroup(true, 0);
                refreshGroupRows(0);
                refreshGroupLevels(0);
                refreshSourcePads(index, value);
                refreshSourceLevels(index, value);
            }

            refreshSourceHeader(index, value, true);
            focusChannel(index);
        } else if (value == 1) {
            if (preferences.compactRefresh && playing) {
                refreshSelection(true);
                refreshGroupLight(1);
                refreshGroupLevels(1);
                refreshSourcePads(index, value);
                refreshSourceLevels(index, value);
            } else {
                refreshSelection(true);
                refreshGroup(true, 1);
                refreshGroupRows(1);
                refreshGroupLevels(1);
                refreshSourcePads(index, value);
                refreshSourceLevels(index, value);
            }

            refreshSourceHeader(index, value, true);
            focusTrack(index);
        } else if (value == 2) {
            if (preferences.compactRefresh && playing) {
                refreshGroupLevels(3);
                refreshScenes();
            } else {
                refreshGroupRows(3);
                refreshGroupLevels(3);
                refreshScenes();
                refreshSceneList();
            }

            updateLayers(true);
        } else if (value == 3) {
            if (preferences.compactRefresh && playing) {
                refreshGroupLight(2);
                refreshGroupLevels(2);
                onBankChanged();
            } else {
                refreshGroup(true, 2);
                refreshGroupRows(2);
                refreshGroupLevels(2);
                onBankLoaded();
                onBankChanged();
            }

            onSampleChanged(true);
        } else if (value == 4) {
            refreshTempoDisplay();
            onLayerChanged(true);
        }

        onSyncChanged(true);

    }

    public void flushLayers() {
    }

    /**
     * Does nothing when altTrackStates is null; the loop stops at the smaller of 12 and
     * AppFlags.trackCount.
     */
    public void updateBankLevels() {
        if (altTrackStates != null) {
            try {
                int trackCount = AppFlags.trackCount;

                for (int i = 0; i < 12; i++) {
                    if (i < trackCount) {
                        GridBase trackState = ((TrackState) (trackSources[i]).state).grid;
                        KnobControl kompleks = altTrackStates[i];
                        trackState.snapshot();
                        // ends the pass; the catch below swallows it
                        throw null;
                    }
                }
            } catch (RuntimeException ex) {
            }
        }
    }

    /**
     * Syncs the position first, then hides each shown Channel in the four view banks and skips
     * banks that are null. A RuntimeException from any step is swallowed by the outer catch, so
     * the remaining hides are skipped without notice.
     */
    public void releaseCellViews() {
        try {
            syncPosition();
            if (cellPlugins != null && tileMode == 0 && cellPlugins.length > 0) {
                try {
                    CellPlugin plugin = cellPlugins[0];
                    // ends this step; the catch swallows it
                    throw null;
                } catch (RuntimeException ignored) {
                }
            }

            if (cellViews != null) {
                for (Channel channel : cellViews) {
                    // Checks shown so hide is called only on visible cells.
                    if (channel.shown) {
                        channel.hide();
                    }
                }
            }

            if (altCellViews != null) {
                for (Channel channel : altCellViews) {
                    if (channel.shown) {
                        channel.hide();
                    }
                }
            }

            if (knobBank4 != null) {
                for (Channel channel : knobBank4) {
                    if (channel.shown) {
                        channel.hide();
                    }
                }
            }

            if (knobBank2Views != null) {
                for (Channel channel : knobBank2Views) {
                    if (channel.shown) {
                        channel.hide();
                    }
                }
            }
        } catch (RuntimeException ex) {
        }
    }

    public void onTrackGain(int index, float value) {
    }

    /**
     * Ignores notes for tracks at or beyond AppFlags.trackCount. Otherwise it applies the level
     * without a send and then picks the refresh by note: 1 or 2 refresh pad state, 3 the pad row,
     * 42 to 51 all of group 1, 60 or 61 the start or end controls plus the pad editor for the
     * selected track, and any other note only the pad editor of the selected track.
     */
    public void handleNoteEvent(int absNote, int note, byte velocity) {
        int trackCount = AppFlags.trackCount;

        if (trackCount > absNote) {
            applyChannelLevel(absNote, note, velocity, false, -1);
            if (note == 1 || note == 2) {
                refreshPadState(absNote, 1);
            } else if (note == 3) {
                refreshPadRow(absNote, 1);
            } else if (note != 60 && note != 61) {
                // For example, note 45 falls in the 42 to 51 range and calls refreshGroup(false,
                // 1) for any track, while note 10 reaches the default and refreshes the editor
                // only when absNote is the selected track.
                switch (note) {
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                        refreshGroup(false, 1);
                        return;
                    default:
                        if (absNote == selectedTrack) {
                            refreshPadEditor(false);
                        }

                        return;
                }
            } else if (absNote == selectedTrack) {
                if (note == 60) {
                    refreshStartControls();
                } else {
                    refreshEndControls();
                }
                refreshPadEditor(false);
            }
        }
    }

    /**
     * While playing, the full transport switch is not done; only a sync change with flag false is
     * signalled.
     */
    public void dispatchMode(int index, int value) {
        if (!playing) {
            handleTransport(index, value);
        } else {
            onSyncChanged(false);
        }
    }

    public void updateLayers(boolean flag) {
    }

    /**
     * Does nothing when altTrackStates is null; the loop is bounded by both 12 and
     * AppFlags.trackCount.
     */
    public void refreshAltStates() {
        if (altTrackStates != null) {
            try {
                int trackCount = AppFlags.trackCount;

                for (int i = 0; i < 12; i++) {
                    if (i < trackCount) {
                        Sequence2 sequence = trackSources[i];
                        KnobControl kompleks = altTrackStates[i];
                        levelOf(sequence);
                        // ends the pass; the catch below swallows it
                        throw null;
                    }
                }
            } catch (RuntimeException ex) {
            }
        }

    }

    public void releaseTimers() {
        syncPosition();
    }

    public void onShowTask() {
    }

    /**
     * Only a byte of exactly 1 enables the track; any other value disables it. The -1 parameter
     * means no track parameter is sent.
     */
    public void applyTrackEnabled(int index, byte value) {
        setChannelFlag(index, value == 1, -1);
        refreshChannel(index);
    }

    /**
     * Finishes any pending primary or secondary action before resetting the scroll and dismissing
     * menus, then shows both panels and runs every panel refresh, with the sync signal last
     * through updatePanels.
     */
    public void rebuildAll() {
        if (primaryPending) {
            finishPrimary();
        }

        if (secondaryPending) {
            finishSecondary();
        }

        setScrollPosition(0, false, false);
        stopPrimaryCells();
        stopExtraTimers();
        showChannelPanel(true);
        showTrackPanel();
        refreshPanelViews(true);
        refreshPatternView();
        refreshSongView(true);
        updatePanels(true, true);
    }

    public void onPanelDone() {
    }

    public void onLayerDone() {
    }

    /**
     * syncPosition runs before any bank is inspected; each bank check needs a non-null, non-empty
     * array.
     */
    public void releaseKnobs() {
        try {
            syncPosition();
            if (cellPlugins != null && tileMode == 1 && cellPlugins.length > 0) {
                CellPlugin plugin = cellPlugins[0];
                // ends the pass; the catch below swallows it
                throw null;
            }

            if (knobBank3 != null && knobBank3.length > 0) {
                KnobControl kompleks = knobBank3[0];
                throw null;
            }

            if (altTrackStates != null && altTrackStates.length > 0) {
                KnobControl kompleks = altTrackStates[0];
                throw null;
            }

            if (innerTiles != null && innerTiles.length > 0) {
                KnobControl kompleks = innerTiles[0];
                throw null;
            }

            if (noteLevels != null && noteLevels.length > 0) {
                KnobControl kompleks = noteLevels[0];
                throw null;
            }
        } catch (RuntimeException ex) {
        }

    }

    /**
     * Stores the layer parameter without sending it, then refreshes by key: 51 to 53 and 65
     * refresh the track's pads and group 1, 54 and 55 refresh only group 1, 0 refreshes the pad
     * row, and any other key refreshes the pad editor when index is the selected track.
     */
    public void handleLayerKey(int index, int key, byte velocity) {
        setChannelParam(index, key, velocity, -1);
        if (key == 51 || key == 52 || key == 53) {
            refreshSourcePads(index, 1);
            refreshGroup(true, 1);
        } else if (key != 54 && key != 55) {
            if (key == 65) {
                refreshSourcePads(index, 1);
                refreshGroup(true, 1);
            } else if (key == 0) {
                refreshPadRow(index, 1);
            } else if (index == selectedTrack) {
                refreshPadEditor(true);
            }

        } else {
            refreshGroup(true, 1);
        }
    }

    /**
     * Same playing split as dispatchMode: a full rebuild when stopped, and a lighter panel update
     * with sync while playing.
     */
    public void refreshMode() {
        if (!playing) {
            rebuildAll();
        } else {
            updatePanels(false, true);
        }
    }

    public void onBankChanged() {
    }

    public void onSoundChanged() {
    }

    /**
     * Dismisses the three primary menu hosts in order; a RuntimeException from one skips the rest
     * without notice.
     */
    public void stopPrimaryCells() {
        try {
            if (controlsA != null) {
                controlsA.dismiss();
            }

            if (controlsB != null) {
                controlsB.dismiss();
            }

            if (dragHandler != null) {
                dragHandler.dismiss();
            }
        } catch (RuntimeException ex) {
        }

    }

    /**
     * The base class handles the suspend before the session log records it with suspendToken.
     */
    @Override
    public void handleSuspend(boolean backgrounded) {
        super.handleSuspend(backgrounded);
        SessionLog.suspend(suspendToken);
    }

    /**
     * Only a byte of exactly 1 mutes; no track parameter is sent.
     */
    public void setChannelMute(int stdIndex, byte value) {
        setChannelMuteFlag(stdIndex, value == 1, -1);
    }

    /**
     * Channel-side (kind 0) full refresh for one index; refreshChannel is its track-side
     * counterpart and passes kind 1 to the shared group and source refreshes.
     */
    public void refreshAllState(int index) {
        updatePatternRows(index);
        refreshMixerStrip();
        refreshChannelMeter(index);
        refreshTransport();
        refreshToolbar();
        refreshStatusLine();
        refreshBankSelector();
        refreshAltStates();
        updateCellViews(index);
        refreshHeader();
        refreshSourceCell(index, 0);
        refreshMeters();
        onChannelUpdate(index, 0);
        refreshSidePanel();
        refreshChannelCell(index);
        refreshFooter();
        refreshGroupMarkers(index, 0);
        refreshGroupSelection(index, 0);
        refreshGroupFooter(index, 0);
    }

    public void onBankLoaded() {
    }

    public void onPendingDone() {
    }

    /**
     * Resets in a fixed order: timer values, focus, markers, knob banks, timers, selection, and
     * last the cell views. releaseKnobs, releaseTimers and releaseCellViews each call syncPosition
     * again.
     */
    public final void resetState() {
        resetPrimaryTimer();
        resetFocus(false);
        clearMarkers();
        releaseKnobs();
        releaseTimers();
        clearSelection();
        releaseCellViews();
    }

    /**
     * Acts only when the view is active and bit 0 of AppFlags.controlMask is set. A global match
     * on slot 138 sets the tempo from param, and commitChanges runs whether or not the tempo
     * changed.
     */
    @Override
    public void onControlChange(EffectSlot slot, int trackIndex, int level, int slotIndex, int param) {
        if (isActive()) {
            if ((AppFlags.controlMask & 1) == 1) {
                if (AppFlags.matchesGlobal(trackIndex, level) && slotIndex == 138) {
                    // The mapping happens in encoded space: both bounds, 20 and 999, are encoded,
                    // param is mapped between them, and the result is decoded back into a tempo.
                    setTempo(TimeFormatter.decode(Keys.mapRange(param, TimeFormatter.encode(20.0F), TimeFormatter.encode(999.0F))), false);
                    refreshTempoDisplay();
                }

                commitChanges();
            }
        }
    }

    /**
     * Only a non-null sequence marks the session log; the level argument isn't read.
     */
    public void onViewBound(Sequence2 sequence, BindEvent.Type level) {
        if (sequence != null) {
            SessionLog.mark();
        }

    }

    /**
     * Only a byte of exactly 1 enables; the change goes through setChannelEnabledFlag and the
     * track-side refresh of refreshChannel.
     */
    public void setChannelLevel(int stdIndex, byte value) {
        setChannelEnabledFlag(stdIndex, value == 1, -1);
        refreshChannel(stdIndex);
    }

    public void refreshChannel(int index) {
        refreshMixerStrip();
        refreshTransport();
        refreshTrackRow(index);
        refreshToolbar();
        refreshTrackMeter(index);
        refreshStatusLine();
        refreshTrackPads(index);
        refreshBankSelector();
        refreshTrackLabel(index);
        refreshAltStates();
        refreshHeader();
        refreshSourceCell(index, 1);
        refreshMeters();
        onChannelUpdate(index, 1);
        refreshSidePanel();
        refreshFooter();
        refreshGroupMarkers(index, 1);
        refreshGroupSelection(index, 1);
        refreshGroupFooter(index, 1);
    }

    public void onSampleChanged(boolean flag) {
    }

    /**
     * Pushes currentTempo() to the mixer sink when one is attached; runtime exceptions from the
     * sink are ignored.
     */
    public void updateControlCells() {
        if (mixerSink != null) {
            try {
                mixerSink.setTempo(currentTempo());
            } catch (RuntimeException ignored) {
            }
        }

    }

    /**
     * Sets ticksPerBeat to 48, while the field starts at 24, clears the focus index and takes the
     * current tempo into bpm.
     */
    public void resetPrimaryTimer() {
        ticksPerBeat = 48;
        focusIndex = -1;
        bpm = currentTempo();
    }

    /**
     * AppFlags.hasEventSink is false while the sink is updated and is then recomputed from the
     * result. The view state is reset only when the view is active.
     */
    @Override
    public void onSourceRemoved(EventSource source) {
        AppFlags.hasEventSink = false;

        // A single sink is cleared only if it is this exact source. For a group, removing a source
        // that leaves one member makes that member the sink: removing A from [A, B] sets eventSink
        // to B and empties the group.
        if (eventSink instanceof EventSource && source == eventSink) {
            eventSink = null;
        } else if (eventSink instanceof SinkGroup) {
            SinkGroup list = (SinkGroup) eventSink;

            list.remove(source);
            if (list.size() == 1) {
                eventSink = list.get(0);
                list.clear();
            }
        }

        AppFlags.hasEventSink = eventSink != null;

        if (!isActive()) {
            return;
        }

        resetState();
    }

    @Override
    public void handleResume() {
        super.handleResume();
        SessionLog.resume(resumeToken);
    }

    /**
     * In capture mode, input is captured first, and the grid parameter and sends are applied only
     * when not playing. Otherwise it is recorded when both playing and recording, and the grid
     * parameter and sends are always applied. Keys 1 and 2 also send a linked parameter, and the
     * source is committed on every path.
     */
    public void applyChannelLevel(int std, int key, byte velocity, boolean updateCell, int padIndex) {
        Sequence2 sequence = trackSources[std];
        GridBase grid = ((TrackState) sequence.state).grid;
        if (captureMode) {
            sequence.capture(grid, key, velocity, captureTrack, captureStep, preferences.captureStyle);

            if (!playing) {
                grid.params.set(key, velocity);
                if (padIndex != -1) {
                    sequence.sendTrackParam(std, padIndex, velocity, -1, -1, false);
                    if (key == 1 || key == 2) {
                        sequence.sendLinkedParam(Keys.linkedParam(key, std), velocity, -1, -1, false);
                    }
                }
            }
        } else {
            if (playing && recording) {
                sequence.record(grid, key, velocity, updateCell);
            }

            grid.params.set(key, velocity);
            if (padIndex != -1) {
                sequence.sendTrackParam(std, padIndex, velocity, -1, -1, false);
                if (key == 1 || key == 2) {
                    sequence.sendLinkedParam(Keys.linkedParam(key, std), velocity, -1, -1, false);
                }
            }
        }

        sequence.commit();
    }

    /**
     * Reads currentSource.kind, so currentSource must be non-null. Kind 0 runs six channel
     * refreshes, kind 1 three track refreshes, and any other kind only the sound, overview and
     * title steps.
     */
    public void refreshPanelViews(boolean deep) {
        onSoundChanged();
        if (deep) {
            refreshOverview();
        }

        refreshSourceTitle();
        int seqType = currentSource.kind;
        if (seqType == 0) {
            refreshChannelName();
            refreshChannelColor();
            refreshChannelInfo();
            refreshChannelEffects();
            refreshChannelSends();
            refreshChannelRouting();
        } else if (seqType == 1) {
            refreshTrackName();
            refreshTrackColor();
            refreshTrackInfo();
        }

    }

    public void onSelectionCleared() {
    }

    /**
     * stopped takes priority over paused, and paused over running; the dirty, recording and
     * looping states are pushed on every path. Exceptions from the sink are ignored.
     */
    public void updateMixerSink() {
        if (mixerSink != null) {
            try {
                if (stopped) {
                    mixerSink.showStopped();
                } else if (paused) {
                    mixerSink.showPaused();
                } else {
                    mixerSink.showRunning(playing);
                }

                mixerSink.setDirty(dirty);
                mixerSink.setRecording(recording);
                mixerSink.setLooping(loopState());
            } catch (RuntimeException ex) {
            }
        }
    }

    public void clearHandlers() {
        mainHandler = null;
        uiHandler = null;
    }

    /**
     * Acts only when active and bit 0 of AppFlags.triggerMask is set. The global trigger fires
     * first, then each matching track and then each matching channel; commitChanges runs once
     * after all of them.
     */
    @Override
    public void onTrigger(EffectSlot effectSlot, int trackIndex, int target, int slotIndex) {
        if (isActive()) {
            if ((AppFlags.triggerMask & 1) == 1) {
                if (AppFlags.matchesGlobal(trackIndex, target)) {
                    triggerGlobal(slotIndex);
                }

                int count = AppFlags.trackCount;
                int selected = selectedTrack;

                int j;
                for (j = 0; j < count; ++j) {
                    if (AppFlags.matchesTrack(j, selected, trackIndex, target)) {
                        triggerTrack(j, slotIndex);
                    }
                }

                count = AppFlags.channelCount;
                // j is reused here to hold the selected channel index for the channel loop.
                j = selectedChannel;

                for (int k = 0; k < count; ++k) {
                    if (AppFlags.matchesChannel(k, j, trackIndex, target)) {
                        triggerChannel(k, slotIndex);
                    }
                }

                commitChanges();
            }
        }
    }

    /**
     * A velocity of -1 is stored on the note as is but sent as 0 when a channel parameter is sent.
     */
    public void setNoteVelocity(int std, Note key, byte velocity, int param) {
        Sequence2 channel = channelSources[std];

        key.setVelocity(velocity);
        if (param != -1) {
            channel.sendChannelParam(std, param, velocity == -1 ? (byte) 0 : velocity, -1, -1, false);
        }

        channel.commit();
    }

    /**
     * Sets the enabled field on the source directly; the sent byte is 1 or 0 from flag.
     */
    public void setChannelFlag(int stdIndex, boolean flag, int param) {
        Sequence2 channel = trackSources[stdIndex];
        channel.enabled = flag;
        if (param != -1) {
            channel.sendTrackParam(stdIndex, param, (byte) (flag ? 1 : 0), -1, -1, false);
        }

        channel.commit();
    }

    /**
     * Refreshes groups 0, 1 and 2 only; group 3 isn't touched.
     */
    public void setLayerEnabled(boolean flag) {
        refreshGroup(flag, 0);
        refreshGroup(flag, 1);
        refreshGroup(flag, 2);
    }

    public void onSyncChanged(boolean flag) {
    }

    public void onChannelUpdate(int trackIndex, int kind) {
    }

    /**
     * Releases timers only for the selected track's row.
     */
    public void onRowChanged(int index) {
        if (index == selectedTrack) {
            releaseTimers();
        }

    }

    @Override
    public void onRawData(EffectSlot effectSlot, int trackIndex, byte[] bytes) {
    }

    /**
     * Stops the playback, idle and overlay timers and frees resources before the base class
     * release.
     */
    @Override
    public void handleRelease() {
        stopPlaybackTimer();
        stopIdleTimer();
        stopOverlayTimer();
        releaseResources();
        super.handleRelease();
    }

    /**
     * Reads the note from the channel source's MasterNode grid, then refreshes channel-side (kind
     * 0) levels, rows and the source's levels.
     */
    public void toggleStep(int std, int note, byte velocity) {
        GridBase trackState = ((MasterNode) (channelSources[std]).state).grid;

        setNoteVelocity(std, trackState.notes[note], velocity, -1);
        refreshGroupLevels(0);
        refreshGroupRows(0);
        refreshSourceLevels(std, 0);
    }

    /**
     * Writes the layer parameter into the track grid; sendParam -1 skips the send but the commit
     * still happens.
     */
    public void setChannelParam(int std, int param, byte value, int sendParam) {
        Sequence2 channel = trackSources[std];
        ((TrackState) channel.state).grid.params.setLayer(param, value);
        if (sendParam != -1) {
            channel.sendTrackParam(std, sendParam, value, -1, -1, false);
        }

        channel.commit();
    }

    /**
     * Always refreshes rows for groups 0 to 3; flag adds the level refresh for all four and clears
     * the selection of groups 0 and 1 with index -1.
     */
    public void resetTrackStates(boolean flag) {
        refreshGroupRows(0);
        refreshGroupRows(1);
        refreshGroupRows(2);
        refreshGroupRows(3);
        if (flag) {
            refreshGroupLevels(0);
            refreshGroupLevels(1);
            refreshGroupLevels(2);
            refreshGroupLevels(3);
            refreshGroupSelection(-1, 0);
            refreshGroupSelection(-1, 1);
        }

    }

    public void onTimerTick() {
    }

    /**
     * On bank page 1, index 14 maps to cell 2, while index 5 maps to -7 and is skipped. Both the
     * cell index and the channel index must be in range. Runtime exceptions are ignored.
     */
    public void updateCellViews(int index) {
        if (cellViews != null) {
            try {
                int _index = index;

                if (bankPage == 1) {
                    _index -= 12;
                }

                if (_index >= 0 && _index < 12 && index >= 0 && index < AppFlags.channelCount) {
                    Sequence2 channel = channelSources[index];
                    Channel cell = cellViews[_index];

                    cell.setState(channel.highlighted, channel.enabled, channel == currentSource, cellLayoutMode == 4);
                    cell.setLevel(levelOf(channel));
                }
            } catch (RuntimeException ignored) {
            }
        }

    }

    /**
     * The plugin window covers six indices from tileBase * 6. With tileBase 2 the window is 12 to
     * 17, and index 14 selects plugin 2. The knob banks take indices 0 to 11 only.
     */
    public void releaseCellAt(int index) {
        try {
            syncPosition();
            if (cellPlugins != null && tileMode == 1) {
                try {
                    int pluginStart = tileBase * 6;
                    if (index >= pluginStart && index <= pluginStart + 5) {
                        CellPlugin plugin = cellPlugins[index - pluginStart];
                        // ends this step; the catch swallows it
                        throw null;
                    }
                } catch (RuntimeException ignored) {
                }
            }

            KnobControl kompleks;
            if (knobBank3 != null && index >= 0 && index < 12) {
                try {
                    kompleks = knobBank3[index];
                    throw null;
                } catch (RuntimeException ignored) {
                }
            }

            if (altTrackStates != null && index >= 0 && index < 12) {
                try {
                    kompleks = altTrackStates[index];
                    throw null;
                } catch (RuntimeException ignored) {
                }
            }

            if (innerTiles != null && index >= 0 && index < 12) {
                try {
                    kompleks = innerTiles[index];
                    throw null;
                } catch (RuntimeException ignored) {
                }
            }

            if (noteLevels != null && index >= 0 && index < 12) {
                kompleks = noteLevels[index];
                throw null;
            }
        } catch (RuntimeException ignored) {
        }

    }

    @Override
    public void onMessage(EffectSlot slot, int trackIndex, int level, int slotIndex, int param) {
    }

    /**
     * Applies the value to the channel grid note with no send, then refreshes the channel-side
     * rows only.
     */
    public void toggleNoteAt(int std, int note, int param, byte velocity) {
        GridBase trackState = ((MasterNode) (channelSources[std]).state).grid;
        applyNoteValue(std, trackState.notes[note], param, velocity, false, -1);
        refreshGroupRows(0);
    }

    /**
     * Sets muted on the track grid; the sent byte is 1 or 0 from mute.
     */
    public void setChannelMuteFlag(int stdIndex, boolean mute, int param) {
        Sequence2 channel = trackSources[stdIndex];
        ((TrackState) channel.state).grid.muted = mute;
        if (param != -1) {
            channel.sendTrackParam(stdIndex, param, (byte) (mute ? 1 : 0), -1, -1, false);
        }

        channel.commit();
    }

    public void clearNotes() {
        bindDetails(null);
        bindDetails(null);
    }

    public void onLayerChanged(boolean flag) {
    }

    /**
     * Uses the same bank-page mapping as updateCellViews and pushes a fresh grid snapshot into the
     * matching cell.
     */
    public void refreshEffectSlot(int index) {
        if (cellViews != null) {
            try {
                int _index = index;

                if (bankPage == 1) {
                    _index -= 12;
                }

                if (_index >= 0 && _index < 12 && index >= 0 && index < AppFlags.channelCount) {
                    Sequence2 channel = channelSources[index];
                    GridBase trackState = ((MasterNode) channel.state).grid;
                    cellViews[_index].setSnapshot(trackState.snapshot());
                }
            } catch (RuntimeException ignored) {
            }
        }

    }

    /**
     * Dismisses the two menu hosts used by the track teardown; a RuntimeException from the first
     * skips the second.
     */
    public void stopExtraTimers() {
        try {
            if (leftHandler != null) {
                leftHandler.dismiss();
            }

            if (controlsC != null) {
                controlsC.dismiss();
            }
        } catch (RuntimeException ex) {
        }

    }

    /**
     * Moves the navigator to the position returned by syncPosition, so the sync runs on every
     * call.
     */
    @Override
    public void syncNavigator() {
        navigator.moveTo(syncPosition());
    }

    @Override
    public void moveNavigator(double px, double py) {
        navigator.scrollBy(px, py);
    }

    /**
     * Applies the parameter to the channel grid note with no send, then refreshes only the group 0
     * levels.
     */
    public void setNoteAt(int std, int note, int param, byte velocity) {
        GridBase trackState = ((MasterNode) (channelSources[std]).state).grid;
        applyNoteParam(std, trackState.notes[note], param, velocity, -1);
        refreshGroupLevels(0);
    }

    /**
     * Changes the enabled state through setTrackEnabled instead of the field, then sends and
     * commits like setChannelFlag.
     */
    public void setChannelEnabledFlag(int stdIndex, boolean flag, int param) {
        Sequence2 channel = trackSources[stdIndex];
        setTrackEnabled(stdIndex, flag);
        if (param != -1) {
            channel.sendTrackParam(stdIndex, param, (byte) (flag ? 1 : 0), -1, -1, false);
        }

        channel.commit();
    }

    /**
     * Runs layout, sample, layers and layer-changed refreshes in order with the same flag; the
     * sync signal comes last and only when sync is set.
     */
    public void updatePanels(boolean flag, boolean sync) {
        refreshLayout(flag);
        onSampleChanged(flag);
        updateLayers(flag);
        onLayerChanged(flag);
        if (sync) {
            onSyncChanged(flag);
        }

    }

    public void onPanelsChanged() {
    }

    /**
     * With pageSize 8 and countValue 2, index 17 maps to cell 1, and indices outside 16 to 23 are
     * skipped. An index past channelSources throws a RuntimeException that the catch swallows.
     */
    public void refreshChannelCell(int index) {
        if (knobBank2Views != null) {
            try {
                int pageSize = preferences.pageSize;
                int _index = index - countValue * pageSize;

                if (_index >= 0 && _index < pageSize) {
                    Sequence2 channel = channelSources[index];
                    knobBank2Views[_index].setState(channel.highlighted, channel.enabled, channel == currentSource, layoutMode == 4);
                    this.knobBank2Views[_index].setLevel(levelOf(channel));
                }
            } catch (RuntimeException ignored) {
            }
        }

    }

    /**
     * Clears the active index and takes the current tempo; resetPrimaryTimer does the same for the
     * primary fields.
     */
    public void resetSecondaryTimer() {
        activeIndex = -1;
        tempo = currentTempo();
    }

}
