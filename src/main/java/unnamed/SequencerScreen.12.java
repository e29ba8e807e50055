package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.jalvilix.android.common.seekbar.AbsVerticalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.ReleaseAwareButton;

public class SequencerScreen extends BaseSequencerScreen implements SequencerCallbacks, PositionCallbacks, EditCallbacks {
	public ControlPanel controlPanel;
	public DragController dragListener;
	public ControlPanel controller;

	public boolean fxEnabled;
	public boolean stickyMode;
	public boolean dualValues;
	public boolean multiMute;
	public boolean dirtyLfoFlag;
	public boolean autoInit;
	public int octaveOffset;
	public int bankModeB;
	public int bankIndex2;
	public int displayMode;
	public int pageIndex2;

	public int baseNote;

	public MixerViews clock2;

	public SeekStepSet[] bufferChannels;
	public StripView[] cacheRows;
	public PadRow[] padRows;
	public KeyState[] keyStates;
	public int dragOffset;
	public ControlBinding bottomBar;
	public MenuHost primaryTimer;
	public int baseOffset2;
	public Marker redrawTimer;
	public Marker pulseTimer;
	public ChangeListener tickListener;

	public void applyEnabledState(final boolean enabled) {

		// Compare before setEnabled overwrites the flag. The refreshes and notifications below run
		// only when the state really flips, so setting the same value twice costs nothing.
		final boolean change = enabled != currentTrack.enabled;

		currentTrack.setEnabled(enabled);

		if (change) {

			refreshAllStates();

			if (controlPanel != null) {
				refreshSequencerMode();
			}
			
			if (controller != null) {
				refreshTrackStatus();
			}

			if (bottomBar != null) {
				bottomBar.setState(currentTrack.enabled);
			}
			
			notifyListeners();
			updateModeState(activeIndex);
		}
	}
	
	public void refreshRowStep(final int step)
	{
		if (bufferChannels == null) {
			return;
		}

		try {
			final ChannelBuffer track = getSelectedTrack();
			final boolean editing = autoInit;
			final int mode = Preferences.padMode;
            final Cell cell = track.cells[bankIndex2][step];
            final SeekStepSet row = bufferChannels[step];

			// The default label sits before cases 3 to 5, but Java matches labels by value, not
			// position. Only modes other than 1, 3, 4 and 5 land here. Mode 2 differs from mode 0
			// only by the third flag.
			switch (mode) {
			case 1: {

				byte startNote;

				if (editing) {
					byte note = readParam8(14, track);
					final ChannelParams params = track.params;
					// A per-step read of -128 means no per-step value, so the track's own
					// parameter 14 is used instead.
					if (note == -128) {
						note = params.getValue(14);
					}
					startNote = note;
				} 
				else {
					startNote = track.params.getValue(14);
				}

				// The step is turned into an absolute note by adding whole octaves. For example,
				// step 5 with octaveOffset 3 gives 5 + 4 * 12 = 53.
				final byte endNote = (byte) (step + (octaveOffset + 1) * 12);
				// The row is highlighted when its step is the start note moved down by the same
				// octave shift. The row is visible only up to note 108. The octave label comes
				// from rounding down to a multiple of 12, so 53 gives 48 / 12 - 1 = 3.
				row.showNote(step == startNote - (octaveOffset + 1) * 12,
						!(endNote > 108), (endNote - endNote % 12) / 12 - 1);
				break;
			}
			default: {
				if (editing) {
					row.showEditedStep(cell.active, cell.accent, mode == 2, baseOffset2 == step);
				}
				else {
					row.showStep(cell.active, cell.accent, mode == 2);
				}
				break;
			}
			case 3: {
				// Velocity, pitch and length are shown only for active cells inside the current
				// pattern length. Every other row has its value hidden.
				if (step < currentLength() && cell.active) {
					row.setValueVisible(true);
					row.showVelocity(cell.velocity);
				} else {
					row.setValueVisible(false);
				}
				break;
			}
			case 4: {
				if (step < currentLength() && cell.active) {
					row.setValueVisible(true);
					row.showPitch(cell.pitch);
				} else {
					row.setValueVisible(false);
				}
				break;
			}
			case 5: {
				if (step < currentLength() && cell.active) {
					row.setValueVisible(true);
					row.showLength(cell.length);
				} else {
					row.setValueVisible(false);
				}
				break;
			}
			}

		} catch (final RuntimeException ex) {/* ignore */}
	}

	public void setupSliderRows(final SliderRow[] rows) {
		final int mode = displayMode;

		if (mode == 2) {
			{
				final int size = rows.length;

				for (int i = 0; i < size; i++) {
					final int index = i;
					
					final SliderRow row = rows[index];

					final VerticalSeekBar slider = row.slider;
					slider.setMax(200); // 0 - 200
					
					slider.setOnSeekBarChangeListener(new SeekBarListener() {

						// Each slider's listener keeps its own flag. It is set when onDragBegin
						// returns false. While it is set, single-value progress is not applied,
						// and the stop handler only clears it and redraws the bars.
						public boolean tracking = false;
						
						@Override
						public void onStartTrackingTouch(final VerticalSeekBar seekBar) { // 1
							/* The user starts sliding the seekbar. */
							if(index >= 0 && index < AppFlags.sliderCount) {
								if(!dualValues && dirtyLfoFlag) {
									final EngineSlot engine = channelsOnDragStart(SequencerScreen.this).slots[index]; 
									
									if(!dragListener.onDragBegin(seekBar, engine, index, 1)) {
										tracking = true;
									}
								}
							}
						}

						@Override
						public void onStopTrackingTouch(final VerticalSeekBar seekBar) { // 3
							/* The user stops sliding the seekbar. */
							if(index >= 0 && index < AppFlags.sliderCount) {
								if(!dualValues && dirtyLfoFlag) {
									
									if(tracking) {
										tracking = false;
									
										refreshProgressBars(index);
									}
									else {
										final Engine2 engine = channelsOnDragStop(SequencerScreen.this).slots[index]; 
										
										final float value = engine.params.getValue(1);
										
										if(dragListener.onDrag(seekBar, engine, index, 1, value)) {
											refreshAll();
											
											seekBar.updateThumbValue(String.valueOf(engine.params.getValue(1)));
										}
										
										dragListener.onDragEnd();	
									}
								}
							}
						}

						@Override
						public void onProgressChanged(final VerticalSeekBar seekBar, final int total, final boolean fromUser) { // 2
							/* Notification that the progress level has changed. */
							if(index >= 0 && index < AppFlags.sliderCount) {
								if(fromUser) {
									if(dualValues) {
										// The slider range 0..200 maps to a signed -100..100, so
										// progress 150 sends 50 and progress 100 sends 0.
										final byte value = (byte) (total - 100); // shift to signed [-100 - 100]
										applyParamValue(index, 2, value, false, 112);
										slider.updateThumbValue(Formatter.formatValue(value));
									}
									else if(!tracking) {
										// Integer halving maps 0..200 to 0..100, so progress 171
										// sends 85.
										final byte value = (byte) (total / 2); // scale [0, 200] to [0, 100]
										applyParamValue(index, 1, value, false, 111);
										slider.updateThumbValue(String.valueOf(value));
									}
								}
							}
							else slider.setProgress(0);
						}
					});
					
					row.valueButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if(index >= 0 && index < AppFlags.sliderCount) {
								final int progress = slider.getProgress();
								if(dualValues) {
									slider.updateThumbValue(Formatter.formatValue(progress - 100));
								}
								else {
									slider.updateThumbValue(String.valueOf(progress / 2));
								}
							}
						}
					});
					
					row.valueButton.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							if(index >= 0 && index < AppFlags.sliderCount) {

								if(!dualValues && dirtyLfoFlag) {
									// In single-value mode with the flag set, values go through
									// the drag listener, so a long-press reset is refused with a
									// hint and the press is not consumed.
									Toast.makeText(v.getContext(), v.getResources().getString(R.string.loop_ahead_text), Toast.LENGTH_SHORT).show();
									return false;
								}
								
								// Long press resets to the centre (0) in dual mode, or to 85
								// otherwise. The listener is called directly with fromUser true,
								// so the value goes through the same apply path as a real drag.
								final int progress = dualValues ? 100 : 170; // NOTE 170/2 = 85
								
								row.slider.getOnSeekBarChangeListener().onProgressChanged(row.slider, progress, true);
								
								refreshProgressBars(index);
								
								slider.updateThumbValue(dualValues ? Formatter.formatValue(progress - 100) : String.valueOf(progress / 2));
								
					            return true;
							}
							return false;
						}
					});
					
					row.resetButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							row.reset();
						}
					});
					
					row.firstToggle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.sliderCount) {
								
								if(multiMute) {
									// The new link state is read from one set and written to
									// another. When sync is enabled it is also mirrored into the
									// sync target, and the sync mode is refreshed.
									final boolean ok = !channelLinksToRead(SequencerScreen.this).slotLinks[index];
									channelLinksToWrite(SequencerScreen.this).slotLinks[index] = ok;
									if (channelSyncState(SequencerScreen.this).enabled) {
										channelSyncTarget(SequencerScreen.this).slots[index].linked = ok;
										updateModeState(channelSyncMode(SequencerScreen.this));
									}
									redrawNow();
								}
								else {
									toggleTrackLink(index, 92);
								}

								refreshTrackControls(index);
							}
						}
					});

					row.secondToggle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.sliderCount) {
								toggleTrackHold(index, 91);

								refreshTrackControls(index);
							}
						}
					});
					
					row.inputButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.sliderCount) {
								resetTrack(index);
							}
						}
					});

					row.inputButton.setOnLongClickListener(new View.OnLongClickListener() { // toggle input
						
						@Override
						public boolean onLongClick(final View v) {
							if(index >= 0 && index < AppFlags.sliderCount) {
								final boolean value = toggleTrackEnabled(index);
								
								((CustomButton) v).showInfo("Input: " + (value ? "2" : "1"));
								
								return true;
							}
				            return false;
						}
					});
				}
			}
		}
		else {
			{
				final int size = rows.length;
				
				// In mode 1 the rows drive the second bank. With 8 rows, row 0 controls index 8
				// and row 7 controls index 15.
				final int offset = mode == 1 ? size : 0;
				
				for (int i = 0, p = offset; i < size; i++, p++) {
					// The index is copied into a final local so every listener keeps the index of
					// its own row.
					final int index = p;
					
					final SliderRow row = rows[i];

					final VerticalSeekBar slider = row.slider;
					slider.setMax(200); // 0 - 200
					
					slider.setOnSeekBarChangeListener(new SeekBarListener() {

						public boolean tracking = false;
						
						@Override
						public void onStartTrackingTouch(final VerticalSeekBar seekBar) { // 1
							/* The user starts sliding the seekbar. */
							if(index >= 0 && index < AppFlags.sliderCountB) {
								if(!dualValues && dirtyLfoFlag) {
									final ChannelBuffer channel = tracksOnDragStart(SequencerScreen.this).tracks[index]; 
									
									if(!dragListener.onDragBegin(seekBar, channel, index, 27)) {
										tracking = true;
									}
								}
							}
						}

						@Override
						public void onStopTrackingTouch(final VerticalSeekBar seekBar) { // 3
							/* The user stops sliding the seekbar. */
							if(index >= 0 && index < AppFlags.sliderCountB) {
								if(!dualValues && dirtyLfoFlag) {
									
									if(tracking) {
										tracking = false;
										
										refreshProgressBars(index);
									}
									else {
										final Engine2 engine2 = tracksOnDragStop(SequencerScreen.this).tracks[index]; 
										
										final float value = engine2.params.getValue(27);
										
										if(dragListener.onDrag(seekBar, engine2, index, 27, value)) {
											refreshAll();
											
											seekBar.updateThumbValue(String.valueOf(engine2.params.getValue(27)));
										}
											
										dragListener.onDragEnd();	
									}
								}
							}
						}

						@Override
						public void onProgressChanged(final VerticalSeekBar seekBar, final int total, final boolean fromUser) { // 2
							/* Notification that the progress level has changed. */
							if(index >= 0 && index < AppFlags.sliderCountB) {
								if(fromUser) {
									if(dualValues) {
										final byte value = (byte) (total - 100); // shift to signed [-100 - 100]
										sendParamChange(index, 2, value, false, 112);
										slider.updateThumbValue(Formatter.formatValue(value));
									}
									else if(!tracking) {
										final byte value = (byte) (total / 2); // scale [0, 200] to [0, 100]
										sendParamChange(index, 27, value, false, 111);
										slider.updateThumbValue(String.valueOf(value));
									}
								}
							}
							else slider.setProgress(0);
						}
					});

					row.valueButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if(index >= 0 && index < AppFlags.sliderCountB) {
								final int progress = slider.getProgress();
								if(dualValues) {
									slider.updateThumbValue(Formatter.formatValue(progress - 100));
								}
								else {
									slider.updateThumbValue(String.valueOf(progress / 2));
								}
							}
						}
					});

					row.valueButton.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							if(index >= 0 && index < AppFlags.sliderCountB) {

								if(!dualValues && dirtyLfoFlag) {
									Toast.makeText(v.getContext(), v.getResources().getString(R.string.loop_ahead_text), Toast.LENGTH_SHORT).show();
									return false;
								}
								
								final int progress = dualValues ? 100 : 170; // NOTE 170/2 = 85
								
								row.slider.getOnSeekBarChangeListener().onProgressChanged(row.slider, progress, true);
								
								refreshProgressBars(index);
								
								slider.updateThumbValue(dualValues ? Formatter.formatValue(progress - 100) : String.valueOf(progress / 2));
								
					            return true;
							}
							return false;
						}
					});
					
					row.resetButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							row.reset();
						}
					});
					
					row.firstToggle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.sliderCountB) { 
								
								if(multiMute) {
									final boolean ok = !trackLinksToRead(SequencerScreen.this).trackLinks[index];
									trackLinksToWrite(SequencerScreen.this).trackLinks[index] = ok;
									if (trackSyncState(SequencerScreen.this).enabled) {
										trackSyncTarget(SequencerScreen.this).tracks[index].linked = ok;
										updateModeState(trackSyncMode(SequencerScreen.this));
									}
									redrawNow();
								}
								else {
									toggleStepLink(index, 29);
								}

								refreshStepControls(index);
							}
						}
					});

					row.secondToggle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.sliderCountB) {
								toggleSolo(index, 28);

								refreshStepControls(index);
							}
						}
					});
					
					row.inputButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							if (0 <= index && index < AppFlags.sliderCountB) {
								refreshStep(index);
							}
						}
					});

					row.inputButton.setOnLongClickListener(new View.OnLongClickListener() { // toggle input
						
						@Override
						public boolean onLongClick(final View v) {
							if(index >= 0 && index < AppFlags.sliderCountB) {
								final boolean value = toggleStep(index);
								
								((CustomButton) v).showInfo("Input: " + (value ? "2" : "1"));
								
								return true;
							}
				            return false;
						}
					});
				}
			}
		}

		// The rows must be stored before applySliderFlags, which reads buttonArray. Otherwise the
		// new sliders would miss the fx and sticky flags.
		buttonArray = rows;
		
		updateTrackLevels();

		refreshAll();
		
		updateStepBars();
		updateRowSliders();
		
		applySliderFlags(fxEnabled, stickyMode);
	}
	
	public void applySliderFlags(final boolean enableFx, final boolean enableSticky) {

		// The array is read once so the loop works on one array even if the field is reassigned.
		final SliderRow[] arr = buttonArray;

		if (arr != null) {
			try {
				final int length = arr.length;

				for (int i = 0; i < length; i++) {
					final AbsVerticalSeekBar bar = arr[i].slider;
					bar.fxEnabled = enableFx;
					bar.stickyMode = enableSticky;
				}
			} catch (final RuntimeException ex) {/* ignore */}
		}
	}

	public void resetParam(final int trackIndex,
			final int paramIndex, final byte value) {

		final Note track = currentTrack.tracks[trackIndex].notes[paramIndex];
		// Passing -1 as the control index sends no control event for this reset. Only row 0's
		// values and panel are refreshed afterwards.
		applyRowValue(trackIndex, track, value, -1);

		refreshRowValues(0);
		refreshRowPanel(0);

		updateLevelMeter(trackIndex);
	}

	public void applyTrackParam(final int trackIndex, final Note track,
			final int paramIndex, final byte value, final boolean noteEditSilent, final int controlIndex) {

		// With autoInit the value goes out as a per-step update for the current bank and step. The
		// stored track parameter is written directly only when not enabled.
		if (autoInit) {
			sendParamUpdate(track, paramIndex, value, bankIndex2, baseOffset2, Preferences.stepEditMode);
			if(!enabled) {
				track.params.setValue(paramIndex, value);

				if (controlIndex != -1) {
					sendControlEvent(trackIndex, controlIndex, value, -1, -1, false);
				}
			}
		} 
		else {
			// Without autoInit the value is recorded into the slot only while enabled and
			// recording, but the parameter itself is always stored.
			if (enabled && recording) {
				writeSlotAt(track, paramIndex, value, noteEditSilent);
			}

			track.params.setValue(paramIndex, value);

			if (controlIndex != -1) {
				sendControlEvent(trackIndex, controlIndex, value, -1, -1, false);
			}
		}

		redrawNow();
	}

	public void handleStepTouch(final int step, final int x, final int y) {
		// Only the combination x 4, y 2 triggers, with fixed note 60, and never in multi-mute
		// mode. On release these arguments carry pageIndex2 and bankModeB.
		if (!multiMute && x == 4 && y == 2) {
			dispatchUpdate(step, (byte) 60, true, true);
		}
	}

	public void setRowValue(final int x, final byte key, final byte velocity) {
		if (AppFlags.sliderCount > x) {
			// Velocity is forced to 127 unless hiresFlag is set, and rows at or past the slider
			// count are ignored.
			dispatchNoteEvent(x, key, !AppFlags.hiresFlag ? (byte) 127 : velocity, false);
		}
	}

	public void refreshRowControls(final ChannelRow[] pads,
			final Note[] tracks, final boolean[] onenabled, final boolean[] xenabled) {
		if (pads != null) {
			try {
				final int padSize = pads.length;

				// With autoInit, each control shows the per-step value, falling back to the track
				// parameter when the read gives -128. Otherwise the track parameters are shown
				// directly.
				if (autoInit) {
					for (int i = 0; i < padSize; i++) {
						final Note track = tracks[i];
						final ChannelRow pad = pads[i];
						final ChannelParams tt = track.params;

						// The onenabled flag swaps the pairs. When it is set, parameters 3 and 4
						// are primary and 0 and 1 are secondary. When it is clear, the pairs are
						// reversed.
						if (onenabled[i]) {
							if (xenabled[i]) {
								final byte a1 = readParam8(0, track);
								final byte a2 = readParam8(1, track);

								final byte b1 = readParam8(3, track);
								final byte b2 = readParam8(4, track);

								// The point takes the second parameter of a pair first, so the
								// primary point here is (parameter 4, parameter 3).
								pad.xyPad.setPrimaryPoint(b2 != -128 ? b2
										: tt.getValue(4),
										b1 != -128 ? b1
												: tt.getValue(3));
								pad.xyPad.setSecondaryPoint(a2 != -128 ? a2
										: tt.getValue(1),
										a1 != -128 ? a1
												: tt.getValue(0));
							} 
							else {
								final byte a1 = readParam8(3, track);
								pad.firstBar.setProgress(a1 != -128 ? a1
										: tt.getValue(3));

								final byte a2 = readParam8(4, track);
								pad.secondBar.setProgress(a2 != -128 ? a2
										: tt.getValue(4));

								final byte b1 = readParam8(0, track);
								pad.firstBar.setSecondaryProgress(b1 != -128 ? b1
										: tt.getValue(0));

								final byte b2 = readParam8(1, track);
								pad.secondBar.setSecondaryProgress(b2 != -128 ? b2
										: tt.getValue(1));
							}
						} 
						else if (xenabled[i]) {
							final byte a1 = readParam8(0, track);
							final byte a2 = readParam8(1, track);

							final byte b1 = readParam8(3, track);
							final byte b2 = readParam8(4, track);

							pad.xyPad.setPrimaryPoint(a2 != -128 ? a2
									: tt.getValue(1),
									a1 != -128 ? a1 : tt
											.getValue(0));

							pad.xyPad
									.setSecondaryPoint(b2 != -128 ? b2 : tt
											.getValue(4),
											b1 != -128 ? b1
													: tt.getValue(3));
						} else {
							final byte a1 = readParam8(0, track);
							pad.firstBar.setProgress(a1 != -128 ? a1
									: tt.getValue(0));

							final byte a2 = readParam8(1, track);
							pad.secondBar.setProgress(a2 != -128 ? a2
									: tt.getValue(1));

							final byte b1 = readParam8(3, track);
							pad.firstBar.setSecondaryProgress(b1 != -128 ? b1
									: tt.getValue(3));

							final byte b2 = readParam8(4, track);
							pad.secondBar.setSecondaryProgress(b2 != -128 ? b2
									: tt.getValue(4));
						}

						final byte a3 = readParam8(2, track);

						// A pad is active only when parameter 2 equals exactly 1.
						pad.setActive((a3 == -128 ? tt.getValue(2) : a3) == 1);
					}
				} 
				else {
					for (int i = 0; i < padSize; i++) {
						final ChannelRow pad = pads[i];
						final ChannelParams tt = tracks[i].params;

						if (onenabled[i]) {
							if (xenabled[i]) {
								pad.xyPad
										.setPrimaryPoint(tt.getValue(4),
												tt.getValue(3));
								pad.xyPad.setSecondaryPoint(tt.getValue(1),
										tt.getValue(0));
							} else {
								pad.firstBar.setProgress(tt.getValue(3));
								pad.secondBar.setProgress(tt.getValue(4));
								pad.firstBar.setSecondaryProgress(tt.getValue(0));
								pad.secondBar.setSecondaryProgress(tt.getValue(1));
							}
						} 
						else if (xenabled[i]) {
							pad.xyPad.setPrimaryPoint(tt.getValue(1), tt
									.getValue(0));
							pad.xyPad.setSecondaryPoint(tt.getValue(4),
									tt.getValue(3));
						} else {
							pad.firstBar.setProgress(tt.getValue(0));
							pad.secondBar.setProgress(tt.getValue(1));
							pad.firstBar.setSecondaryProgress(tt.getValue(3));
							pad.secondBar.setSecondaryProgress(tt.getValue(4));
						}

						pad.setActive(tt.getValue(2) == 1);
					}
				}
			} catch (final RuntimeException ex) {/* ignore */}
		}
	}

	public void startPulse() {

		// Nothing pulses until key states exist.
		if (keyStates == null) {
			return;
		}

		final Marker timer = pulseTimer;

		// An existing timer is restarted rather than replaced, so repeated calls keep a single
		// timer.
		if (timer != null) {
			timer.restart();
		} 
		else {
			pulseTimer = new Marker(500, 1, tickListener);
		}
	}

	public void setupPadRows(final PadRow[] rows) {
		final int length = rows.length;

		for (int i = 0; i < length; i++) {
			// When bankModeB is 1, the pads address the second half. For example, with 16 pads,
			// pad 0 maps to index 16.
			final int index = bankModeB == 1 ? i + length : i;
			final PadRow row = rows[i];

			row.triggerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					handleStepClick(index, pageIndex2, bankModeB);
				}
			});

			((ReleaseAwareButton) row.triggerButton)
					.setOnReleaseListener(new ReleaseAwareButton.OnReleaseListener() {

				@Override
				public void onRelease(final View v) {
					handleStepTouch(index, pageIndex2, bankModeB);
				}
			});

			row.resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					row.reset();
				}
			});
		}

		padRows = rows;
		refreshPadButtons();
		refreshPadLabels();
	}

	public void saveNoteEditSilent(final boolean v, final Context context) {
		// The in-memory preference is updated first and then persisted. The view below reads it
		// back from Preferences, not from the argument.
		Preferences.noteEditSilent = v;

		final PrefsHelper.Store.Editor editor = PrefsHelper.open(context).edit();
		editor.putBoolean("noteEditSilent", v);
		editor.commit();

		try {
			final MixerViews mozaData = clock2;

			if (mozaData != null) {
				mozaData.setSilent(Preferences.noteEditSilent);
			}
		} catch (final RuntimeException ex) {/* ignore */}
	}

	public void onInitHook() {}
	
	@Override
	public void refreshOutput() {
		// The base refresh runs before the filters are updated.
		super.refreshOutput();

		updateFilters();
	}

	public void setParamFromRow(final int trackIndex, final int rowIndex, final int paramIndex, final byte value) {

		final Note track = currentTrack.tracks[trackIndex].notes[rowIndex];
		sendNoteEvent(trackIndex, track, paramIndex, value, false, -1);

		refreshRowPanel(0);
	}

	public void storeParamValue(final int trackIndex, final Note track, final int index, final byte value, final int controlIndex) {

		// A controlIndex of -1 means no control event is sent, matching applyTrackParam.
		track.params.setValueSilent(index, value);

		if (controlIndex != -1) {
			sendControlEvent(trackIndex, controlIndex, value, -1, -1, false);
		}

		redrawNow();
	}
}
