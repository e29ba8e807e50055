package unnamed;

import com.jalvilix.audio.efx.AudioEffect;

public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler
{
    /**
     * nextEditIndex wraps using only the first and last entries.
     */
    public static final int[] editIndexes = {0, 1, 2, 3, 4, 5};
    public static final int[] defaultColumns = {0, 1, 2, 3, 4, 5};
    public static boolean fineGridMode = false;

    public StripView[] cacheRows;
    public boolean lfoEnabled;
    public boolean autoInit;
    public int linkedSlot;
    public MeterConfig filterBank;
    public int selectedStep;
    public MeterConfig clipListener;
    public Channel[] channelButtons;
    public TransportLayout controlsPanel;
    public EffectPanelState actionButtons;
    public ExtraView overlayView;
    public Channel[] buttonViews;
    public MeterConfig ampEnvelope;
    public boolean keyboardShown;
    public StepLayout detailPanel;
    public ControlButtons levelMeter;
    public StepRow[] busArray;
    public MeterConfig automationListener;
    public MixerSink linkSink;
    public ChannelStrip[] gainRowsA;
    public MixerViews mixerViews;
    public StepIndicator[] buttonArray;
    public ChannelStrip[] gainRowsB;
    public ControlPanel controlPanel;
    public boolean transportLocked;
    public ChannelStrip[] gainRowsC;
    public KeyState[] keyStates;
    public ChannelStrip[] gainRowsD;
    public EffectSlotView[] effectSlots;
    public EffectRack effectRack;
    public StripView[] pendingViews;
    public int defaultLength2 = 4;
    public int cycleIndex = 0;
    public boolean pendingRefresh2 = false;
    public int pageOffset = 0;
    public int bankIndex3 = 0;
    public int bankModeB;
    public int displayMode;
    public int baseNote;
    public boolean multiMute;
    public int gateLength;
    public boolean dirtyFlag2;
    public boolean[] stepMask;
    public Runnable refreshTask2;
    public int scrollX;
    public int scrollY;
    public DelayedRunnable redrawTimer;
    public int pageIndex2;
    public FilterViews[] envelopeArray;
    public ModulationView modulationView;

    public void refreshSelection()
    {
        refreshTrackSelection(activeStep);
    }

// ACTIONS

    public void notifyOverlayChanged()
    {
        StepIndicator[] buttons = buttonArray;
        if (buttons == null) return;

        try
        {
            final ParameterBank bank = currentTrack;
            final int mode = this.displayMode;

            final boolean multiMute = this.multiMute;
            // displayMode 2 shows instruments. Mode 1 shows channels 12 to 23, and any other mode
            // shows channels 0 to 11. With 16 channels in mode 1, buttons 0 to 3 show channels 12
            // to 15 and buttons 4 to 11 are left unchanged.
            if (mode == 2)
            {
                // In multi-mute mode the bank's multi-mute array drives the mute light instead of
                // the item's own muted flag.
                if (multiMute)
                {
                    for (int i = 0, n = Limits.instrumentCount; i < 12; i++)
                    {
                        if (i < n)
                        {
                            final StepIndicator b = buttons[i];
                            final Instrument inst = bank.instruments[i];
                            b.setMuted(bank.instrumentMultiMutes[i]);
                            b.setSoloed(inst.soloed);
                            b.setActive(bank.isPlaying(inst));
                        }
                    }
                }
                else
                {
                    for (int i = 0, n = Limits.instrumentCount; i < 12; i++)
                    {
                        if (i < n)
                        {
                            final StepIndicator b = buttons[i];
                            final Instrument inst = bank.instruments[i];
                            b.setMuted(inst.muted);
                            b.setSoloed(inst.soloed);
                            b.setActive(bank.isPlaying(inst));
                        }
                    }
                }
            }
            else
            {
                if (multiMute)
                {
                    for (int i = 0, n = Limits.channelCount; i < 12; i++)
                    {
                        final int idx = mode == 1 ? i + 12 : i;
                        if (idx < n)
                        {
                            final StepIndicator b = buttons[i];
                            final ChannelBuffer ch = bank.channels[idx];
                            b.setMuted(bank.channelMultiMutes[idx]);
                            b.setSoloed(ch.soloed);
                            b.setActive(bank.isPlaying(ch));
                        }
                    }
                }
                else
                {
                    for (int i = 0, n = Limits.channelCount; i < 12; i++)
                    {
                        final int idx = mode == 1 ? i + 12 : i;
                        if (idx < n)
                        {
                            final StepIndicator b = buttons[i];
                            final ChannelBuffer ch = bank.channels[idx];
                            b.setMuted(ch.muted);
                            b.setSoloed(ch.soloed);
                            b.setActive(bank.isPlaying(ch));
                        }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void syncPlaybackController()
    {
        final MixerSink linkSink = this.linkSink;
        if (linkSink == null) return;

        try
        {
            // The clock source is assigned before any state call, so hold, pause or run act on the
            // current clock.
            linkSink.clockSource = clockSource;

            // Hold takes precedence over pause, and pause takes precedence over the running state.
            // Only one of the three calls is made.
            if (hold)
            {
                linkSink.hold();
            }
            else if (paused)
            {
                linkSink.pause();
            }
            else
            {
                linkSink.setRunning(playing);
            }

            linkSink.setLfoEnabled(lfoEnabled);

            linkSink.setRecording(recording);

            linkSink.setReady(isPlaybackReady());
        }
        catch (RuntimeException e)
        {
        }
    }

    public void dispatchTransport()
    {
        final ControlButtons transportButtons = this.levelMeter;
        if (transportButtons == null) return;

        try
        {
            // Cycle values outside 0 to 5 show nothing. Only mutes and tracks take the selected
            // row.
            switch (cycleIndex)
            {
                case 0:
                {
                    transportButtons.showMutes(getCurrentGrid().selectedRow);
                    break;
                }
                case 1:
                {
                    transportButtons.showTracks(getCurrentGrid().selectedRow);
                    break;
                }
                case 2:
                {
                    transportButtons.showPatterns();
                    break;
                }
                case 3:
                {
                    transportButtons.showHistory();
                    break;
                }
                case 4:
                {
                    transportButtons.showBars();
                    break;
                }
                case 5:
                {
                    transportButtons.showSteps();
                    break;
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void selectPreset(int index)
    {
        // Indexes outside the preset range are ignored without error.
        if (index >= 0 && index < Limits.presetCount)
        {
            setNoteWithFlag(index, true, false);
        }
    }

    public void clearGhostSlot(int index)
    {
        envelopeArray[index] = null;
    }

    @Override
    public void onStepEvent(int index, byte value, boolean changed, boolean local)
    {
        // Remote events are dropped unless remote handling is enabled. Local events need no
        // further work here.
        if (!local && !Preferences.handleRemote)
        {
            return;
        }
        if (!local)
        {
            applyPendingChanges();
        }
    }

    @Override
    public void onTrackChanged()
    {
        super.onTrackChanged();
        refreshSelection();
    }

    @Override
    public void onChannelParamChanged(int channel, byte value, byte previous, boolean first, boolean second)
    {
        super.onChannelParamChanged(channel, value, previous, first, second);
        if (channel == selectedChannel)
        {
            refreshTracks();
            refreshSlots();
            // A value of -128 skips reapplying track patterns, but the refreshes above still run.
            if (value != -128)
            {
                applyTrackPatterns();
            }
        }
        // Runs for every channel, not just the selected one.
        updateAllParameters(channel);
        updateTrackDisplay(activeStep);
    }

    @Override
    public void onTrackStateChanged(int index, boolean first, boolean second, boolean third, boolean fourth)
    {
        super.onTrackStateChanged(index, first, second, third, fourth);
        // onPresetLoaded runs before the stopped check, so it happens on both paths. When stopped,
        // the timing reset takes the place of the selection refresh.
        onPresetLoaded();
        if (stopped)
        {
            resetPlaybackTiming();
            return;
        }
        refreshSelection();
    }

    @Override
    public void onHistoryChanged(int index)
    {
        super.onHistoryChanged(index);
        if (liveMode)
        {
            setSelectedStep(historyIndex, false, false);
        }
    }

    // Dispatches a value to the offset (0), track (1) or master (2) parameter path
    public void applyParam(int trackIndex, int slotIndex, byte value, int kind, int source)
    {
        switch (kind)
        {
            case 0:
            {
                applyParamOffset(trackIndex, slotIndex, value, source);
                break;
            }
            case 1:
            {
                setTrackParameter(trackIndex, slotIndex, value, source);
                break;
            }
            case 2:
            {
                setParamValue(slotIndex, value, source);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    public void onKeyPressed(int index, byte value)
    {
        sendStepValue(index, value, false, -1);
        // Keys 2 to 11 refresh the sliders. Every other key updates mixer progress instead.
        switch (index)
        {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            {
                refreshSliders(false, 2);
                break;
            }
            default:
            {
                updateMixerProgress();
                break;
            }
        }
    }

    public void onMasterKeyPressed(int index, byte value)
    {
        setParamValue(index, value, -1);
        switch (index)
        {
            case 2:
            case 3:
            case 4:
            {
                // Switching one of params 2 to 4 on while master param 0 is 1 clears param 0, so
                // the two cannot both be on.
                if (value == 1 && currentTrack.master.params.getInt(0) == 1)
                {
                    setParamValue(0, (byte) 0, -1);
                }
                refreshPlaybackView();
                refreshSliders(true, 2);
                break;
            }
            case 5:
            case 6:
            {
                refreshSliders(true, 2);
                break;
            }
            case 7:
            {
                refreshPlaybackView();
                refreshSliders(true, 2);
                break;
            }
            default:
            {
                refreshPlaybackView();
                break;
            }
        }
    }

    public void sendStepValue(int index, byte value, boolean live, int linked)
    {
        final MasterChannel master = currentTrack.master;
        // In auto-init mode the value is always recorded, but it is written straight to the master
        // only while stopped. During playback the recorded value alone takes effect.
        if (autoInit)
        {
            recordParam(master, index, value, linkedSlot, gateLength, Preferences.recordMode);
            if (!playing)
            {
                master.params.setValue(index, value);
                // A linked index of -1 means there is no linked parameter to forward.
                if (linked != -1)
                {
                    sendLinkedParam(linked, value, -1, -1, false);
                }
            }
        }
        else
        {
            // Without auto-init the value is always written. It is also recorded, before the
            // write, only while playing and recording.
            if (playing && recording)
            {
                recordLiveParam(master, index, value, live);
            }
            master.params.setValue(index, value);
            if (linked != -1)
            {
                sendLinkedParam(linked, value, -1, -1, false);
            }
        }
        notifyChanged();
    }

    public void setPattern(int index)
    {
        choosePattern(index, false);
    }

    public void setHistoryEntry(int pattern)
    {
        final HistoryEntry entry = history.entries[selectedStep];
        // Picking the entry's current pattern applies it again. Picking a different one stores it
        // and clears the queued and locked flags.
        if (entry.pattern == pattern)
        {
            applyHistoryEntry(entry);
        }
        else
        {
            entry.pattern = pattern;
            entry.queued = false;
            entry.locked = false;
        }
        if (liveMode)
        {
            selectNote(entry.pattern, true);
        }
        onPresetLoaded();
        // Committed after the entry changes and before gate states are applied.
        history.commit();
        applyGateStates();
        notifyChanged();
    }

    @Override
    public void onInstrumentParamChanged(int trackIndex, int slotIndex, int value)
    {
        super.onInstrumentParamChanged(trackIndex, slotIndex, value);
        // Track views refresh only when the change hits the linked slot. The step display always
        // refreshes.
        if (linkedSlot == slotIndex)
        {
            refreshTracks();
            refreshSlots();
            updateAllParameters(trackIndex);
        }
        updateTrackDisplay(activeStep);
    }

    @Override
    public void onPlayPosition(float position)
    {
        // Row and loop state are read before super.onPlayPosition updates them. Without this, the
        // change test below could not see the move.
        final int prevY = y;
        final boolean prevLooped = looped;
        super.onPlayPosition(position);
        try
        {
            final int newY = y;
            // A loop that has just ended counts as a move even when the row is unchanged.
            final boolean moved = newY != prevY || (prevLooped && !looped);
            if (moved)
            {
                if (Preferences.redrawOnStep)
                {
                    dirtyFlag2 = true;
                }
                if (Preferences.highlightPlayRows)
                {
                    final ChannelStrip[] rowsA = gainRowsA;
                    if (rowsA != null)
                    {
                        // The old row is unhighlighted before the new one is highlighted. When
                        // prevY equals newY, the row therefore ends up highlighted.
                        rowsA[prevY].unhighlight();
                        rowsA[newY].highlight();
                    }
                    final ChannelStrip[] rowsB = gainRowsB;
                    if (rowsB != null)
                    {
                        rowsB[prevY].unhighlight();
                        rowsB[newY].highlight();
                    }
                    final ChannelStrip[] rowsC = gainRowsC;
                    if (rowsC != null)
                    {
                        rowsC[prevY].unhighlight();
                        rowsC[newY].highlight();
                    }
                    final ChannelStrip[] rowsD = gainRowsD;
                    if (rowsD != null)
                    {
                        rowsD[prevY].unhighlight();
                        rowsD[newY].highlight();
                    }
                }
                if (keyStates != null)
                {
                    refreshDisplayState();
                }
                if (Preferences.trackFollowMode == 1 && !autoInit)
                {
                    refreshTracks();
                }
            }

            final Channel[] buttons = channelButtons;
            final Channel[] pageButtons = buttonViews;
            if (buttons != null || pageButtons != null)
            {
                // Flashing runs at most once per step. pendingRefresh2 blocks new flashes until
                // the release branch below clears it in the second half of a step, or once
                // playback stops.
                if (moved && Preferences.flashActiveSteps && playing && !pendingRefresh2)
                {
                    final int column = x;
                    final boolean secondBank = bankIndex3 == 1;
                    final int pageSize = Preferences.stepsPerPage;
                    final int pageStart = pageIndex2 * pageSize;
                    final int count = Limits.channelCount;
                    final ParameterBank bank = currentTrack;
                    final boolean[] triggers = channelTriggers;
                    for (int i = 0; i < count; i++)
                    {
                        // Bank buttons hold 12 channels. In the second bank, channel 14 maps to
                        // button 2, and channels 0 to 11 get negative indexes that inBank rejects.
                        // Page buttons are offset by pageIndex2 * stepsPerPage instead.
                        final int buttonIndex = secondBank ? i - 12 : i;
                        final ChannelBuffer ch = bank.channels[i];
                        final boolean inBank = buttonIndex >= 0 && buttonIndex < 12;
                        final int pageIndex = i - pageStart;
                        final boolean inPage = pageIndex >= 0 && pageIndex < pageSize;
                        if (bank.isPlaying(ch))
                        {
                            // A flash fires when the step is active, or when the channel's trigger
                            // flag is set and the running step number divides evenly. For example,
                            // 4 columns, column 2 and row 1 give 4 * 2 + 1 = 9, which flashes with
                            // a divisor of 3. A divisor of 0 throws ArithmeticException, and the
                            // catch below swallows it for the whole update.
                            if (ch.steps[column][newY].active
                                    || triggers[i] && (bank.columns * column + newY) % triggerDivisor == 0)
                            {
                                if (inBank && buttons != null)
                                {
                                    buttons[buttonIndex].flash();
                                }
                                if (inPage && pageButtons != null)
                                {
                                    pageButtons[pageIndex].flash();
                                }
                            }
                            // Set even when nothing flashed, so the release pass still runs for
                            // any playing channel.
                            pendingRefresh2 = true;
                        }
                        else if (triggers[i] && (bank.columns * column + newY) % triggerDivisor == 0)
                        {
                            if (inBank && buttons != null)
                            {
                                buttons[buttonIndex].flash();
                            }
                            if (inPage && pageButtons != null)
                            {
                                pageButtons[pageIndex].flash();
                            }
                            pendingRefresh2 = true;
                        }
                    }
                }
                else if (pendingRefresh2 && (!playing || position - (int) position >= 0.5F))
                {
                    // Release the flashed buttons in the second half of the step
                    final boolean secondBank = bankIndex3 == 1;
                    final int pageSize = Preferences.stepsPerPage;
                    final int pageStart = pageIndex2 * pageSize;
                    final int count = Limits.channelCount;
                    for (int i = 0; i < count; i++)
                    {
                        final int buttonIndex = secondBank ? i - 12 : i;
                        final int pageIndex = i - pageStart;
                        ButtonUtil.release(buttons, buttonIndex >= 0 && buttonIndex < 12, buttonIndex,
                                pageButtons, pageIndex >= 0 && pageIndex < pageSize, pageIndex);
                    }
                    pendingRefresh2 = false;
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

// METERS

    public void notifyLevel()
    {
        final EffectPanelState panel = this.actionButtons;
        if (panel == null) return;
        try
        {
            // -128 means no override, so the slot's stored value is used
            if (autoInit)
            {
                final SourceBuffer ch = currentTrack.source;
                final byte level = readParam8(0, ch);
                // For example, a read of -128 shows the stored param 0, while a read of 12 shows
                // 12.
                actionButtons.setLevel(level == -128 ? (int) ch.params.getValue(0) : (int) level);
                return;
            }
            panel.setLevel(currentTrack.getParam(0));
        }
        catch (RuntimeException e)
        {
        }
    }

    public void notifyPeakLevel()
    {
        final EffectPanelState panel = this.actionButtons;
        if (panel == null) return;
        try
        {
            // -128 means no override, so the slot's stored value is used
            if (autoInit)
            {
                final ChannelSlot track = getSelectedTrack();
                final byte peak = readParam8(9, track);
                actionButtons.setPeak(peak == -128 ? (int) track.params.getValue(9) : (int) peak);
                return;
            }
            panel.setPeak(getSelectedTrack().params.getValue(9));
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateMeterProgress()
    {
        final StepLayout p = this.detailPanel;
        if (p == null) return;
        try
        {
            // Preset and program bars are offset by 100, and the bank bar is not. A frameCount of
            // -20 shows as 80.
            p.presetBar.setProgress(frameCount + 100);
            detailPanel.bankBar.setProgress(bankIndex);
            detailPanel.programBar.setProgress(activeVoices + 100);
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateMeterLevels()
    {
        final StepRow[] matrixBars = this.busArray;
        if (matrixBars == null) return;
        try
        {
            final ParameterBank bank = currentTrack;
            for (int i = 0, n = Limits.channelCount; i < n; i++)
            {
                final ChannelBuffer ch = bank.channels[i];
                matrixBars[i].setActive(bank.isPlaying(ch));
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateStepLabels()
    {
        if (buttonArray == null) return;
        try
        {
            final ParameterBank bank = currentTrack;
            final int mode = displayMode;
            if (mode == 2)
            {
                for (int i = 0, n = Limits.instrumentCount; i < 12; i++)
                {
                    if (i < n) buttonArray[i].setActive(bank.isPlaying(bank.instruments[i]));
                }
            }
            else
            {
                for (int i = 0, n = Limits.channelCount; i < 12; i++)
                {
                    final int idx = mode == 1 ? i + 12 : i;
                    if (idx < n) buttonArray[i].setActive(bank.isPlaying(bank.channels[idx]));
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateStepMeters()
    {
        final StepRow[] matrixBars = this.busArray;
        if (matrixBars == null) return;
        try
        {
            for (int i = 0, n = Limits.channelCount; i < n; i++)
            {
                final ChannelSlot ch = currentTrack.channels[i];
                matrixBars[i].setLevel(ch.getMeterLevel());
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updateStepButton(int index)
    {
        final Channel[] buttons = this.channelButtons;
        if (buttons == null) return;
        try
        {
            final int bank2 = bankIndex3;
            // index is a global channel number. In the second bank, channel 14 maps to button 2.
            // Indexes outside the bank or the channel range are ignored.
            final int buttonIndex = bank2 == 1 ? index - 12 : index;
            if (buttonIndex >= 0 && buttonIndex < 12)
            {
                final ParameterBank bank = currentTrack;
                if (index >= 0 && index < Limits.channelCount)
                {
                    final Channel button = buttons[buttonIndex];
                    final ChannelBuffer ch = bank.channels[index];
                    final boolean soloed = ch.soloed;
                    final boolean muted = ch.muted;
                    final boolean selected = index == selectedChannel;
                    final int mode = pageOffset;
                    // The last flag is true only when pageOffset is 4 or 5.
                    button.setState(soloed, muted, selected, mode == 4 || mode == 5);
                    button.setActive(bank.isPlaying(ch));
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void updatePageStepButton(int index)
    {
        final Channel[] buttons = this.buttonViews;
        if (buttons == null) return;
        try
        {
            final ParameterBank bank = currentTrack;
            // The channel is read before the page range check. An index past the channel array
            // throws, and the catch swallows it.
            final ChannelBuffer ch = bank.channels[index];
            final int pageSize = Preferences.stepsPerPage;
            // With 8 steps per page on page 1, channel 10 maps to button 2.
            final int buttonIndex = index - pageIndex2 * pageSize;
            if (buttonIndex >= 0 && buttonIndex < pageSize)
            {
                final Channel button = buttons[buttonIndex];
                final boolean soloed = ch.soloed;
                final boolean muted = ch.muted;
                final boolean selected = index == selectedChannel;
                final int mode = defaultLength2;
                // Same state rule as the bank buttons, but keyed on defaultLength2. Its initial
                // value of 4 sets the flag.
                button.setState(soloed, muted, selected, mode == 4 || mode == 5);
                buttonViews[buttonIndex].setActive(bank.isPlaying(ch));
            }
        }
        catch (RuntimeException e)
        {
        }
    }

// CACHE

    public void updateRowSliders()
    {
        final StripView[] sliderRows = this.cacheRows;
        if (sliderRows == null) return;

        try
        {
            final int mode = this.baseNote;
            final ParameterBank bank = currentTrack;
            final int sliderMode = this.bankModeB;
            final boolean multiMute = this.multiMute;
            if (sliderMode == 2)
            {
                // With multi-mute, solo and the mode flag are forced off and only the multi-mute
                // state is shown.
                if (multiMute)
                {
                    for (int i = 0, n = Limits.instrumentCount; i < 12; i++)
                    {
                        if (i < n)
                        {
                            final StripView s = sliderRows[i];
                            s.setState(false, bank.instrumentMultiMutes[i], false);
                            s.setActive(bank.isPlaying(bank.instruments[i]));
                        }
                    }
                }
                else
                {
                    for (int i = 0, n = Limits.instrumentCount; i < 12; i++)
                    {
                        if (i < n)
                        {
                            final StripView s = sliderRows[i];
                            final Instrument inst = bank.instruments[i];
                            s.setState(inst.soloed, inst.muted, mode == 4);
                            s.setActive(bank.isPlaying(inst));
                        }
                    }
                }
            }
            else
            {
                if (multiMute)
                {
                    for (int i = 0, n = Limits.channelCount; i < 12; i++)
                    {
                        // bankModeB 1 shifts rows to channels 12 to 23. Rows past the channel
                        // count are left as they are.
                        final int idx = sliderMode == 1 ? i + 12 : i;
                        if (idx < n)
                        {
                            final StripView s = sliderRows[i];
                            s.setState(false, bank.channelMultiMutes[idx], false);
                            s.setActive(bank.isPlaying(bank.channels[idx]));
                        }
                    }
                }
                else
                {
                    for (int i = 0, n = Limits.channelCount; i < 12; i++)
                    {
                        final int idx = sliderMode == 1 ? i + 12 : i;
                        if (idx < n)
                        {
                            final StripView s = sliderRows[i];
                            final ChannelBuffer ch = bank.channels[idx];
                            s.setState(ch.soloed, ch.muted, mode == 4);
                            s.setActive(bank.isPlaying(ch));
                        }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void bindEffectSlot(EffectSlotView view, EffectParams params, boolean swapped, boolean enabled)
    {
        final AudioEffect effect = params.getEffect();
        // With no effect loaded, the slot shows "-" with no labels, units, input, output or mix.
        // The five stored params are still bound.
        if (effect == null)
        {
            view.bind("-", null, null, null, null, false, params.getInt(0) == 1, false, params.getInt(1) == 1, 0,
                    params.getInt(2) == 1, params.getInt(3), params.getInt(4) == 1, enabled);
            return;
        }
        // swapped exchanges input and output labels and units. The has-input and has-output flags
        // keep their own order.
        view.bind(effect.getName(), swapped ? effect.outputLabel : effect.inputLabel,
                swapped ? effect.outputUnit : effect.inputUnit, swapped ? effect.inputLabel : effect.outputLabel,
                swapped ? effect.inputUnit : effect.outputUnit, effect.hasInput, params.getInt(0) == 1,
                effect.hasOutput, params.getInt(1) == 1, effect.mixValue, params.getInt(2) == 1, params.getInt(3),
                params.getInt(4) == 1, enabled);
    }

// MODELS

    /**
     * Returns the parameter specs for {@code kind}: 0 channel, 1 instrument, 2 master.
     */
    public ParamSpecs findParamSpecs(int index, int kind)
    {
        switch (kind)
        {
            case 2:
            {
                // For the master kind, index is ignored. Unknown kinds return null here and in the
                // finders below.
                return ((MasterParams) getCurrentGrid().master.params).specs;
            }
            case 1:
            {
                return ((InstrumentParams) getCurrentGrid().instruments[index].params).specs;
            }
            case 0:
            {
                return ((ChannelParams) getCurrentGrid().channels[index].params).specs;
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Returns the entry for {@code kind}: 0 channel, 1 instrument, 2 master.
     */
    public Engine2 findStepEntry(int index, int kind)
    {
        switch (kind)
        {
            case 2:
            {
                return getCurrentGrid().master;
            }
            case 1:
            {
                return getCurrentGrid().instruments[index];
            }
            case 0:
            {
                return getCurrentGrid().channels[index];
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Returns the {@link StepAdapter} for {@code kind}: 0 channel, 1 instrument, 2 master.
     */
    public StepAdapter findStepAdapter(int index, int kind)
    {
        switch (kind)
        {
            case 2:
            {
                return getCurrentGrid().master.params.adapter;
            }
            case 1:
            {
                return getCurrentGrid().instruments[index].params.stepAdapter;
            }
            case 0:
            {
                return getCurrentGrid().channels[index].params.stepAdapter;
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Returns the {@link StepTarget} for {@code kind}: 0 channel, 1 instrument, 2 master.
     */
    public StepTarget findStepTarget(int index, int kind)
    {
        switch (kind)
        {
            case 2:
            {
                return getCurrentGrid().master.params;
            }
            case 1:
            {
                return getCurrentGrid().instruments[index].params;
            }
            case 0:
            {
                return getCurrentGrid().channels[index].params;
            }
            default:
            {
                return null;
            }
        }
    }

    // UI

    public void refreshDisplayState()
    {
        final KeyState[] keys = keyStates;
        if (keys == null) return;
        try
        {
            final int step = activeStep;
            // With no active step but an active segment, the segment index is used. Keys are paged
            // by 16, so step 37 on keyPage 2 is key 5.
            final int key = (step == -1 && segmentActive ? activeSegment.index : step) - keyPage * 16;
            if (key >= 0 && key <= 15)
            {
                final KeyState state = keys[key];
                final int revision = currentTrack.revision;
                throw null;
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    public void clearControlsPanel()
    {
        controlsPanel = null;
    }

    public int nextEditIndex()
    {
        final int next = pageOffset + 1;
        final int[] values = editIndexes;
        // Only the first and last entries of editIndexes are read, so the table must run in steps
        // of one from values[0]. With {0..5}, pageOffset 2 gives 3 and pageOffset 5 wraps to 0.
        return next > values[values.length - 1] ? values[0] : next;
    }

    public int nextColumnIndex()
    {
        final int next = defaultLength2 + 1;
        final int[] values = defaultColumns;
        // Same wrap rule against defaultColumns. defaultLength2 5 wraps to 0.
        return next > values[values.length - 1] ? values[0] : next;
    }

    public int nextPage(int page)
    {
        final int next = page + 1;
        // Wraps to page 0 once the next page would start at or past the last channel. With 8 steps
        // per page and 24 channels, page 2 wraps to 0, so pages 0 to 2 are used.
        if (Preferences.stepsPerPage * next >= Limits.channelCount)
        {
            return 0;
        }
        return next;
    }

    public void onPatternLoaded(Selection selection)
    {
    }

    public void clearOverlay()
    {
        this.overlayView = null;
        resetOverlay();
        this.buttonViews = null;
    }

    public void releaseEffectViews()
    {
        effectSlots = null;
        effectRack = null;
        pendingViews = null;
    }

    @Override
    public void onDataReceived(MessageSource source, int index, byte[] data)
    {
    }

    @Override
    public void onValueReceived(MessageSource source, int index, int first, int second)
    {
    }

    // STEPS

    public void setSelectedStep(int index, boolean forceRefresh, boolean selectTarget)
    {
        // Wrap the index around the history size
        final ListHolder grid = this.history;
        // Only one wrap is applied, so the index must lie between -size and 2 * size - 1. With
        // size 16, -1 becomes 15 and 16 becomes 0.
        if (index < 0)
        {
            index += grid.size;
        }
        else if (index > grid.size - 1)
        {
            index -= grid.size;
        }

        final int prevStep = selectedStep;
        this.selectedStep = index;

        final boolean changed = prevStep != index;

        // Hooks run only on a real change unless forceRefresh is set. The pattern is selected only
        // in live mode, and only when asked to.
        if (changed || forceRefresh)
        {
            if (selectTarget && this.liveMode) selectPattern(index);

            onInitHook();
            onPresetLoaded();
        }
    }

    @Override
    public void onHoldReleased()
    {
        super.onHoldReleased();
        // Hold state refreshes only once nothing is pressed.
        if (!hasPressed()) refreshHoldState();
    }

    @Override
    public void onStepTriggered(int first, int second, int third)
    {
        final int revision = currentTrack.revision;
        super.onStepTriggered(first, second, third);
    }

    @Override
    public void setLoop(boolean isEven)
    {
        // fixedRate is read before super.setLoop changes it, so listeners are told only when the
        // rate mode actually flips.
        final boolean wasFixed = fixedRate;
        super.setLoop(isEven);

        // The listeners are told only when isEven differs from the rate mode before the call.
        if (isEven == wasFixed) return;

        try
        {
            final MeterConfig l = this.ampEnvelope;
            if (l != null) l.setFixedRate(isEven);
            final MeterConfig l2 = this.filterBank;
            if (l2 != null) l2.setFixedRate(isEven);
            final MeterConfig l3 = this.clipListener;
            if (l3 != null) l3.setFixedRate(isEven);
            final MeterConfig l4 = this.automationListener;
            if (l4 != null) l4.setFixedRate(isEven);
        }
        catch (RuntimeException e)
        {
        }
    }

    @Override
    public void releaseHold(int idx)
    {
        super.releaseHold(idx);
        // Same rule as onHoldReleased. The refresh waits until no key is still pressed.
        if (!hasPressed()) refreshHoldState();
    }

    @Override
    public void onPlayStateChanged(boolean running, boolean immediate)
    {
        // Transport state is read before super changes it. The refreshes run only on a real start
        // or stop, not on repeated calls with the same state.
        final boolean wasRunning = transportRunning;
        super.onPlayStateChanged(running, immediate);
        if (running != wasRunning)
        {
            refreshPlaybackView();
            refreshSliders(true, 2);
            updateMixerProgress();
            refreshTrackStatus();
            refreshMixerPanel();
            releaseSideButtons();
        }
    }
}
