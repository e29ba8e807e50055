package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class SequencerScreen extends Sequencer implements PlaybackListener, LevelListener, Resettable {

    // Values stepped through by nextCycleIndex()
    public static final int[] modeIds = {0, 1, 2, 3, 4, 5};

    public SequenceInfo phaserRack;
    public SequenceInfo chorusRack;
    public OscillatorPanelState headerPanel;
    public Marker redrawTimer;

    public LedDriver cutoffListener;
    public boolean fineMode = false;
    public boolean cutoffActive = false;
    public PatchSelector[] keyStates;
    public MenuHost lastItemHolder;
    public ControlPanel controlPanel;
    public ControlButtons levelMeter;
    public MixerHandler glideControl;

    public int defaultLength2 = 4;
    public int cycleIndex = 0;
    public int bankIndex2;
    public int pageOffset = 0;
    public int layoutMode;
    public int groupIndex;
    public boolean autoEnabled = false;
    public Effect[] channelViews;
    public ChannelStrip[] gainRowsA;
    public ChannelStrip[] gainRowsC;
    public ChannelStrip[] gainRowsD;
    public ChannelView[] buttonViews;
    public boolean pendingInstant = false;
    public boolean instantMode = false;
    public int bankIndex3 = 0;
    public int bankModeB;
    public int baseOffset2;
    public boolean dirtyBankFlagC;
    public boolean autoAdvance = false;
    public int lastNote;
    public byte lastVelocity;
    public Marker fadeTask;
    public ChangeListener repeatSender;
    public ChangeListener activeRepeater;
    public IndexSet noteSender;
    public MeterConfig automationListener;
    public SamplePanelState arpController;
    public ChangeListener deviceLink;
    public ChangeListener decayListener;
    public boolean autoInit;


    /**
     * Nothing happens unless the mode changes. Moving to mode 5 keeps the track pads held; any
     * other new mode releases them first. pageOffset is stored before the view updates, so a
     * RuntimeException from the views never leaves it stale.
     */
    public void setTouchMode(int slideMode) {
        if (slideMode != pageOffset) {
            if (slideMode != 5) {
                releaseTrackPads();
            }
            pageOffset = slideMode;
            if (glideControl != null) {
                try {
                    // Modes 4 and 5 force instant pads and disable long clicks
                    if (slideMode == 4 || slideMode == 5) {
                        if (!instantMode) {
                            instantMode = true;
                        }
                        glideControl.uiHandler.sendEmptyMessage(0);
                        glideControl.natureButton.setLongClickable(false);
                        glideControl.modeButton.setLongClickable(false);
                    } else {
                        // Modes 4 and 5 overwrite instantMode, so leaving them takes the value
                        // back from pendingInstant.
                        if (instantMode != pendingInstant) {
                            instantMode = pendingInstant;
                        }
                        glideControl.uiHandler.sendEmptyMessage(0);
                        glideControl.natureButton.setLongClickable(true);
                        glideControl.modeButton.setLongClickable(true);
                    }
                } catch (RuntimeException e) {
                }
            }
        }
    }


    public void clearCaches() {
        gainRowsA = null;
        phaserRack = null;
    }

    public void sendControl(byte value) {
        switchBank(value, -1);
        refreshControls();
    }

    /**
     * Mode 3 with the box unchecked closes tracks by 1, and only that path shows a toast on
     * failure. Otherwise the current track is shifted by 1. The shift covers the multi-selection
     * only when checked and the track is multi-selected. Menu, display and modified flag are
     * touched only on success.
     */
    public void applyModeToggle(int mode, boolean checked, MenuHost menuHolder, Context context) {
        boolean success;
        if (mode == 3 && !checked) {
            success = getCurrentGrid().tryCloseTracks(1);
            if (success) {
                onTracksShifted();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            success = getCurrentGrid().tryShiftTrack(trackIndex, checked && getCurrentGrid().isMultiSelected(trackIndex), 1);
            if (success) {
                onTracksShifted();
            }
        }
        if (success) {
            menuHolder.noteShiftUp();
            refreshPatternDisplay();
            markModified();
        }
    }

    public void applyStoredPadFlags() {
        selectPreset(stepSelection(true));
    }

    public void pushMixerState() {
        if (autoAdvance && arpController != null) {
            try {
                TrackData track = getSelectedTrack();
                // A track whose effect is not a RhythmicFilterEffect throws ClassCastException.
                // That is a RuntimeException, so such tracks simply get no meter update.
                arpController.updateMeters(track.voice.index, ((RhythmicFilterEffect) track.effect).currentValue());
            } catch (RuntimeException e) {
            }
        }
    }

    public void resetPads() {
        if (channelViews != null) {
            try {
                getTrackLength();
                Effect[] views = channelViews;
                if (views.length > 0) {
                    Effect first = views[0];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }


    public void bindButtons(ChannelView[] buttons, final Handler handler, final Handler handler2) {
        final int count = buttons.length;
        for (int i = 0; i < count; i++) {
            final ChannelView button = buttons[i];
            final int index = i;
            button.padButton.setOnClickListener(new View.OnClickListener() {
                // Each button has its own ClickTimer, which it keeps across clicks.
                public final ClickTimer keyDownTime = new ClickTimer();

                @Override
                public void onClick(View v) {
                    // The listeners read bankIndex3 and pageOffset when the click happens, not
                    // when they are bound. With bankIndex3 == 1 the second bank is addressed: with
                    // 8 buttons, button 3 acts on track 11.
                    SequencerScreen.this.handleTrackClick(bankIndex3 == 1 ? index + count : index, pageOffset, handler2, keyDownTime, v);
                }
            });
            ((com.jalvilix.android.common.view.ReleasableView) button.padButton).setOnReleaseListener(new com.jalvilix.android.common.view.ReleasableView.OnReleaseListener() {
                @Override
                public void onRelease(View v) {
                    SequencerScreen.this.handleTrackCommand(bankIndex3 == 1 ? index + count : index, pageOffset);
                }
            });
            button.padButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return SequencerScreen.this.dispatchTrackAction(bankIndex3 == 1 ? index + count : index, pageOffset, handler, handler2);
                }
            });
            button.sideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.onSideClick();
                }
            });
        }
        // The array is stored before the note rows and button states are refreshed, because those
        // refreshes draw from it.
        buttonViews = buttons;
        refreshNoteRows();
        refreshButtonStates();
    }

    /**
     * defaultLength2 holds the pad mode. Leaving for any mode other than 5 releases the side
     * buttons. Long-click on the mode button changes only when the mode crosses into or out of the
     * group {4, 5}. From 1 to 4 the fader layout is rebuilt. From 4 to 5 only the labels are
     * updated. A move to or from mode 0 only posts message 0 to the UI handler.
     */
    public void setPadMode(int mode) {
        if (mode != defaultLength2) {
            if (mode != 5) {
                releaseSideButtons();
            }
            int oldKeypadMode = defaultLength2;
            defaultLength2 = mode;
            if (cutoffListener != null) {
                try {
                    if (defaultLength2 == 4 || defaultLength2 == 5) {
                        if (oldKeypadMode != 4 && oldKeypadMode != 5) {
                            cutoffListener.modeButton.setLongClickable(false);
                        }
                    } else if (oldKeypadMode == 4 || oldKeypadMode == 5) {
                        cutoffListener.modeButton.setLongClickable(true);
                    }
                    if (defaultLength2 != 0 && oldKeypadMode == 0) {
                        cutoffListener.uiHandler.sendEmptyMessage(0);
                    } else if (defaultLength2 == 0 && oldKeypadMode != 0) {
                        cutoffListener.uiHandler.sendEmptyMessage(0);
                    } else {
                        if (defaultLength2 == 4 || defaultLength2 == 5) {
                            if (oldKeypadMode != 4 && oldKeypadMode != 5) {
                                rebuildFaderLayout();
                            }
                        } else if (oldKeypadMode == 4 || oldKeypadMode == 5) {
                            rebuildFaderLayout();
                        }
                        updateFaderLabels();
                    }
                } catch (RuntimeException e) {
                }
            }
        }
    }

    public void releaseResources() {
        lastItemHolder = null;
        levelMeter = null;
        releaseStepButtons();
        busArray = null;
        automationListener = null;
        autoEnabled = false;
    }


    @Override
    public void replacePattern(ParameterBank track, int index) {
        super.replacePattern(track, index);
        refreshTrackViews();
    }

    public void sendControlAndFlush(byte value) {
        switchBankLatched(value, -1);
        updateStepDisplay();
        refreshControls();
    }

    /**
     * Same rules as applyModeToggle, moving down by 1 instead of up.
     */
    public void applyModeCycle(int mode, boolean checked, MenuHost menuHolder, Context context) {
        boolean success;
        if (mode == 3 && !checked) {
            success = getCurrentGrid().tryCloseTracksDown(1);
            if (success) {
                onTracksShifted();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            success = getCurrentGrid().tryShiftTrackDown(trackIndex, checked && getCurrentGrid().isMultiSelected(trackIndex), 1);
            if (success) {
                onTracksShifted();
            }
        }
        if (success) {
            menuHolder.noteShiftDown();
            refreshPatternDisplay();
            markModified();
        }
    }

    /**
     * Outside plugin mode this cycles the layer 0 → 1 → 2 → 0. Layer 1 is skipped when 12 is at
     * least AppFlags.noteRange: with noteRange 12, layer 0 goes straight to 2. An input of 2 or
     * more wraps to 0.
     */
    public int wrapLayer(int index) {
        if (Sequencer.isPluginMode) {
            return nextPageIndex(index);
        }
        index++;
        if (index == 1 && index * 12 >= AppFlags.noteRange) {
            return 2;
        }
        if (index > 2) {
            return 0;
        }
        return index;
    }

    public void refreshFaderValue() {
        if (cutoffListener != null) {
            try {
                // In fine mode the fader follows isOutputEnabled and maxValue. Otherwise it
                // follows hasPressed() and bpmValue.
                cutoffListener.setFaderMode(fineMode, fineMode ? isOutputEnabled : hasPressed());
                if (fineMode) {
                    cutoffListener.seekBar.setProgress(maxValue);
                } else {
                    cutoffListener.seekBar.setProgress(bpmValue);
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshSlots() {
        if (channelViews != null) {
            try {
                Cell[] cells = getSelectedTrack().cells[bankIndex2];
                int trackLenRows = getCurrentLength();
                Effect[] views = channelViews;
                if (trackLenRows > 0) {
                    Effect view = views[13];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * glideControl is assigned only after the listeners exist. Before that, setTouchMode leaves
     * the buttons alone.
     */
    public void bindModeButtons(final MixerHandler handler) {
        handler.natureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNatureMenu(v.getContext());
            }
        });
        handler.natureButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleFlags();
                // toggleFlags must run first, so the handler receives the new instantMode.
                handler.setInstant(instantMode);
                handler.uiHandler.sendEmptyMessage(0);
                ((CustomButton) v).showInfo("Track-Pads Nature: " + (instantMode ? "Instant" : "Normal"));
                return true;
            }
        });
        handler.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean r = handleMenuAction(pageOffset);
                // The multi-mute state is shown only in modes 0 and 1; other modes still run the
                // menu action.
                if (pageOffset == 0 || pageOffset == 1) {
                    ((CustomButton) v).showInfo("Multi-Mute: " + (trackPadMutes(SequencerScreen.this).multiMute ? "ON" : "OFF"));
                }
                return r;
            }
        });
        glideControl = handler;
        refreshTrackPads();
    }

    /**
     * layoutMode is always stored, but the layout is rebuilt only when the level changes.
     */
    public void setZoomLevel(int newZoom) {
        int oldZoom = layoutMode;
        layoutMode = newZoom;
        if (oldZoom != newZoom) {
            updateLayout(true);
        }
    }


    public void clearPendingViews() {
        gainRowsD = null;
        chorusRack = null;
    }

    /**
     * With autoInit set, the event is always written at the current layer and offset. The note is
     * played only when not enabled. Otherwise the event is recorded only while enabled and
     * recording, and the note is always played. A slot of -1 sends no MIDI message. The pattern is
     * marked modified on every path.
     */
    public void sendPadEvent(int note, byte velocity, boolean arm, int slot) {
        SourceBuffer deviceSlot = currentTrack.sourceBuffer;
        if (autoInit) {
            writeLockedEvent(deviceSlot, note, velocity, bankIndex2, baseOffset2, AppSettings.stepResolution);
            if (!enabled) {
                deviceSlot.target.sendNote(note, velocity);
                if (slot != -1) {
                    sendMidiMessage(slot, velocity, -1, -1, false);
                }
            }
        } else {
            if (enabled && recording) {
                writeSlotAt(deviceSlot, note, velocity, arm);
            }
            deviceSlot.target.sendNote(note, velocity);
            if (slot != -1) {
                sendMidiMessage(slot, velocity, -1, -1, false);
            }
        }
        markModified();
    }

    /**
     * Same rules as applyModeToggle, with a step of 12 instead of 1.
     */
    public void applyModeTwelve(int mode, boolean checked, MenuHost menuHolder, Context context) {
        boolean success;
        if (mode == 3 && !checked) {
            success = getCurrentGrid().tryCloseTracks(12);
            if (success) {
                onTracksShifted();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            success = getCurrentGrid().tryShiftTrack(trackIndex, checked && getCurrentGrid().isMultiSelected(trackIndex), 12);
            if (success) {
                onTracksShifted();
            }
        }
        if (success) {
            menuHolder.noteShiftUpBy(12);
            refreshPatternDisplay();
            markModified();
        }
    }

    /**
     * Returns the following id and does not store it in cycleIndex. It assumes modeIds runs upward
     * with the largest id last: 2 gives 3, 5 wraps to 0.
     */
    public int nextCycleIndex() {
        int i = cycleIndex + 1;
        if (i > modeIds[modeIds.length - 1]) {
            return modeIds[0];
        }
        return i;
    }

    public void refreshSeekValue() {
        if (cutoffListener != null) {
            try {
                if (autoInit) {
                    GridBase cb = getSelectedTrack();
                    // A read of -128 falls back to the effect's own parameter 9. Any other value
                    // is passed to the view as read.
                    byte cutoff = readParam8(9, cb);
                    cutoffListener.setValue(cutoff == -128 ? cb.effect.getParam(9) : cutoff, cb.effect.getOption(1) == 1);
                } else {
                    GridBase cb = getSelectedTrack();
                    cutoffListener.setValue(cb.effect.getParam(9), cb.effect.getOption(1) == 1);
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void releasePad(int note) {
        if (keyStates != null) {
            try {
                int noteOnIndex = activeSegment.pad;
                if (note == -1) {
                    note = noteOnIndex;
                }
                // Uses the same 16-pad page window as handlePadNote. Notes off the current page
                // are skipped, and -1 means the active segment's pad.
                int padId = note - pageIndex2 * 16;
                if (padId >= 0 && padId <= 15) {
                    PatchSelector selector = keyStates[padId];
                    handlePadTouch(null, note);
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void bindFader(final LedDriver cutoff) {
        final VerticalSeekBar bar = cutoff.seekBar;
        // Fader progress runs from 0 to 100.
        bar.setMax(100);
        bar.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    if (fineMode) {
                        setFineFaderValue(SequencerScreen.this, value);
                        bar.setValueText(fineFaderText(SequencerScreen.this));
                    } else {
                        setFaderValue(SequencerScreen.this, value);
                        bar.setValueText(faderText(SequencerScreen.this));
                    }
                    // The value is mirrored to the header panel only when fineMode equals
                    // cutoffActive and a header panel exists.
                    if (fineMode == cutoffActive && headerPanel != null) {
                        headerPanel.seekBar.setProgress(value);
                    }
                }
            }

            @Override
            public void onStartTouch(VerticalSeekBar seekBar) {
                if (fineMode) {
                    startFineFader(SequencerScreen.this);
                } else {
                    releaseHold();
                }
            }

            @Override
            public void onStopTouch(VerticalSeekBar seekBar) {
                // Fine mode commits and finishes the fine value. Normal mode commits the plain
                // value. Either way the hint toast appears only while not enabled.
                if (fineMode) {
                    commitFineFaderValue();
                    finishFineFader(SequencerScreen.this);
                    if (!enabled) {
                        Toast.makeText(seekBar.getContext(), seekBar.getResources().getString(StringIds.fineFaderHint), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    commitFaderValue();
                    if (!enabled) {
                        Toast.makeText(seekBar.getContext(), seekBar.getResources().getString(StringIds.faderHint), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        cutoff.fineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving fine mode resets the fine fader. Entering it releases any hold. The
                // fader is redrawn in both cases.
                boolean wasFine = fineMode;
                fineMode = !wasFine;
                if (wasFine) {
                    resetFineFader(SequencerScreen.this);
                } else {
                    releaseHold();
                }
                refreshFaderValue();
            }
        });
        cutoff.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean r = handleMenuAction(defaultLength2);
                if (defaultLength2 == 0 || defaultLength2 == 1) {
                    ((CustomButton) v).showInfo("Multi-Mute: " + (keyPadMutes(SequencerScreen.this).multiMute ? "ON" : "OFF"));
                }
                return r;
            }
        });
        cutoff.groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseSideButtons();
                groupIndex = nextStepIndex(groupIndex);
                cutoff.uiHandler.sendEmptyMessage(1);
            }
        });
        cutoff.zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseSideButtons();
                int oldZoom = AppSettings.padZoom;
                int newZoom = AppSettings.nextZoom();
                AppSettings.padZoom = newZoom;
                // Keep the visible group position when the zoom changes
                if (newZoom > oldZoom) {
                    // Keeps the same spot in view at the new zoom by scaling groupIndex by the
                    // zoom ratio, truncating toward zero. Going from 2 to 4 turns group 6 into 3;
                    // going from 4 to 2 turns group 3 into 6; going from 2 to 3 turns group 5 into
                    // 3, since 5 / 1.5 = 3.33.
                    groupIndex = (int) (groupIndex / ((float) newZoom / oldZoom));
                } else if (newZoom < oldZoom) {
                    groupIndex = (int) (groupIndex * ((float) oldZoom / newZoom));
                }
                cutoff.setZoom(newZoom);
                cutoff.uiHandler.sendEmptyMessage(1);
                // The zoom is stored under the key "dpadTrackPadZoom".
                PreferenceManager.Preferences.Editor editor = PreferenceManager.get(v.getContext()).edit();
                editor.putInt("dpadTrackPadZoom", AppSettings.padZoom);
                editor.commit();
            }
        });
        cutoff.inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectInput(currentInput(SequencerScreen.this));
            }
        });
        cutoff.inputButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean r = toggleInput(nextInput(SequencerScreen.this));
                ((CustomButton) v).showInfo("Input: " + (r ? "2" : "1"));
                return true;
            }
        });
        // cutoffListener is set only after every listener is attached. The refresh calls below do
        // nothing while it is null, so they must run after this assignment.
        cutoffListener = cutoff;
        cutoffListener.setZoom(AppSettings.padZoom);
        updateFaderLabels();
        refreshFaderPosition();
        refreshSeekValue();
        refreshFaderValue();
    }


    public void setMasterValue(int i) {
        engine.setMaster(i);
    }


    public void adjustAndNotify(byte delta, boolean toRight) {
        int oldLength = getCurrentLength();
        adjustLength(delta, toRight);
        int newLength = getCurrentLength();
        if (newLength != oldLength) {
            // Message 103 is sent only when the length really changed. The cast to byte wraps
            // lengths above 127, so 128 is sent as -128.
            sendMidiMessage(103, (byte) newLength, -1, -1, false);
        }
        markModified();
    }

    /**
     * Same rules as applyModeCycle, moving down by 12.
     */
    public void applyModeTwelveWide(int mode, boolean checked, MenuHost menuHolder, Context context) {
        boolean success;
        if (mode == 3 && !checked) {
            success = getCurrentGrid().tryCloseTracksDown(12);
            if (success) {
                onTracksShifted();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            success = getCurrentGrid().tryShiftTrackDown(trackIndex, checked && getCurrentGrid().isMultiSelected(trackIndex), 12);
            if (success) {
                onTracksShifted();
            }
        }
        if (success) {
            menuHolder.noteShiftDownBy(12);
            refreshPatternDisplay();
            markModified();
        }
    }

    public void stepLayerBack() {
        selectLayer(bankIndex2 - 1, true);
        refreshLayer();
    }

    public void refreshFaderPosition() {
        if (cutoffListener != null) {
            try {
                if (autoInit) {
                    GridBase cb = getSelectedTrack();
                    byte cutoff = readParam8(9, cb);
                    // -128 from readParam8 means the effect's parameter 9 is used instead, the
                    // same rule as refreshSeekValue.
                    cutoffListener.setPosition(cutoff == -128 ? cb.effect.getParam(9) : cutoff);
                } else {
                    cutoffListener.setPosition(getSelectedTrack().effect.getParam(9));
                }
            } catch (RuntimeException e) {
            }
        }
    }


    public void handlePadTouch(PatchSelector selector, int note) {
        int pressedNote = INVALID_PAD;
        if (note == pressedNote && (enabled || armed2)) {
            EventQueue2 eventBuf = eventQueue2;
            if (armed && eventBuf.size() > 0) {
                int bufferSize = eventBuf.size();
                boolean firstNoteWasReleased = false;
                if (bufferSize > 0) {
                    try {
                        EditRecord oldestRecord = (EditRecord) eventBuf.peekFirst();
                        if (oldestRecord.pad == note) {
                            Iterator it = eventBuf.iterator();
                            if (it.hasNext()) {
                                it.next();
                            }
                            while (it.hasNext()) {
                                if (((EditRecord) it.next()).pad != oldestRecord.pad) {
                                    firstNoteWasReleased = true;
                                    break;
                                }
                            }
                            if (activeSegment.pad != note) {
                                firstNoteWasReleased = true;
                            }
                        } else {
                            firstNoteWasReleased = true;
                        }
                    } catch (NoSuchElementException e) {
                    }
                }
                if (cursorActive && activeSegment.pad == pressedNote) {
                    try {
                        Iterator it = eventBuf.descendingIterator();
                        while (it.hasNext() && ((EditRecord) it.next()).pad == pressedNote) {
                        }
                    } catch (NoSuchElementException e) {
                    }
                }
                if (!firstNoteWasReleased) {
                    PatternList history = this.history;
                    int historySize = history.size;
                    if (inputActive && historySize > 0) {
                        int index = currentIndex;
                        EditRecord[] entries = history.records;
                        for (int i = index + 1; i < historySize && entries[i].pad == INVALID_PAD; i++) {
                        }
                    }
                }
            } else if (armed && cursorActive && activeSegment.pad == pressedNote) {
                int lastEventIndex = currentIndex;
                PatternList history = this.history;
                EditRecord[] data = history.records;
                int historySize = history.size;
                if (inputActive && historySize > 0) {
                    for (int i = lastEventIndex + 1; i < historySize && data[i].pad == INVALID_PAD; i++) {
                    }
                }
            } else {
                int noteOnIndex;
                if ((!cursorActive || (noteOnIndex = activeSegment.pad) < 0 || noteOnIndex == pressedNote) && (inputActive && !recording)) {
                    PatternList history = this.history;
                    int historySize = history.size;
                    if (historySize > 0) {
                        int index = currentIndex;
                        if (index != -1) {
                            EditRecord[] data = history.records;
                            int selectedIndex = data[index].pad;
                            if (selectedIndex >= 0 && selectedIndex < AppFlags.padCount && selectedIndex == pressedNote) {
                                for (int j = index - 1; j >= countA && data[j].pad == selectedIndex; j--) {
                                }
                                for (int j = index + 1; j < historySize && data[j].pad == selectedIndex; j++) {
                                }
                            } else {
                                for (int j = index + 1; j < historySize && data[j].pad == INVALID_PAD; j++) {
                                }
                            }
                        }
                    }
                }
            }
        } else if (armed) {
            EventQueue2 eventBuf = eventQueue2;
            if (eventBuf.size() > 0) {
                try {
                    EditRecord oldestRecord = (EditRecord) eventBuf.peekFirst();
                    if (oldestRecord.pad == note) {
                        Iterator it = eventBuf.iterator();
                        if (it.hasNext()) {
                            it.next();
                        }
                        while (it.hasNext() && ((EditRecord) it.next()).pad == oldestRecord.pad) {
                        }
                        int noteOnIndex = activeSegment.pad;
                    }
                } catch (NoSuchElementException e) {
                }
            } else if (armed && cursorActive) {
                int noteOnIndex = activeSegment.pad;
            }
        }
        throw null;
    }
}
