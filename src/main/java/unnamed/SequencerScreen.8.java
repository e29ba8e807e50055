package unnamed;
import android.view.View;
import android.widget.CompoundButton;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.listener.OnReleaseListener;
import com.jalvilix.android.common.xypad.XyPad;
import com.jalvilix.audio.efx.Effect;

/**
 * Sequencer screen that binds lane and entry controls to pattern slots and mirrors track state
 * onto button and step views.
 */
public class SequencerScreen extends BaseEngine implements PlaybackListener, Cycler, Resettable {

    public ChannelView[] stepViews;
    public int controlIndex;
    public ChannelView[] buttonViews;
    public ChannelView[] channelButtons;
    public PatchSelector arpController;
    public boolean recordArmed;
    public LockableView linkSink;
    public TrackStrip[] trackStrips;
    public int bankIndex3 = 0;
    public boolean fxEnabled;
    public boolean stickyMode;
    public int selectedStep;
    public PatternState patternState;
    public int keyIndex;
    public EntrySource[][] gridCells;
    public LaneBinding[] laneBindings;
    public boolean[][][] flagsA;
    public boolean[][][] flagsB;
    public TrackModel[] trackModels;

    /**
     * Wires every control of one lane and its entry columns to the pattern slot for that track and
     * mode, then refreshes the lane and applies the current touch modes.
     */
    public void bindLaneControls(LaneBinding source, EntrySource[] cols, int row) {
        // flagsA holds each column's expanded state and flagsB holds whether its alternate page is
        // shown. Both are indexed [mode][track][column], where mode 0 is drum and mode 1 is synth.
        // The tables are created once and kept across rebinding, so a lane rebuilt later gets back
        // its previous page and expansion. Each track has room for two columns only, so cols must
        // not hold more than two entries.
        if (flagsA == null) {
            // one flag table per mode: drum tracks first, synth tracks second
            flagsA = new boolean[2][][];
            flagsA[0] = new boolean[AppConfig.drumTrackCount][2];
            flagsA[1] = new boolean[AppConfig.synthTrackCount][2];
        }
        if (flagsB == null) {
            flagsB = new boolean[2][][];
            flagsB[0] = new boolean[AppConfig.drumTrackCount][2];
            flagsB[1] = new boolean[AppConfig.synthTrackCount][2];
        }

        final int track = source.track;
        source.triggerButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view) {
                // Row 0 fires a drum hit, and any other row plays note 60. Both use velocity 127.
                if (row == 0) {
                    hitDrum(track, (byte)127, true);
                } else {
                    noteOn(track, (byte)60, (byte)127, true);
                }
            }
        });
        source.triggerButton.setOnReleaseListener(new OnReleaseListener()
        {

            @Override
            public void onRelease(View view) {
                // Drum hits have no note-off, so releasing the button only ends a note on synth
                // rows.
                if (row == 0) {
                    return;
                }
                noteOff(track, (byte)60, true, true);
            }
        });
        source.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                source.toggleChecked = chk;
            }
        });
        source.toggleButton.setOnClickListener(new View.OnClickListener()
        {


            public void onClick(View view) {
                // Rows other than 0 and 1 ignore this click.
                switch (row) {
                    case 0: {
                        setDrumParam(track, 28);
                        refreshDrumTrack(track);
                        return;
                    }
                    case 1: {
                        setSynthParam(track, 91);
                        refreshSynthTrack(track);
                        return;
                    }
                }
            }
        });
        // row is used as the mode, 0 for drum and 1 for synth, and also as the index into
        // laneBindings and gridCells. Both arrays must already exist with room for it.
        laneBindings[row] = source;
        int col = cols.length;
        int column = 0;
        while (column < col) {
            // mode and index are copied into finals for each column so that every listener keeps
            // its own column.
            final EntrySource entrySeq = cols[column];
            final int mode = row;
            final int index = column;
            entrySeq.expandToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.expandChecked = chk;
                }
            });
            entrySeq.expandToggle.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    boolean chk = ((CompoundButton)view).isChecked();
                    flagsA[mode][track][index] = chk;
                    entrySeq.setExpanded(chk);
                    refreshEntries(mode);
                }
            });
            // Pad and bars run from 0 to 100. That stays inside the byte range of -128..127, so
            // the (byte) casts below never wrap. For example, 100 stays 100.
            entrySeq.xyPad.setRange(100, 100);
            entrySeq.xyPad.setOnXyPadChangeListener(new XyListener(){
                @Override
                public void onXyChanged(XyPad child, int x, int y, boolean fromUser) {
                    if (fromUser) {
                        Slot slot;
                        ParameterGroup parameters;
                        byte value2;
                        boolean flag = flagsB[mode][track][index];
                        Channel channel = getPatternSlot(track, mode);
                        slot = channel.slots[index];
                        parameters = slot.params;
                        // Tuning is read before the new value is applied so that a change in
                        // tuning can be detected afterwards. The sync only runs when flags 2 and 0
                        // are both 1 and the tuning actually moved.
                        float transpose = parameters.tuning.value;
                        // On the main page Y writes parameter 0 and X writes parameter 1. On the
                        // alternate page they write 3 and 4. The page is read from flagsB on every
                        // event, so switching pages needs no rebinding.
                        int param = flag ? 3 : 0;
                        // Y is sent before X, so each pad move produces two separate parameter
                        // writes in that order.
                        byte value1 = (byte)y;
                        switch (mode) {
                            case 0: {
                                int offset = flag ? Tables.drumAltYOffsets[index] : Tables.drumYOffsets[index];
                                sendNoteEvent(track, slot, param, value1, false, offset);
                                break;
                            }
                            case 1: {
                                int offset = flag ? Tables.synthAltYOffsets[index] : Tables.synthYOffsets[index];
                                applyParamValue(track, slot, param, value1, false, offset);
                                break;
                            }
                        }
                        param = flag ? 4 : 1;
                        value2 = (byte)x;
                        switch (mode) {
                            case 0: {
                                int offset = flag ? Tables.drumAltXOffsets[index] : Tables.drumXOffsets[index];
                                sendNoteEvent(track, slot, param, value2, false, offset);
                                break;
                            }
                            case 1: {
                                int offset = flag ? Tables.synthAltXOffsets[index] : Tables.synthXOffsets[index];
                                applyParamValue(track, slot, param, value2, false, offset);
                                break;
                            }
                        }
                        if (parameters.getFlag(2) == 1 && parameters.getFlag(0) == 1 && transpose != parameters.tuning.value) {
                            syncXyChange(SequencerScreen.this, slot);
                        }
                        Effect effect;
                        // With no effect in the slot the values are still sent, but the pad labels
                        // are left as they were.
                        if ((effect = parameters.getEffect()) == null) return;
                        {
                            String string2;
                            String value;
                            if (flag) {
                                // Alternate-page labels may be null. In that case the pad gets a
                                // null label instead of text.
                                value = effect.altYLabel == null ? null : effect.altYLabel+":"+effect.formatAltY(value1);
                                string2 = effect.altXLabel == null ? null : effect.altXLabel+":"+effect.formatAltX(value2);
                            } else {
                                value = effect.yLabel + ":" + effect.formatY(value1);
                                string2 = effect.xLabel + ":" + effect.formatX(value2);
                            }
                            // setLabels takes the X label first and the Y label second.
                            entrySeq.xyPad.setLabels(string2, value);
                        }
                    }
                }
            });
            final VerticalSeekBar yBar = entrySeq.yBar;
            yBar.setMax(100);
            SeekListener listener = new SeekListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        int offset;
                        boolean flag = flagsB[mode][track][index];
                        Slot slot = getPatternSlot(track, mode).slots[index];
                        ParameterGroup parameters = slot.params;
                        float transpose = parameters.tuning.value;
                        byte value = (byte)progress;
                        int param = flag ? 3 : 0;
                        switch (mode) {
                            case 0: {
                                offset = flag ? Tables.drumAltYOffsets[index] : Tables.drumYOffsets[index];
                                sendNoteEvent(track, slot, param, value, false, offset);
                                break;
                            }
                            case 1: {
                                offset = flag ? Tables.synthAltYOffsets[index] : Tables.synthYOffsets[index];
                                applyParamValue(track, slot, param, value, false, offset);
                                break;
                            }
                        }
                        if (parameters.getFlag(2) == 1 && parameters.getFlag(0) == 1 && transpose != parameters.tuning.value) {
                            syncYChange(SequencerScreen.this, slot);
                        }
                        Effect effect = parameters.getEffect();
                        if (effect != null) {
                            String d0 = flag ?
                                    effect.formatAltY(value) : effect.formatY(value);
                            yBar.showValue(d0);
                        }
                    }
                }
            };
            yBar.setOnSeekBarChangeListener(listener);
            entrySeq.yValueButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    // A short press only shows the bar's current value formatted by the effect,
                    // and changes nothing.
                    int n = yBar.getProgress();
                    boolean flag = flagsB[mode][track][index];
                    Slot slot = getPatternSlot(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    String value;
                    if (effect != null) {
                        value = flag ?
                        effect.formatAltY(n) : effect.formatY(n);
                        yBar.showValue(value);
                    }
                }
            });
            entrySeq.yValueButton.setOnLongClickListener(new View.OnLongClickListener()
            {

                public boolean onLongClick(View view) {
                    String d0;
                    int n = yBar.getMax() / 2;
                    // Long press resets the value to the centre, getMax()/2, which is 50 for a
                    // maximum of 100. It calls the bar's own listener with fromUser true, so the
                    // reset goes through the same send path as a drag.
                    yBar.getOnSeekBarChangeListener().onProgressChanged(yBar, n, true);
                    refreshEntries(mode);
                    boolean flag = flagsB[mode][track][index];
                    Slot slot = getPatternSlot(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    if (effect != null) {
                        d0 = flag ?
                        effect.formatAltY(n) : effect.formatY(n);
                        yBar.showValue(d0);
                    }
                    return true;
                }
            });
            final VerticalSeekBar xBar = entrySeq.xBar;
            xBar.setMax(100);
            listener = new SeekListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar seekBar1, int progress, boolean fromUser) {
                    int offset;
                    if (fromUser) {
                        boolean flag = flagsB[mode][track][index];
                        byte value = (byte)progress;
                        int param = flag ? 4 : 1;
                        Slot slot = getPatternSlot(track, mode).slots[index];
                        ParameterGroup parameters = slot.params;
                        float transpose = parameters.tuning.value;
                        switch (mode) {
                            case 0: {
                                offset = flag ? Tables.drumAltXOffsets[index] : Tables.drumXOffsets[index];
                                sendNoteEvent(track, slot, param, value, false, offset);
                                break;
                            }
                            case 1: {
                                offset = flag ? Tables.synthAltXOffsets[index] : Tables.synthXOffsets[index];
                                applyParamValue(track, slot, param, value, false, offset);
                                break;
                            }
                        }
                        if (parameters.getFlag(2) == 1 && parameters.getFlag(0) == 1 && transpose != parameters.tuning.value) {
                            syncXChange(SequencerScreen.this, slot);
                        }
                        Effect effect = parameters.getEffect();
                        if (effect != null) {
                            String d0 = flag ?
                                    effect.formatAltX(value) : effect.formatX(value);
                            xBar.showValue(d0);
                        }
                    }
                }
            };
            xBar.setOnSeekBarChangeListener(listener);
            entrySeq.xValueButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int n = xBar.getProgress();
                    boolean flag = flagsB[mode][track][index];
                    Slot slot = getPatternSlot(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    String value;
                    if (effect != null) {
                        value = flag ?
                        effect.formatAltX(n) : effect.formatX(n);
                        xBar.showValue(value);
                    }
                }
            });
            entrySeq.xValueButton.setOnLongClickListener(new View.OnLongClickListener()
            {

                public boolean onLongClick(View view) {
                    String d0;
                    int n = xBar.getMax() / 2;
                    xBar.getOnSeekBarChangeListener().onProgressChanged(xBar, n, true);
                    refreshEntries(mode);
                    boolean flag = flagsB[mode][track][index];
                    Slot slot = getPatternSlot(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    if (effect != null) {
                        d0 = flag ?
                        effect.formatAltX(n) : effect.formatX(n);
                        xBar.showValue(d0);
                    }
                    return true;
                }
            });
            entrySeq.toggle1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.toggle1Checked = chk;
                }
            });
            entrySeq.toggle1.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int enabled = ((CompoundButton)view).isChecked() ? 1 : 0;
                    Channel channel = getPatternSlot(track, mode);
                    Slot slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    // Toggle 1 is sent only when the effect offers it. It uses slot parameter
                    // index 0, while toggle 2 uses 1, toggle 3 uses 2, cycle uses 3 and invert
                    // uses 4. Only switching it on triggers the extra sync.
                    if (effect != null && effect.hasToggle1) {
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumToggle1Offsets[index];
                                sendNoteOff(track, slot, 0, (byte)enabled, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthToggle1Offsets[index];
                                storeParamValue(track, slot, 0, (byte)enabled, offset);
                                break;
                            }
                        }
                        if (enabled != 0) {
                            syncToggleOn(SequencerScreen.this, slot);
                        }
                    }
                }
            });
            entrySeq.toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.toggle2Checked = chk;
                }
            });
            entrySeq.toggle2.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int enabled = ((CompoundButton)view).isChecked() ? 1 : 0;
                    Channel channel = getPatternSlot(track, mode);
                    Slot slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    if (effect != null && effect.hasToggle2) {
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumToggle2Offsets[index];
                                sendNoteOff(track, slot, 1, (byte)enabled, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthToggle2Offsets[index];
                                storeParamValue(track, slot, 1, (byte)enabled, offset);
                                break;
                            }
                        }
                    }
                }
            });
            entrySeq.toggle3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.toggle3Checked = chk;
                }
            });
            entrySeq.toggle3.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int enabled = ((CompoundButton)view).isChecked() ? 1 : 0;
                    Channel channel = getPatternSlot(track, mode);
                    Slot slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    // Toggle 3 is only active for effects whose cycleMode is 2.
                    if (effect != null && effect.cycleMode == 2) {
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumToggle3Offsets[index];
                                sendNoteOff(track, slot, 2, (byte)enabled, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthToggle3Offsets[index];
                                storeParamValue(track, slot, 2, (byte)enabled, offset);
                                break;
                            }
                        }
                    }
                }
            });
            entrySeq.cycleButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    Slot slot = getPatternSlot(track, mode).slots[index];
                    ParameterGroup parameters = slot.params;
                    Effect effect = parameters.getEffect();
                    // Cycling does nothing when there is no effect or when cycleMode is 0. The new
                    // value comes from the parameter group and is mirrored on the widget.
                    if (effect != null && effect.cycleMode != 0) {
                        byte value = (byte)parameters.nextCycleValue();
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumCycleOffsets[index];
                                sendNoteOff(track, slot, 3, value, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthCycleOffsets[index];
                                storeParamValue(track, slot, 3, value, offset);
                                break;
                            }
                        }
                        entrySeq.setCycleValue(value);
                    }
                }
            });
            entrySeq.cycleButton.setOnLongClickListener(new View.OnLongClickListener()
            {

                public boolean onLongClick(View view) {
                    Slot slot = getPatternSlot(track, mode).slots[index];
                    Effect effect = slot.params.getEffect();
                    if (effect != null && effect.cycleMode != 0) {
                        // Invert flips flag 4: a current 1 becomes 0, and anything else becomes 1.
                        byte b = (byte)(slot.params.getFlag(4) == 1 ? 0 : 1);
                        switch (mode) {
                            case 0: {
                                int offset = Tables.drumInvertOffsets[index];
                                sendNoteOff(track, slot, 4, b, offset);
                                break;
                            }
                            case 1: {
                                int offset = Tables.synthInvertOffsets[index];
                                storeParamValue(track, slot, 4, b, offset);
                                break;
                            }
                        }
                        entrySeq.setInverted(b != 0);
                        ((CustomButton)view).showHint("Invert: " + (b != 0 ? "ON" : "OFF"));
                    }
                    return true;
                }
            });
            entrySeq.mainPageButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    // The main page clears the alternate flag before the refresh, so the refresh
                    // and the bars see the main parameters.
                    flagsB[mode][track][index] = false;
                    entrySeq.selectPage(0);
                    Channel channel = getPatternSlot(track, mode);
                    Slot slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    refreshEntries(mode);
                    if (effect == null) {
                        entrySeq.setParamNames(null, null, null, null);
                    } else {
                        entrySeq.setParamNames(effect.yName, effect.xName, effect.altYName, effect.altXName);
                    }
                    yBar.refresh();
                    xBar.refresh();
                    entrySeq.xyPad.refresh();
                }
            });
            entrySeq.altPageButton.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    flagsB[mode][track][index] = true;
                    entrySeq.selectPage(1);
                    Channel channel = getPatternSlot(track, mode);
                    Slot slot = channel.slots[index];
                    Effect effect = slot.params.getEffect();
                    refreshEntries(mode);
                    if (effect == null) {
                        entrySeq.setParamNames(null, null, null, null);
                    } else {
                        // On the alternate page the name order is swapped, so the alternate names
                        // take the primary positions.
                        entrySeq.setParamNames(effect.altYName, effect.altXName, effect.yName, effect.xName);
                    }
                    yBar.refresh();
                    xBar.refresh();
                    entrySeq.xyPad.refresh();
                }
            });
            entrySeq.holdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
                    entrySeq.holdChecked = chk;
                }
            });
            entrySeq.holdToggle.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    int enabled = ((CompoundButton)view).isChecked() ? 1 : 0;
                    Channel channel = getPatternSlot(track, mode);
                    Slot slot = channel.slots[index];
                    int offset;
                    // Hold writes parameter 2 and passes true where the value controls pass false.
                    // Modes other than 0 and 1 send nothing.
                    switch (mode) {
                        case 0: {
                            offset = Tables.drumHoldOffsets[index];
                            sendNoteEvent(track, slot, 2, (byte)enabled, true, offset);
                            return;
                        }
                        case 1: {
                            offset = Tables.synthHoldOffsets[index];
                            applyParamValue(track, slot, 2, (byte)enabled, true, offset);
                            return;
                        }
                    }
                }
            });
            // Restore the stored page and expanded state for this column from the persistent
            // tables.
            entrySeq.setPage(flagsB[row][track][index] ? 1 : 0);
            entrySeq.setExpandChecked(flagsA[row][track][index]);
            entrySeq.setExpanded(flagsA[row][track][index]);
            ++column;
        }
        // gridCells must be filled before applyTouchModes, which reads gridCells[row] and does
        // nothing while it is null.
        gridCells[row] = cols;
        updateEntryLabels(row);
        refreshEntries(row);
        updateLane(track, row);
        applyTouchModes(fxEnabled, stickyMode, row);
    }

    /**
     * locked is copied to each widget's locked field and vertical to its sticky field, on both
     * bars and the pad. A missing row is skipped, and any RuntimeException ends the pass silently,
     * leaving later widgets unchanged.
     */
    public void applyTouchModes(boolean locked, boolean vertical, int row) {
        EntrySource[] entrySequenceWidgets = gridCells[row];
        if (entrySequenceWidgets == null) {
            return;
        }
        try {
            int i = entrySequenceWidgets.length;
            int index = 0;
            do {
                if (index >= i) {
                    return;
                }
                EntrySource entrySequenceWidget = entrySequenceWidgets[index];
                entrySequenceWidget.yBar.locked = locked;
                entrySequenceWidget.xBar.locked = locked;
                entrySequenceWidget.xyPad.locked = locked;
                entrySequenceWidget.yBar.sticky = vertical;
                entrySequenceWidget.xBar.sticky = vertical;
                entrySequenceWidget.xyPad.sticky = vertical;
                ++index;
            } while (true);
        }
        catch (RuntimeException e) {
            return;
        }
    }

    @Override
    public void setBypassed(boolean bypassed) {
        // The base state is set first, and the playback controller is synced on every change.
        // Levels are refreshed only when the bypass is removed.
        super.setBypassed(bypassed);
        syncPlaybackController();
        if (!bypassed) {
            refreshLevels();
        }
    }

    public void toggleArpValue(byte param) {
        // Pressing the value that is already set turns it off by sending 0, and any other value is
        // sent as is. The change is sent even when no arpController is attached.
        byte value = getSelectedTrack().params.getValue(10) == param ? 0 : param;
        if (arpController != null) {
            arpController.setValue(value);
        }
        sendParamChange(currentSlot, 10, value, true, 3);
    }

    public void hitDrum(int track, byte velocity, boolean triggerSequencer) {
        // Outside an enabled recording the hit is only played. While recording it is also written
        // into the pattern and listeners are notified.
        if (!enabled || !recording) {
            dispatchNoteEvent(track, velocity, triggerSequencer);
            return;
        }
        writeNoteAt(track, (byte) -128, velocity, triggerSequencer, false);
        notifyChanged();
    }

    public void refreshStepViews() {
        if (stepViews == null) {
            return;
        }
        try {
            int trackCount = AppConfig.drumTrackCount;
            for (int h = 0; h < 12; h++) {
                int n;
                // Bank 1 maps views 0..11 to tracks 12..23. Views whose track is at or beyond
                // drumTrackCount are not updated and keep their previous content. For example,
                // with 16 drum tracks, views 4 to 11 of bank 1 stay as they were.
                if (bankIndex3 == 1) {
                    n = h + 12;
                } else {
                    n = h;
                }
                if (n < trackCount) {
                    Channel channel = currentTrack.channels[n];
                    stepViews[h].update(channel.getDisplayState());
                }
            }
        }
        catch (RuntimeException e) {}
    }
}
