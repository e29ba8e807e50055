package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.ReleaseButton;

public class SequencerScreen extends Sequencer implements StepListener, PatternListener, MessageHandler {
    public GridCell[] auxSliderRowsC;
    public ControlPanel controller;
    public long flushPendingTicks;
    public CellView[] cacheRows;
    public int bankIndex2;
    public PatternSelector stepPatternSelector;
    public PatternSelector lanePatternSelector;
    public Lane[] lanes;
    public FilterStrip[] filterBank;
    public ButtonPanel callback;
    public ExtraView overlayView;
    public PatternSelector patternSelector;
    public SongView songView;
    public StepLengthPanel stepLengthControl;
    public LevelMeter levelMeter;
    public WaveformPanel waveformPanel;
    public EffectPanelState[] busArray;
    public PatternSelector mixerPatternSelector;
    public TransportBar transportBar;
    public PadButton[] buttonArray;
    public StepClock clock2;
    public GridCell[] sliderRows;
    public ControlPanel controlPanel;
    public int displayMode;
    public int octaveOffset;
    public boolean dirtyBankFlagA;
    public boolean dirtyBankFlagB;
    public boolean dirtyBankFlagC;
    public MeterConfig primaryMeter;
    public MeterState meterState;
    public int gridColumns;
    public int gridRows;
    public boolean gridCompact;
    public MeterConfig secondaryMeter;
    public Runnable pendingAction;
    public GridCell[][] gridCells;
    public FilterSlider[] filterArray;
    public boolean[][][] stepFlags;
    public FilterViews[] envelopeArray;
    public MeterConfig tertiaryMeter;
    public int defaultLength;
    public double getTempoBpm;
    public long elapsedTicks2;

    public void setTrigAccentChained(final boolean chained, final Context context) {
        // The setting is stored and persisted before the clock and meter are updated. A runtime
        // failure in those updates is swallowed and does not undo the stored value.
        AppSettings.trigAccentChained = chained;
        final SettingsStore.Storage.Editor editor = SettingsStore.get(context).edit();
        editor.putBoolean("trigAccentChained", chained);
        editor.apply();

        try {
            final StepClock clock = this.clock2;
            if (clock != null) {
                clock.setAccentChained(AppSettings.trigAccentChained);
            }

            final LevelMeter meter = this.levelMeter;
            if (meter != null) {
                meter.setAccentChained(AppSettings.trigAccentChained);
            }
        } catch (RuntimeException ex) {}
    }

    public void clearSlot(final int slot) {
        // Both arrays are cleared at the same slot. An out-of-range slot throws before the second
        // clear.
        this.gridCells[slot] = null;
        this.filterArray[slot] = null;
    }

    @Override
    public void onMidiMessage(final MidiSource source, final int channel, final int status, long timestamp) {
        if (this.isFineGridActive() && PlayMode.acceptsChannel(channel)) {
            switch (status) {
                // MIDI clock
                case 248:
                    // Incoming clock only drives tempo when bit 0 of clockSyncFlags is set and the
                    // link session is not in control.
                    if ((AppFlags.clockSyncFlags & 1) == 1 && !this.linkActive) {
                        // A zero timestamp means the source gave none, so the arrival time is used
                        // instead. All later arithmetic is in nanoseconds.
                        if (timestamp == 0L) {
                            timestamp = System.nanoTime();
                        }
                        // Fires once at least 0.5 s (500,000,000 ns) have passed since
                        // elapsedTicks2.
                        if (timestamp - this.elapsedTicks2 >= 500000000L) {
                            this.startBlinkTask(timestamp);
                        }
                        final int count = this.clockTickCount;
                        // A count of -1 means no reference tick yet. The first clock only records
                        // its timestamp and starts counting from 1.
                        if (count == -1) {
                            this.flushPendingTicks = timestamp;
                            this.clockTickCount = 1;
                            return;
                        }
                        final int ticks = this.defaultLength;
                        if (count == ticks) {
                            // The start timestamp was taken when the count was 1, so reaching
                            // count == ticks spans exactly `ticks` intervals. Dividing by ticks
                            // gives the average length of one tick in nanoseconds.
                            final long interval = (timestamp - this.flushPendingTicks) / ticks;
                            this.flushPendingTicks = timestamp;
                            this.clockTickCount = 1;
                            // MIDI clock runs at 24 ticks per quarter note, so 60e9 ns per minute
                            // divided by 24 gives 2.5e9. At 120 BPM a tick lasts about 20,833,333
                            // ns, and 2.5e9 divided by that gives 120.
                            final double bpm = 2.5E09 / interval;
                            // Any swing or shuffle offset is cleared before the externally derived
                            // tempo is applied.
                            if (this.swingOffset != 0 || this.shuffleOffset != 0) {
                                this.resetOffsets();
                            }
                            this.getTempoBpm = AppFlags.smoothTempo(bpm, this.getTempoBpm);
                            // Rounds to one decimal place. 119.96 becomes 1200.1, which truncates
                            // to 1200 and gives 120.0, so tiny jitter does not reach setTempo.
                            final float tempo = (float) ((int) (this.getTempoBpm * 10.0 + 0.5) / 10.0);
                            // The averaging window grows with tempo. At 120.0 BPM it becomes 24
                            // ticks, one beat; at 60.0 BPM it becomes 12.
                            this.defaultLength = (int) (0.2F * tempo);
                            final float delta = this.getCurrentLevel() - tempo;
                            // Any difference from the current value re-applies the tempo and
                            // refreshes the display. An identical value falls through to break and
                            // touches nothing.
                            if ((delta < 0.0F ? -delta : delta) > 0.0F) {
                                this.setTempo(tempo);
                                this.refreshLevels();
                                return;
                            }
                            break;
                        }
                        this.clockTickCount = count + 1;
                    }
                    break;
                // MIDI start
                case 250:
                    // Start and continue affect transport only when bit 0 of transportSyncFlags is
                    // set. The decay timer is triggered for every accepted start, continue or stop
                    // regardless.
                    if ((AppFlags.transportSyncFlags & 1) == 1) {
                        this.updateState(false, false, true, false);
                        if ((AppFlags.clockSyncFlags & 1) == 1) {
                            this.resetAll();
                        }
                        if (AppFlags.chainMode) {
                            this.resetTime();
                        }
                        this.advance(false, false, true);
                        if (AppFlags.chainMode) {
                            this.markCurrentEnded();
                        }
                    }
                    this.triggerDecayTimer();
                    return;
                // MIDI continue
                case 251:
                    if ((AppFlags.transportSyncFlags & 1) == 1) {
                        if ((AppFlags.clockSyncFlags & 1) == 1) {
                            this.resetAll();
                        }
                        this.advance(false, false, true);
                    }
                    this.triggerDecayTimer();
                    return;
                // MIDI stop
                case 252:
                    if ((AppFlags.transportSyncFlags & 1) == 1) {
                        if ((AppFlags.clockSyncFlags & 1) == 1) {
                            this.resetEditState();
                        }
                        // If the sequencer is already stopped, the views are refreshed instead of
                        // running the stop sequence.
                        if (this.playing) {
                            this.finishStop(false);
                            this.refreshTransportView();
                        } else {
                            this.refreshAll(false, false, true);
                        }
                    }
                    this.triggerDecayTimer();
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuspend() {
        super.onSuspend();
        this.updateFilters();
    }

    @Override
    public void setEditMode(final boolean enabled, final boolean update) {
        // The previous value is read before super updates it, so views refresh only on a real
        // change.
        final boolean previous = this.editMode;
        super.setEditMode(enabled, update);
        if (enabled != previous) {
            final TransportBar bar = this.transportBar;
            if (bar != null) {
                bar.showEditMode(enabled);
            }
            this.refreshTrackViews();
            this.refreshSliders(true, 0);
            this.refreshSliders(true, 1);
            this.refreshLanes(true);
        }
    }

    public void sendNoteOff(final int trackIndex, final byte velocity) {
        this.releaseNote(this.currentTrack.noteTargets[trackIndex], velocity, -1);
        this.applyGateStates();
    }

    public TrackVoice getVoice(final int index, final int group) {
        // Group 0 reads primary voices and group 1 secondary voices; any other group returns null.
        if (group != 0) {
            if (group != 1) {
                return null;
            }
            return this.getEditTracks().secondaryVoices[index];
        }
        return this.getEditTracks().primaryVoices[index];
    }

    public byte mapDirection(final ChannelBuffer u) {
        byte value;
        if (this.autoInit) {
            value = this.readParam8(15, u);
            // -128 marks a parameter without a locked value
            if (value == -128) {
                value = u.direction;
            }
        } else {
            value = u.direction;
        }

        // Translates the stored direction to a different numbering: 0→1, 1→3, 2→4, 3→2, 4→5, 5→6,
        // 6→7. Any other value, including an unresolved -128, gives 0.
        switch (value) {
            case 0: {
                return 1;
            }
            case 1: {
                return 3;
            }
            case 2: {
                return 4;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 6;
            }
            case 6: {
                return 7;
            }
            default: {
                return 0;
            }
        }
    }

    public void refreshLevelSlider() {
        final VoicePanel panel = this.voicePanel;
        if (panel != null) {
            try {
                final TrackVoice voice = this.getSelectedTrack();
                final VoiceParams params = voice.params;
                if (this.autoInit) {
                    final byte volume = this.readParam8(1, voice);
                    int pan = this.readParam8(0, voice);
                    final CustomProgressBar levelBar = panel.levelBar;
                    // Layout 2 swaps the bars: pan goes on the primary progress and volume on the
                    // secondary; other layouts do the opposite.
                    if (AppSettings.panelLayout == 2) {
                        if (pan == -128) {
                            pan = params.getValue(0);
                        }
                        // Pan is shifted by 100 before display, so a pan of -50 shows as 50.
                        // Volume is doubled, so 64 shows as 128.
                        pan += 100;
                        levelBar.setProgress(pan);
                        levelBar.setSecondaryProgress((volume == -128 ? params.getValue(1) : volume) * 2);
                        return;
                    }
                    levelBar.setProgress((volume == -128 ? params.getValue(1) : volume) * 2);
                    if (pan == -128) {
                        pan = params.getValue(0);
                    }
                    pan += 100;
                    levelBar.setSecondaryProgress(pan);
                    return;
                }
                final CustomProgressBar levelBar = panel.levelBar;
                if (AppSettings.panelLayout == 2) {
                    levelBar.setProgress(params.getValue(0) + 100);
                    levelBar.setSecondaryProgress(params.getValue(1) * 2);
                    return;
                }
                levelBar.setProgress(params.getValue(1) * 2);
                levelBar.setSecondaryProgress(params.getValue(0) + 100);
            } catch (RuntimeException ex) {}
        }
    }

    public void refreshStepLength() {
        final StepLengthControl control = this.stepLengthControl;
        if (control != null) {
            try {
                final int steps = this.currentTrack.stepCount;
                control.setStepCount(steps);
                // The slider is zero-based, so 16 steps shows as 15.
                this.stepLengthControl.slider.setProgress(steps - 1);
            } catch (RuntimeException ex) {}
        }
    }

    public void updateVelocity(final int i) {
        final PadButton[] buttons = this.buttonArray;
        if (buttons != null) {
            try {
                final int mode = this.displayMode;
                // Mode 2 shows secondary voices, whose indices map straight to buttons 0–11.
                if (mode == 2) {
                    if (i >= 0 && i < 12 && i >= 0 && i < AppFlags.secondaryTrackCount) {
                        buttons[i].setVelocity(this.currentTrack.secondaryVoices[i].params.noteSettings.velocity);
                        return;
                    }
                } else {
                    int n;
                    // Twelve pad buttons show one page. Mode 1 shows primary tracks 12–23, so
                    // track 14 lands on button 2; other modes use the index directly. Tracks off
                    // the shown page are ignored.
                    if (mode == 1) {
                        n = i - 12;
                    } else {
                        n = i;
                    }
                    if (n >= 0 && n < 12 && i >= 0 && i < AppFlags.primaryTrackCount) {
                        buttons[n].setVelocity(this.currentTrack.primaryVoices[i].params.noteSettings.velocity);
                    }
                }
            } catch (RuntimeException ex) {}
        }
    }

    public void bindRowView(final FilterViews views, final int kind) {
        switch (kind) {
            case 0:
                this.dirtyBankFlagB = true;
                break;
            case 1:
                this.dirtyBankFlagC = true;
                break;
            case 2:
                this.dirtyBankFlagA = true;
        }

        final int index = views.index;
        // Kind 2 only raises its dirty flag and gets no listeners. Kind 0 triggers a drum at
        // velocity 127, and kind 1 plays note 60 at velocity 127.
        if (kind != 2) {
            views.triggerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (kind == 0) {
                        SequencerScreen.this.triggerDrum(index, (byte) 127, true);
                        return;
                    }
                    SequencerScreen.this.noteOn(index, (byte) 60, (byte) 127, true);
                }
            });
            views.triggerButton.setOnReleaseListener(new ReleaseButton.OnReleaseListener() {
                @Override
                public void onRelease(final View v) {
                    // Kind 0 ignores release; only kind 1 sends the matching note-off.
                    if (kind == 0) {
                        return;
                    }
                    SequencerScreen.this.noteOff(index, (byte) 60, true, true);
                }
            });
            views.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean value) {
                    views.toggled = value;
                }
            });
            views.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (kind == 0) {
                        SequencerScreen.this.assignDrumNote(index, 28);
                        SequencerScreen.this.selectDrum(index);
                        return;
                    }
                    SequencerScreen.this.assignSynthNote(index, 91);
                    SequencerScreen.this.selectSynth(index);
                }
            });
        }

        // envelopeArray is indexed by kind, so it needs at least three slots.
        this.envelopeArray[kind] = views;
        this.bindRowToggles(index, kind);
        this.refreshRowView(index, kind);
    }

    public void selectPattern(int pattern, final boolean queue) {
        final int previous = this.bankIndex2;
        final int last = this.getPatternCount() - 1;
        // wrap around at both ends
        if (pattern < 0) {
            pattern = last;
        } else if (pattern > last) {
            pattern = 0;
        }
        if (previous != pattern) {
            // Queuing happens only when asked for and chainFollow is on.
            if (queue && AppSettings.chainFollow) {
                if (this.currentPattern != this.nextPattern) {
                    this.queuePattern(pattern - 1);
                } else {
                    this.queuePattern(pattern);
                }
            }
            this.bankIndex2 = pattern;
            AppFlags.applyPattern(pattern);
            // Panel layout 1 refreshes the step grid from setSpeedIndex instead of here.
            if (AppSettings.panelLayout != 1) {
                this.refreshStepGrid();
                this.syncPlaybackController();
            }
            final PatternSelector stepSelector = this.stepPatternSelector;
            if (stepSelector != null) {
                stepSelector.select(this.bankIndex2, false, AppFlags.patternLabels);
                this.updateStepRows();
            }
            final PatternSelector laneSelector = this.lanePatternSelector;
            if (laneSelector != null) {
                laneSelector.select(this.bankIndex2, false, AppFlags.patternLabels);
                this.checkChordMatches();
            }
            final PatternSelector mixerSelector = this.mixerPatternSelector;
            if (mixerSelector != null) {
                mixerSelector.select(this.bankIndex2, false, AppFlags.patternLabels);
                this.applyMixerLevels();
            }
            // With locked values on, re-entering the current page redraws with the new pattern's
            // locks; otherwise a plain pattern refresh is enough.
            if (this.autoInit) {
                this.setPage(this.applyTrackOffset, true);
                return;
            }
            this.refreshPatternView();
        }
    }

    public void releaseGrid() {
        this.callback = null;
    }

    @Override
    public void setBank(final int bank) {
        AppFlags.activeBank = bank;
        // The same pattern index is re-applied after the bank changes, so the selection carries
        // over to the new bank.
        AppFlags.applyPattern(this.bankIndex2);
        this.refreshBankViews();
    }

    @Override
    public void setFollowMode(final boolean enabled, final boolean update) {
        // The previous value is read before super so panels update only on a real change.
        final boolean previous = this.followMode;
        super.setFollowMode(enabled, update);
        if (enabled != previous) {
            final ControlPanel mainPanel = this.controller;
            if (mainPanel != null) {
                mainPanel.applyFollowMode(enabled);
            }
            final ControlPanel sidePanel = this.controlPanel;
            if (sidePanel != null) {
                sidePanel.applyFollowMode(enabled);
            }
            final TransportBar bar = this.transportBar;
            if (bar != null) {
                bar.showFollowMode(enabled);
            }
        }
    }

    public void sendNoteOn(final int trackIndex, final int value, final byte velocity) {
        this.applyPatchValue(this.currentTrack.noteTargets[trackIndex], value, velocity, false, -1);
        this.refreshNoteViews();
    }

    public short readParam16(final int index, final ParameterHolder holder) {
        final int bank = this.bankIndex2;
        final int page = this.applyTrackOffset;
        final TrackBank track = this.currentTrack;
        // The locked value is looked up per current bank, page offset, step scale and step count.
        // readParam8 follows the same rule for bytes.
        return holder.getLockedShort(index, bank, page, track.stepScale, track.stepCount);
    }

    public int nextPageIndex(final int pageIndex) {
        // Tracks are paged 12 at a time, with at most pages 0 and 1. With 20 primary tracks, page
        // 0 advances to 1 and page 1 wraps to 0 because 24 is not below 20.
        if ((pageIndex + 1) * 12 < AppFlags.primaryTrackCount && pageIndex + 1 <= 1) {
            return pageIndex + 1;
        }
        return 0;
    }

    public void updateLevelMeter(final int i) {
        final PadButton[] buttons = this.buttonArray;
        if (buttons != null) {
            try {
                final int mode = this.displayMode;
                if (mode == 2) {
                    if (i >= 0 && i < 12 && i >= 0 && i < AppFlags.secondaryTrackCount) {
                        buttons[i].setState(this.currentTrack.secondaryVoices[i].params.getState());
                        return;
                    }
                } else {
                    int n;
                    if (mode == 1) {
                        n = i - 12;
                    } else {
                        n = i;
                    }
                    if (n >= 0 && n < 12 && i >= 0 && i < AppFlags.primaryTrackCount) {
                        buttons[n].setState(this.currentTrack.primaryVoices[i].params.getState());
                    }
                }
            } catch (RuntimeException ex) {}
        }
    }

    public void setTouchListener(final ExtraView touchListener) {
        this.overlayView = touchListener;
    }

    public void setSpeedIndex(int speed, final boolean refresh) {
        final int previous = this.octaveOffset;
        // Clamped to 0–7. An unchanged value does nothing. With refresh false, playback sync and
        // the label are skipped.
        if (speed < 0) {
            speed = 0;
        } else if (speed > 7) {
            speed = 7;
        }
        if (previous != speed) {
            this.octaveOffset = speed;
            if (AppSettings.panelLayout == 1) {
                this.refreshStepGrid();
            }
            if (refresh) {
                this.syncPlaybackController();
                this.refreshSpeedLabel();
            }
        }
    }

    public void releaseViews2() {
        this.auxSliderRowsC = null;
        this.controller = null;
        this.cacheRows = null;
    }

    @Override
    public void onTimerTick(final int ticks) {
        if (this.linkSession.isConnected()) {
            // A pending start is consumed only once playback is running or starting, and it also
            // discards any pending quantum. Otherwise a pending quantum is pushed to the session
            // on its own.
            if (this.pendingStart && (this.playing || this.linkStarting)) {
                this.resetLinkPosition();
                this.pendingStart = false;
                this.pendingQuantum = false;
            } else if (this.pendingQuantum) {
                this.linkSession.setQuantum(this.quantum);
                this.pendingQuantum = false;
            }

            final int changes = this.linkSession.tick(ticks);
            // Bit 0x10 of the returned changes triggers a tempo update from the session; 0x10000
            // triggers the peer-count handling; 0x100 triggers the beat and phase handling.
            if ((changes & 0x10) == 0x10) {
                this.setTempoOptional(this.linkSession.getTempo(), false);
                this.refreshLevels();
            }

            if ((changes & 0x10000) == 0x10000) {
                if (this.linkSession.getPeerCount() > 0) {
                    if (this.canResume()) {
                        this.advance(true, false, false);
                    }
                } else if (!this.canResume()) {
                    this.refreshAll(false, true, false);
                }
            }

            final double phase = this.linkSession.getPhase();
            if ((changes & 0x100) == 0x100) {
                // Beat 0 while starting restarts from the top and clears the page. During
                // playback, any other beat or phase change seeks to the phase.
                if (this.linkSession.getBeat() == 0.0 && this.linkStarting) {
                    this.advance(true, true, false);
                    this.setCurrentPage(-1);
                    this.resetSliders();
                } else if (this.playing) {
                    this.seekToFraction(phase);
                }
            }

            // The page only follows the phase while starting, or while link is active and the
            // sequencer is neither playing nor paused.
            if (!this.linkStarting && (!this.linkActive || this.playing || this.paused)) {
                return;
            }
            // Maps the link phase onto 16 pages across one quantum. With a quantum of 4, a phase
            // of 2.0 gives page 8.
            this.setCurrentPage((int) ((float) phase * 16.0F / (float) this.quantum));
            return;
        }
        // When the session is not connected, the tick is still passed to disableTick instead of
        // being dropped.
        this.linkSession.disableTick(ticks);
    }

    @Override
    public void updateLayout(final boolean first, final boolean second) {
        super.updateLayout(first, second);
    }

    @Override
    public void onPatternCountChanged(final int amount) {
        // The index is read both before and after super, so views refresh only when the count
        // change actually moved it. Each view group refreshes only if its array exists.
        final int previousIndex = this.getActiveIndex();
        super.onPatternCountChanged(amount);
        final int currentIndex = this.getActiveIndex();
        if (previousIndex != currentIndex) {
            // The page offset resets to 0 once it is no longer below the new count.
            if (currentIndex < this.applyTrackOffset + 1) {
                this.applyTrackOffset = 0;
            }

            if (this.filterBank != null) {
                this.resetTrack();
                this.syncPlaybackController();
            }

            if (this.channelViews != null) {
                this.checkTracks();
                this.updateStepRows();
            }

            if (this.lanes != null) {
                this.refreshModulators();
                this.checkChordMatches();
            }

            if (this.busArray != null) {
                this.updateStepStates();
                this.applyMixerLevels();
            }

            this.triggerHoldTimer();
            this.refreshPatternInfo();
        }
    }

    public void sendNoteEvent(final int trackIndex, final int value, final byte velocity) {
        this.sendPatchValue(this.currentTrack.noteTargets[trackIndex], value, velocity, -1);
        this.applyGateStates();
    }

    public int computeRepeat() {
        final GlobalVoice fx = this.currentTrack.globalVoice;
        int k;
        if (this.autoInit) {
            k = this.readParam8(0, fx);
            if (k == -128) {
                k = fx.params.getValue(0);
            }
            // Stored values 0, 1 and 2 become 1, 2 and 3. Any value of 3 or more gives 0.
            if (++k > 3) {
                return 0;
            }
            return k;
        }
        k = fx.params.getValue(0) + 1;
        if (k > 3) {
            return 0;
        }
        return k;
    }

    public void checkSelection() {
        if (this.channelViews != null) {
            try {
                final Cell[] trackCells = this.getSelectedTrack().cells[this.bankIndex2];
                final int size = this.getActiveIndex();
                final ChannelEffect[] views = this.channelViews;
                if (size > 0) {
                    final ChannelEffect view = views[14];
                    throw null;
                }
            } catch (RuntimeException ex) {}
        }
    }
}
