package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Screen layer over Sequencer that keeps the step, channel, lane, detail and info views in line
 * with the current track. Any view field may be null, and each refresh checks for it first.
 */
public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler {

    public static final int[] MODE_ORDER = {0, 1, 2, 3, 4, 5};

    public boolean touchActive;
    public Channel[] stepViews;
    public Effect[] channelViews;
    public int pageIndex;
    public Channel[] buttonViews;
    public ToggleIndicator toggleView;
    public InfoPanel infoPanel;
    public OptionBlinker levelMeter;
    public DetailPanel detailPanel;
    public Overlay overlay;
    public Popup popup;
    public Lane[] lanes;
    public int viewMode = 0;
    public boolean autoAdvance = false;
    public int channelPage = 0;
    public int laneMode;
    public int gridMode;
    public int octave;
    public boolean[] channelChecked;
    public int stepSize;
    public byte pendingValue;
    public int savedIndex;
    public int savedCount;
    public double scale;
    public Tracker tracker;

    /**
     * Only a byte of 1 turns the switch on. Every other value turns it off.
     */
    public void onSwitchChanged(byte value) {
        applySwitch(value == 1, -1);
    }

    /**
     * Writes parameter 9's current value back through setStepParam, then refreshes the current
     * channel view if this is the current slot, along with any lane, detail and info views that
     * exist.
     */
    public void reapplyParam(int channel) {
        setStepParam(channel, 9, (byte) getParamValue(currentTrack.channels[channel], 9), true, 25);
        if (channel == currentSlot) {
            refreshCurrentChannel();
        }
        if (lanes != null && laneMode != 2) {
            refreshLane(channel);
        }
        if (detailPanel != null) {
            refreshDetail();
        }
        if (infoPanel != null) {
            refreshInfo();
        }
    }

    /**
     * Types outside 0 to 2 leave the channel untouched.
     */
    public void cycleChannelType(int channel) {
        // Each type maps to the state that follows it: 0 -> 1, 1 -> 2, 2 -> 0
        int type = currentTrack.channels[channel].typeIndex;
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    return;
                }
                setChannelState(channel, (byte) 0, 13);
                return;
            }
            setChannelState(channel, (byte) 2, 13);
            return;
        }
        setChannelState(channel, (byte) 1, 13);
    }

    public void notifyTracks() {
        if (buttonViews != null) {
            try {
                int end = AppFlags.channelCount;
                // Twelve buttons show one page of channels. Page 1 shows channels 12 to 23. With
                // channelCount 20, buttons 0 to 7 show channels 12 to 19, and buttons 8 to 11 are
                // left as they were.
                for (int i = 0; i < 12; i++) {
                    int k;
                    if (channelPage == 1) {
                        k = i + 12;
                    } else {
                        k = i;
                    }
                    if (k < end) {
                        ChannelBuffer buf = currentTrack.channels[k];
                        buttonViews[i].setValue(buf.currentValue());
                    }
                }
            } catch (RuntimeException re) {}
        }
    }

    public void refreshDisplay2() {
        if (channelViews != null) {
            try {
                Cell[] trackArray = getGrid().rows[bankIndex2];
                int len = getCurrentLength();
                Effect[] effects = channelViews;
                boolean auto = autoAdvance;
                if (len > 0) {
                    if (auto) {
                        boolean playing = trackArray[0].playing;
                    }
                    byte value = trackArray[0].values[14];
                    Effect to = effects[0];
                    throw null;
                }
            } catch (RuntimeException re) {}
        }
    }

    public void refreshChannelButton(int channel) {
        Channel[] views = stepViews;
        if (views != null) {
            try {
                TrackData track = currentTrack;
                int page = channelPage;
                boolean highlight = true;
                int index;
                // Maps a channel to its button on the shown page. On page 1, channel 15 maps to
                // button 3. On page 0, channel 15 fails the range check and no button changes.
                if (page == 1) {
                    index = channel - 12;
                } else {
                    index = channel;
                }
                if (index >= 0 && index < 12 && channel >= 0 && channel < AppFlags.channelCount) {
                    Channel view = views[index];
                    ChannelBase buf = track.channels[channel];
                    boolean active = buf.active;
                    boolean enabled = buf.enabled;
                    boolean current = channel == currentSlot;
                    int mode = viewMode;
                    // The highlight flag is passed as true only in view modes 4 and 5.
                    view.setState(active, enabled, current, mode != 4 && mode != 5 ? false : highlight);
                    view.setLevel(track.levelOf(buf));
                }
            } catch (RuntimeException re) {}
        }
    }

    public void attachLevelMeter(OptionBlinker levelMeter) {
        levelMeter.slotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int arrowMode = Preferences.arrowMode;
                SequencerScreen screen = SequencerScreen.this;
                // In arrow mode 1 the arrows step the octave by one. In any other mode they move
                // the edit position instead.
                if (arrowMode == 1) {
                    screen.setOctave(screen.octave - 1, true);
                    levelMeter.waveDrawer.setText("Octave: " + String.valueOf(SequencerScreen.this.octave));
                    return;
                }
                screen.moveEditPosBack();
                // The edit position is zero-based, so the label adds 1. Position 0 shows as
                // "Edit-Pos: 1".
                levelMeter.waveDrawer.setText("Edit-Pos: " + String.valueOf(SequencerScreen.this.bankIndex2 + 1));
            }
        });
        levelMeter.slotView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SequencerScreen screen = SequencerScreen.this;
                // A long press moves the play position back by one. The label shows it one-based.
                SequencerScreen.setPlayPos(screen, SequencerScreen.getPlayPos(screen) - 1);
                levelMeter.waveDrawer.setText("Play-Pos: " + String.valueOf(SequencerScreen.playPosOf(SequencerScreen.this) + 1));
                return true;
            }
        });
        levelMeter.levelMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int arrowMode = Preferences.arrowMode;
                SequencerScreen screen = SequencerScreen.this;
                if (arrowMode == 1) {
                    screen.setOctave(screen.octave + 1, true);
                    levelMeter.waveDrawer.setText("Octave: " + String.valueOf(SequencerScreen.this.octave));
                    return;
                }
                screen.moveEditPosForward();
                levelMeter.waveDrawer.setText("Edit-Pos: " + String.valueOf(SequencerScreen.this.bankIndex2 + 1));
            }
        });
        levelMeter.levelMarker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SequencerScreen screen = SequencerScreen.this;
                SequencerScreen.setPlayPosition(screen, SequencerScreen.getPlayPosition(screen) + 1);
                levelMeter.waveDrawer.setText("Play-Pos: " + String.valueOf(SequencerScreen.playPositionOf(SequencerScreen.this) + 1));
                return true;
            }
        });
        levelMeter.tempoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is stored on the meter before looping is applied to the
                // sequencer.
                boolean checked = ((CompoundButton) v).isChecked();
                levelMeter.loopChecked = checked;
                SequencerScreen.this.setLooping(checked);
            }
        });
        levelMeter.tempoInfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The label reads the preference after the call, so it shows the state left by
                // setPlayPosLinked.
                SequencerScreen.this.setPlayPosLinked(!Preferences.linkEditPlay, v.getContext());
                levelMeter.waveDrawer.setText("Link Edit/Play-Pos: ".concat(Preferences.linkEditPlay ? "ON" : "OFF"));
                return true;
            }
        });
        // Tempo, link and loop state are pushed to the meter before it is stored and updated.
        levelMeter.setTempo(tempo);
        levelMeter.setLinked(Preferences.linkEditPlay);
        levelMeter.setLoopChecked(loopEnabled);
        this.levelMeter = levelMeter;
        updateLevelMeter();
    }

    public void selectTrackAndRefresh(int channel) {
        // The track is selected first so that every refresh below reads the new track.
        super.selectTrack(channel);
        updateHeader(0, false, false);
        refreshButtons();
        refreshSteps();
        refreshStepRows();
        refreshLanes();
        refreshDetail();
        refreshInfoLabels();
        refreshInfo();
        Overlay current = overlay;
        if (current != null) {
            current.update();
        }
        // Playback views are refreshed only while autoAdvance is on.
        if (autoAdvance) {
            refreshPlayback();
        }
        refreshToolbar();
        updateControls(true);
        refreshKnobs();
        refreshSliders();
        refreshCells();
    }

    /**
     * The popup is cleared after closing, so a second call does nothing.
     */
    public void closePopup() {
        Popup current = popup;
        if (current != null) {
            current.close(false);
            popup = null;
        }
    }

    @Override
    public void setAutoMode(boolean autoPrivate) {
        super.setAutoMode(autoPrivate);
    }

    public void onValueChanged(byte value) {
        applyValue(value, -1);
        refreshValueViews();
    }

    public boolean toggleChannelFlag(int channel) {
        int state;
        // Any value other than 1, including 0, sets the flag to 1. Only a value of exactly 1
        // clears it to 0.
        if (currentTrack.channels[channel].params.get(1) != 1) {
            state = 1;
        } else {
            state = 0;
        }
        setChannelParam(channel, 1, (byte) state, 26);
        if (channel == currentSlot) {
            // The toggle view follows only the current slot, so other channels leave it unchanged.
            ToggleIndicator indicator = toggleView;
            if (indicator != null) {
                indicator.setChecked(state != 0);
            }
        }
        // Lanes are refreshed in every lane mode except 2.
        if (lanes != null && laneMode != 2) {
            refreshLane(channel);
        }
        if (detailPanel != null) {
            refreshDetail();
        }
        if (infoPanel != null) {
            refreshInfo();
        }
        // Returns true when the flag is now set.
        return state != 0;
    }

    /**
     * Returns the mode that would follow and leaves gridMode unchanged. Modes 0 and 1 advance
     * normally: 0 gives 1, 1 gives 2, 3 gives 4 and 4 gives 2.
     */
    public int nextGridMode() {
        // Past mode 4 the cycle starts again at 2
        int next = gridMode + 1;
        return next > 4 ? 2 : next;
    }

    public void refreshButtonLevels() {
        if (buttonViews != null) {
            try {
                TrackData track = currentTrack;
                int end = AppFlags.channelCount;
                for (int i = 0; i < 12; i++) {
                    int k;
                    if (channelPage == 1) {
                        k = i + 12;
                    } else {
                        k = i;
                    }
                    if (k < end) {
                        buttonViews[i].setLevel(track.levelOf(track.channels[k]));
                    }
                }
            } catch (RuntimeException re) {}
        }
    }

    public void refreshEffectViews() {
        if (channelViews != null) {
            try {
                getCurrentLength();
                Effect[] effects = channelViews;
                if (effects.length > 0) {
                    Effect to = effects[0];
                    throw null;
                }
            } catch (RuntimeException re) {}
        }
    }

    public void refreshChannel(int channel) {
        refreshChannelState(channel, false);
    }
}
