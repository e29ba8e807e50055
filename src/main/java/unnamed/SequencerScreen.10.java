package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.xypad.XyPad;
import com.jalvilix.audio.efx.a;

/**
 * Screen controller that wires channel rows, the parameter panel and the mixer panel to the song,
 * and tracks page, bank and mode state for them.
 */
public class SequencerScreen
        extends Sequencer
        implements StepListener, LevelListener, MessageHandler {
    public ChannelRow[] auxSliderRowsC;
    public ControlPanel controller;
    public MixerSliders lockListener;
    public StripView[] cacheRows;
    public boolean autoInit;
    public int bankIndex2;
    public Channel[] buttonViews;
    public MixerHandler glideControl;
    public boolean linked;
    public MixerSink linkSink;
    public ChannelStrip[] gainRowsA;
    public ChannelStrip[] gainRowsB;
    public ChannelStrip[] gainRowsC;
    public ChannelStrip[] gainRowsD;
    public int lastGuiSlot = -1;
    public int bankModeA = 0;
    public int bankModeB;
    public int baseNote;
    public boolean multiMute;
    public int bankIndex3;
    public boolean fxEnabled;
    public boolean stickyMode;
    public int currentPage;
    public boolean[] armedChannels;
    public boolean[] stepFlags;
    public int stepCursor;
    public int modeCursor;

    /**
     * Attaches listeners to every row and to both panels, then pushes the current field state into
     * the views. stepFlags, armedChannels and getSong().channels must each have at least
     * rows.length entries, because row i reads and writes index i of all three.
     */
    public void bindRows(final ChannelRow[] rows,
                         final ControlPanel paramPanel,
                         final MixerSliders mixerPanel) {
        int i = 0;
        final int rowCount = rows.length;

        while (i < rowCount) {
            ChannelRow rowView = rows[i];
            // Anonymous listeners may only capture effectively final locals, and i keeps changing,
            // so each row captures its own copy of the index.
            final int idx = i;
            // The checked-change listener only mirrors the button state into the row. Android also
            // fires it when setChecked is called from code, so model writes belong in the click
            // listener, which fires only on a tap.
            rowView.armButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.armChecked = checked;
                }
            });
            rowView.armButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    boolean isChecked = ((CompoundButton) view).isChecked();
                    // Arming is stored per channel before the track patterns are re-applied, so
                    // that the re-apply sees the new state.
                    armedChannels[idx] = isChecked;
                    rowView.showArmed(isChecked);
                    applyTrackPatterns();
                }
            });
            XyPad xyPad = rowView.xyPad;
            xyPad.h(100, 100);
            xyPad.setOnXyPadChangeListener(new XyPadListener() {
                @Override
                public void onXyChanged(XyPad pad, int xValue, int yValue, boolean fromUser) {
                    if (fromUser) {
                        boolean isGuiMode = stepFlags[idx];
                        Note note = getSong().channels[idx];
                        ChannelParams params = note.params;
                        // The modulation amount is read before the writes below so a change caused
                        // by them can be detected afterwards.
                        float previousValue = params.modulation.amount;
                        // Both pad axes are assumed to stay within 0..100, which fits in a byte
                        // without wrapping.
                        byte y = (byte) yValue;
                        byte x = (byte) xValue;

                        // the alternate page writes slots 3/4 instead of 0/1
                        int gainSlot = isGuiMode ? 3 : 0;
                        int gainNbp = isGuiMode ? Keys.MAIN_SLIDER_ALT[idx] : Keys.MAIN_SLIDER[idx];
                        applyPatchValue(note, gainSlot, y, false, gainNbp);
                        int smoothSlot = isGuiMode ? 4 : 1;
                        int smoothNbp = isGuiMode ? Keys.AUX_SLIDER_ALT[idx] : Keys.AUX_SLIDER[idx];
                        applyPatchValue(note, smoothSlot, x, false, smoothNbp);
                        // The notification is sent only when params value 2 and value 0 are both 1
                        // and the writes actually moved the modulation amount. The sliders below
                        // use the same test.
                        if (params.getValue(2) == 1) {
                            if (params.getValue(0) == 1 && previousValue != params.modulation.amount) {
                                notifyFilterChanged(SequencerScreen.this, note);
                            }
                        }

                        a effects = params.getEffect();
                        if (effects != null) {
                            String gainLabel;
                            String smoothLabel;
                            if (isGuiMode) {
                                // On the alternate page a label is left null when its effect name
                                // is null. The primary page always builds both labels.
                                gainLabel = effects.q == null ? null : effects.q + ":" + effects.g(y);
                                smoothLabel = effects.s == null ? null : effects.s + ":" + effects.i(x);
                            } else {
                                gainLabel = effects.m + ":" + effects.c(y);
                                smoothLabel = effects.o + ":" + effects.e(x);
                            }

                            // The x (aux) label is passed first and the y (gain) label second.
                            xyPad.F(smoothLabel, gainLabel);
                        }

                    }
                }
            });
            VerticalSeekBar slider = rowView.mainSlider;
            // A maximum of 100 keeps the progress inside the byte range for the cast below, for
            // example progress 100 becomes byte 100.
            slider.setMax(100);
            slider.setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        boolean flag = stepFlags[idx];
                        byte value = (byte) progress;
                        // stepFlags[idx] selects the page: slot 3 and the alternate key on the
                        // second page, slot 0 and the main key on the first.
                        int slot = flag ? 3 : 0;
                        Note note = getSong().channels[idx];
                        ChannelParams patch = note.params;
                        float amt = patch.modulation.amount;
                        int nbp = flag ? Keys.MAIN_SLIDER_ALT[idx] : Keys.MAIN_SLIDER[idx];
                        applyPatchValue(note, slot, value, false, nbp);
                        if (patch.getValue(2) == 1) {
                            if (patch.getValue(0) == 1 && amt != patch.modulation.amount) {
                                guardFilterLink(SequencerScreen.this, note);
                            }
                        }

                        a fx = patch.getEffect();
                        if (fx != null) {
                            String str = flag ? fx.g(value) : fx.c(value);
                            slider.v(str);
                        }
                    }
                }
            });
            // A short tap only redraws the label from the current progress. Nothing is written to
            // the patch.
            rowView.mainSliderButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int prog = slider.getProgress();
                    boolean flag = stepFlags[idx];
                    a fx = getSong().channels[idx].params.getEffect();
                    if (fx != null) {
                        String str = flag ? fx.g(prog) : fx.c(prog);
                        slider.v(str);
                    }

                }
            });
            rowView.mainSliderButton.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // With a maximum of 100 this resets to 50.
                    int half = slider.getMax() / 2;
                    SeekBarListener listener = slider.getOnSeekBarChangeListener();
                    // Calling the listener with fromUser true sends the reset through the same
                    // write path as a drag, including the modulation check.
                    listener.onProgressChanged(slider, half, true);
                    applyTrackPatterns();
                    boolean flag = stepFlags[idx];
                    a fx = getSong().channels[idx].params.getEffect();
                    if (fx != null) {
                        String str = flag ? fx.g(half) : fx.c(half);
                        slider.v(str);
                    }

                    return true;
                }
            });
            VerticalSeekBar sliderAux = rowView.auxSlider;
            sliderAux.setMax(100);
            sliderAux.setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        boolean flag = stepFlags[idx];
                        byte value = (byte) progress;
                        // The aux slider writes slot 4 on the second page and slot 1 on the first.
                        int slot = flag ? 4 : 1;
                        Note note = getSong().channels[idx];
                        ChannelParams patch = note.params;
                        float amt = patch.modulation.amount;
                        int nbp = flag ? Keys.AUX_SLIDER_ALT[idx] : Keys.AUX_SLIDER[idx];
                        applyPatchValue(note, slot, value, false, nbp);
                        if (patch.getValue(2) == 1) {
                            if (patch.getValue(0) == 1 && amt != patch.modulation.amount) {
                                disableEnvLink(SequencerScreen.this, note);
                            }
                        }

                        a fx = patch.getEffect();
                        if (fx != null) {
                            String str = flag ? fx.i(value) : fx.e(value);
                            sliderAux.v(str);
                        }
                    }
                }
            });
            rowView.auxSliderButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int prog = sliderAux.getProgress();
                    boolean flag = stepFlags[idx];
                    a fx = getSong().channels[idx].params.getEffect();
                    if (fx != null) {
                        String str = flag ? fx.i(prog) : fx.e(prog);
                        sliderAux.v(str);
                    }
                }
            });
            rowView.auxSliderButton.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    int half = sliderAux.getMax() / 2;
                    SeekBarListener listener = sliderAux.getOnSeekBarChangeListener();
                    listener.onProgressChanged(sliderAux, half, true);
                    applyTrackPatterns();
                    boolean flag = stepFlags[idx];
                    a fx = getSong().channels[idx].params.getEffect();
                    if (fx != null) {
                        String str = flag ? fx.i(half) : fx.e(half);
                        sliderAux.v(str);
                    }

                    return true;
                }
            });
            rowView.lfoLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.lfoLocked = checked;
                }
            });
            rowView.lfoLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int isChecked = ((CompoundButton) view).isChecked() ? 1 : 0;
                    Note note = getSong().channels[idx];
                    a fx = note.params.getEffect();
                    // The LFO lock is sent only when the effect sets d. The link is dropped only
                    // when the lock is switched on, never when it is switched off.
                    if (fx != null && fx.d) {
                        sendPatchValue(note, 0, (byte) isChecked, Keys.LFO_LOCK[idx]);
                        if (isChecked != 0) {
                            disableLfoLink(SequencerScreen.this, note);
                        }
                    }
                }
            });
            rowView.envLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.envLocked = checked;
                }
            });
            rowView.envLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int isChecked = ((CompoundButton) view).isChecked() ? 1 : 0;
                    Note note = getSong().channels[idx];
                    a fx = note.params.getEffect();
                    if (fx != null && fx.f) {
                        sendPatchValue(note, 1, (byte) isChecked, Keys.ENV_LOCK[idx]);
                    }
                }
            });
            rowView.xyLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.xyLocked = checked;
                }
            });
            rowView.xyLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int isChecked = ((CompoundButton) view).isChecked() ? 1 : 0;
                    Note note = getSong().channels[idx];
                    a fx = note.params.getEffect();
                    // The XY lock is sent only when the effect's i field equals 2. The mode and
                    // invert handlers below require it to be non-zero.
                    if (fx != null && fx.i == 2) {
                        sendPatchValue(note, 2, (byte) isChecked, Keys.XY_LOCK[idx]);
                    }
                }
            });
            rowView.modeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Note note = getSong().channels[idx];
                    ChannelParams patch = note.params;
                    a fx = patch.getEffect();
                    if (fx != null && fx.i != 0) {
                        // nextMode advances the patch's mode, and the value it returns is both
                        // sent and shown.
                        byte value = (byte) patch.nextMode();
                        sendPatchValue(note, 3, value, Keys.MODE[idx]);
                        rowView.showMode(value);
                    }
                }
            });
            rowView.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    Note note = getSong().channels[idx];
                    a fx = note.params.getEffect();
                    if (fx != null && fx.i != 0) {
                        // Any stored value other than 1 turns invert on. Only exactly 1 turns it
                        // off.
                        int toggled = note.params.getValue(4) != 1 ? 1 : 0;
                        byte invertValue = (byte) toggled;
                        sendPatchValue(note, 4, invertValue, Keys.INVERT[idx]);
                        rowView.showInverted(toggled != 0);
                        ((CustomButton) view).d("Invert: " + (toggled != 0 ? "ON" : "OFF"));
                    }

                    return true;
                }
            });
            rowView.primaryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Switching pages changes which slots and keys every control of this row
                    // writes from now on.
                    stepFlags[idx] = false;
                    rowView.selectPage(0);
                    ChannelArray channelArray = getSong().channels[idx];
                    a fx = channelArray.params.getEffect();
                    applyTrackPatterns();
                    if (fx == null) {
                        rowView.setLabels(null, null, null, null);
                    } else {
                        // The first page shows the labels in the order l, n, p, r. The second page
                        // swaps the pairs to p, r, l, n.
                        rowView.setLabels(fx.l, fx.n, fx.p, fx.r);
                    }

                    // The sliders and the pad are redrawn after the labels change so they match
                    // the newly selected page.
                    slider.w();
                    sliderAux.w();
                    xyPad.G();
                }
            });
            rowView.secondaryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    stepFlags[idx] = true;
                    rowView.selectPage(1);
                    ChannelArray channelArray = getSong().channels[idx];
                    a fx = channelArray.params.getEffect();
                    applyTrackPatterns();
                    if (fx == null) {
                        rowView.setLabels(null, null, null, null);
                    } else {
                        rowView.setLabels(fx.p, fx.r, fx.l, fx.n);
                    }

                    slider.w();
                    sliderAux.w();
                    xyPad.G();
                }
            });
            rowView.pitchLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    rowView.pitchLocked = checked;
                }
            });
            rowView.pitchLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    byte isChecked = (byte) (((CompoundButton) view).isChecked() ? 1 : 0);
                    Note note = getSong().channels[idx];
                    // Unlike the other lock buttons, pitch lock goes through applyPatchValue with
                    // true and has no effect-capability check.
                    applyPatchValue(note, 2, isChecked, true, Keys.PITCH_LOCK[idx]);
                }
            });
            // Initial page and arm state come from the stored arrays, so rebuilt rows match the
            // model.
            rowView.setPage(stepFlags[idx] ? 1 : 0);
            rowView.setArmed(armedChannels[idx]);
            rowView.showArmed(armedChannels[idx]);
            ++i;
        }

        // The rows are kept only after every listener on them has been attached.
        auxSliderRowsC = rows;
        applyTrackPatterns();
        applyGateStates();
        paramPanel.holdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramPanel.holdChecked = checked;
            }
        });
        paramPanel.holdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                setHoldEnabled(isChecked);
            }
        });
        paramPanel.holdButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // stickyMode is read after setStickyMode, so the message shows the state as it
                // stands after the call.
                setStickyMode(!stickyMode);
                ((CustomToggleButton) view).c("Sticky Mode: " + (stickyMode ? "ON" : "OFF"));
                return true;
            }
        });
        paramPanel.transportButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramPanel.transportChecked = checked;
                // Unlike the other checked-change listeners, this one also updates the transport
                // display, including when setChecked is called from code.
                paramPanel.showTransport(checked);
            }
        });
        paramPanel.transportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                setTransportActive(isChecked);
            }
        });
        paramPanel.transportButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                setAutoInit(!Preferences.autoInitSteps, view.getContext());
                ((CustomToggleButton) view).c("Auto-Init Steps: " + (Preferences.autoInitSteps ? "ON" : "OFF"));
                return true;
            }
        });
        paramPanel.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nextPage();
            }
        });
        paramPanel.nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                stepPage();
                return true;
            }
        });
        paramPanel.prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                prevPage();
            }
        });
        paramPanel.prevButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                stepLayerBack();
                return true;
            }
        });
        paramPanel.displayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setDisplayMode(nextCycle());
            }
        });
        paramPanel.displayButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return handleMenuAction(baseNote);
            }
        });
        paramPanel.muteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramPanel.muteChecked = checked;
            }
        });
        paramPanel.muteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                applyEnable(isChecked, 99);
            }
        });
        paramPanel.muteButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                toggleHints();
                ((CustomToggleButton) view).c("Multi-Mute Cfg: " + (multiMute ? "ON" : "OFF"));
                return true;
            }
        });
        paramPanel.bankButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both handleActionMenu calls pass false when the bank actually changed and true
                // when wrapLayer left it unchanged.
                int prev = bankModeB;
                bankModeB = wrapLayer(prev);
                if (bankModeB != prev) {
                    // The cached rows are dropped, and the handler is signalled, only if a cache
                    // existed.
                    if (cacheRows != null) {
                        cacheRows = null;
                        paramPanel.handler.sendEmptyMessage(0);
                    }

                    handleActionMenu(bankModeB, view.getContext(), false);
                } else {
                    handleActionMenu(bankModeB, view.getContext(), true);
                }
            }
        });
        paramPanel.monoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramPanel.monoChecked = checked;
            }
        });
        paramPanel.monoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                confirmMonoLock(isChecked, view.getContext());
            }
        });
        // The panel is filled from the current field values before it is stored as the controller.
        paramPanel.showMultiMute(multiMute);
        paramPanel.setTransportChecked(autoInit);
        paramPanel.showAutoInit(Preferences.autoInitSteps);
        paramPanel.showFxEnabled(fxEnabled);
        paramPanel.showStickyMode(stickyMode);
        paramPanel.showTransport(autoInit);
        paramPanel.setBanks(bankIndex3, bankIndex2);
        paramPanel.bindOption(controlOption);
        controller = paramPanel;
        refreshTrackStatus();
        VerticalSeekBar mainLevel = mixerPanel.mainLevel;
        // Progress 0..200 maps to a signed level of -100..100, which fits in a byte. For example,
        // 150 sends 50 and 0 sends -100.
        mainLevel.setMax(200);
        mainLevel.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    byte value = (byte) (progress - 100);
                    sendStepValue(0, value, false, 53);
                    mainLevel.v(Formatter.formatSigned(value));
                }
            }
        });
        mixerPanel.mainLevelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int val = mainLevel.getProgress();
                mainLevel.v(Formatter.formatSigned(val - 100));
            }
        });
        mixerPanel.mainLevelButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // The centre is 100, which sends a level of 0.
                int center = mainLevel.getMax() / 2;
                mainLevel.getOnSeekBarChangeListener().onProgressChanged(mainLevel, center, true);
                updateMixerProgress();
                mainLevel.v(Formatter.formatSigned(center - 100));
                return true;
            }
        });
        VerticalSeekBar subLevel = mixerPanel.subLevel;
        subLevel.setMax(100);
        subLevel.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    byte value = (byte) progress;
                    sendStepValue(1, value, false, 52);
                    subLevel.v(String.valueOf(value));
                }
            }
        });
        mixerPanel.subLevelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int val = subLevel.getProgress();
                subLevel.v(String.valueOf(val));
            }
        });
        mixerPanel.subLevelButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Unlike the main level, a long press sets this slider to its maximum of 100, not
                // its centre.
                int max = subLevel.getMax();
                subLevel.getOnSeekBarChangeListener().onProgressChanged(subLevel, max, true);
                updateMixerProgress();
                subLevel.v(String.valueOf(max));
                return true;
            }
        });
        mixerPanel.linkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mixerPanel.linkChecked = checked;
            }
        });
        mixerPanel.linkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The checked state is sent as byte 1 or 0.
                byte isChecked = (byte) (((CompoundButton) view).isChecked() ? 1 : 0);
                setParamValue(0, isChecked, 54);
            }
        });
        mixerPanel.offButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setParamValue(1, (byte) 0, 55);
                mixerPanel.showMode(false);
            }
        });
        mixerPanel.onButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setParamValue(1, (byte) 1, 55);
                mixerPanel.showMode(true);
            }
        });
        mixerPanel.masterLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mixerPanel.masterLocked = checked;
            }
        });
        mixerPanel.masterLockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                confirmMasterLock(isChecked, view.getContext());
            }
        });
        lockListener = mixerPanel;
        // The mixer is refreshed after all its listeners are in place and lockListener is set.
        setSeekBarFlags(fxEnabled, stickyMode);
        refreshMixerPanel();
        updateMixerProgress();
    }

    @Override
    public void pressNote() {
        super.pressNote();
        updateFilters();
    }

    /**
     * Pending task, store and load are cancelled and the thread stopped before the superclass
     * resets.
     */
    @Override
    public void onReset() {
        cancelPendingTask();
        cancelPendingStore();
        cancelPendingLoad();
        stopThread();
        super.onReset();
    }

    @Override
    public void resetCounters() {
        super.resetCounters();
        // The selection is refreshed only while enabled is false.
        if (!enabled) {
            refreshSelection();
        }

    }

    /**
     * param indexes the paramIds of the current track's slot effectIndex. The row panel is
     * refreshed after the write.
     */
    public void sendEffectValue(int effectIndex, int param, int paramId, byte value) {
        applyParamValue(effectIndex, currentTrack.slots[effectIndex].paramIds[param], paramId, value, false, -1);
        refreshRowPanel(1);
    }

    /**
     * Pressed pads and buttons are released before the bank changes.
     */
    public void cycleBank(Context context) {
        releasePressedPads();
        releaseButtons();
        int previous = bankModeA;
        int next = nextPageIndex(previous);
        bankModeA = next;
        if (next != previous) {
            // The views are dropped, and the handler signalled, only when both buttonViews and
            // glideControl are present.
            if (buttonViews != null && glideControl != null) {
                buttonViews = null;
                glideControl.handler.sendEmptyMessage(0);
            }

            handleActionMenu(bankModeA, context, false);
        } else {
            handleActionMenu(next, context, true);
        }
    }
}
