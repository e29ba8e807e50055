package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.audio.efx.Effect;

/**
 * The refresh methods below return early while their views are null and ignore runtime exceptions,
 * so a failed refresh leaves the views as they were.
 */
public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler {
	public static final float[] PROGRESS_CURVE = MathUtil2.progressCurve;

    public boolean active22;
    public boolean optionFlag;
    
    public boolean cutoffActive = false;
    public int pageOffset = 0;
    public int bankIndex2;
    public int bankIndex3 = 0;
    /**
     * Same mapping as bankModeB, applied to pendingViews by updateSlotDisplay.
     */
    public int bankMode;
    /**
     * 2 selects instrument rows for cacheRows; 1 shows bank tracks 12 to 23; any other value shows
     * bank tracks 0 to 11.
     */
    public int bankModeB;
    /**
     * Same mapping as bankModeB, applied to buttonArray and its meters.
     */
    public int displayMode;
    public int channel;
    public boolean multiMute;
    
    public int octaveOffset;
    public int baseOffset2;
    public boolean stickyMode;
    public boolean dirtyLfoFlag;

    public boolean dirtyBankFlagA;
    public boolean dirtyBankFlagB;
    public boolean dirtyBankFlagC;
    
    public Marker marker;
    
    public boolean stepFlags[];

    public StripView cacheRows[];
    
    public StripView pendingViews[];
    public boolean autoInit;

    public MeterConfig ampEnvelope;
    
    public SessionCursor cursor;
    
    public StepLayout detailPanel;
    
    public OscillatorPanelState headerPanel;
    public TransportLayout controlsPanel;

    public ChannelRow[][] gridCells;
    public ChannelRow[] auxSliderRowsB;

    public PanelControl[] channelHeaders;
    
    public EnvelopeRows[][] channelRows;


    public DragTracker dragListener;
    
    public MeterRow[] buttonArray;

    public MelodicView[] envelopeArray;

    public ChangeListener deviceLink;

	public void refreshHeader() {
		// update header
		final OscillatorPanelState headerPanel = this.headerPanel;
		if (headerPanel == null)
			return;

		try {
			final boolean cutoffActive = this.cutoffActive;
			// With cutoffActive, the header shows heldPressed and the bar shows maxValue.
			// Otherwise it shows hasPressed() and bpmValue.
			headerPanel.update(cutoffActive, cutoffActive ? heldPressed : hasPressed());

			if (this.cutoffActive) {
				headerPanel.bar.setProgress(maxValue);
			} else {
				headerPanel.bar.setProgress(bpmValue);
			}
			
			// The pitch bar is centred at step 50. Step 50 shows as 0 and step 62 as 12.
			headerPanel.pitchBar.setProgress(getCurrentStep() - 50);
		} catch (RuntimeException e) {
		}
	}
	
	public void updateDisplayValues() {
		final StripView[] cacheRows = this.cacheRows;
		if (cacheRows == null)
			return;

		try {			
			final ParameterBank s = currentTrack;
			
			final int bankModeB = this.bankModeB;
			// With bankModeB 2, the twelve rows show instruments. Any other value shows bank
			// tracks.
			if (bankModeB == 2) {
				final Instrument[] tracks = s.instruments;
				final int r = AppFlags.instrumentTrackCount;
				for (int i = 0; i < 12; i++) {
					if (i >= r)
						break;

					final Instrument b = tracks[i];

					cacheRows[i].setLabel(s.labelOf(b));
				}
			} else {
				final BankState[] tracks = s.bankStates;
				final int q = AppFlags.bankTrackCount;
				for (int i = 0; i < 12; i++) {
					// With bankModeB 1, row i shows bank track i+12. For example, row 3 shows
					// bankStates[15]. The loop stops at the first index past bankTrackCount, so
					// rows beyond it keep their old labels.
					var index = bankModeB == 1 ? i+12 : i;
					if (index >= q)
						break;

					final BankState b = tracks[index];
					
					cacheRows[i].setLabel(s.labelOf(b));
				}
			}
		} catch (RuntimeException e) {
		}	
	}
	
	public void updateSlotDisplay(int trackIndex) {
		final StripView[] pendingViews = this.pendingViews;
		if (pendingViews == null)
			return;
		
		final ParameterBank s = currentTrack;
		// The row mapping here follows bankMode, not the displayMode field.
		final int displayMode = bankMode;
		if (displayMode == 2) {
			if (trackIndex < 0 || trackIndex >= 12) 
				return;
			
			final int i = trackIndex;

			if (i >= 0 && i < AppFlags.instrumentTrackCount) {
				final StripView p = pendingViews[i];
				final Instrument b = s.instruments[trackIndex];
				// With multiMute, the row shows the stored state value from the bank, with both
				// flags false, instead of the track's own flag and value.
				if (multiMute) {
					p.setState(false,s.instrumentStateValues[i],false);
				} else {
					p.setState(b.stateFlag,b.stateValue,channel == 4);
				}
				p.setLabel(s.labelOf(b));
			}
		} else {
			// In mode 1 the rows show tracks 12 to 23. Track 14 lands on row 2, and track 5 gives
			// row -7, so it returns without change.
			var rowIndex = displayMode == 1 ? trackIndex - 12 : trackIndex;
			
			if (rowIndex < 0 || rowIndex >= 12)
				return;

			if (trackIndex >= 0 && trackIndex < AppFlags.bankTrackCount) {
				StripView p = pendingViews[rowIndex];
				final BankState b = s.bankStates[trackIndex];
				if (multiMute) {
					p.setState(false,s.bankStateValues[trackIndex],false);
				} else {
					p.setState(b.stateFlag,b.stateValue,channel == 4);
				}
				p.setLabel(s.labelOf(b));
			}
		}
	}	

    public void selectPreset(int bankIndex, boolean forceReload) {
        int oldIndex = baseOffset2;

        // An index past the last preset falls back to 0. For example, with presetCount 4,
        // bankIndex 4 becomes 0.
        if (currentTrack.presetCount < bankIndex + 1) bankIndex = 0;
        baseOffset2 = bankIndex;

        // The stored values are replayed only when the preset index changes or a reload is forced.
        // The three refresh calls at the end of this block also run when enabled is true.
        if (oldIndex != bankIndex || forceReload) {
            if (!enabled) {
                // -128 (or -32640 for 16-bit values) means no stored value
                BankState bankState;

                BankState[] bankStates = currentTrack.bankStates;
                for (int i = 0, l = bankStates.length; i < l; i++) {
                    byte p;

                    bankState = bankStates[i];
                    for (int j = 0, m = bankState.paramCount; j < m; j++) {
                        p = readParam8(j, bankState);
                        if (p != -128) {
                            // For bank states, stored parameter 15 goes to selectorValue instead
                            // of the parameter set. Parameter 14 is stored but never sent on.
                            if (j == 15) {
                                bankState.selectorValue = p;
                            } else {
                                bankState.params.setParameterByte(j,p);
                            }
                            if (j != 14) sendStepParam(i, j, p, -1, -1, false);
                        }
                    }
                }

                Instrument pitchState;

                Instrument[] pitchStates = currentTrack.instruments;
                for (int i = 0, l = pitchStates.length; i < l; i++) {
                    byte p;

                    pitchState = pitchStates[i];
                    for (int j = 0, m = pitchState.paramCount; j < m; j++) {
                        p = readParam8(j, pitchState);
                        if (p != -128) {
                            pitchState.params.setParameterByte(j,p);
                            sendPitchEvent(i, j, p, -1, -1, false);
                        }
                    }
                }

                ChannelArray groupState;

                ChannelArray[] groupStates = currentTrack.groups;
                for (int i = 0, l = groupStates.length; i < l; i++) {
                    byte p;

                    groupState = groupStates[i];
                    for (int j = 0, m = groupState.paramCount; j < m; j++) {
                        p = readParam8(j, groupState);
                        if (p != -128) {
                            groupState.params.setParameterByte(j,p);
                            sendMappedEvent(j, p, i, -1, -1);
                        }
                    }
                }

                ChannelArray setState;

                ChannelArray[] setStates = currentTrack.sets;
                for (int i = 0, l = setStates.length; i < l; i++) {
                    byte p;

                    setState = setStates[i];
                    for (int j = 0, m = setState.paramCount; j < m; j++) {
                        p = readParam8(j, setState);
                        if (p != -128) {
                            setState.params.setParameterByte(j,p);
                            sendPolyAftertouch(j, p, i, -1, -1);
                        }
                    }
                }

                StepBuffer globalState = currentTrack.globalState;
                for (int j = 0, m = globalState.paramCount; j < m; j++) {
                    byte p = readParam8(j, globalState);
                    if (p != -128) {
                        globalState.params.setParameterByte(j,p);
                        sendControlChange(j, p, -1, -1);
                    }
                }

                SourceBuffer globalConfigState = currentTrack.globalConfig;
                for (int j = 0, m = globalConfigState.paramCount; j < m; j++) {
                    // Parameter 1 of the global config is read as a 16-bit value, with -32640 as
                    // its empty marker, and goes through setHiresParameter. Every other index is
                    // read as a byte.
                    if (j == 1) {
                        short p = readParam16(1, globalConfigState);
                        if (p != -32640) {
                            setHiresParameter(1,p);
                        }
                    } else {
                        byte p = readParam8(j, globalConfigState);
                        if (p != -128) {
                            globalConfigState.params.setGlobalParameterByte(j,p);
                            sendPan(j, p, -1, -1);
                        }
                    }
                }
            }

            refreshPlayback();
            updateMixers();
            refreshAll(false);
        }
    }

    /**
     * refreshProgressBars skips a channel header that is null here. channelRows has no such check
     * there.
     */
    public void clearSlot(int trackIndex) {
        channelRows[trackIndex] = null;
        channelHeaders[trackIndex] = null;
    }
	
    @Override
    public void onValueChanged(Surface c, int paramIndex, int rawValue, int midiValue, int mode) {
	}

	@Override
	public void setActive2(boolean active) {
    	// The parent state is set first so the playback controller syncs to the new value.
    	super.setActive2(active);
    	
    	syncPlaybackController();
    }
	
	public void setParamValue(int paramIndex,byte value,int effectParam) {
		currentTrack.globalState.params.setStaticParameter(paramIndex,value);
		
		// -1 means no MIDI message. The value is still stored and committed.
		if (effectParam != -1) sendMidiMessage(effectParam, value, -1, -1, false);
		commitChanges();
	}

	public ParameterSource getParamSource(int p, int sourceIndex) {
		// 0 is a bank track, 1 an instrument, and 2 the global state, which ignores p. Any other
		// source gives null.
		switch (sourceIndex) {
			case 0 : {
				return getCurrentGrid().bankStates[p];
			}
			case 1 : {
				return getCurrentGrid().instruments[p];
			}
			case 2 : {
				return getCurrentGrid().globalState;
			}
			default : {
				return null;
			}
		}
    }

    public byte computeSwitchValue(BankState bankState) {
        byte oldValue = 0;
        // With autoInit, the stored value is used. When nothing is stored (-128), or autoInit is
        // off, the live parameter 8 is used instead.
        if (autoInit)
            oldValue = readParam8(8, bankState);

        if (oldValue == -128 || !autoInit)
            oldValue = bankState.params.getParameterByte(8);

    	// Toggles between 0 and 1: 0 becomes 1, and 1 becomes 0 because 2 is above 1.
    	byte newValue = (byte) (oldValue + 1);
    	return newValue > 1 ? 0 : newValue;
    }
    
	public void notifyPresetChanged() {
		final MeterConfig ampEnvelope = this.ampEnvelope;
		if (ampEnvelope == null)
			return;
		
		try {
			// In status mode 1, the meter selects octaveOffset with the flag on. Otherwise it
			// selects bankIndex2 with the flag off.
			if (Preferences.statusMode == 1) ampEnvelope.select(octaveOffset, true, AppFlags.meterOption);
				else ampEnvelope.select(bankIndex2, false, AppFlags.meterOption);
		} catch (RuntimeException e) {
		}
	}

    public void updateRowValues() {
    	final StripView[] cacheRows = this.cacheRows;
    	if (cacheRows == null)
    		return;
    	
		try {
	    	final ParameterBank s = currentTrack;
			
			StripView p;
	    	
			final int bankModeB = this.bankModeB;
			if (bankModeB == 2) {
		    	final Instrument[] tracks = s.instruments;
				final int r = AppFlags.instrumentTrackCount;				
				for (int i = 0; i < 12; i++) {
					if (i >= r)
						break;
	
					final Instrument b = tracks[i];
					p = cacheRows[i];
					
					p.setHighlight(b.getHighlight());
				}
			} else {
		    	final BankState[] tracks = s.bankStates;
				final int q = AppFlags.bankTrackCount;
				for (int i = 0; i < 12; i++) {
					var index = bankModeB == 1 ? i+12 : i;
					if (index >= q)
						break;

					final BankState b = tracks[index];
					p = cacheRows[i];
					
					p.setHighlight(b.getHighlight());
				}
			}
		} catch (RuntimeException e) {
		}	
	}

    public void updateLevelDisplay(int trackIndex) {
		final MeterRow[] buttonArray = this.buttonArray;
		if (buttonArray == null)
			return;

		final MeterRow p;
		final boolean instrumentMode;
		
		try {
			final int displayMode = this.displayMode;
			// Instrument rows read parameter 3 and option 0. Bank rows read parameter 9 and option
			// 1, with row = trackIndex - 12 in mode 1.
			if (displayMode == 2) {
				if (trackIndex < 0 || trackIndex >= 12)
			        return;

			    if (trackIndex < 0 || trackIndex >= AppFlags.instrumentTrackCount)
			        return;

	    		p = buttonArray[trackIndex];
	    		instrumentMode = true;
	    	} else {
				int rowIndex = displayMode == 1 ? trackIndex - 12 : trackIndex;
				if (rowIndex < 0 || rowIndex >= 12)
					return;

				if (trackIndex < 0 || trackIndex >= AppFlags.bankTrackCount)
					return;

	    		p = buttonArray[rowIndex];
	    		instrumentMode = false;
	    	}
		} catch (RuntimeException e) {
			return;
		}
		
		ParameterBank s = currentTrack;
		try {
			if (!instrumentMode) {
				// With autoInit, the stored value wins. -128 means nothing is stored, so the live
				// parameter is shown instead.
				if (autoInit) {
	    			final TrackSlot b = s.bankStates[trackIndex];
	    			
	    			int value = readParam8(9, b);
	    			if (value == -128) {
	    				value = b.params.getParameterByte(9);
	    			}
	    			
	    			p.setValue(value, b.params.getOption(1) == 1);
				} else {
	    			final TrackSlot b = s.bankStates[trackIndex];
	    			p.setValue(b.params.getParameterByte(9), b.params.getOption(1) == 1);
				}
			} else {
		    	if (autoInit) {
		    		final TrackSlot b = s.instruments[trackIndex];
		    		
		    		int value = readParam8(3, b);
		    		if (value == -128) {
		    			value = b.params.getParameterByte(3);
		    		}
		
		    		p.setValue(value, b.params.getOption(0) == 1);
		    	} else {
		    		final TrackSlot b = s.instruments[trackIndex];
		    		p.setValue(b.params.getParameterByte(3), b.params.getOption(0) == 1);
		    	}
			}
		} catch (RuntimeException e) {
		}
	}
    
}
