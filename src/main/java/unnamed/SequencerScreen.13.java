package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.jalvilix.android.common.seekbar.AbsVerticalSeekBar;
import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;

/**
 * Sequencer screen that wires the step, tempo, pitch and transport controls and keeps the child
 * layouts in step with the fxEnabled and stickyMode flags.
 */
public class SequencerScreen extends BaseEngine implements PlaybackListener, LevelListener, Resettable {
    public ControlPanel controller;
    public boolean autoInit;
    public int bankIndex2;
    public KnobBar[] channelViews;
    public CellView[] bufferChannels;
    public SelectionDialog selectionDialog;
    public PitchLayout headerPanel;
    public StepLayout detailPanel;
    public TransportLayout controlsPanel;
    public StepGridLayout bottomBar;
    public KeyboardLayout clock2;
    public ChannelRow[] auxSliderRowsB;
    public ControlPanel controlPanel;
    public int octaveOffset;
    public int baseOffset2;
    public boolean fxEnabled;
    public boolean stickyMode;
    public DragListener dragListener;
    public boolean[] channelFlip;
    public StatusView statusView;
    public Runnable pendingAction;

    /**
     * Pushes the new fxEnabled, together with the current stickyMode, to every seek-bar group:
     * sends 0..2 and effects 0..1. Each child layout may be null and is skipped if so.
     */
    public void setEnabledState(boolean composIsEnabled) {
        this.fxEnabled = composIsEnabled;
        this.setStepSeekFlags(this.fxEnabled, this.stickyMode);
        this.setTransportSeekFlags(this.fxEnabled, this.stickyMode);
        this.setTempoSeekFlags(this.fxEnabled, this.stickyMode);
        this.setPitchSeekFlags(this.fxEnabled, this.stickyMode);
        this.setChannelSeekFlags(this.fxEnabled, this.stickyMode);
        this.setKnobSeekFlags(this.fxEnabled, this.stickyMode);
        this.setCellSeekFlags(this.fxEnabled, this.stickyMode);
        this.setMixerSeekFlags(this.fxEnabled, this.stickyMode);
        this.setSendSeekFlags(this.fxEnabled, this.stickyMode, 0);
        this.setSendSeekFlags(this.fxEnabled, this.stickyMode, 1);
        this.setSendSeekFlags(this.fxEnabled, this.stickyMode, 2);
        this.setEffectSeekFlags(this.fxEnabled, this.stickyMode, 0);
        this.setEffectSeekFlags(this.fxEnabled, this.stickyMode, 1);
        if (this.clock2 != null) {
            this.clock2.setFxEnabled(this.fxEnabled);
        }

        if (this.bottomBar != null) {
            this.bottomBar.setFxEnabled(this.fxEnabled);
        }

        if (this.controlPanel != null) {
            this.controlPanel.setFxEnabled(this.fxEnabled);
        }

        if (this.controller != null) {
            this.controller.setFxEnabled(this.fxEnabled);
        }

    }

    public void applyStepPreset() {
        this.selectPreset(this.findPresetIndex(false));
    }

    /**
     * Expects busTracks and channelFlip to hold at least as many entries as auxSliderRowsB. Any
     * runtime error leaves the remaining rows unchanged.
     */
    public void applyChannelParams() {
        if (this.auxSliderRowsB != null) {
            try {
                ActionHandler paramsState = this.getCurrentGrid();
                int channelCount = this.auxSliderRowsB.length;

                for(int trackIndex = 0; trackIndex < channelCount; ++trackIndex) {
                    ChannelRow channelSliderRow = this.auxSliderRowsB[trackIndex];
                    ChannelParams trackState = paramsState.busTracks[trackIndex].params;
                    com.jalvilix.audio.efx.EffectProcessor composition = trackState.getEffect();
                    // An effect counts as enabled only when it exists and its enabled flag is set.
                    boolean isEnabled = composition != null && composition.enabled;
                    applyEffectParams(channelSliderRow, trackState, this.channelFlip[trackIndex], isEnabled);
                }
            } catch (RuntimeException ignored) {
            }
        }

    }

    public void onBindingChanged() {
    }

    /**
     * Does nothing unless both bufferChannels and clock2 are set. Any runtime error stops the
     * refresh part-way.
     */
    public void refreshCells() {
        if (bufferChannels != null && clock2 != null) {
        try {
            BankState channelState = this.getSelectedTrack();
            Cell[] columns = channelState.cells[bankIndex2];
            boolean isAutoinit = autoInit;
            // The display mode is read once, so every cell in one pass uses the same mode.
            int dispMode = AppSettings.cellDisplayMode;
            int currentLen = getCurrentLength();
            CellView[] cells = bufferChannels;

            // Each display mode shows a different aspect of the cells
            for(int rowIndex = 0, col=0, l=cells.length; col < l; ++col, ++rowIndex) {
                Cell cell = columns[col];
                CellView cellView = cells[col];
                boolean hasNote;
                switch(dispMode) {
                case 1:
                    byte note;
                    if (isAutoinit) {
                        // A result of -128 means there is no value to read, so the stored param 14
                        // is used instead.
                        note = readParam8(14, channelState);
                        if (note == -128) {
                            note = channelState.params.getByte(14);
                        }
                    } else {
                        note = channelState.params.getByte(14);
                    }

                    // Row r is lit when the note equals the base note plus r, where the base is
                    // (octaveOffset + 1) * 12. For example, octaveOffset 3 gives base 48, so row 5
                    // is lit for note 53.
                    boolean isOn = rowIndex == note - (octaveOffset + 1) * 12;
                    // The (byte) cast wraps values above 127 to negative numbers, so octaveOffset
                    // and the row count must keep base + row within 0..127.
                    byte noteValue = (byte) ((octaveOffset + 1) * 12 + rowIndex);
                    // Rows whose note is above 108 are shown as having no note.
                    hasNote = !(noteValue > 108);
                    // Octave number for the row's note. For example, 53 gives (53 - 5) / 12 - 1 =
                    // 3, and 48 gives 3 as well.
                    int noteOct = (noteValue - noteValue % 12) / 12 - 1;
                    cellView.showNote(isOn, hasNote, noteOct);
                    break;
                // Mode 2 and any unknown mode share the step view. Mode 2 only switches the extra
                // flag passed to the view.
                case 2:
                default:
                    if (isAutoinit) {
                        boolean isSelected = col == baseOffset2;
                        cellView.showStepWithCursor(cell.active, cell.marked, dispMode == 2, isSelected);
                    } else {
                        cellView.showStep(cell.active, cell.marked, dispMode == 2);
                    }
                    break;
                case 3:
                    // Modes 3 to 5 show a value only for active cells inside the current length.
                    // All other cells have their value hidden rather than left stale.
                    if (rowIndex < currentLen && cell.active) {
                        cellView.setValueVisible(true);
                        cellView.showLevel(cell.level);
                    } else {
                        cellView.setValueVisible(false);
                    }
                    break;
                case 4:
                    if (rowIndex < currentLen && cell.active) {
                        cellView.setValueVisible(true);
                        cellView.showChance(cell.chance);
                    } else {
                        cellView.setValueVisible(false);
                    }
                    break;
                case 5:
                    if (rowIndex < currentLen && cell.active) {
                        cellView.setValueVisible(true);
                        cellView.showOffset(cell.offset);
                    } else {
                        cellView.setValueVisible(false);
                    }
                }
            }
        } catch (RuntimeException ignore) {}
        }
    }

    public void bindControls(StepLayout detailLayout, TransportLayout controlLayout) {
        detailLayout.tempoStepButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               // The tempo step cycles 1 → 5 → 10 → 1. Any value other than 1 or 5 falls back to
               // 1.
               if (AppSettings.tempoStep != 1) {
                   if (AppSettings.tempoStep != 5) {
                       AppSettings.tempoStep = 1;
                   } else {
                       AppSettings.tempoStep = 10;
                   }
               } else {
                   AppSettings.tempoStep = 5;
               }

               detailLayout.showTempoStep(AppSettings.tempoStep);
           }
        });
        detailLayout.tempoBar.setMax(9790);
        detailLayout.tempoBar.setOnSeekBarChangeListener(new SeekListener() {


        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               SequencerScreen.this.setTempoFromBar(progress, false, true);
            }

           }

        });
        detailLayout.tempoDownButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.adjustTempo(-AppSettings.tempoStep);
            }
        });
        detailLayout.tempoDownButton.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.adjustTempo(-0.1F);
               return true;
            }
        });
        detailLayout.tempoUpButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.adjustTempo(AppSettings.tempoStep);
            }
        });
        detailLayout.tempoUpButton.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.adjustTempo(0.1F);
               return true;
            }
        });
        // The step bar covers 0..25, which maps to step values 50..75. The same +50/-50 shift is
        // used by the buttons and by the header bar.
        detailLayout.stepBar.setMax(25);
        detailLayout.stepBar.setOnSeekBarChangeListener(new SeekListener() {

        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               byte newVal = (byte)(progress + 50);
               SequencerScreen.this.setStepParam(newVal, 102);
               detailLayout.showStepValue(newVal);
               if (SequencerScreen.this.headerPanel != null) {
                  SequencerScreen.this.headerPanel.stepSeekBar.setProgress(progress);
                  SequencerScreen.this.headerPanel.stepSeekBar.refreshLabel();
               }
            }

        }
    });
        detailLayout.stepDownButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               // After setting, the step is read back so both bars and the label show the value
               // that was actually stored, not the requested one.
               int newVal = SequencerScreen.this.getCurrentStep() - 1;
               SequencerScreen.this.setStepParam((byte) newVal, 102);
               newVal = SequencerScreen.this.getCurrentStep();
               detailLayout.showStepValue(newVal);
               // Keeps this bar and the header step bar on the same progress, using the 50 offset.
               detailLayout.stepBar.setProgress(newVal - 50);
               if (SequencerScreen.this.headerPanel != null) {
                  SequencerScreen.this.headerPanel.stepSeekBar.setProgress(newVal - 50);
                  SequencerScreen.this.headerPanel.stepSeekBar.refreshLabel();
               }
            }
        });
        detailLayout.stepUpButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               int newVal = SequencerScreen.this.getCurrentStep() + 1;
               SequencerScreen.this.setStepParam((byte) newVal, 102);
               newVal = SequencerScreen.this.getCurrentStep();
               detailLayout.showStepValue(newVal);
               detailLayout.stepBar.setProgress(newVal - 50);
               if (SequencerScreen.this.headerPanel != null) {
                  SequencerScreen.this.headerPanel.stepSeekBar.setProgress(newVal - 50);
                  SequencerScreen.this.headerPanel.stepSeekBar.refreshLabel();
               }
            }
        });
        int z = 0;
        for(int l = detailLayout.channelToggles.length; z < l; ++z) {
            final ToggleItem item = detailLayout.channelToggles[z];
            // Mirrors the button state into the item on every change, including programmatic ones.
            item.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  item.checked = isChecked;
               }
            });
            // Final copy of the loop index, so each click listener keeps its own channel.
            final int channel = z;
            // Click listeners fire only on user taps, so only taps call setChannelEnabled. A
            // programmatic setChecked on the button does not.
            item.button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  boolean isChecked = ((CompoundButton)v).isChecked();
                  SequencerScreen.setChannelEnabled(SequencerScreen.this, isChecked, channel);
               }
            });
        }



        detailLayout.sizeDownButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               int newVal = SequencerScreen.this.getCurrentSize() - 1;
               SequencerScreen.this.setSizeParam((byte) newVal, 104);
               // Size is read back after setting, so the label shows the stored value.
               newVal = SequencerScreen.this.getCurrentSize();
               detailLayout.sizeText.setText(String.valueOf(newVal));
            }
        });
        detailLayout.sizeUpButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               int newVal = SequencerScreen.this.getCurrentSize() + 1;
               SequencerScreen.this.setSizeParam((byte) newVal, 104);
               newVal = SequencerScreen.this.getCurrentSize();
               detailLayout.sizeText.setText(String.valueOf(newVal));
            }
        });
        // A short press passes false and a long press passes true for the same division. Every
        // beat-division button below follows this pair.
        detailLayout.beatDiv4Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(4, false, v.getContext());
            }
        });
        detailLayout.beatDiv4Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(4, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv8Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(8, false, v.getContext());
            }
        });
        detailLayout.beatDiv8Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(8, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv16Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(16, false, v.getContext());
            }
        });
        detailLayout.beatDiv16Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(16, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv3Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(3, false, v.getContext());
            }
        });
        detailLayout.beatDiv3Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(3, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv6Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(6, false, v.getContext());
            }
        });
        detailLayout.beatDiv6Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(6, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv12Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(12, false, v.getContext());
            }
        });
        detailLayout.beatDiv12Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(12, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv2Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(2, false, v.getContext());
            }
        });
        detailLayout.beatDiv2Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(2, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv5Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(5, false, v.getContext());
            }
        });
        detailLayout.beatDiv5Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(5, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv10Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(10, false, v.getContext());
            }
        });
        detailLayout.beatDiv10Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(10, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv7Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(7, false, v.getContext());
            }
        });
        detailLayout.beatDiv7Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(7, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv11Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(11, false, v.getContext());
            }
        });
        detailLayout.beatDiv11Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(11, true, v.getContext());
               return true;
            }
        });
        detailLayout.beatDiv9Button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.confirmBeatDivision(9, false, v.getContext());
            }
        });
        detailLayout.beatDiv9Button.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               SequencerScreen.this.confirmBeatDivision(9, true, v.getContext());
               return true;
            }
        });
        detailLayout.notationButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               // The flag is toggled and saved under "beatDivForceMathNotation" before the panel
               // is redrawn.
               AppSettings.mathNotation = !AppSettings.mathNotation;
               SettingsStorage.Store.Editor editor = SettingsStorage.get(v.getContext()).edit();
               editor.putBoolean("beatDivForceMathNotation", AppSettings.mathNotation);
               editor.save();
               detailLayout.showMathNotation(AppSettings.mathNotation);
            }
        });
        // Bar progress 0..15 maps to lengths 1..16.
        detailLayout.lengthBar.setMax(15);
        detailLayout.lengthBar.setOnSeekBarChangeListener(new SeekListener() {


        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               byte newVal = (byte)(progress + 1);
               SequencerScreen.this.setLengthParam(newVal, 103);
               detailLayout.showLength(newVal);
            }

        }
    });
        detailLayout.lengthDownButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               byte newVal = (byte)(SequencerScreen.this.getCurrentLength() - 1);
               SequencerScreen.this.setLengthParam(newVal, 103);
               // The buttons change the length without touching the bar, so updateProgress is
               // called to resync it.
               SequencerScreen.this.updateProgress();
            }
        });
        detailLayout.lengthUpButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               byte newVal = (byte)(SequencerScreen.this.getCurrentLength() + 1);
               SequencerScreen.this.setLengthParam(newVal, 103);
               SequencerScreen.this.updateProgress();
            }
        });
        final HorizontalSeekBar pitchBar = detailLayout.pitchBar;
        // Progress 0..200 is centred on 100, which gives an offset of -100..+100. For example,
        // progress 150 gives +50.
        pitchBar.setMax(200);
        pitchBar.setOnSeekBarChangeListener(new HorizontalSeekListener() {


        @Override
        public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               int displayVal = progress - 100;
               SequencerScreen.this.setOffsetPercent(displayVal, true);
               // The tempo display is not refreshed while frozen2 is set.
               if (!SequencerScreen.this.frozen2) {
                  SequencerScreen.this.refreshTempoDisplay();
               }

               // The label reads "offset / tempo", with hair spaces (U+200A) around the slash.
               String gradient2 = OffsetFormatter.format(displayVal) + "\u200a/\u200a" + String.valueOf(TimeFormatter.format(SequencerScreen.this.getClampedTempo()));
               pitchBar.setLabel(gradient2);
            }
        }
    });
        detailLayout.pitchButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               int displayVal = SequencerScreen.this.frameCount;
               String gradient2 = OffsetFormatter.format(displayVal) + "\u200a/\u200a" + String.valueOf(TimeFormatter.format(SequencerScreen.this.getClampedTempo()));
               pitchBar.setLabel(gradient2);
            }
        });
        detailLayout.pitchButton.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               // A long press resets to the centre, 100, which is offset 0. It calls the listener
               // directly with fromUser true so the normal change path runs. The thumb itself is
               // not moved here.
               int defaultPos = pitchBar.getMax() / 2;
               pitchBar.getOnSeekBarChangeListener().onProgressChanged(pitchBar, defaultPos, true);
               SequencerScreen.this.updateMeterProgress();
               String gradient2 = OffsetFormatter.format(defaultPos - 100) + "\u200a/\u200a" + String.valueOf(TimeFormatter.format(SequencerScreen.this.getClampedTempo()));
               pitchBar.setLabel(gradient2);
               return true;
            }
        });

        HorizontalSeekBar rangeBar = detailLayout.pitchRangeBar;
        // Range 0..100 is applied, then saved under "bpmPitchRangePercent" on every user change.
        rangeBar.setMax(100);
        rangeBar.setOnSeekBarChangeListener(new HorizontalSeekListener() {


        @Override
        public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               SequencerScreen.this.setLevel(progress, true);
               SettingsStorage.Store.Editor editor = SettingsStorage.get(seekBar.getContext()).edit();
               editor.putInt("bpmPitchRangePercent", progress);
               editor.save();
               if (!SequencerScreen.this.frozen2) {
                  SequencerScreen.this.refreshTempoDisplay();
               }

               // After a range change, the pitch bar is repositioned from frameCount.
               detailLayout.pitchBar.setProgress(SequencerScreen.this.frameCount + 100);
               rangeBar.setLabel(SequencerScreen.this.getToleranceText());
            }
        }
    });
        detailLayout.pitchRangeButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               rangeBar.setLabel(SequencerScreen.this.getToleranceText());
            }
        });
        detailLayout.pitchRangeButton.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
            public boolean onLongClick(View v) {
               // A long press resets the range to 50 through the same listener path as a drag.
               int defaultPos = rangeBar.getMax() / 2;
               rangeBar.getOnSeekBarChangeListener().onProgressChanged(rangeBar, defaultPos, true);
               SequencerScreen.this.updateMeterProgress();
               rangeBar.setLabel(SequencerScreen.this.getToleranceText());
               return true;
            }
        });

        HorizontalSeekBar offsetSeekBar = detailLayout.offsetBar;
        offsetSeekBar.setMax(200);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener(this, offsetSeekBar, detailLayout));



        detailLayout.frameRateButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               SequencerScreen.this.updateFrameRate();
            }
        });



        controlLayout.setUp();
        controlLayout.backButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               // Transport buttons do nothing unless this screen is enabled.
               if (SequencerScreen.this.enabled) {
                  SequencerScreen.stepBackward(SequencerScreen.this);
                  controlLayout.moveBack(1);
               }

            }
        });
        controlLayout.forwardButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               if (SequencerScreen.this.enabled) {
                  SequencerScreen.stepForward(SequencerScreen.this);
                  controlLayout.moveForward(1);
               }

            }
        });
        controlLayout.pageBackButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               if (SequencerScreen.this.enabled) {
                  SequencerScreen.jumpBackward(SequencerScreen.this);
                  // The page jump in steps is totalLength / pageLength, using integer division.
                  // pageLength must not be zero, or this throws.
                  controlLayout.moveBack(SequencerScreen.getCurrentHandler(SequencerScreen.this).totalLength / SequencerScreen.getBaseHandler(SequencerScreen.this).pageLength);
               }

            }
        });
        controlLayout.pageForwardButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               if (SequencerScreen.this.enabled) {
                  SequencerScreen.jumpForward(SequencerScreen.this);
                  controlLayout.moveForward(SequencerScreen.getCurrentHandlerB(SequencerScreen.this).totalLength / SequencerScreen.getBaseHandlerB(SequencerScreen.this).pageLength);
               }

            }
        });


        detailLayout.showTempoStep(AppSettings.tempoStep);
        this.detailPanel = detailLayout;
        this.detailPanel.channelToggles[0].setChecked(false);
        this.detailPanel.showMathNotation(AppSettings.mathNotation);
        this.controlsPanel = controlLayout;
        this.refreshSliderUi();
        this.updateMeterProgress();
        this.updateRunState();
        this.refreshTransportPanel();
        this.refreshPitchPanel();
    }
    /**
     * The first argument goes to fxEnabled and the second to stickyMode, whatever the parameter
     * names suggest.
     */
    public void setPitchSeekFlags(boolean vertical, boolean constant) {
        if (this.headerPanel != null) {
            try {
                AbsVerticalSeekBar seekBar = this.headerPanel.stepSeekBar;
                seekBar.fxEnabled = vertical;
                seekBar.stickyMode = constant;
            } catch (RuntimeException ignored) {
            }
        }

    }
    @Override
    public boolean applyCursor(ViewEvent cursor) {
        if (!super.applyCursor(cursor)) {
            return false;
        } else {
            return true;
        }
    }

    public void releaseNote(int rowIndex, int note, int channel, byte requestedVelocity) {
        // note indexes into the slots of region rowIndex. The cells are re-applied afterwards.
        this.sendNoteOff(rowIndex, this.currentTrack.regions[rowIndex].slots[note], channel, requestedVelocity, -1);
        this.applyLaneCells(0);
    }

    public void handlePageMessage(int rowIndex, int pageNumber, byte newByteValue) {
        // Rows at or beyond AppFlags.trackCount are ignored. The value is always applied before
        // any UI refresh.
        if (AppFlags.trackCount > rowIndex) {
            this.applyParamValue(rowIndex, pageNumber, newByteValue, false, -1);
            // Pages 1 and 2 refresh progress bars for any row. Page 3 refreshes mode, layout and
            // pattern only for the active row, but the level display for any row. Pages 42..51
            // refresh sliders. Pages 60 and 61 clear slots or the selection on the active row.
            // Every other page, including 52..59, only refreshes the active row.
            switch(pageNumber) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            default:
                if (rowIndex == this.activeIndex2) {
                    this.onStateRefresh(false);
                }
                break;
            case 1:
            case 2:
                this.refreshProgressBars(rowIndex);
                return;
            case 3:
                if (rowIndex == this.activeIndex2) {
                    this.onModeChanged();
                    this.onLayoutChanged();
                    this.onPatternChanged();
                }

                this.updateLevelDisplay(rowIndex);
                return;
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
                this.refreshSliders(false, 1);
                return;
            case 60:
                if (rowIndex == this.activeIndex2) {
                    this.clearRowSlots();
                    this.onStateRefresh(false);
                }

                return;
            case 61:
                if (rowIndex == this.activeIndex2) {
                    this.clearSelection();
                    this.onStateRefresh(false);
                }
            }
        }

    }

    /**
     * Counterpart of setEnabledState for stickyMode. It keeps fxEnabled as it is.
     */
    public void setSecondaryState(boolean thisIsEnabled) {
        this.stickyMode = thisIsEnabled;
        this.setStepSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setTransportSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setTempoSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setPitchSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setChannelSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setKnobSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setCellSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setMixerSeekFlags(this.fxEnabled, thisIsEnabled);
        this.setSendSeekFlags(this.fxEnabled, thisIsEnabled, 0);
        this.setSendSeekFlags(this.fxEnabled, thisIsEnabled, 1);
        this.setSendSeekFlags(this.fxEnabled, thisIsEnabled, 2);
        this.setEffectSeekFlags(this.fxEnabled, thisIsEnabled, 0);
        this.setEffectSeekFlags(this.fxEnabled, thisIsEnabled, 1);
        if (this.clock2 != null) {
            this.clock2.setStickyMode(thisIsEnabled);
        }

        if (this.bottomBar != null) {
            this.bottomBar.setStickyMode(thisIsEnabled);
        }

        if (this.controlPanel != null) {
            this.controlPanel.setStickyMode(thisIsEnabled);
        }

        if (this.controller != null) {
            this.controller.setStickyMode(thisIsEnabled);
        }

    }

    /**
     * Turning on freezes the screen and resets offsets only when frameCount or activeVoices is
     * non-zero. Turning off unfreezes the screen, releases any hold with a controller sync, and
     * clears the index. Levels are refreshed in both cases.
     */
    public void setRunEnabled(boolean state) {
        if (state) {
            this.setFrozen(true);
            this.updateRunState();
            if (this.frameCount != 0 || this.activeVoices != 0) {
                this.resetOffsets();
            }
        } else {
            this.setFrozen(false);
            // A held state is cleared before the controller is synced, so the sync sees hold as
            // false.
            if (this.hold) {
                this.hold = false;
                this.syncPlaybackController();
            }

            this.clearIndex();
            this.refreshAllRows2();
            this.updateRunState();
        }

        this.refreshLevels();
    }

}
