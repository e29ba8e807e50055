package unnamed;
import android.os.Handler;
import android.os.HandlerThread;
import com.jalvilix.android.common.seekbar.CustomProgressBar;

public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler
{
	
	public ChannelRow[] auxSliderRowsC;
	public ControlPanel controller;
	public MixerSliders lockListener;
	public boolean autoInit;
	public int bankIndex2;
	public SelectorBar filterBank;
	public SlotRowView[] stepViews;
	public SelectorBar clipListener;
	public EffectStage delayStage;
	public EffectStage reverbStage;
	public SeekStepSet[] bufferChannels;
	public SlotRowView[] buttonViews;
	public ExtraView overlayView;
	public GlideControl glideControl;
	public StatusPanel cursor;
	public ActionButtons actionButtons;
	public LedDriver cutoffListener;
	public HeaderPanel headerPanel;
	public SlotRowView[] channelButtons;
	public SelectorBar ampEnvelope;
	public boolean panelFlag;
	public StepLayout detailPanel;
	public ControlButtons levelMeter;
	public InfoPanel infoPanel;
	public StepButton[] busArray;
	public ArpController arpController;
	public SelectorBar automationListener;
	public LinkPanel linkSink;
	public RackSelector chorusRack;
	public ControlBinding bottomBar;
	public HandlerThread handlerThread;
	public RackSelector reverbRack;
	public TrackView[] buttonArray;
	public MixerViews clock2;
	public RackSelector bankStore;
	public EffectStage echoStage;
	public boolean active3;
	public ClipCell[] clipCells;
	public boolean active22;
	public RackSelector phaserRack;
	public ChannelRow[] auxSliderRowsB;
	public ControlPanel controlPanel;
	public boolean metronomeEnabled = false;
	public int pageIndex = -1;
	public boolean autoAdvance = false;
	public boolean hasPendingEdit = false;
	public boolean cutoffActive = false;
	public boolean fineMode = false;
	public int cycleIndex = 0;
	public int selectedColumn;
	public int displayMode;
	public int baseOffset2;
	public boolean dualValues;
	public int currentPage;
	public boolean[] rowFlags;
	public boolean[] columnFlags;
	public Runnable refreshTask2;
	public int pendingCount;
	public int activeTrack;
	public SyncState syncState;
	public ChannelRow[][] gridCells;
	public PanelControl[] channelHeaders;
	public FilterViews[] envelopeArray;
	public Handler handler;
	public Handler handler2;
	public int frameCounter;
	public double fpsSmoothed;
	
	public void setPlaying(boolean playing)
	{
		try
		{
			ArpController controller = this.arpController;
			if (controller != null)
			{
				controller.setAnimationA(playing);
			}
		}
		catch (Exception e)
		{
		
		}
	}
	
	public void updateStepStates()
	{
		if (busArray != null)
		{
			try
			{
				int stepLength = getCurrentLength();
				StepButton[] buttons = busArray;
				// busArray needs one entry per channel; any failure drops the rest of the update
				// silently.
				for (int count = AppFlags.channelCount, i = 0; i < count; i++)
				{
					StepKey[] pads = buttons[i].keys;
					for (int j = 0, l = pads.length; j < l; j++)
					{
						// Pads at or past the current length are out of range, e.g. length 12 on
						// 16 pads leaves pads 12-15 out.
						pads[j].setInRange(j < stepLength);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void clearHandlers()
	{
		this.handler = null;
		this.handler2 = null;
	}
	
	@Override
	public void onKeyEvent(EffectSlot pad, int stepX, int stepY, int velocity)
	{
		// Runs only while the fine grid is active and bit 0 of padFlags is set.
		if (this.isFineGridActive() && (AppFlags.padFlags & 1) == 1)
		{
			int count = AppFlags.auxCount;
			int index = activeIndex2;
			for (int i = 0; i < count; i++)
			{
				if (AppFlags.matchesPad(i, index, stepX, stepY))
				{
					// Velocity is clamped to -100..100 first, so the byte cast never wraps.
					this.applyParamValue(i, 41, (byte)Keys.clamp(velocity, -100, 100), false, -1);
					if (i == this.activeIndex2)
					{
						refreshActiveTrackView();
					}
				}
			}
			// The decay timer starts once per event, even when no pad matched.
			triggerDecayTimer();
		}
	}
	
	@Override
	public void onTouchEvent(EffectSlot pad, int eventType, int stepX, int stepY, int velocity)
	{
		
	}
	
	@Override
	public void setColumnIndex(int columnIndex)
	{
		// The slot is read before super changes it, so the old row can be told apart and redrawn
		// without its highlight.
		int oldX = this.currentSlot;
		super.setColumnIndex(columnIndex);
		if (oldX != this.currentSlot)
		{
			this.setTrackMode(0, false, false);
			refreshDisplay();
			this.onHide();
			this.onReset2();
			updateLevelMeter();
			updateMeter2();
			this.refreshFaderPosition();
			this.refreshSeekValue();
			ArpController controller = this.arpController;
			if (controller != null)
			{
				controller.refresh();
			}
			if (this.autoAdvance)
			{
				// currentSlot already holds the new column by now, so releaseLock resets the track
				// at the new slot.
				this.releaseLock();
			}
			this.resetCallbacks();
			this.refreshStartStep(true);
			this.updateFaderStates();
			this.refreshPlayback();
			this.updateStepRows();
			if (buttonViews != null)
			{
				this.updateRowView(oldX);
				this.updateRowView(columnIndex);
			}
			if (stepViews != null)
			{
				this.updateStepView(oldX);
				this.updateStepView(columnIndex);
			}
			if (busArray != null)
			{
				this.refreshSlider(oldX);
				this.refreshSlider(columnIndex);
			}
			if (channelButtons != null)
			{
				this.updateRowViewB(oldX);
				this.updateRowViewB(columnIndex);
			}
		}
		else
		{
			if (buttonViews != null)
			{
				this.updateRowView(columnIndex);
			}
			if (stepViews != null)
			{
				this.updateStepView(columnIndex);
			}
			if (busArray != null)
			{
				this.refreshSlider(columnIndex);
			}
			if (channelButtons != null)
			{
				this.updateRowViewB(columnIndex);
			}
		}
	}
	
	public void sendValue(int id, int slot)
	{
		FilterViews viewHolder = this.envelopeArray[slot];
		// Slot 2 has no active flag to send; a wrong subtype for the slot throws on the cast and
		// is swallowed.
		if (viewHolder != null && slot != 2)
		{
			try
			{
				if (viewHolder.trackId == id)
				{
					Engine2 value = this.findStepEntry(id, slot);
					switch (slot)
					{
						case 0:
						{
							viewHolder.setActive(((ChannelBuffer)value).active);
							break;
						}
						case 1:
						{
							viewHolder.setActive(((Instrument)value).active);
							break;
						}
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void sendNote(int index, int velocity, byte scope)
	{
		// velocity goes in as the parameter id and scope as the value.
		this.sendPatchValue(this.currentTrack.notes[index], velocity, scope, -1);
		this.refreshPatternIndex();
	}
	
	public void stopThread()
	{
		if (handlerThread != null)
		{
			// The field is nulled after quitting, so calling this twice is harmless.
			handlerThread.quit();
			handlerThread = null;
		}
	}
	
	public void nudgeUp()
	{
		// With an empty chain nothing is selected; otherwise the index moves up by one with no
		// wrap here.
		if (patternChain.length == 0)
		{
			return;
		}
		this.selectPattern(patternIndex + 1);
	}
	
	public void updateFilters()
	{
		if (this.cutoffListener != null)
		{
			try
			{
				boolean focused = this.fineMode;
				// When focused the widget shows the output state, otherwise whether something is
				// pressed.
				this.cutoffListener.update(focused, focused ? this.isOutputEnabled : this.hasPressed());
			}
			catch (RuntimeException x)
			{

			}
		}
		// Each widget has its own try, so one failing does not skip the other.
		if (this.headerPanel != null)
		{
			try
			{
				boolean focused = this.cutoffActive;
				this.headerPanel.update(focused, focused ? this.isOutputEnabled : this.hasPressed());
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updateTuning()
	{
		if (this.cursor != null)
		{
			try
			{
				this.cursor.setActive(!AppFlags.isMuted());
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updateGates()
	{
		if (busArray != null)
		{
			try
			{
				int steps = getTrackLength();
				StepButton[] views = busArray;
				for (int count = AppFlags.channelCount, i = 0; i < count; i++)
				{
					StepKey[] pads = views[i].keys;
					for (int j = 0, l = pads.length; j < l; j++)
					{
						// every other group of steps is shaded
						pads[j].setShaded(j / steps % 2 == 1);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void stopStages()
	{
		try
		{
			if (this.delayStage != null)
			{
				this.delayStage.stop();
			}
			if (this.reverbStage != null)
			{
				this.reverbStage.stop();
			}
		}
		catch (RuntimeException x)
		{

		}
	}
	
	public void resetAll()
	{
		AppFlags.resetState();
		this.resetEditState();
	}
	
	public void applyPatchValue(Note pad, int id, byte value, boolean push, int source)
	{
		if (this.autoInit)
		{
			// In this mode the value is recorded first, and the synth only hears it live while not
			// enabled.
			this.applyNoteValue(pad, id, value, this.bankIndex2, this.baseOffset2, Preferences.noteMode);
			if (!this.enabled)
			{
				pad.synth.setParam(id, value);
				// -1 means no MIDI source, so nothing is sent.
				if (source != -1)
				{
					this.sendMidiMessage(source, value, -1, -1, false);
				}
			}
		}
		else
		{
			// Gain is recorded only when enabled and recording, but the synth is always updated.
			if (this.enabled && this.recording)
			{
				this.applyGainValue(pad, id, value, push);
			}
			pad.synth.setParam(id, value);
			if (source != -1)
			{
				this.sendMidiMessage(source, value, -1, -1, false);
			}
		}
		// Pending changes are flushed on every path.
		this.flushPending();
	}
	
	public void releaseLock()
	{
		if (this.autoAdvance)
		{
			this.currentTrack.resetTrack(currentSlot);
		}
		// The flag is cleared whether or not a reset ran, so a second call does nothing.
		this.autoAdvance = false;
	}
	
	public void refreshLevels()
	{
		updateVolume(true, true);
	}
	
	public void updateTrackLevels()
	{
		if (buttonArray != null)
		{
			try
			{
				int mode = this.displayMode;
				if (mode == 2)
				{
					for (int count = AppFlags.auxCount, i = 0; i < 12; i++)
					{
						if (i < count)
						{
							buttonArray[i].setSwapped(this.dualValues);
						}
					}
				}
				else
				{
					for (int count = AppFlags.channelCount, i = 0; i < 12; i++)
					{
						int j = (this.displayMode == 1 ? i + 12 : i);
						if (j >= count)
						{
							continue;
						}
						buttonArray[i].setSwapped(this.dualValues);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updateMixers()
	{
		try
		{
			if (this.controlPanel != null)
			{
				this.controlPanel.setBank(this.baseOffset2, this.bankIndex2);
			}
			if (this.controller != null)
			{
				this.controller.setBank(this.baseOffset2, this.bankIndex2);
			}
			if (this.bottomBar != null)
			{
				this.bottomBar.setBank(this.baseOffset2, this.bankIndex2);
			}
		}
		catch (RuntimeException x)
		{

		}
	}
	
	public void updateLevelMeter()
	{
		if (levelMeter != null)
		{
			try
			{
				GridBase engine = this.getSelectedTrack();
				AbstractSynth value = engine.synth;
				if (this.autoInit)
				{
					byte velocity = this.readParam8(9, engine);
					// -128 means the step holds no value, so the synth's own parameter is shown.
					levelMeter.setValue(velocity == -128 ? (int)value.getParam(9) : (int)velocity);
				}
				else
				{
					levelMeter.setValue(value.getParam(9));
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void refreshLevel()
	{
		AppFlags.updateState();
		this.fpsSmoothed = this.getCurrentLevel();
	}
	
	public void sendPatchValue(Note note, int id, byte value, int source)
	{
		note.synth.storeParam(id, value);
		if (source != -1)
		{
			this.sendMidiMessage(source, value, -1, -1, false);
		}
		this.flushPending();
	}
	
	public void releaseEdit()
	{
		if (this.hasPendingEdit)
		{
			this.currentTrack.resetAux(this.activeIndex2);
		}
		// The flag is cleared even when nothing was pending.
		this.hasPendingEdit = false;
	}
	
	public void clearIndex()
	{
		this.currentPage = -1;
	}
	
	public void updateVolume(boolean slider, boolean displays)
	{
		if (this.detailPanel != null || this.overlayView != null)
		{
			try
			{
				float floatValue;
				int volume;
				if (this.autoInit)
				{
					short param = this.readParam16(1, this.currentTrack.master);
					// -32640 marks an unset value, the current level is used then
					if (param == -32640)
					{
						floatValue = this.getCurrentLevel();
					}
					else
					{
						floatValue = LevelScale.toLevel(param);
					}
					volume = Preferences.toProgress(floatValue);
					StepLayout window = this.detailPanel;
					if (window != null)
					{
						window.setLevel(floatValue);
						// slider drives only the detail panel bar, displays only the overlay.
						if (slider)
						{
							this.detailPanel.levelBar.setProgress(volume);
						}
					}
					ExtraView overlay = this.overlayView;
					if (overlay != null && displays)
					{
						overlay.setLevel(floatValue);
						overlay.levelBar.setProgress(volume);
					}
				}
				else
				{
					floatValue = this.getCurrentLevel();
					volume = Preferences.toProgress(floatValue);
					StepLayout window = this.detailPanel;
					if (window != null)
					{
						window.setLevel(floatValue);
						if (slider)
						{
							this.detailPanel.levelBar.setProgress(volume);
						}
					}
					ExtraView overlay = this.overlayView;
					if (overlay != null && displays)
					{
						overlay.setLevel(floatValue);
						overlay.levelBar.setProgress(volume);
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
		// The link level is updated even when neither panel exists.
		if (this.linkSink != null)
		{
			try
			{
				this.linkSink.setLevel(this.getCurrentLevel());
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updateTrackProgress()
	{
		if (buttonArray != null)
		{
			try
			{
				int mode = this.displayMode;
				if (mode == 2)
				{
					for (int count = AppFlags.auxCount, i = 0; i < 12; i++)
					{
						// The widget is read before the count check, so buttonArray needs all
						// twelve entries here even when fewer tracks exist.
						TrackView view = buttonArray[i];
						if (i < count)
						{
							view.setActivity(this.currentTrack.auxTracks[i].getActivity());
						}
					}
				}
				else
				{
					for (int count = AppFlags.channelCount, i = 0; i < 12; i++)
					{
						TrackView view = buttonArray[i];
						int j = (this.displayMode == 1 ? i + 12 : i);
						if (j >= count)
						{
							continue;
						}
						view.setActivity(this.currentTrack.channels[j].getActivity());
					}
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updatePitchBend()
	{
		if (this.linkSink != null)
		{
			try
			{
				this.linkSink.setLevel(this.getCurrentLevel());
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void updatePadStates()
	{
		StepButton[] views = this.busArray;
		if (views != null)
		{
			try
			{
				ParameterBank track = this.currentTrack;
				for (int count = AppFlags.channelCount, i = 0; i < count; i++)
				{
					StepButton button = views[i];
					ChannelBuffer channel = track.channels[i];
					// The last flag is true only for cycleIndex 4 or 5.
					button.setState(channel.active, channel.locked, i == this.currentSlot, this.cycleIndex == 4 || this.cycleIndex == 5);
					button.setContent(track.hasContent(channel));
				}
			}
			catch (RuntimeException x)
			{

			}
		}
	}
	
	public void releaseAll()
	{
		this.actionButtons = null;
		this.headerPanel = null;
		this.ampEnvelope = null;
		this.stopTimer();
		this.bufferChannels = null;
		this.clearCaches();
		this.arpController = null;
		this.glideControl = null;
		this.releasePressedPads();
		this.buttonViews = null;
		this.clock2 = null;
		this.echoStage = null;
		Preferences.viewCount = 0;
	}
	
	@Override
	public void toggleEnabled()
	{
		super.toggleEnabled();
		this.syncPlaybackController();
		if (this.inputActive)
		{
			this.onPresetLoaded();
			// countA is only recomputed while not recording.
			if (!this.recording)
			{
				this.countA = this.currentIndex - this.countB;
			}
			this.refreshSelection();
		}
	}
	
	@Override
	public void setColumnLatch(int latch)
	{
		int oldX = this.columnPos;
		super.setColumnLatch(latch);
		// && binds tighter than ||, so picking latch 0 again while already at 0 still pushes the
		// latch to every selector.
		if (oldX != this.columnPos || latch == 0 && oldX == 0)
		{
			if (this.ampEnvelope != null)
			{
				this.ampEnvelope.setLatch(latch);
			}
			if (this.filterBank != null)
			{
				this.filterBank.setLatch(latch);
			}
			if (this.clipListener != null)
			{
				this.clipListener.setLatch(latch);
			}
			if (this.automationListener != null)
			{
				this.automationListener.setLatch(latch);
			}
			if (this.chorusRack != null)
			{
				this.chorusRack.setLatch(latch);
			}
			if (this.reverbRack != null)
			{
				this.reverbRack.setLatch(latch);
			}
			if (this.bankStore != null)
			{
				this.bankStore.setLatch(latch);
			}
			if (this.phaserRack != null)
			{
				this.phaserRack.setLatch(latch);
			}
			if (Preferences.latchFollow)
			{
				this.syncLatchedPattern(latch, false);
			}
		}
	}
	
	public void dispatchValue(int index, int value, byte param, int action, boolean latch, int source)
	{
		// Any action other than 0, 1 or 2 is ignored.
		switch (action)
		{
			case 0:
			{
				this.sendParamChange(index, value, param, latch, source);
				break;
			}
			case 1:
			{
				this.applyParamValue(index, value, param, latch, source);
				break;
			}
			case 2:
			{
				this.sendStepValue(value, param, latch, source);
				break;
			}
		}
	}
	
	public boolean hasTrackChanged()
	{
		TrackSlot track = this.getActiveSlot();
		int index = this.pageIndex;
		// -1 means no page is selected, which never counts as a change.
		if (index == -1)
		{
			return false;
		}
		return this.activeTrack != track.pages[index].trackId;
	}
	
	public void onPatchChanged(int index, byte velocity, boolean push, boolean record)
	{
		// push sends even while the metronome is enabled.
		if (push || !this.metronomeEnabled)
		{
			super.sendShortMessage(index, velocity, record);
			if (index == this.activeIndex2)
			{
				this.playNote(index, velocity, false, true);
			}
		}
		// The envelope refresh needs active22, a refresh task and active3; a source of another
		// type throws on the cast and is swallowed.
		if (this.active22 && this.refreshTask2 != null)
		{
			try
			{
				if (this.active3)
				{
					((SynthEnvelopeSource)this.getActiveSlot().source).refreshEnvelope();
				}
			}
			catch (RuntimeException x)
			{
				
			}
		}
	}
}
