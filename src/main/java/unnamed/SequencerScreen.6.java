package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.jalvilix.android.common.view.ReleasableView;

public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler {

    public boolean autoSelect = true;

    public boolean armed4;
    public Handler handler2;
    public Runnable refreshTask2;
    public int channel;
    public int lastSlot2;
    public boolean autoInit;
    public boolean multiMute;
    public StripView[] pendingViews;
    public boolean active22;
    public int bankIndex2;
    public int defaultLength2 = 4;
    public int bankMode;
    public int bankModeB;
    public int groupIndex;

    public Marker redrawTimer;
    public ChannelRow[] auxSliderRowsB;
    public Channel[] channelButtons;
    public Effect[] channelViews;
    public KnobControl[] envelopeGroups;
    public KnobControl[] filterGroups;
    public LedDriver cutoffListener;
    public EventSink eventSink;
    public SamplePanelState arpController;

    public void applyKnobState(int index) {
        if (filterGroups != null) {
            try {
                final ParameterBank x = parameters;

                // The index must be below both 12 and AppFlags.groupCount.
                if ((index < 0) || (index >= 12)) {
                    return;
                }

                if ((index < 0) || (index >= AppFlags.groupCount)) {
                    return;
                }

                final KnobControl revc = filterGroups[index];
                final boolean enabled = x.groups[index].enabled;
            } catch (RuntimeException e) {
            }
        }
    }

    public void applyVoiceState(int index) {
        if (envelopeGroups != null) {
            try {
                final ParameterBank x = parameters;

                if ((index < 0) || (index >= 12)) {
                    return;
                }

                if ((index < 0) || (index >= AppFlags.groupCount)) {
                    return;
                }

                final KnobControl revc = envelopeGroups[index];
                final boolean enabled = x.groups[index].enabled;
            } catch (RuntimeException e) {
            }
        }
    }

    public void setBankFlags(boolean pressed, boolean released) {
        if (arpController != null) {
            try {
                // If any bar is null the exception stops the loop of assignments, so earlier bars
                // keep the new flags and later ones keep the old.
                arpController.startBar.pressedFlag = pressed;
                arpController.endBar.pressedFlag = pressed;
                arpController.loopStartBar.pressedFlag = pressed;
                arpController.loopEndBar.pressedFlag = pressed;
                arpController.attackBar.pressedFlag = pressed;
                arpController.releaseBar.pressedFlag = pressed;
                arpController.pitchBar.pressedFlag = pressed;
                arpController.fineTuneBar.pressedFlag = pressed;
                arpController.volumeBar.pressedFlag = pressed;
                arpController.panBar.pressedFlag = pressed;
                arpController.filterPad.pressedFlag = pressed;

                arpController.startBar.releasedFlag = released;
                arpController.endBar.releasedFlag = released;
                arpController.loopStartBar.releasedFlag = released;
                arpController.loopEndBar.releasedFlag = released;
                arpController.attackBar.releasedFlag = released;
                arpController.releaseBar.releasedFlag = released;
                arpController.pitchBar.releasedFlag = released;
                arpController.fineTuneBar.releasedFlag = released;
                arpController.volumeBar.releasedFlag = released;
                arpController.panBar.releasedFlag = released;
                arpController.filterPad.releasedFlag = released;
            } catch (RuntimeException e) {
            }
        }
    }

    public void setPadBankFlags(boolean pressed, boolean released) {
        if (auxSliderRowsB != null) {
            try {
                // A null row or bar ends the loop early; rows before it are already updated.
                for (ChannelRow revi : auxSliderRowsB) {
                    revi.levelBar.pressedFlag = pressed;
                    revi.panBar.pressedFlag = pressed;
                    revi.xyPad.pressedFlag = pressed;

                    revi.levelBar.releasedFlag = released;
                    revi.panBar.releasedFlag = released;
                    revi.xyPad.releasedFlag = released;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void applyPageChange(byte slot, int mode) {
        selectPage(slot);

        // A mode of -1 means change the page without sending a MIDI message.
        if (mode != -1) {
            // The length is cast to a byte, so values above 127 wrap to negative.
            sendMidiMessage(mode, (byte) getCurrentLength(), -1, -1, false);
        }

        requestRedraw();
    }

    public void switchBank(byte slot, int mode) {
        onPositionChanged2(slot);

        // As in applyPageChange, -1 suppresses the MIDI message.
        if (mode != -1) {
            sendMidiMessage(mode, (byte) getCurrentSize(), -1, -1, false);
        }

        requestRedraw();
    }

    public void refreshSlot(int index, byte value) {
        // Only the upper bound is checked, so a negative index passes this test.
        if (AppFlags.slotCount > index) {
            // With velocity disabled every slot gets full velocity 127 instead of the given value.
            applySlotValue(index, (AppFlags.velocityEnabled ? value : (byte) 127), false);
        }
    }

    public void sendNoteOff(int index, byte note, byte velocity) {
        if (AppFlags.slotCount > index) {
            // Velocity is forced to 127 the same way as in refreshSlot.
            sendSliderValue(index, note, (AppFlags.velocityEnabled ? velocity : (byte) 127), false, false);
        }
    }

    public void refreshChannelButtons() {
        final Channel[] buttons = channelButtons;

        if (buttons != null) {
            try {
                int length = buttons.length;

                for (int i = 0; i < length; i++) {
                    // Tracks are laid out bank by bank: with 8 buttons and bankIndex2 2, the
                    // buttons show tracks 16 to 23. An index past the track array ends the loop,
                    // leaving later buttons unchanged.
                    final Track track = parameters.tracks[bankIndex2 * length + i];

                    buttons[i].setState(track.getState());
                }
            } catch (RuntimeException e) {
            }
        }
    }

    @Override
    public void sendNoteOn(int index, byte note, byte velocity, boolean active) {
        // The parent handles the note first; playback here only follows for the playing track.
        super.sendNoteOn(index, note, velocity, active);

        if (active22 && (refreshTask2 != null)) {
            try {
                throw null;
            } catch (RuntimeException e) {
            }
        }

        if (index == playingTrack) {
            playNote(index, note, true, true);
        }
    }

    public void setStrips(StripView views[]) {
        int y = 0;

        for (int x = 0; x < views.length; x++) {
            // In bank mode 1 the strips address the second half: with 8 views, view 3 maps to slot
            // 11.
            if (bankMode == 1) {
                y = x + views.length;
            } else {
                y = x;
            }

            // A final copy per iteration is needed so each listener keeps its own slot.
            final int slot = y;

            final StripView revi = views[x];

            revi.mainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // channel and bankMode are read when the button is clicked, not when the
                    // listener is set.
                    handleStepTouch(slot, channel, bankMode);
                }
            });

            // Every main button must be a ReleasableView, or the cast throws.
            final ReleasableView sb = (ReleasableView) revi.mainButton;

            sb.setOnReleaseListener(new ReleasableView.OnReleaseListener() {
                @Override
                public void onRelease(View view) {
                    onReleaseTap(slot, channel, bankMode);
                }
            });

            revi.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    revi.toggle();
                }
            });
        }

        // The views are stored before the refresh calls below.
        pendingViews = views;

        refreshPanAndLevels();
        refreshSwitchStates();
    }

    public void handleMenuSelection(int index, boolean active, MenuHost callback, Context context) {
        boolean active2 = true;

        // Index 3 selects everything at once; any other index acts on the selected track.
        if (index == 3) {
            active2 = getPatternStore().selectAll();

            if (active2) {
                applyMixerLevels();
            } else {
                // On failure the callback and the display refresh below are skipped.
                showSaveErrorToast(context);
            }
        } else {
            // A range is used only when requested and the track already has a selection; otherwise
            // only the track itself.
            if (active && getPatternStore().hasSelection(selectedTrack)) {
                getPatternStore().selectRange(selectedTrack, autoSelect, true);
            } else {
                getPatternStore().select(selectedTrack);
            }

            updateAllParameters(selectedTrack);
        }

        if (active2) {
            callback.select(parameters.currentSelection);

            refreshDisplays();
            updateStepRows();
            requestRedraw();
        }
    }

    public void handleMenuCommit(int index, boolean active, MenuHost callback, Context context) {
        boolean active2 = true;

        // Index 3 commits everything; a failed commit skips the callback and refresh.
        if (index == 3) {
            active2 = getPatternStore().commitAll();

            if (active2) {
                applyMixerLevels();
            } else {
                showSaveErrorToast(context);
            }
        } else {
            // Same rule as in handleMenuSelection: a range only when requested and a selection
            // exists.
            if (active && getPatternStore().hasSelection(selectedTrack)) {
                getPatternStore().commitRange(selectedTrack, autoSelect, true);
            } else {
                getPatternStore().commit(selectedTrack);
            }

            updateAllParameters(selectedTrack);
        }

        if (active2) {
            callback.commit();

            refreshDisplays();
            updateStepRows();
            requestRedraw();
        }
    }

    public void pushLedState() {
        if (cutoffListener != null) {
            try {
                // Values 0 to 5 pick the LED display; any other value leaves the LEDs as they are.
                // The field starts at 4, the idle display.
                switch (defaultLength2) {
                    case 0:
                        cutoffListener.showSelection(getPatternStore().currentIndex);
                        break;

                    case 1:
                        cutoffListener.showSelectionInverted(getPatternStore().currentIndex);
                        break;

                    case 2:
                        cutoffListener.showMeter();
                        break;

                    case 3:
                        cutoffListener.showChase();
                        break;

                    case 4:
                        cutoffListener.showIdle();
                        break;

                    case 5:
                        cutoffListener.turnOff();
                        break;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setHandler(Handler handler) {
        handler2 = handler;
    }

    public void onHide() {
    }
}
