package unnamed;

/**
 * Holds the track, aux track, bus, aux bus, source and master parameter sets
 * and forwards level-dependent operations to them.
 */
public class ParameterBank implements ParameterHolder, ParameterSink
{
    // Selects which bus groups are marked selected, see applyModeToBuses()
    public int mode;
    public String titleA;
    public String titleB;
    public String author;
    public String titleD;
    public PatternOptions owner;
    public boolean enabled;
    // Level given to the aux buses in applyBlock()
    public float storedLevel;

    /**
     * Upper bound for base in renderAll, also passed on to the parts as pan.
     */
    public int panValue;
    /**
     * Set by setRate and changeWidth. renderAll widens the processing window below panValue by two
     * or four times this value.
     */
    public int rateValue;

    public int offset;
    public boolean[] stepFlags = new boolean[12];
    // Number of open tracks in total, among the regular tracks and among the aux tracks
    public int openTotal = 0;
    public int openBankCount = 0;
    public int openAltCount = 0;

    /**
     * Starts at 1. setLevel and seekTo change it, and most calls into the parts pass it on.
     */
    public int currentLevel = 1;

    public SourceBuffer sourceBuffer;

    public ChannelBuffer[] tracks;
    public boolean[] trackEnabled;
    public boolean[] auxSolo;
    // Flag sets used by notifyChange()
    public boolean[] armed;
    public boolean[] bankArmed;
    public boolean[] soloLocked;
    public boolean[] holdFlags;

    public boolean flagA, flagB, flagC, flagD;

    public Instrument auxTracks[];

    public ChannelArray busTracks[];
    public ChannelArray auxBuses[];

    public MasterBank master;

    /**
     * Creates the bank with the given number of regular and aux tracks.
     * Saved state of the current sequencer, if there is one, is copied into the new parts.
     */
    public ParameterBank(int trackCount, int auxCount, int width, int height)
    {
        // Tracks use configs 0 to trackCount - 1, and aux tracks use the configs from trackCount
        // onward.
        EngineOutput output = Engine.output;
        Sequencer sequencer = SequencerHolder.sequencer;

        SourceBuffer buf = new SourceBuffer(width, height, this);
        // With a sequencer, filterBuffersStereo and envelopesB are read for each track index, and
        // oscBuffersStereo and envelopesA for each aux track index. auxA and auxB are read for
        // each bus and aux bus index reported by the output.
        if (sequencer != null) {
            buf.envelope = sequencer.filterBuffer;
        }
        sourceBuffer = buf;

        tracks = new ChannelBuffer[trackCount];
        for (int i = 0; i < trackCount; i++) {
            Config c = output.getConfig(i);

            ChannelBuffer track = new ChannelBuffer(width, height, c,
                sequencer != null ? sequencer.filterBuffersStereo[i] : null);

            if (sequencer != null) {
                track.envelope = sequencer.envelopesB[i];
            }
            tracks[i] = track;
        }

        trackEnabled = new boolean[trackCount];
        auxSolo = new boolean[auxCount];
        armed = new boolean[trackCount];
        bankArmed = new boolean[trackCount];
        soloLocked = new boolean[trackCount];
        holdFlags = new boolean[trackCount];
        flagA = flagB = flagC = flagD = false;

        // Aux tracks take the configs after the regular tracks
        auxTracks = new Instrument[auxCount];
        for (int i = 0; i < auxCount; i++) {
            Config c = output.getConfig(trackCount + i);
            Instrument box = new Instrument(width, height, c,
                sequencer != null ? sequencer.oscBuffersStereo[i] : null);
            if (sequencer != null) {
                box.envelope = sequencer.envelopesA[i];
            }
            auxTracks[i] = box;
        }

        int busCount = output.getBusCount();
        busTracks = new ChannelArray[busCount];
        for (int i = 0; i < busCount; i++) {
            ParameterGroup pg = output.getBusGroup(i);
            // The third argument separates buses (0) from aux buses (1).
            ChannelArray bt = new ChannelArray(width, height, 0, pg);
            if (sequencer != null) {
                bt.envelope = sequencer.auxA[i];
            }
            busTracks[i] = bt;
        }

        // The aux bus count comes from the output and is independent of auxCount, which sizes the
        // aux tracks and auxSolo.
        int auxCount2 = output.getAuxCount();
        auxBuses = new ChannelArray[auxCount2];
        for (int i = 0; i < auxCount2; i++) {
            ParameterGroup pg = output.getAuxGroup(i);
            ChannelArray bt = new ChannelArray(width, height, 1, pg);
            if (sequencer != null) {
                bt.envelope = sequencer.auxB[i];
            }
            auxBuses[i] = bt;
        }

        MasterBank masterBank = new MasterBank(width, height, true, output);
        if (sequencer != null) {
            masterBank.envelope = sequencer.ampBuffer;
        }
        this.master = masterBank;
    }

    /**
     * If the flag of the given track is set, holds every track whose flag is set.
     *
     * @param activeIndex  The track whose flag is checked
     * @param flags        Flags per track
     * @param exclusive    Whether the given track itself is held as well
     */
    private void muteOthers(int activeIndex, boolean[] flags, boolean exclusive)
    {
        // activeIndex must be a valid track index. Every flag set has one entry per track, so
        // exclusive decides only about the track at activeIndex.
        if (flags[activeIndex]) {
            for (int i = 0, n = tracks.length; i < n; i++) {
                if ((exclusive || i != activeIndex) && flags[i]) {
                    tracks[i].setHeld(true);
                }
            }
        }
    }

    public void updateBank(int param, int trackIdx, boolean[] values)
    {
        tracks[trackIdx].applyBank(param, currentLevel, values);
    }

    /**
     * Sends the values 0 to 126 for the given controller to the sequencer,
     * stopping at the first failure.
     */
    public void resetController(int controller)
    {
        if (SequencerHolder.sequencer != null) {
            // This sends up to 127 values, so muteAllAux and resetAllControllers cost up to 127
            // calls per aux track. A RuntimeException stops the rest of this controller and is not
            // passed on. Without a sequencer, nothing is sent.
            for (int i = 0; i < 127; i++) {
                try {
                    SequencerHolder.sequencer.selectPosition(controller, (byte)i);
                } catch (RuntimeException e) {
                    break;
                }
            }
        }
    }

    public void updateBankPart(int part, int bank, int position, boolean[] markers)
    {
        tracks[bank].applyBankPart(part, currentLevel, position, markers);
    }

    /**
     * Opens or closes a regular track and keeps the open counters in step.
     */
    public void setTrackOpen(int position, boolean value)
    {
        ChannelBuffer track = tracks[position];
        // The counters change only on a real transition, which keeps openTotal equal to
        // openBankCount plus openAltCount. Repeated calls with the same value change nothing.
        if (value && !track.open) {
            track.open = true;
            openTotal++;
            openBankCount++;
        } else if (!value && track.open) {
            track.open = false;
            openTotal--;
            openBankCount--;
        }
    }

    public void updateSlot(int sample, int slot, int mode, boolean[] volume)
    {
        auxTracks[slot].applyBankPart(sample, currentLevel, mode, volume);
    }

    /**
     * Sets the mode; values above 3 fall back to 0.
     */
    public void setMode(int m)
    {
        // Values from 4 upward become 0. Negative values pass this check unchanged, and
        // applyModeToBuses then changes no bus because no case matches.
        this.mode = m <= 3 ? m : 0;

        applyModeToBuses();
    }

    /**
     * Applies a route to the first target whose index or flag is set, in the order
     * track, aux track, bus, source buffer, aux bus, master. When none is set the
     * route goes to the source buffer only, or with sourceOnly unset to every part.
     */
    public final void applyToTarget(int amount, int target, int trackIndex, int auxIndex,
        int busIndex, boolean toSource, int returnIndex, boolean toMaster,
        boolean sourceOnly, int mode)
    {
        // A negative index means that target is not chosen. Only the first chosen target in the
        // order below gets the route, even when several are given.
        if (trackIndex > -1) {
            tracks[trackIndex].applyRoute(amount, target, mode);
        }
        else if (auxIndex > -1) {
            auxTracks[auxIndex].applyRoute(amount, target, mode);
        }
        else if (busIndex > -1) {
            busTracks[busIndex].applyRoute(amount, target, mode);
        }
        else if (toSource) {
            // Unlike the other targets, this path calls applyRoute with 0 in place of the mode, so
            // the mode argument has no effect here.
            sourceBuffer.applyRoute(amount, target, 0);
        }
        else if (returnIndex > -1) {
            auxBuses[returnIndex].applyRoute(amount, target, mode);
        }
        else if (toMaster) {
            master.applyRoute(amount, target, mode);
        }
        else {
            Engine2 sb = sourceBuffer;
            // Both branches begin with the source buffer. sourceOnly only decides whether every
            // other part follows.
            if (sourceOnly) {
                sb.applyRoute(amount, target, mode);
            } else {
                sb.applyRoute(amount, target, mode);

                for (ChannelBuffer track : tracks) {
                    track.applyRoute(amount, target, mode);
                }
                for (Instrument box : auxTracks) {
                    box.applyRoute(amount, target, mode);
                }
                for (ChannelArray bt : busTracks) {
                    bt.applyRoute(amount, target, mode);
                }
                for (ChannelArray bt : auxBuses) {
                    bt.applyRoute(amount, target, mode);
                }
                master.applyRoute(amount, target, mode);
            }
        }
    }

    /**
     * Stores the level and passes it to every part.
     */
    public void setLevel(int level)
    {
        // The level is stored before the parts are told. Every later call that passes currentLevel
        // uses this value.
        this.currentLevel = level;

        sourceBuffer.setRevision(level);
        for (ChannelBuffer track : tracks) {
            track.setRevision(level);
        }
        for (Instrument box : auxTracks) {
            box.setRevision(level);
        }
        for (ChannelArray bt : busTracks) {
            bt.setRevision(level);
        }
        for (ChannelArray bt : auxBuses) {
            bt.setRevision(level);
        }
        master.setRevision(level);
    }

    public void prepareAll()
    {
        sourceBuffer.flush();

        for (ChannelBuffer track : tracks) {
            track.prepareTrack();
        }

        for (Instrument box : auxTracks) {
            box.prepareTrack();
        }

        for (ChannelArray bt : busTracks) {
            bt.releaseVoices();
        }
        // When offline, the aux buses and master are left to the offline rendering in setSpeed.
        if (!SynthSource.offline) {
            finishAll();
        }
    }

    /**
     * Sets the enabled state and passes it to the tracks and aux tracks whose flag is set.
     */
    public void setEnabled(boolean enabled)
    {
        // An unchanged value does nothing, even if trackEnabled or auxSolo have changed since the
        // last call.
        if (enabled != this.enabled) {
            this.enabled = enabled;

            // Only the flagged tracks take the new value; the others keep their envelopeOn. With
            // no track open, the flagged tracks become hidden once this is set.
            for (int i = 0, m = tracks.length; i < m; i++) {
                if (trackEnabled[i]) {
                    tracks[i].envelopeOn = enabled;
                }
            }

            for (int i = 0, m = auxTracks.length; i < m; i++) {
                if (auxSolo[i]) {
                    auxTracks[i].deferred = enabled;
                }
            }
        }
    }

    /**
     * Sets a parameter by index; only index 0 (the mode) is stored, 1 and 2 are ignored.
     */
    public void setParameterByte(int index, byte value)
    {
        switch (index) {
            case 0:
                this.setMode(value);
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                // Unsupported indices only warn; nothing is stored.
                Trace.warn("ERROR: The parameter: ", index, " is not supported for this parameter holder!");
                break;
        }
    }

    public void finishAll()
    {
        for (ChannelArray bt : auxBuses) {
            bt.releaseVoices();
        }

        master.finishRender();
    }

    public void releaseAuxTracks()
    {
        for (Instrument box : auxTracks) {
            box.release();
        }
    }

    /**
     * Static parameters are not supported.
     */
    public void unsupportedStaticSet(int index, byte dummy)
    {
        // Unlike the non-static setter, this throws for every index.
        throw new RuntimeException("ERROR: The static parameter: " + index
            + " is not supported for this parameter holder!");
    }

    public void resetTrack(int position)
    {
        tracks[position].resetPlayers(currentLevel, panValue);
    }

    /**
     * Opens or closes an aux track and keeps the open counters in step.
     */
    public void setAuxOpen(int position, boolean value)
    {
        Instrument box = auxTracks[position];
        // This keeps the same counter rule as setTrackOpen, using openAltCount in place of
        // openBankCount.
        if (value && !box.open) {
            box.open = true;
            openTotal++;
            openAltCount++;
        } else if (!value && box.open) {
            box.open = false;
            openTotal--;
            openAltCount--;
        }
    }

    public void resetAux(int position)
    {
        auxTracks[position].resetPlayers(currentLevel, panValue);
    }

    /**
     * Shifts a track down by the given amount unless its lowest value would fall below 12.
     *
     * @return true if the track was shifted
     */
    public boolean tryShiftTrack(int param, boolean quantized, int position)
    {
        byte modeVal = tracks[param].findMin(currentLevel, 0x10, quantized);

        // -128 means measureMin found no value, and the shift then goes ahead. With position 5 the
        // lowest value must be at least 17.
        if (modeVal >= position + 12 || modeVal == -128) {
            tracks[param].transposeDown(currentLevel, 0x10, quantized, position);
            return true;
        }
        return false;
    }

    public void processBusTrackB(int base, int position, int slot, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = tracks[position].slots[slot];
        int key = Tables.trackKey(base, slot);
        byte min = Tables.trackByte(key, 0);
        byte max = Tables.trackByte(key, 0x7f);
        item.applyParameter(base, currentLevel, panValue, chooser, min, max, deferred, offset, flags);
    }

    /**
     * Shifts all open tracks down by the given amount unless the lowest value
     * among them would fall below 12.
     *
     * @return true if the tracks were shifted
     */
    public boolean tryCloseTracks(int position)
    {
        if (this.hasOpenTracks() == false) {
            return false;
        }

        byte modeVal = -128;
        for (ChannelBuffer track : tracks) {
            if (track.open) {
                byte value = track.findMin(currentLevel, 0x10, false);
                // -128 stands for "no value yet". The first open track's result is taken as it is.
                // After that, a -128 from a later track is ignored.
                if (modeVal == -128 || (value != -128 && value < modeVal)) {
                    modeVal = value;
                }
            }
        }

        // If no open regular track yields a value, for example when only aux tracks are open,
        // nothing is shifted and false is returned. tryShiftTrack instead shifts when its single
        // result is -128.
        if (modeVal != -128 && modeVal >= position + 12) {
            for (ChannelBuffer track : tracks) {
                if (track.open) {
                    track.transposeDown(currentLevel, 0x10, false, position);
                }
            }
            return true;
        }
        return false;
    }

    public void processTrackK(int base, int position, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = tracks[position];
        int key = Tables.singleKey(base);
        byte min = Tables.trackByte(key, 0);
        byte max = Tables.trackByte(key, 0x7f);
        item.applyParameter(base, currentLevel, panValue, chooser, min, max, deferred, offset, flags);
    }

    public void setTrackFlags(int position, boolean value, boolean enabled)
    {
        tracks[position].rotateLeft(currentLevel, panValue, value, enabled);
    }

    public void processBus(int base, int position, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = busTracks[position];
        int key = Tables.busKey(base, position);
        byte min = Tables.keyedByte(key, 0);
        byte max = Tables.keyedByte(key, 0x7f);
        item.applyParameter(base, currentLevel, panValue, chooser, min, max, deferred, offset, flags);
    }

    public void setTrackFlagsB(int position, boolean value, boolean enabled)
    {
        tracks[position].rotateRight(currentLevel, panValue, value, enabled);
    }

    public void processMaster(int base, PositionChooser chooser, boolean deferred,
        int offset, boolean[] flags)
    {
        Engine2 item = master;
        int key = Tables.masterKey(base);
        byte min = Tables.keyedByte(key, 0);
        byte max = Tables.keyedByte(key, 0x7f);
        item.applyParameter(base, currentLevel, panValue, chooser, min, max, deferred, offset, flags);
    }

    public void setTrackFlagsC(int position, boolean value, boolean enabled)
    {
        tracks[position].shiftUpRows(currentLevel, panValue, value, enabled);
    }

    public void processReturn(int base, int position, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = auxBuses[position];
        int key = Tables.auxKey(base, position);
        byte min = Tables.keyedByte(key, 0);
        byte max = Tables.keyedByte(key, 0x7f);
        item.applyParameter(base, currentLevel, panValue, chooser, min, max, deferred, offset, flags);
    }

    public void setTrackFlagsD(int position, boolean value, boolean enabled)
    {
        tracks[position].shiftDownRows(currentLevel, panValue, value, enabled);
    }

    public void processAuxTrack(int base, int position, int slot,
        PositionChooser chooser, boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = auxTracks[position].slots[slot];
        int key = Tables.slotKey(base, slot);
        byte min = Tables.slotByte(key, 0);
        byte max = Tables.slotByte(key, 0x7f);
        item.applyParameter(base, currentLevel, panValue, chooser, min, max, deferred, offset, flags);
    }

    /**
     * Shifts a track up by the given amount unless its highest value would exceed 108.
     *
     * @return true if the track was shifted
     */
    public boolean tryRaise(int param, boolean quantized, int position)
    {
        // With position 4 the highest value must be at most 104. A result of -128 passes this test
        // for any position up to 236.
        if (tracks[param].findMax(currentLevel, 0x10, quantized) <= 108 - position) {
            tracks[param].transposeUp(currentLevel, 0x10, quantized, position);
            return true;
        }
        return false;
    }

    public void processAuxParam(int base, int position, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = auxTracks[position];
        byte min;
        byte max;

        // The tables are not read for this parameter.
        if (base == 0x29) {
            // Parameter 41 has the fixed range -100 to 100
            min = -100;
            max = 0x64;
        } else {
            int key = Tables.specialKey(base);
            min = Tables.slotByte(key, 0);
            max = Tables.slotByte(key, 0x7f);
        }

        item.applyParameter(base, currentLevel, panValue, chooser, min, max, deferred, offset, flags);
    }

    /**
     * Shifts all open tracks up by the given amount unless the highest value
     * among them would exceed 108.
     *
     * @return true if the tracks were shifted
     */
    public boolean tryLower(int position)
    {
        if (this.hasOpenTracks() == false) {
            return false;
        }

        byte modeVal = -128;
        for (ChannelBuffer track : tracks) {
            if (track.open) {
                byte value = track.findMax(currentLevel, 0x10, false);
                // -128 is handled as in tryCloseTracks: the first open track's result is taken as
                // it is, and later -128 results are ignored.
                if (modeVal == -128 || (value != -128 && value > modeVal)) {
                    modeVal = value;
                }
            }
        }

        // With position 4, the highest value among the open tracks must be at most 104.
        if (modeVal != -128 && modeVal <= 108 - position) {
            for (ChannelBuffer track : tracks) {
                if (track.open) {
                    track.transposeUp(currentLevel, 0x10, false, position);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * @return Indices of the active regular tracks
     */
    public int[] getActiveTrackIndices()
    {
        IndexSet list = new IndexSet(24);
        for (int i = 0; i < tracks.length; i++) {
            if (isActive(tracks[i])) {
                list.add(i);
            }
        }

        return list.toArray();
    }

    public void setTrackIdle(int position)
    {
        tracks[position].startTrack(currentLevel);
    }

    /**
     * @return Indices of the active aux tracks
     */
    public int[] getActiveAuxTracks()
    {
        IndexSet list = new IndexSet(12);
        for (int i = 0; i < auxTracks.length; i++) {
            if (isActive(auxTracks[i])) {
                list.add(i);
            }
        }

        return list.toArray();
    }

    /**
     * Applies startTrack to every open track.
     *
     * @return false if no track is open
     */
    public boolean idleOpenTracks()
    {
        if (!hasOpenTracks()) {
            return false;
        }
        for (ChannelBuffer track : tracks) {
            if (track.open) {
                track.startTrack(currentLevel);
            }
        }
        return true;
    }

    /**
     * Renders the tracks and aux tracks whose primary flag equals the given one,
     * and with it unset also the source buffer, buses and master.
     * Nothing is rendered unless base is below the pan value.
     */
    public void renderAll(AudioBuffer buf, int position, int base,
        boolean tracking, boolean regular, int channel,
        int timing, boolean[] selected, boolean playback)
    {
        // Nothing renders unless base is below panValue, not even the source buffer or the master.
        if (base < panValue) {
            for (int i = 0, m = tracks.length; i < m; i++) {
                ChannelBuffer track = tracks[i];
                if (regular == track.primary) {
                    // This branch needs a sequencer to be present. selected needs one entry per
                    // track whenever playback is set.
                    if (playback && selected[i]) {
                        track.renderBank(buf, position, base, false, true, true, channel, timing, true, i, regular);

                        // A track is marked only while the sequencer is both recording and
                        // enabled.
                        Sequencer seq = SequencerHolder.sequencer;
                        if (seq.recording && seq.enabled) {
                            seq.markSelected(i, position, base);
                        }
                    } else {
                        if (isOpen(track)) {
                            // Only set for tracks of kind 1 or 2 close enough to the pan value
                            boolean processTracks = false;
                            if (tracking) {
                                switch(track.kind) {
                                    case 1:
                                        // With panValue 100 and rateValue 10, kind 1 tracks are
                                        // processed from base 80 and kind 2 tracks from base 60.
                                        // Tracks of any other kind never are.
                                        if(base >= panValue - rateValue * 2) {
                                            processTracks = true;
                                        }
                                        break;
                                    case 2:
                                        if(base >= panValue - rateValue * 4) {
                                            processTracks = true;
                                        }
                                        break;
                                }
                            }
                            track.renderBank(buf, position, base, processTracks, true, true, channel, timing, false, i, regular);
                        } else {
                            track.renderBank(buf, position, base, false, false, true, channel, timing, false, i, regular);
                        }
                    }
                }
            }

            for (int i = 0, m = auxTracks.length; i < m; i++) {
                Instrument box = auxTracks[i];

                // This is read for every aux track, so rendering needs a sequencer whenever aux
                // tracks exist. The aux track at this index is rendered as visible.
                int visible = SequencerHolder.sequencer.activeIndex2;
                if (regular == box.primary) {
                    if (isOpen(box)) {
                        box.renderBox(buf, position, base, true, true, timing,
                            i == visible, i, regular);
                    } else {
                        box.renderBox(buf, position, base, false, true, timing,
                            i == visible, i, regular);
                    }
                }
            }

            // The source buffer, buses, aux buses and master render only on the pass where regular
            // is unset, so each of them renders once across both passes.
            if (!regular) {
                sourceBuffer.renderBlock(buf, position, base, true);

                for (int i = 0, m = busTracks.length; i < m; i++) {
                    busTracks[i].renderChannel(buf, position, base, true, i, -1, false);
                }

                // When offline, the aux buses and master are not rendered here; setSpeed renders
                // them offline instead.
                if (!SynthSource.offline) {
                    for (int i = 0, m = auxBuses.length; i < m; i++) {
                        auxBuses[i].renderChannel(buf, position, base,
                            true, i, -1, false);
                    }
                    master.renderMaster(buf, position, base, true);
                }
            }
        }
    }

    public void updateTrack(int position)
    {
        tracks[position].updateState(currentLevel);
    }

    /**
     * @return Number of regular tracks that are open and available
     */
    public int countOpenTracks()
    {
        int count = 0;
        for (ChannelBuffer track : tracks) {
            if (isOpen(track) && isAvailable(track)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies updateState to every open track.
     *
     * @return false if no track is open
     */
    public boolean updateOpenTracks()
    {
        if (!hasOpenTracks()) {
            return false;
        }
        for (ChannelBuffer track : tracks) {
            if (track.open) {
                track.updateState(currentLevel);
            }
        }
        return true;
    }

    /**
     * @return Number of aux tracks that are open and available
     */
    public int countOpenAux()
    {
        int count = 0;
        for (Instrument box : auxTracks) {
            if (isOpen(box) && isAvailable(box)) {
                count++;
            }
        }
        return count;
    }

    public void refreshTrack(int position)
    {
        tracks[position].refreshState(currentLevel, panValue);
    }

    /**
     * @return Number of active regular tracks
     */
    public int countActiveTracks()
    {
        int count = 0;
        for (ChannelBuffer track : tracks) {
            if (isActive(track)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies refreshState to every open track.
     *
     * @return false if no track is open
     */
    public boolean refreshOpenTracks()
    {
        if (!hasOpenTracks()) {
            return false;
        }
        for (ChannelBuffer track : tracks) {
            if (track.open) {
                track.refreshState(currentLevel, panValue);
            }
        }
        return true;
    }

    /**
     * @return Number of active aux tracks
     */
    public int countActiveAux()
    {
        int count = 0;
        for (Instrument box : auxTracks) {
            if (isActive(box)) {
                count++;
            }
        }
        return count;
    }

    public void resetTrackFlags(int position)
    {
        tracks[position].releaseHold(currentLevel, panValue);
    }

    /**
     * @return true if at least one regular or aux track is active
     */
    public boolean hasActiveTrack()
    {
        for (ChannelBuffer track : tracks) {
            if (isActive(track)) {
                return true;
            }
        }

        for (Instrument box : auxTracks) {
            if (isActive(box)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies releaseHold to every open track.
     *
     * @return false if no track is open
     */
    public boolean resetOpenTracks()
    {
        if (!hasOpenTracks()) {
            return false;
        }
        for (ChannelBuffer track : tracks) {
            if (track.open) {
                track.releaseHold(currentLevel, panValue);
            }
        }
        return true;
    }

    public boolean isTrackReady(int position)
    {
        return tracks[position].hasAnyCell(currentLevel, panValue);
    }

    public void muteTrack(int position)
    {
        tracks[position].setHeld(true);
    }

    public boolean isAvailable(GridBase pc)
    {
        return pc.hasActiveCell(currentLevel, panValue);
    }

    public void muteAll()
    {
        for (int i = 0, m = tracks.length; i < m; i++) {
            muteTrack(i);
        }
    }

    /**
     * Passes the speed to every part and refreshes them; with selected set the
     * parts also take the given start and position.
     */
    public void setSpeed(float base, int start, int position, boolean selected)
    {
        sourceBuffer.refresh();

        if (selected) {
            sourceBuffer.setPosition(start, position);
        }

        for (int i = 0, m = tracks.length; i < m; i++) {
            // Every track source must be a RhythmicFilterEffect, or the cast throws
            // ClassCastException.
            ChannelBuffer track = tracks[i];

            ((RhythmicFilterEffect) track.engine).setSampleRate(base);

            for (Note sl : track.slots) {
                sl.params.level = base;
            }

            track.refreshScale();

            if (selected) {
                track.applyPosition(start, position, i);
            }
        }

        for (int i = 0, m = auxTracks.length; i < m; i++) {
            // Every aux track source must be a SynthEnvelopeSource, or the cast throws
            // ClassCastException.
            Instrument box = auxTracks[i];

            ((SynthEnvelopeSource) box.engine).setSampleRate(base);

            for (Note sl : box.slots) {
                sl.params.level = base;
            }

            box.refreshScale();

            if (selected) {
                box.applyPosition(start, position, i);
            }
        }

        for (int i = 0, m = busTracks.length; i < m; i++) {
            ChannelArray bt = busTracks[i];

            bt.params.level = base;

            bt.refreshScale();

            if (selected) {
                bt.applyPositionWithSlot(start, position, i, -1);
            }
        }

        // setMode calls this as well, so the bus selection is reapplied from the stored mode after
        // every speed change.
        applyModeToBuses();

        // When offline, the aux buses take base as their level and render offline. Otherwise
        // applyBlock gives them storedLevel. The master never receives base as a level here.
        if (SynthSource.offline) {
            for (int i = 0, m = auxBuses.length; i < m; i++) {
                ChannelArray bt1 = auxBuses[i];

                bt1.params.level = base;

                bt1.renderOffline();
            }

            master.renderOffline();
        } else {
            applyBlock(start, position, selected);
        }
    }

    /**
     * Aux tracks count here too. The methods guarded by this can return true while only aux tracks
     * are open and no regular track was touched.
     */
    public boolean hasOpenTracks()
    {
        return openTotal > 0;
    }

    /**
     * Resets the controller of the given aux track, then holds the aux track.
     */
    public void openAux(int param)
    {
        // The aux index is used directly as the controller number.
        resetController(param);

        auxTracks[param].setHeld(true);
    }

    /**
     * Gives the aux buses the stored level and refreshes them and the master;
     * with selected set they also take the given start and position.
     */
    public void applyBlock(int start, int position, boolean selected)
    {
        for (int i = 0, m = auxBuses.length; i < m; i++) {
            ChannelArray bt1 = auxBuses[i];

            // Aux buses use storedLevel, not the speed passed to setSpeed.
            bt1.params.level = storedLevel;

            bt1.refreshScale();

            if (selected) {
                bt1.applyPositionWithSlot(start, position, i, -1);
            }
        }

        master.refreshScale();

        if (selected) {
            master.applyBlock(start, position);
        }
    }

    /**
     * Sets the open flag of a track; the counters change only when the flag changes.
     */
    public void setTrackFlag(int position, boolean value)
    {
        boolean wasOpen = tracks[position].open;
        tracks[position].open = value;

        if (value && !wasOpen) {
            openTotal++;
            openBankCount++;
        } else if (!value && wasOpen) {
            openTotal--;
            openBankCount--;
        }
    }

    public void muteAllAux()
    {
        for (int i = 0, m = auxTracks.length; i < m; i++) {
            // Each aux track first goes through its controller sends and is then held.
            openAux(i);
        }
    }

    public void clearBanks()
    {
        for (ChannelBuffer track : tracks) {
            track.clearPending();
        }

        for (Instrument box : auxTracks) {
            box.clearPending();
        }
    }

    /**
     * Sets the open flag of an aux track; the counters change only when the flag changes.
     */
    public void setAuxFlag(int position, boolean value)
    {
        boolean wasOpen = auxTracks[position].open;
        auxTracks[position].open = value;
        if (value && !wasOpen) {
            openTotal++;
            openAltCount++;
        } else if (!value && wasOpen) {
            openTotal--;
            openAltCount--;
        }
    }

    public void resetAllTracks()
    {
        for (ChannelBuffer track : tracks) {
            track.resetValues();
        }

        for (Instrument box : auxTracks) {
            box.resetValues();
            box.resetFlags();
        }

        for (ChannelArray bt : busTracks) {
            bt.resetCounts();
        }

        for (ChannelArray bt : auxBuses) {
            bt.resetCounts();
        }
    }

    /**
     * Marks the bus groups as selected according to the mode; the last bus is left as is.
     */
    public void applyModeToBuses()
    {
        // The last bus is never touched. With no buses, m is -1 and the loop does not run. With
        // three buses, mode 3 selects buses 0 and 1. With one bus, no mode selects anything.
        for (int i = 0, m = busTracks.length - 1; i < m; i++) {
            ParameterGroup pg = busTracks[i].params;

            switch (mode) {
                case 0:
                    pg.setSelected(false);
                    break;
                case 1:
                    pg.setSelected(i == 0);
                    break;
                case 2:
                    pg.setSelected(i == 1);
                    break;
                case 3:
                    pg.setSelected(true);
                    break;
            }
        }
    }

    /**
     * A track is active when it is open, available and its state is not 2.
     */
    public boolean isActive(GridBase pc)
    {
        // Together with isOpenSet, this splits the open and available parts by whether the source
        // state is 2, so at most one of the two is true.
        return isOpen(pc) && isAvailable(pc) && pc.engine.getState() != 0x02;
    }

    public void clearTrackSolo()
    {
        for (int i = 0, m = tracks.length; i < m; i++) {
            // This clears the hiding flags on every part, so with nothing open every part counts
            // as open again.
            tracks[i].envelopeOn = false;
        }
        for (int i = 0, m = auxTracks.length; i < m; i++) {
            auxTracks[i].deferred = false;
        }
    }

    public void setSlotValue(int position, int base, int param)
    {
        tracks[base].slots[param].setValue(position, currentLevel, panValue);
    }

    /**
     * A track is in the set state when it is open, available and its state is 2.
     */
    public boolean isOpenSet(GridBase pc)
    {
        return isOpen(pc) && isAvailable(pc) && pc.engine.getState() == 0x02;
    }

    /**
     * Closes every open track and aux track.
     */
    public void clearOpenFlags()
    {
        // Each counter drops once for every part that was open, so the counters stay in step with
        // the flags.
        for (ChannelBuffer track : tracks) {
            if (track.open) {
                track.open = false;
                openTotal--;
                openBankCount--;
            }
        }

        for (Instrument box : auxTracks) {
            if (box.open) {
                box.open = false;
                openTotal--;
                openAltCount--;
            }
        }
    }

    public void setTrackData(int position, int base)
    {
        tracks[base].setValue(position, currentLevel, panValue);
    }

    /**
     * While any track is open, a track counts as open only if it is open itself;
     * otherwise it counts as open unless its own flag hides it.
     */
    public boolean isOpen(GridBase pc)
    {
        // openTotal counts aux tracks as well. Opening a single aux track therefore makes every
        // regular track that is not open itself count as closed.
        boolean hasOpen = openTotal > 0;

        if (pc instanceof GridBase2) {
            // A GridBase2 passed here must be a ChannelBuffer, and a SlotBase must be an Instrument;
            // otherwise the cast throws ClassCastException.
            ChannelBuffer track = (ChannelBuffer) pc;
            // With nothing open, envelopeOn hides a track and deferred hides an aux track.
            // setEnabled and clearTrackSolo are what change these flags.
            return (hasOpen && track.open) || (!hasOpen && !track.envelopeOn);
        }
        else if (pc instanceof SlotBase) {
            Instrument box = (Instrument) pc;
            return (hasOpen && box.open) || (!hasOpen && !box.deferred);
        } else {
            Logger.error(
                "ERROR: Track is of wrong type in isTrackOpen()");
            return false;
        }
    }

    public void setRate(int rate)
    {
        if (rate != rateValue) {
            rateValue = rate;
        }
    }

    public void setBusValue(int position, int position2)
    {
        busTracks[position2].setValue(position, currentLevel, panValue);
    }

    public byte getTrackByte(int position, int base)
    {
        return tracks[base].firstValue(position, currentLevel, panValue);
    }

    /**
     * Stores the new rate value and, if it changed, passes the old and new value
     * with the other arguments to every part.
     */
    public void changeWidth(int newHeight, int newRand, int newSmooth, float newSoft,
        int newMorph, int newStability, float newVariance)
    {
        // setRate also changes rateValue but notifies no part. A later call with that same value
        // therefore passes nothing on.
        if (newHeight != rateValue) {
            int oldHeight = rateValue;
            // The parts receive both the old and the new value, and the new one is already stored
            // here.
            rateValue = newHeight;

            sourceBuffer.changeMode(oldHeight, newHeight, newRand, newSmooth,
                newSoft, newMorph, newStability, newVariance);

            for (ChannelBuffer track : tracks) {
                track.changeMode(oldHeight, newHeight, newRand,
                    newSmooth, newSoft, newMorph, newStability, newVariance);
            }

            for (Instrument box : auxTracks) {
                box.changeMode(oldHeight, newHeight, newRand,
                    newSmooth, newSoft, newMorph, newStability, newVariance);
            }

            for (ChannelArray bt : busTracks) {
                bt.changeMode(oldHeight, newHeight, newRand,
                    newSmooth, newSoft, newMorph, newStability, newVariance);
            }

            for (ChannelArray bt : auxBuses) {
                bt.changeMode(oldHeight, newHeight, newRand, newSmooth,
                    newSoft, newMorph, newStability, newVariance);
            }

            master.changeMode(oldHeight, newHeight, newRand, newSmooth,
                newSoft, newMorph, newStability, newVariance);
        }
    }

    /**
     * Returns a parameter by index: 0 is the mode, 1 and 2 have no value (-128).
     */
    @Override
    public byte getParameter(int index)
    {
        switch (index) {
            case 0:
                // The mode is stored as 0 to 3 or as a negative value, so it fits the byte.
                // Unsupported indices warn and return 0 instead of throwing.
                return (byte) this.mode;
            case 1:
                return -128;
            case 2:
                return -128;
            default:
                Trace.warn("ERROR: The parameter: ", index, " is not supported for this parameter holder!");
                return 0;
        }
    }

    public byte getMasterByte(int position)
    {
        return master.getLevel(position, currentLevel, panValue);
    }

    /**
     * Moves from the initial to the target value with the routes going to the given track.
     */
    public void setBusPosition(int initial, int target, int trackIndex, int mode)
    {
        seekTo(initial, target, trackIndex, -1, -1, false, -1, false, false, mode);
    }

    public void applyToMaster(int position)
    {
        master.setValue(position, currentLevel, panValue);
    }

    public byte getAuxByte(int position, int param)
    {
        return auxTracks[param].getLevel(position, currentLevel, panValue);
    }

    /**
     * Moves from the primary to the secondary value with the routes going to the source buffer.
     */
    public void setPosition(int primary, int secondary)
    {
        // toSource routes through applyValue on the source buffer, so the mode 2 given here never
        // reaches it.
        seekTo(primary, secondary, -1, -1, -1, true, -1, false, false, 2);
    }

    public void setReturnData(int position, int position2)
    {
        auxBuses[position2].setValue(position, currentLevel, panValue);
    }

    /**
     * Moves from the initial to the target value with the routes going to the given bus.
     */
    public void seekWithIndex(int initial, int target, int busIndex)
    {
        seekTo(initial, target, -1, -1, busIndex, false, -1, false, false, 2);
    }

    public void applyToRoot(int position)
    {
        sourceBuffer.applyLevel(position, currentLevel, panValue);
    }

    /**
     * Passes the two values with the current level and pan to every part;
     * the aux buses and master only when not offline.
     */
    public void applyTiming(int position, int r)
    {
        // The level and pan are read once, so every part in this pass gets the same pair.
        int range = currentLevel;
        int pan = panValue;

        sourceBuffer.applyChange(position, r, range, pan);

        for (int i = 0, m = tracks.length; i < m; i++) {
            tracks[i].applyTiming(position, r, range,
                pan, i);
        }

        for (int i = 0, m = auxTracks.length; i < m; i++) {
            auxTracks[i].applyTiming(position, r, range, pan, i);
        }

        for (int i = 0, m = busTracks.length; i < m; i++) {
            busTracks[i].applyTiming(position, r, range,
                pan, i, -1);
        }

        // When offline, the aux buses and master get no timing from here.
        if (!SynthSource.offline) {
            for (int i = 0, m = auxBuses.length; i < m; i++) {
                auxBuses[i].applyTiming(position, r, range, pan, i, -1);
            }

            master.applyChange(position, r, range, pan);
        }
    }

    /**
     * Moves from the primary to the secondary value with the routes going to every part, mode 0.
     */
    public void resetPosition(int primary, int secondary)
    {
        seekTo(primary, secondary, -1, -1, -1, false, -1, false, false, 0);
    }

    public void setAuxData(int position, int position2, int param)
    {
        auxTracks[position2].slots[param].setValue(position, currentLevel, panValue);
    }

    public void processTrackAux2(int base, int position, int slot, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = tracks[position].slots[slot];
        int key = Tables.trackKey(base, slot);
        byte min = Tables.trackByte(key, 0);
        byte max = Tables.trackByte(key, 0x7f);
        item.applyParameterAt(base, currentLevel, panValue, value, min, max, deferred, offset, flags);
    }

    /**
     * Sets the level to the target value. When it rises, applies the route of
     * every value passed on the way (2 to 8) to the targets given by the remaining arguments.
     */
    public final void seekTo(int initial, int target, int channel, int auxIndex, int busIndex, boolean tuplet, int track, boolean held, boolean deferred, int mode)
    {
        // Going down sets the level but applies no route. When both values are equal, nothing
        // happens at all, not even setLevel.
        if (target < initial) {
            setLevel(target);
        } else if (target > initial) {
            setLevel(target);
            // The routes run after setLevel, so every part already sees the target level while
            // they are applied. Values outside 2 to 8 get no route. Going from 1 to 4 sets the
            // level to 4 and then applies the routes (0, 1), (0, 2) and (1, 3) in that order.
            for (int t = initial + 1; t <= target; t++) {
                // The arguments map onto applyToTarget in order: tuplet is toSource, track is
                // returnIndex, held is toMaster and deferred is sourceOnly.
                switch (t) {
                    case 2:
                        applyToTarget(0x00, 0x01, channel, auxIndex, busIndex,
                            tuplet, track, held, deferred, mode);
                        break;
                    case 3:
                        applyToTarget(0x00, 0x02, channel, auxIndex, busIndex,
                            tuplet, track, held, deferred, mode);
                        break;
                    case 4:
                        applyToTarget(0x01, 0x03, channel, auxIndex, busIndex,
                            tuplet, track, held, deferred, mode);
                        break;
                    case 5:
                        applyToTarget(0x00, 0x04, channel, auxIndex, busIndex,
                            tuplet, track, held, deferred, mode);
                        break;
                    case 6:
                        applyToTarget(0x01, 0x05, channel, auxIndex, busIndex,
                            tuplet, track, held, deferred, mode);
                        break;
                    case 7:
                        applyToTarget(0x02, 0x06, channel, auxIndex, busIndex,
                            tuplet, track, held, deferred, mode);
                        break;
                    case 8:
                        applyToTarget(0x03, 0x07, channel, auxIndex, busIndex,
                            tuplet, track, held, deferred, mode);
                        break;
                }
            }
        }
    }

    public void setAuxValue(int position, int position2)
    {
        auxTracks[position2].setValue(position, currentLevel, panValue);
    }

    public void renderTrackNote(int base, int position, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = tracks[position];
        int key = Tables.singleKey(base);
        byte min = Tables.trackByte(key, 0);
        byte max = Tables.trackByte(key, 0x7f);
        item.applyParameterAt(base, currentLevel, panValue, value, min, max, deferred, offset, flags);
    }

    /**
     * Moves from the top to the offset value with the routes going to the master.
     */
    public void seekWithFlag(int top, int offset)
    {
        seekTo(top, offset, -1, -1, -1, false, -1, true, false, 2);
    }

    public void setTrackLevel(int position, int position2)
    {
        tracks[position2].applyLevel(position, currentLevel, panValue);
    }

    public boolean isTrackFlagged(int position, int offset)
    {
        return tracks[position].mutateVelocity(currentLevel, panValue, offset);
    }

    /**
     * Moves from the initial to the target value with the routes going to the given aux bus.
     */
    public void seekWithOffset(int initial, int target, int bypass)
    {
        seekTo(initial, target, -1, -1, -1, false, bypass, false, false, 2);
    }

    /**
     * Static parameters are not supported.
     */
    @Override
    public byte getStaticParameter(int index)
    {
        throw new RuntimeException("ERROR: The static parameter: " + index
            + " is not supported for this parameter holder!");
    }

    public void applyTrackEvent(int position, boolean value, int count, boolean[] flags)
    {
        tracks[position].randomizeCells(currentLevel, panValue, 0, true, false, value, count, flags);
    }

    /**
     * Moves from the top to the target value with the routes going only to the source buffer.
     */
    public void seekAndLock(int top, int target)
    {
        seekTo(top, target, -1, -1, -1, false, -1, false, true, 2);
    }

    /**
     * Holds the tracks flagged in each of the four flag sets when the given track is flagged there.
     */
    @Override
    public void notifyChange(int position)
    {
        // Each flag set is checked on its own, so a track flagged in several sets gets setHeld
        // more than once.
        muteOthers(position, armed, flagA);
        muteOthers(position, bankArmed, flagB);
        muteOthers(position, soloLocked, flagC);
        muteOthers(position, holdFlags, flagD);
    }

    public void processBusSecond(int base, int position, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = busTracks[position];
        int key = Tables.busKey(base, position);
        byte min = Tables.keyedByte(key, 0);
        byte max = Tables.keyedByte(key, 0x7f);
        item.applyParameterAt(base, currentLevel, panValue, value, min, max, deferred, offset, flags);
    }

    /**
     * Moves from the initial to the target value with the routes going to the given aux track.
     */
    public void setAuxPosition(int initial, int target, int auxIndex, int mode)
    {
        seekTo(initial, target, -1, auxIndex, -1, false, -1, false, false, mode);
    }

    public void applyTrackValue(int position, int position2)
    {
        tracks[position2].applyBlend(position, currentLevel, panValue);
    }

    public void processMasterB(int base, int value, boolean deferred,
        int offset, boolean[] flags)
    {
        Engine2 item = master;
        int key = Tables.masterKey(base);
        byte min = Tables.keyedByte(key, 0);
        byte max = Tables.keyedByte(key, 0x7f);
        item.applyParameterAt(base, currentLevel, panValue, value, min, max, deferred, offset, flags);
    }

    /**
     * Passes the value to the tracks, aux tracks and all of their slots.
     */
    public void resetEffects(int value)
    {
        for (ChannelBuffer track : tracks) {
            track.adjustParams(value);
            track.adjustBytes(value);
            for (Note sl : track.slots) {
                sl.adjustParams(value);
                sl.adjustBytes(value);
            }
        }
        for (Instrument box : auxTracks) {
            box.adjustParams(value);
            box.adjustBytes(value);
            for (Note sl : box.slots) {
                sl.adjustParams(value);
                sl.adjustBytes(value);
            }
        }
    }

    public void applyMasterValue(int position)
    {
        master.applyLevel(position, currentLevel, panValue);
    }

    public void processReturnB(int base, int position, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = auxBuses[position];
        int key = Tables.auxKey(base, position);
        byte min = Tables.keyedByte(key, 0);
        byte max = Tables.keyedByte(key, 0x7f);
        item.applyParameterAt(base, currentLevel, panValue, value, min, max, deferred, offset, flags);
    }

    public void applyMasterLevel(int position)
    {
        master.applyBlend(position, currentLevel, panValue);
    }

    public void processAuxD(int base, int position, int slot,
        int value, boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = auxTracks[position].slots[slot];
        int key = Tables.slotKey(base, slot);
        byte min = Tables.slotByte(key, 0);
        byte max = Tables.slotByte(key, 0x7f);
        item.applyParameterAt(base, currentLevel, panValue, value, min, max, deferred, offset, flags);
    }

    public void setAuxGain(int position, int position2)
    {
        auxTracks[position2].applyLevel(position, currentLevel, panValue);
    }

    public void processAuxParamB(int base, int position, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        Engine2 item = auxTracks[position];
        byte min;
        byte max;

        // The tables are not read for this parameter, as in processAuxParam.
        if (base == 0x29) {
            // Parameter 41 has the fixed range -100 to 100
            min = -100;
            max = 0x64;
        } else {
            int key = Tables.specialKey(base);
            min = Tables.slotByte(key, 0);
            max = Tables.slotByte(key, 0x7f);
        }

        item.applyParameterAt(base, currentLevel, panValue, value, min, max, deferred, offset, flags);
    }

    public void setAuxPan(int position, int position2)
    {
        auxTracks[position2].applyBlend(position, currentLevel, panValue);
    }

    public void releaseAll()
    {
        sourceBuffer.release();

        for (ChannelBuffer track : tracks) {
            track.release();
        }

        for (Instrument box : auxTracks) {
            box.release();
        }
    }

    /**
     * Passes the factor to the tracks, aux tracks, buses and aux buses.
     */
    public void scaleAll(float factor)
    {
        for (ChannelBuffer track : tracks) {
            track.setGain(factor);
        }

        for (Instrument box : auxTracks) {
            box.setGain(factor);
        }

        for (ChannelArray bt : busTracks) {
            bt.setGain(factor);
        }

        for (ChannelArray bt : auxBuses) {
            bt.setGain(factor);
        }
    }

    public void clearAux()
    {
        for (ChannelArray bt : auxBuses) {
            bt.refresh();
        }
        master.refresh();
    }

    public void finishAllTracks()
    {
        sourceBuffer.finish();

        for (ChannelBuffer track : tracks) {
            track.finish();
        }

        for (Instrument box : auxTracks) {
            box.finish();
        }

        for (ChannelArray bt : busTracks) {
            bt.finish();
        }

        for (ChannelArray bt : auxBuses) {
            bt.finish();
        }

        master.finish();
    }

    public void syncAll()
    {
        for (ChannelBuffer track : tracks) {
            track.refresh();
            for (Note sl : track.slots) {
                sl.refresh();
            }
        }

        for (Instrument box : auxTracks) {
            box.refresh();
            for (Note sl : box.slots) {
                sl.refresh();
            }
        }
    }

    public void setTrackBypass(int channel, boolean value)
    {
        tracks[channel].rotate180(currentLevel, panValue, value);
    }

    /**
     * Resets the first track, closes and unhides it and marks it primary.
     */
    public void resetFirstTrack()
    {
        // With no tracks, nothing happens.
        if (tracks.length > 0) {
            ChannelBuffer track = tracks[0];
            track.reset(0);
            track.resetState();
            track.resetFirstLevel();
            if (track.open) {
                // Closing through setTrackOpen keeps the open counters in step, which clearing the
                // flag directly would not.
                setTrackOpen(0, false);
            }
            if (track.envelopeOn) {
                track.envelopeOn = false;
            }
            track.primary = true;
        }
    }

    public void restoreAllTracks()
    {
        for (ChannelBuffer track : tracks) {
            track.restoreValues();
        }

        for (Instrument box : auxTracks) {
            box.restoreValues();
            box.restoreFlags();
        }

        for (ChannelArray bt : busTracks) {
            bt.restoreCounts();
        }

        for (ChannelArray bt : auxBuses) {
            bt.restoreCounts();
        }
    }

    /**
     * Resets the first aux track, closes and unhides it and marks it primary.
     */
    public void initFirstAux()
    {
        if (auxTracks.length > 0) {
            Instrument box = auxTracks[0];
            box.reset(0);
            box.resetState();
            box.resetFirstLevel();
            if (box.open) {
                // Closing through setAuxOpen keeps the open counters in step, which clearing the
                // flag directly would not.
                setAuxOpen(0, false);
            }
            if (box.deferred) {
                box.deferred = false;
            }
            box.primary = true;
        }
    }

    /**
     * Resets the controller of every aux track index.
     */
    public void resetAllControllers()
    {
        for (int i = 0, m = auxTracks.length; i < m; i++) {
            resetController(i);
        }
    }

    public void clearAll()
    {
        sourceBuffer.refresh();

        for (ChannelBuffer track : tracks) {
            track.refresh();
            for (Note sl : track.slots) {
                sl.refresh();
            }
        }

        for (Instrument box : auxTracks) {
            box.refresh();
            for (Note sl : box.slots) {
                sl.refresh();
            }
        }

        for (ChannelArray bt : busTracks) {
            bt.refresh();
        }

        clearAux();
    }

    // Number of the pattern, given by assignNumber (1 to 16 during the sequencer's warm-up)
    public int number;
    // Semitones the sequencer adds to the notes it sends while the pattern plays
    public int transpose;
    public int pan;
    // Master setting copied together with the master (ArpSettings.includeSettings)
    public int masterValue;
    // Scale and root note given by setTuning (the key of an imported MIDI file)
    public int scale;
    public int root;

    public void assignNumber(int number)
    {
        this.number = number;
    }

    /**
     * The pattern becomes the one the engine plays: its tracks and aux tracks attach, so their
     * samples and values go to their sources.
     */
    public void activate()
    {
        for (ChannelBuffer track : tracks) {
            track.onAttach();
        }

        for (Instrument box : auxTracks) {
            box.onAttach();
        }
    }

    /**
     * The pattern stops being the one the engine plays: its tracks and aux tracks detach.
     */
    public void deactivate()
    {
        for (ChannelBuffer track : tracks) {
            track.onDetach();
        }

        for (Instrument box : auxTracks) {
            box.onDetach();
        }
    }

    /**
     * Counterpart of muteAll: no track is held any more. With feedback set, every track also
     * sends its values as MIDI feedback (see ChannelBuffer.highlight; frame and delay -1 send at
     * once).
     */
    public void unmuteAll(int frame, int delay, boolean feedback)
    {
        for (int i = 0, m = tracks.length; i < m; i++) {
            tracks[i].setHeld(false);
            if (feedback) {
                tracks[i].highlight(frame, delay, i);
            }
        }
    }

    public void setTuning(int scale, int root)
    {
        this.scale = scale;
        this.root = root;
    }

    /** The voice that previews the pattern from a pad, -1 for none, and its volume. */
    public int voiceIndex = -1;
    public float volume = 1.0f;
    /** Shown as the pattern the pads work on. */
    public boolean markedActive;

    /** Lets the pattern sound from a pad: its tracks join the engine. */
    public void startPreview()
    {
        activate();
    }

    public void markActive()
    {
        markedActive = true;
    }

    /**
     * Tells the remote controller the state of a drum track's step: a note on the remote channel
     * whose number is the step and whose velocity is the step's (0 when the step is off).
     */
    public void openAltCount(int bar, int track, int step, int channel)
    {
        Cell cell = tracks[track].cells[bar][step];
        SequencerHolder.sequencer.emitEvent(new PlayMode(channel), null, 0, step, cell.active ? cell.velocity : 0);
    }

    /** The same for a step of a synth track. */
    public void mode(int bar, int lane, int step, int channel)
    {
        Cell cell = auxTracks[lane].cells[bar][step];
        SequencerHolder.sequencer.emitEvent(new PlayMode(channel), null, 0, step, cell.active ? cell.velocity : 0);
    }

    /** Whether drum track track has selected steps in the area in use. */
    public boolean isMultiSelected(int track)
    {
        Cell[][] cells = tracks[track].cells;
        for (int i = 0; i < currentLevel; i++) {
            for (int j = 0; j < panValue; j++) {
                if (cells[i][j].selected) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Empties steps from to to - 1 of bar bar of drum track track. */
    public void clearSteps(int track, int from, int bar, int to)
    {
        Cell[] row = tracks[track].cells[bar];
        for (int j = from; j < to && j < row.length; j++) {
            row[j].clearCell();
        }
    }

    /** Turns every step of drum track track in the area in use on (on set) or off. */
    public void fillSteps(int track, boolean on)
    {
        Cell[][] cells = tracks[track].cells;
        for (int i = 0; i < currentLevel; i++) {
            for (int j = 0; j < panValue; j++) {
                cells[i][j].active = on;
            }
        }
    }

    /**
     * Moves drum track from to row to; the rows between shift by one towards from. Sounds, steps,
     * names and the per-track flags move, each row keeps its engine voice, and the rows the engine
     * plays take their new content. False when there is nothing to move.
     */
    public boolean moveRow(int from, int to)
    {
        int n = tracks.length;
        if (from == to || from < 0 || to < 0 || from >= n || to >= n) {
            return false;
        }
        boolean[][] flags = {trackEnabled, armed, bankArmed, soloLocked, holdFlags};
        ChannelBuffer moved = new ChannelBuffer(tracks[from].rows, tracks[from].cols, null, null);
        moved.copyFrom(tracks[from]);
        String movedName = tracks[from].name;
        boolean[] movedFlags = new boolean[flags.length];
        for (int k = 0; k < flags.length; k++) {
            movedFlags[k] = flags[k][from];
        }
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            tracks[i].copyFrom(tracks[i + step]);
            tracks[i].name = tracks[i + step].name;
            for (boolean[] f : flags) {
                f[i] = f[i + step];
            }
        }
        tracks[to].copyFrom(moved);
        tracks[to].name = movedName;
        for (int k = 0; k < flags.length; k++) {
            flags[k][to] = movedFlags[k];
        }
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            if (tracks[i].attached) {
                tracks[i].onAttach();
            }
        }
        return true;
    }

    // The step menus of the player (SequencerScreen.handleMenuCommit, handleStateChange,
    // handleSlotSelect and handleMenuSelection) move the steps of drum tracks: one step later or
    // earlier, or one bar later or earlier, the last wrapping round to the first. Each move has a
    // form for one whole track (its notes move with all their fields), one for every open track
    // (false when no track is open, as tryCloseTracks) and setTrackFlags to setTrackFlagsD for the
    // selected steps only.
    private static final int STEP_LATER = 0, STEP_EARLIER = 1, BAR_LATER = 2, BAR_EARLIER = 3;

    private void moveSteps(ChannelBuffer track, int move)
    {
        switch (move) {
            case STEP_LATER:
                track.rotateLeft(currentLevel, panValue, true, false);
                break;
            case STEP_EARLIER:
                track.rotateRight(currentLevel, panValue, true, false);
                break;
            case BAR_LATER:
                track.shiftUpRows(currentLevel, panValue, true, false);
                break;
            default:
                track.shiftDownRows(currentLevel, panValue, true, false);
                break;
        }
    }

    private boolean moveOpenTracks(int move)
    {
        if (!hasOpenTracks()) {
            return false;
        }
        for (ChannelBuffer track : tracks) {
            if (track.open) {
                moveSteps(track, move);
            }
        }
        return true;
    }

    /** Every step of drum track track one step later (the menu's first button). */
    public void commit(int track)
    {
        moveSteps(tracks[track], STEP_LATER);
    }

    public boolean commitAll()
    {
        return moveOpenTracks(STEP_LATER);
    }

    /** One step earlier (the second button). */
    public void deactivateSlot(int track)
    {
        moveSteps(tracks[track], STEP_EARLIER);
    }

    public boolean hasPending()
    {
        return moveOpenTracks(STEP_EARLIER);
    }

    /** One bar later (a long press on the first button). */
    public void initSlot(int track)
    {
        moveSteps(tracks[track], BAR_LATER);
    }

    public boolean saveSlots()
    {
        return moveOpenTracks(BAR_LATER);
    }

    /** One bar earlier (a long press on the second button). */
    public void select(int track)
    {
        moveSteps(tracks[track], BAR_EARLIER);
    }

    public boolean selectAll()
    {
        return moveOpenTracks(BAR_EARLIER);
    }

    /**
     * The colour a track's button is tinted with: green while the track plays (isActive), amber
     * while it has steps but is silenced, grey while it has no step on.
     */
    public int trackColor(GridBase track)
    {
        if (isActive(track)) {
            return 0xFF2E7D32;
        }
        return isAvailable(track) ? 0xFF9A6B00 : 0xFF546E7A;
    }

    /** Every synth track starts afresh, as initFirstAux does for the first one. */
    public void initAllAux()
    {
        for (int i = 0; i < auxTracks.length; i++) {
            Instrument box = auxTracks[i];
            box.reset(0);
            box.resetState();
            box.resetFirstLevel();
            if (box.open) {
                setAuxOpen(i, false);
            }
            box.deferred = false;
        }
    }

    /** Whether a drum track or synth track has something to export (its sample or its steps). */
    public boolean isChannelUsed(ChannelBuffer track)
    {
        return track.getSpec() != null && track.getSpec().path != null;
    }

    public boolean isInstrumentUsed(Instrument track)
    {
        return track.queues.length > 0 && track.queues[0].count > 0;
    }

    /** Whether a track is chosen for export: one that plays (is open or solo). */
    public boolean isChannelSelected(ChannelBuffer track)
    {
        return isChannelUsed(track) && !track.muted;
    }

    public boolean isInstrumentSelected(Instrument track)
    {
        return isInstrumentUsed(track) && !track.muted;
    }

    /*
     * The edits of the parameter menu (ParameterDialogs) on a drum track (primary), a synth track
     * (secondary) or the master, and of the pad dialog (ParameterEditor) on a drum track, under
     * the names they call: remove unsets the parameter's per-step values in the area, assign
     * writes the chooser's shape into them, copy writes one value into them.
     */
    public void removePrimaryItem(int param, int track)
    {
        setTrackData(param, track);
    }

    public void removeSecondaryItem(int param, int track)
    {
        setAuxValue(param, track);
    }

    public void removeItem(int param)
    {
        applyToMaster(param);
    }

    public void resetParameter(int param, int track)
    {
        setTrackData(param, track);
    }

    public void assignPrimaryItem(int param, int track, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        processTrackK(param, track, chooser, deferred, offset, flags);
    }

    public void assignSecondaryItem(int param, int track, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        processAuxParam(param, track, chooser, deferred, offset, flags);
    }

    public void assignMasterItem(int param, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        processMaster(param, chooser, deferred, offset, flags);
    }

    public void copyPrimaryItem(int param, int track, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        renderTrackNote(param, track, value, deferred, offset, flags);
    }

    public void processAuxC(int param, int track, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        renderTrackNote(param, track, value, deferred, offset, flags);
    }

    public void copySecondaryItem(int param, int track, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        processAuxParamB(param, track, value, deferred, offset, flags);
    }

    public void copyMasterItem(int param, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        processMasterB(param, value, deferred, offset, flags);
    }

    /**
     * The bars (positions) drum track pad plays in, from the pad dialog: mask[bar] for each bar,
     * null for all. pattern is the number this pattern has in the player.
     */
    public void setPositionMask(int pattern, int pad, boolean[] mask)
    {
        tracks[pad].positionMask = mask;
    }

    // Selection lists
    /*
     * The mapped selection lists (SelectionEditor) edit one parameter of a track's effect slot,
     * under these names: processTrackAtIndex gives a synth track slot's steps the chooser's shape
     * (processAuxTrack; the drum track slot's form is processBusTrackB), processAuxTrack with a
     * value writes that value into them (processAuxD), owner unsets a drum track slot's steps
     * (setSlotValue).
     */
    public void processTrackAtIndex(int base, int position, int slot, PositionChooser chooser,
        boolean deferred, int offset, boolean[] flags)
    {
        processAuxTrack(base, position, slot, chooser, deferred, offset, flags);
    }

    public void processAuxTrack(int base, int position, int slot, int value,
        boolean deferred, int offset, boolean[] flags)
    {
        processAuxD(base, position, slot, value, deferred, offset, flags);
    }

    public void owner(int param, int track, int slot)
    {
        setSlotValue(param, track, slot);
    }
}
