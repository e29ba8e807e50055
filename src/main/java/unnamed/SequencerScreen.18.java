package unnamed;
import android.os.Handler;
import com.jalvilix.android.common.view.DynamicTextView;

public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler {

	public HeaderPanel headerPanel;
	public KnobControl[] filterGroups;
	public KnobControl[] controlGroups;
	public int bankIndex2;
	public boolean flagReady;
	public KnobControl[] envelopeGroups;
	public SeekStepSet[] bufferChannels;
	public Channel[] channelButtons;
	public ControlPanel controller;
	public boolean dualChannel;
	public StepLayout detailPanel;
	public TransportLayout controlsPanel;
	public StepButton[] busArray;
	public ButtonHolder[] buttonArray;

	public int pageIndex = -1;

	public boolean hasPendingEdit = false;


	public boolean pendingInstant = false;

	public boolean instantMode = false;

	public int bankModeB;
	public int layoutMode;
	public int trackOffset;

	public int activeTrack;

	public int lastSlot2;

	public Marker decayTimer;

	public Runnable refreshTask5;

	public FilterViews[] envelopeArray;

	public Marker gateListener;
	public ChangeListener holdListener;
	public Marker panListener;
	public ChangeListener deviceLink;
	public Marker redrawTimer;
	public ChangeListener decayListener;

	public Handler handler;

	public int tickCountdown;
	public int lastTick;
	public double lastTempo;

	@Override
	public void setPatternParams(int activeMark, int offsetMark, boolean fineEnabled, boolean lengthLocked, boolean zoomEnabled) {
		
		// The superclass applies the parameters first, and the page reset then works on the new
		// state.
		super.setPatternParams(activeMark,offsetMark,fineEnabled,lengthLocked,zoomEnabled);
		
		resetForPage(activeMark);
		
	}

	public void setValueAndRefresh(Note param, byte value, int source) {
		
		param.setValue(value);
		if(source != -1){
			// A value of -1 is sent as 0. A source of -1 means nothing is sent.
			sendMidiMessage(source, (value==-1 ? 0 : value), -1, -1, false);
		}
		refreshDisplay();
	}

	public void applyEditValue(byte value) {
		
		// Acts only when an edit slot is pending and the track has changed.
		if (lastSlot2 != -1 && hasTrackChanged()) {
		
			StateTracker[] auxs = (StateTracker[]) getActiveSlot().pages[pageIndex].entries;
		
			StateTracker aux = auxs[activeTrack];
			
			if (aux != null) {
			
				CellValues data = aux.values;
				
				switch (lastSlot2) {
				
					// Case 6 sets the upper bound and pulls the lower one down if needed, so low
					// never ends above high.
					case 6:{
						data.high = value;
						if (value < data.low) {
							data.low = value;
						}
						break;
					}
					// Case 5 sets the lower bound and pushes high up if needed, keeping low <=
					// high.
					case 5:{
						data.low = value;
						if (value > data.high) {
							data.high = value;
						}
						break;
					}
					case 4:{
						data.setValue(value);
						break;
					}
				}
				// Clearing the pending slot makes later calls do nothing until a new slot is
				// chosen. It stays set when the track entry is null.
				lastSlot2 = -1;
				refreshDisplay();
				onTick();
			}
		}
	}

	public void refreshButtonViews() {
		
		if (buttonArray != null) {
			try {
				// Assumes at least 12 entries. An exception stops the loop, leaving the earlier
				// views refreshed.
				for (int i = 0; i < 12; i++) {
					buttonArray[i].view.refresh();
				}
			} catch (RuntimeException re) {
				// views not ready yet
			}
		}
	}

	public void refreshAll3(){
		
		pushMixerState();
		
		refreshRowViews();
		
		refreshLabels();

		updateStepMeters();
		
		refreshSliders();
		
		updateTrackProgress();
		
		refreshSwitchStates();
		
		updateRowValues();
		
	}

	/**
	 * The timer is created once. Later calls only restart it, so setDecayActive(true) runs on the
	 * first call only.
	 */
	public void triggerDecayTimer() {
		if(redrawTimer!=null){
			redrawTimer.restart();
		} else {
			setDecayActive(true);
			redrawTimer = new Marker(120, 1, decayListener);	
		}
	}

	public void updateParameter(int paramIndex, int trackIndex) {
		
		if(busArray != null) {
		
			try {
				
				Engine2 device = patch.engines[paramIndex];
				
				StepKey[] param = busArray[paramIndex].keys;
				
				Cell v = device.cells[bankIndex2][trackIndex];

				param[trackIndex].update(v.value, v.mode, autoEnabled);
				
			} catch (RuntimeException re) {

			}
		
		}
	}

	public void removeTrack(int track){

		// Track indexes at or beyond the track count are ignored.
		if (AppFlags.trackCount > track) {
			
			closeSlot2(track, -1);
			resetTrackControllers(track);
		}
		
	}

	@Override
	public void handleKeyEvent(EffectSlot button, int gridButtonCode, int id, int velocity, int parentID) {
		
		if (!isFineGridActive()) {
			
			return;
			
		}
		
		// Bit 0 of inputMode turns on realtime input. Without it, key events are dropped.
		boolean rt = ((AppFlags.inputMode & 1) == 1);
		
		if (rt) {

			// A velocity curve of 0 leaves the raw velocity untouched.
			if (AppFlags.velocityCurve != 0) {
				velocity = clampVelocity(velocity);
			}

			int trackIndex = activeIndex2;
			for(int i = 0, max = AppFlags.trackCount; i < max; i++){

				if(AppFlags.matchesTrackKey(i, trackIndex, gridButtonCode, id)){
					sendLevelIfAllowed(i, (byte) velocity);
				}
			}

			int slotIndex = currentSlot;
			for(int i = 0, max = AppFlags.slotCount; i < max; i++){
				
				if(AppFlags.matchesSlotKey(i, slotIndex, gridButtonCode, id)){
					setStepState(i, false);
				}
				
			}

			if(AppFlags.matchesControlKey(gridButtonCode, id)){

				// keys 0-23 address steps, 24-47 address slots
				int key = Keys.controlMap.indexOf(velocity);
				if (key == 200) {
					clearAllSteps();
				} else if (key >= 0 && key < 24) {
					setStepState(key, false);
				} else if (key >= 24 && key < 48) {
					selectItemAt(key - 24);
				}
			}
			
			triggerDecayTimer();
			
		}
		
	}

	@Override
	public void advance(boolean flag, boolean b2, boolean api) {
		
		// State is captured before super.advance so the changes it makes can be detected
		// afterwards.
		int originalProp = activeIndex;
		
		if (api && canResume()) {
			setMasterValue(1);
		}
		
		boolean armedProp = armed2;
		
		boolean originalPlaying = enabled;
		
		super.advance(flag, b2, api);

		// Runs only on the stopped-to-playing transition, not when playback was already running.
		if (enabled && !originalPlaying) {
			
			if(!armedProp && inputActive) {				
				countA = currentIndex;
			}
			
			if (followEnabled) {			
				startFollowMode();
			} else {			
				startFreeMode();				
			}
			
		}
		
		syncPlaybackController();
		
		if(inputActive){
			if(!flagReady){
				// If the active index is unchanged, loading finishes at once; otherwise only
				// onPresetLoaded runs, later.
				if(activeIndex == originalProp){
					onInitHook();onPresetLoaded();
				} else {
					
					// the index changed meanwhile, so finish loading later
					Dispatcher.post(new Runnable() {

						@Override
						public void run() {
							onPresetLoaded();
						}
						
					});
				}
			}
		}
		
	}

	public void setParamValue(int index, byte value) {
		
		setValueAndRefresh(patch.notes[index], value, -1);
		
		refreshSelectionState();
		
	}

	public void selectItemAt(int position) {
		// Positions at or beyond the slot count are ignored.
		if(AppFlags.slotCount > position)
			releaseSlot(position);
	}

	public void refreshBufferViews() {
		
		if (bufferChannels != null) {
			try {
				for (SeekStepSet channel : bufferChannels) {
					channel.view.refresh();
				}
			} catch (RuntimeException re) {
			}
		}
	}

	public void updateFrequencyLabels(int alias, int index) {

			FilterViews facade = envelopeArray[index];
			if (facade != null) {
				try {
					Envelope filter = findSourceModel(alias, index);

					DynamicTextView[] displayViews = facade.labels;
					DynamicTextView[] displayViews2 = facade.mirrorLabels;
					int size = displayViews.length;
					int[] frequencies = filter.getFrequencies(size);
					for (int i = 0; i < size; i++) {
						// A hair space separates the number from the unit. The same text goes to
						// both label rows, so they must be at least as long as labels.
						String s1 = String.valueOf(frequencies[i]) + "\u200aHz";
						displayViews[i].setText(s1);
						displayViews2[i].setText(s1);
					}
				} catch (RuntimeException ex) {

				}
			}
		
	}

	public void triggerHoldTimer() {
		// Without a detail panel no hold timer is started.
		if(detailPanel == null)
			return;
		
		if(gateListener!=null){
			gateListener.restart();
		} else {
			gateListener = new Marker(300, 1, holdListener);
		}
	}

	/**
	 * lastTick -1 marks that no tick has been seen yet.
	 */
	public void resetTickState() {
		tickCountdown = 48;
		lastTick = -1;
		lastTempo = getTempo();
	}

	public void toggleFlags(){
		// Flips pendingInstant and copies the new value into instantMode, so both fields always
		// match after this call.
		instantMode = (pendingInstant ^= true);
		
	}

	@Override
	public void handleMidiEvent(EffectSlot button, int gridButtonCode, int id, int velocity, int source) {
		if (!isFineGridActive())
			return;
		
		Handler messageHandler = handler;
		// While a handler is installed, every event goes to it and realtime handling is skipped.
		// The message carries velocity as what, the grid code as arg1 and the id as arg2.
		if(messageHandler != null){
			// stop the first phase - selection - of the automation feature
			clearHandlers();
			
			messageHandler.sendMessage(messageHandler.obtainMessage(velocity, gridButtonCode, id));
			return;
		}
		
		boolean rt =  (AppFlags.inputMode & 1) == 1;
		
		if(rt){

			if (AppFlags.velocityCurve != 0) {
				velocity = clampVelocity(velocity);
			}
			
			int trackIndex = activeIndex2;
			for(int i = 0, max = AppFlags.trackCount; i < max; i++){

				if(AppFlags.matchesTrackKey(i, trackIndex, gridButtonCode, id)){
					setRowValue(i, (byte) velocity, (byte) source);
				}
			}
			
			int slotIndex = currentSlot;
			for(int i = 0, max = AppFlags.slotCount; i < max; i++){
				
				if(AppFlags.matchesSlotKey(i, slotIndex, gridButtonCode, id)){
					sendNoteOff(i, (byte) velocity, (byte) source);
				}
				
			}

			if(AppFlags.matchesControlKey(gridButtonCode, id)){

				// control keys are laid out in blocks: 24 slots, 24 slot toggles, 24 mutes,
				// 12 tracks, 24 links, 12 track clears, 64 steps and transport keys
				int key = Keys.controlMap.indexOf(velocity);
				if (key >= 0 && key < 24) {
					refreshSlot(key, (byte) source);
				} else if (key >= 24 && key < 48) {
					toggleSlot(key - 24);
				} else if (key >= 48 && key < 72) {
					resetTrackMute(key - 48);
				} else if (key >= 72 && key < 84) {
					removeTrack(key - 72);
				} else if (key == 84) {
					patch.resetTracks();
					refreshDisplay();
					refreshAllStates();
				} else if (key >= 85 && key < 109) {
					resetTrackLink(key - 85);
				} else if (key >= 109 && key < 121) {
					clearTrackSteps(key - 109);
				} else if (key == 121) {
					patch.resetSlots();
					refreshDisplay();
					refreshAllStates();
				} else if (key == 126) {
					stepBackward();
				} else if (key == 127) {
					stepForward();
				} else if (key >= 128 && key < 192) {
					selectStep(key - 128);
				} else if (key == 200) {
					stopAll();
					resetPosition();
				} else if (key == 201) {
					advance(true, false, true);
				} else if (key == 202) {
					scheduleUpdate(true, true);
				} else if (key == 203) {
					setArmed(true);
				}
			}
			
			triggerDecayTimer();
		}
		
	}

	@Override
	public void setMixerSelectionState(int mode) {
		
		int previous = activeIndex2;
		
		super.setMixerSelectionState(mode);
		
		// The full refresh runs only when the selection really changed. Both the previous group
		// and the new one are redrawn.
		if (previous != activeIndex2) {
			refreshTrackHeader();
			refreshTrackControls();
			refreshTrackLabels();
			refreshTrackColors();
			if (pageIndex != -1) {
				refreshEditPage();
			}
			refreshMixerRow();
			refreshPanels();
			refreshTrackState();
			if (hasPendingEdit) {
				refreshEditOverlay();
			}
			refreshMeters();
			refreshSendLevels();
			refreshDeviceState();
			if (envelopeGroups != null) {
				refreshEnvelopeGroup(previous);
				refreshEnvelopeGroup(mode);
			}
			if (controlGroups != null) {
				refreshControlGroup(previous);
				refreshControlGroup(mode);
			}
			if (filterGroups != null) {
				refreshFilterGroup(previous);
				refreshFilterGroup(mode);
			}
			refreshSelection();
			return;
		}
		
		// With an unchanged selection, only the groups for mode are refreshed.
		if (envelopeGroups != null) {
			refreshEnvelopeGroup(mode);
		}
		if (controlGroups != null) {
			refreshControlGroup(mode);
		}
		if (filterGroups != null) {
			refreshFilterGroup(mode);
		}
		
	}

	public void setPatchValueByIndex(int trackIndex, int paramIndex, byte value) {
		
		applyPatchValue(patch.notes[trackIndex], paramIndex, value, false, -1);

		refreshPatchValues();
		
	}

	public void selectPreviousItem() {
		// With no patterns there is nothing to select.
		if(patterns.count == 0)
			return;
		
		selectPattern(patternIndex - 1);
	}

	public int stepSelection(boolean forward) {
		
		boolean follow = followEnabled;
		
		int activeInstanceId = -1;
		
		int selected = -1;
		
		int ctt = -1;
		
		// a failed lookup leaves the defaults in place
		try {
			if (follow) {
				activeInstanceId = (playQueue.size() > 0 ? ((EditRecord) playQueue.peekLast()).index : -1);
			}
			try {
				// A failure here still leaves the follow lookup's result in activeInstanceId.
				selected = (hasSelection ? selectedEntry.index : -1);
				ctt = activeIndex;
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		
		// A queued play entry in follow mode wins over the selection, which wins over the active
		// index.
		if (follow && activeInstanceId >= 0) {
			ctt = activeInstanceId;
		} else if (selected >= 0) {
			ctt = selected;
		}
		
		int maxnt = AppFlags.patternCount - 1;
		
		if (forward) {
			ctt++;
		} else {
			ctt--;
		}
		
		// Wraps at both ends. With 8 patterns maxnt is 7, so 7 forward gives 0. If every lookup
		// failed, ctt is -1, so backward gives 7 and forward gives 0.
		if (ctt < 0) {
			ctt = maxnt;
		} else if (ctt > maxnt) {
			ctt = 0;
		}
		
		return ctt;
	}

}
