package unnamed;

import com.jalvilix.audio.composer.MidiEvent;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class Sequencer extends AbstractSynth implements Playable,
		Lifecycle2, Controllable {

	public static boolean isPluginMode = false;
	public static boolean allowAutoInit = true;
	public static final PlayMode defaultMode = PlayMode.DEFAULT;

	public boolean started;
	public int savedStep;
	public int savedTick;
	public Clock clock;
	public ParameterBank currentTrack;
	public ParameterBank[] tracks;
	public int activeIndex;
	public int viewIndex;
	public int viewOffset;
	public PatternList history;
	public int currentIndex;
	public long positionTicks;
	public float outputGain;
	public int outputGainPercent;
	public Transport transport;
	public float peakLevel;
	public int levelPercent;
	public float speedFactor;
	public long tickBase;
	public int speedPercent;
	public boolean audible;
	public long ticksPerBar;
	public int stepCount;
	public boolean pendingStop;
	public long frameBase;
	public boolean playing;
	public boolean recording;
	public boolean paused;
	public ModifierArray[] modifiers;
	public boolean bypassed;
	public ModifierArray[][] modifierGrid;
	public ModifierArray[] modifiersAlt;
	public ModifierArray[][] modifierGridAlt;
	public int position;
	public int step;
	public double pitchRatio;
	public int tick;
	public boolean externalSync;
	public boolean muted = false;
	public boolean soloed = false;
	public boolean looped = false;
	public boolean locked = false;
	public boolean armed = false;
	public boolean followQueue = false;
	public String title = null;
	public boolean inputActive = false;
	public boolean autoRecord = false;
	public int lastChainIndex = 0;
	public boolean isActive = false;
	public int pendingSteps = 0;
	public int queuedSwitch = 0;
	public int repeatMarker = 0;
	public long[] controllerValues = new long[12];
	public long[] controllerTimes = new long[12];
	public long lastEventTime = 0L;
	public boolean waitingForSync = false;
	public boolean startPending = false;
	public long positionFrames = 0L;
	public boolean recordingFinished = false;
	public boolean modified = false;
	public EventQueue2 eventQueue2 = new EventQueue2 (32);
	public boolean chainRewound = false;
	public EditRecord pendingRecord = new EditRecord ();
	public boolean cursorActive = false;
	/**
	 * Writes the working track back into its slot in tracks. activeIndex -1 means no slot is
	 * bound. Any exception is swallowed.
	 */
	public final ChangeListener refreshTask = new ChangeListener () {
		@Override
		public void onChange () {
			try {
				Sequencer sequencer = Sequencer.this;
				int index = sequencer.activeIndex;
				if (index != -1) {
					sequencer.tracks[index] = GridOps.copyBank(sequencer.currentTrack);
				}
			} catch (Exception e) {
			}
		}
	};
	public boolean snapshotPending = false;
	public int snapshotIndex = -1;
	public int[] snapshotOrder = null;
	public ParameterBank activeBank = null;
	public int activeProgramIndex = -1;
	public ChannelBuffer activeProgram = null;
	public int blockIndex = -1;
	public boolean includeSound = false;
	public boolean includeRouting = false;
	public boolean includeNotes = false;
	public boolean includeAutomation = false;
	public int[] mapping = null;
	public int instrumentSourceIndex = -1;
	public InstrumentSettings instrumentSettings = null;
	public int arpIndex = -1;
	public ArpSettings arpeggio = null;
	public int settingsSourceIndex = -1;
	public ParamMask settingsMask = null;
	public EventQueue2 primaryQueue = new EventQueue2 (512);
	public EventQueue2 secondaryQueue = new EventQueue2 (512);

	public static class Slot {
		public Cell target;
		public short delay;
		public byte channel;

		/**
		 * The argument order is target, channel, delay, which differs from the order of the
		 * fields.
		 */
		public Slot (Cell target, byte channel, short delay) {
			this.target = target;
			this.delay = delay;
			this.channel = channel;
		}
	}

	public void switchPattern (int index) {
		ChannelBuffer target;
		ChannelBuffer source;
		ParameterBank src0 = activeBank;
		ParameterBank t = null;

		source = activeProgram;

		// With a mapping, the source comes from a bank built by selectTracks. That bank is
		// released at the end, and activeProgram is rebound to its buffer.
		if (mapping != null) {
			t = src0 = GridOps.selectTracks(src0, mapping);
			activeProgram = source = src0.channelBuffers[activeProgramIndex];
		}

		target = currentTrack.channelBuffers[index];

		// When the source is the target buffer, nothing is transferred or reset.
		if (source != target) {
			target.reset ();
			for (Note note : target.notes) {
				note.reset ();
			}

			GridOps.transferBuffer(source, target, blockIndex,
					includeSound, includeRouting, includeNotes, includeAutomation);

			if (blockIndex != -1) {
				currentTrack.setBusPosition (src0.currentLevel,
						currentTrack.currentLevel, index, blockIndex);
			}

			// Sound or routing changes need the target channel stopped and rebound to its index.
			if (includeSound || includeRouting) {
				target.stop ();
				target.bindChannel (index);
			}
		}

		if (t != null) {
			t.releaseAll();
		}

		resetPendingState();
		refreshAllOutputs();
	}

	// converts an absolute tick into a fractional bar index
	public final float tickToBar (long tick, long[] barLengths) {
		int bar = 0;
		long barStart = 0L;

		while (true) {
			long length = getBarLength (bar, barLengths);
			long barEnd = barStart + length;

			if (barEnd > tick) {
				return (float) bar + (float) ((double) (tick - barStart) / length);
			}

			bar++;
			barStart = barEnd;
		}
	}

	public void scheduleUpdate () {
		new Marker (0, refreshTask);
	}

	public void resetPosition (boolean reloadPattern) {
		positionTicks = 0L;
		positionFrames = 0L;
		clearAccumulators ();
		clearDirty ();
		resetHold ();
		position = 0;
		setColumnLatch (0);
		step = 0;
		tick = 0;
		setZoom (0.0F);
		savedStep = 0;
		savedTick = 0;

		if (reloadPattern && inputActive) {
			reselectFirstPattern (true);
		}
	}

	public void setSpeedPercent (int percent, boolean normalize) {
		// A normalized change is ignored while externally synced, so only the non-normalized path
		// can set speed then. Example: 150 gives a factor of 1.5.
		if (!normalize || !externalSync) {
			speedPercent = percent;
			speedFactor = percent / 100.0F;
			if (normalize) {
				updateZoom ();
			}
		}
	}

	public void refreshCurrentTrack () {
		for (final ParameterBank t : tracks) {
			// Only the stored bank that is currentTrack is silenced. If currentTrack is not in
			// tracks, nothing happens.
			if (t == currentTrack) {
				t.silence ();
			}
		}
	}

	public void switchPatternOnTracks (int index, int[] trackIndices) {
		ChannelBuffer source;
		ChannelBuffer target;
		ParameterBank src0 = activeBank;
		ParameterBank t = null;

		source = activeProgram;

		if (mapping != null) {
			t = src0 = GridOps.selectTracks(src0, mapping);
			activeProgram = source = src0.channelBuffers[activeProgramIndex];
		}

		int trackCount = trackIndices == null ? tracks.length
				: trackIndices.length;

		// A null trackIndices means every track, and the same holds in the other copy methods.
		for (int t0 = 0; t0 < trackCount; t0++) {
			ParameterBank feeder = trackIndices == null ? tracks[t0]
					: tracks[trackIndices[t0]];

			target = feeder.channelBuffers[index];

			if (target != source) {
				GridOps.transferBuffer(source, target,
						blockIndex, includeSound, includeRouting, includeNotes,
						includeAutomation);

				if (blockIndex != -1) {
					feeder.setBusPosition (src0.currentLevel,
							feeder.currentLevel, index, blockIndex);
				}
			}
		}

		if (t != null) {
			t.releaseAll();
		}

		resetPendingState();
		refreshAllOutputs();
	}

	public int getTranspose () {
		return currentTrack.transpose;
	}

	public int getActiveIndex () {
		// While a cursor record is pending and no track is bound, its index is reported instead.
		if (cursorActive && activeIndex == -1) {
			return pendingRecord.index;
		}
		return activeIndex;
	}

	public void replaceClip (int trackIndex, NoteMask mask) {
		ParameterBank destination = getDefaultPattern();
		ParameterBank source = tracks[trackIndex];
		boolean emptySource;

		if (trackIndex == activeIndex) {
			currentTrack.silence ();
		}

		NoteMask scene = mask.copy();
		// Emptiness is taken from the copy before it is cleared, and the caller's mask is not
		// touched.
		emptySource = scene.isEmpty();
		scene.clear();

		GridOps.copyClip(source, destination, scene, null);

		setBank(destination, trackIndex);

		// Realtime mode always refreshes. Otherwise an empty source only clears the waiting state.
		if (isRealtimeMode()) {
			refreshAllOutputs();
		} else if (emptySource) {
			clearWaiting();
		} else {
			refreshAllOutputs();
		}
	}

	public void setOutputGainPercent (int percent, boolean normalize) {
		outputGainPercent = percent;
		outputGain = percent / 100.0F;
		if (normalize) {
			updateZoom ();
		}
	}

	public void moveLoopTrack (int destIndex) {
		int sourceIndex = arpIndex;
		int i1, i2;

		ParameterBank t1, t2;

		t1 = tracks[sourceIndex];
		TrackBuffer[] m1 = t1.auxBuffers;
		// Resets the source buffers only when the source is the live track.
		if (sourceIndex == activeIndex) {
			for (final TrackBuffer m : m1) {
				m.reset();
			}
			t1.masterBuffer.reset ();
		}

		t2 = tracks[destIndex];
		boolean current0 = t2 == currentTrack;
		ArpSettings settings = arpeggio;

		i1 = settings.indices.length;

		if (t1 != t2) {
			for (i2 = 0; i2 < i1; i2++) {
				int n2 = settings.indices[i2];
				GridOps.copyBuffer(m1[n2], t2.auxBuffers[n2], 0);
				t2.setPositionWithOffset (t1.currentLevel, t2.currentLevel,
						n2);
				// Copies into the current track are stopped and reassigned so playback picks up
				// the new data.
				if (current0) {
					t2.auxBuffers[n2].stop ();
					t2.auxBuffers[n2].assign(n2, -1);
				}
			}

			if (settings.includeSettings) {
				GridOps.copyFilter(t1.masterBuffer, t2.masterBuffer, 0);
				t2.masterValue = t1.masterValue;
				t2.setPosition (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.masterBuffer.stop ();
					t2.masterBuffer.flush();
				}
			}
		}

		clearAllState ();
		refreshAllOutputs();
	}

	public int getCurrentSize () {
		return currentTrack.currentLevel;
	}

	public void resetState (boolean resetToStart, boolean isTransportStop,
			boolean fullReset, boolean retrigger) {
		if (fullReset) {
			recording = false;
		}

		paused = false;
		waitingForSync = false;
		startPending = false;

		resetPosition (resetToStart);
		setLiveMode (false);
		scheduleStep (0);

		// With a pending cursor record its pattern is requeued. Otherwise the queue, counts and
		// record are dropped and the track stops at the reset position.
		if (cursorActive) {
			int p = pendingRecord.index;
			queuePattern (p, 0, 0);
			sendSetting (p, 0, 0);
		} else {
			resetCounts ();
			eventQueue2.clear();
			pendingRecord.reset ();
			currentTrack.stopAt (position, tick);
		}

		chainRewound = false;

		if (repeatMarker > 0) {
			repeatMarker = 0;
		}

		if (bypassed && retrigger) {
			updateVolume ();
			updateBeatCount ();
		}
	}

	public void clearTrack (int trackIndex) {
		ParameterBank fill = getTrack (trackIndex);

		fill = GridOps.copyBank(fill);
		fill.name = "";
		fill.info = null;
		fill.finishAllTracks ();

		setBank (fill, trackIndex);

		refreshAllOutputs();
	}

	public void setLevel (int percent, boolean normalize) {
		levelPercent = percent;
		float previousLevel = peakLevel;
		// Maps 0..100 percent onto 2..28 before formatting. Example: 50 gives 15.
		peakLevel = TimeFormatter.format (percent * 26.0F / 100.0F + 2.0F);
		if (outputGain != 0.0F) {
			// Rescales the gain so previousLevel times gain stays the same, clamped to -1..1.
			// Example: level 15 and gain 0.5, moving to level 28, gives about 0.268, so the
			// percent becomes 26 after truncation.
			float currentLimit = (previousLevel * outputGain) / peakLevel;
			if (currentLimit > 1.0F) {
				currentLimit = 1.0F;
			} else if (currentLimit < -1F) {
				currentLimit = -1F;
			}

			outputGain = currentLimit;
			outputGainPercent = (int) (currentLimit * 100F);
		}
		if (normalize) {
			updateZoom ();
		}
	}

	public void copyPatternToTracks (int[] destTrackIndices) {
		int sourceIndex = arpIndex;
		int i1, i2;

		ParameterBank t1, t2;

		t1 = tracks[sourceIndex];
		TrackBuffer[] m1 = t1.auxBuffers;
		if (sourceIndex == activeIndex) {
			for (final TrackBuffer m : m1) {
				m.reset();
			}
			t1.masterBuffer.reset ();
		}

		ArpSettings settings = arpeggio;

		i1 = settings.indices.length;

		int trackCount = destTrackIndices == null ? tracks.length
				: destTrackIndices.length;

		for (i2 = 0; i2 < trackCount; i2++) {
			t2 = destTrackIndices == null ? tracks[i2]
					: tracks[destTrackIndices[i2]];

			// The source track is skipped as a destination.
			if (t2 == t1) {
				continue;
			}

			boolean current0 = t2 == currentTrack;

			for (int i3 = 0; i3 < i1; i3++) {
				int index = settings.indices[i3];
				GridOps.copyBuffer(m1[index], t2.auxBuffers[index], 0);
				t2.setPositionWithOffset (t1.currentLevel, t2.currentLevel,
						index);
				if (current0) {
					t2.auxBuffers[index].stop ();
					t2.auxBuffers[index].assign(index, -1);
				}
			}

			if (settings.includeSettings) {
				GridOps.copyFilter(t1.masterBuffer, t2.masterBuffer, 0);
				t2.masterValue = t1.masterValue;
				t2.setPosition (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.masterBuffer.stop ();
					t2.masterBuffer.flush();
				}
			}
		}

		clearAllState ();
		refreshAllOutputs();
	}

	public ParameterBank getTrack (int trackIndex) {
		return getTrackOrCurrent (trackIndex, false);
	}

	public void resetChain () {
		history.reset ();
		refreshAllOutputs ();
		reselectFirstPattern (false);
	}

	public void setArmed (boolean v, boolean sendMessage) {
		if (v != armed) {
			armed = v;
			// Disarming drops queued records and the pending cursor. Message 88 is sent only when
			// the state changes.
			if (!v) {
				eventQueue2.clear();
				cursorActive = false;
				pendingRecord.reset ();
			}

			if (sendMessage) {
				sendMidiMessage (88, (byte) (v ? 1 : 0), -1, -1, false);
			}
		}
	}

	public void moveInstrument (int targetIndex) {
		final int i1;
		int i2, i3, i4;

		ParameterBank t1, t2;

		i1 = instrumentSourceIndex;
		t1 = tracks[i1];
		FilterSet filter = t1.busBuffer;
		TrackBuffer[] channels = t1.busChannels;
		if (i1 == activeIndex) {
			filter.reset ();
			for (final TrackBuffer b : channels) {
				b.reset();
			}
		}

		t2 = tracks[targetIndex];
		boolean current0 = t2 == currentTrack;
		InstrumentSettings settings = instrumentSettings;

		i2 = settings.indices.length;

		if (t1 != t2) {
			if (settings.includeBus) {
				GridOps.copyBus(filter, t2.busBuffer, 0);
				t2.setBusLength (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.busBuffer.stop ();
					t2.busBuffer.selectAll();
				}
			}

			for (i3 = 0; i3 < i2; i3++) {
				i4 = settings.indices[i3];
				GridOps.copyBuffer(channels[i4], t2.busChannels[i4], 0);
				t2.setBusChannelLength (t1.currentLevel, t2.currentLevel, i4);
				if (current0) {
					t2.busChannels[i4].stop ();
					t2.busChannels[i4].assign(i4, -1);
				}
			}
		}

		clearAllState ();
		refreshAllOutputs();
	}

	public ParameterBank getTrackOrCurrent (int trackIndex,
			boolean getCurrentIfActive) {
		return getCurrentIfActive && isTrackActive (trackIndex) ? currentTrack
				: tracks[trackIndex];
	}

	public void finishStop (boolean flush) {
		playing = false;
		paused = true;
		if (flush) {
			flushOutputs();
		}

		if (recording) {
			endRecording ();
			resetEnvelopes ();
		}

		setColumnLatch (position);
		setZoom (tick);
		savedStep = step;
		savedTick = tick;

		// Clears both buffers, mutes the current track and releases every event in the FIFO.
		new Marker (25, new ChangeListener () {
			@Override
			public void onChange () {
				Sequencer.getBufferA (Sequencer.this).clear();
				Sequencer.getBufferB (Sequencer.this).clear();
				Sequencer.this.currentTrack.muteAllAux ();
				Sequencer.this.currentTrack.muteAll();
				Iterator iterator = Sequencer.getEventFifo (Sequencer.this).iterator();
				while (iterator.hasNext ()) {
					((MidiEvent) iterator.next()).release ();
				}
			}
		});

		if (inputActive) {
			setRowCursor (currentIndex);
		}

		System.gc();

		if (pendingStop) {
			pendingStop = false;
			audible = false;
		}
	}

	public void reselectFirstPattern (boolean trigger) {
		int pattern1;

		// An empty chain leaves currentIndex and the row cursor at -1 and triggers nothing.
		if (history.count > 0) {
			currentIndex = 0;
			setRowCursor (0);
			pattern1 = history.entries[currentIndex].index;
		} else {
			currentIndex = -1;
			setRowCursor (-1);
			pattern1 = -1;
		}

		if (trigger && pattern1 != -1) {
			triggerPattern (pattern1, true);
		}
	}

	public void selectTrack (ParameterBank newBank, int bar0, int beat0) {
		ParameterBank previous = currentTrack;
		// Reselecting the same bank does nothing, not even resetting counts.
		if (newBank == previous) {
			return;
		}

		resetCounts ();

		if (previous != null) {
			boolean inTracks = false;
			for (ParameterBank t : tracks) {
				if (t == previous) {
					inTracks = true;
					break;
				}
			}
			// A bank found in tracks is only deactivated. Any other bank, such as one built by
			// selectTracks or getDefaultPattern, is disposed and released here.
			if (inTracks) {
				previous.deactivate();
			} else {
				previous.dispose();
				previous.releaseAll();
			}
		}

		float previousTempo;

		// The tempo is read before the switch so it can be compared with the new bank's tempo. -1
		// means no rescale.
		previousTempo = isActive ? getClampedTempo()
				: -1.0F;

		// shift queued events by the transpose difference of the new bank
		if (playing && AppFlags.advancedMode) {
			// Must run before currentTrack is replaced, since the old transpose is read from it.
			// Example: old 2 and new 5 raise every queued note by 3.
			int toAdd = newBank.transpose - currentTrack.transpose;
			if (toAdd != 0) {
				Iterator x = primaryQueue.iterator();
				while (x.hasNext ()) {
					((MidiEvent) x.next ()).note += toAdd;
				}

				Iterator y = secondaryQueue.iterator();
				while (y.hasNext ()) {
					((MidiEvent) y.next ()).note += toAdd;
				}
			}
		}

		currentTrack = newBank;

		float newTempo = getClampedTempo();

		newBank.setSpeed(newTempo, bar0, beat0,
				AppFlags.advancedMode && (AppFlags.optionBits & 0x10) == 16);

		if (previousTempo != -1.0F && previousTempo != newTempo) {
			rescaleTempo (previousTempo, newTempo);
		}

		updateTiming ();
		recalcTempo (true);
		refreshOutput();
		clock.sync(getTrackLength ());
		refreshTrackDisplay();
		updateBarCount();
	}

	public void copyInstrumentToTracks (int[] destTrackIndices) {
		final int i1;
		int i2, i3, i4;

		ParameterBank t1, t2;
		i1 = instrumentSourceIndex;
		t1 = tracks[i1];
		FilterSet filter = t1.busBuffer;
		TrackBuffer[] channels = t1.busChannels;
		if (i1 == activeIndex) {
			filter.reset ();
			for (final TrackBuffer a : channels) {
				a.reset();
			}
		}

		InstrumentSettings settings = instrumentSettings;
		i2 = settings.indices.length;

		final int trackCount = destTrackIndices == null ? tracks.length
				: destTrackIndices.length;

		for (i3 = 0; i3 < trackCount; i3++) {
			t2 = destTrackIndices == null ? tracks[i3]
					: tracks[destTrackIndices[i3]];

			if (t2 == t1) {
				continue;
			}

			boolean current0 = t2 == currentTrack;

			if (settings.includeBus) {
				GridOps.copyBus(filter, t2.busBuffer, 0);
				t2.setBusLength (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.busBuffer.stop();
					t2.busBuffer.selectAll();
				}
			}

			for (i4 = 0; i4 < i2; i4++) {
				int n4 = settings.indices[i4];
				GridOps.copyBuffer(channels[n4], t2.busChannels[n4], 0);
				t2.setBusChannelLength (t1.currentLevel, t2.currentLevel, n4);
				if (current0) {
					t2.busChannels[n4].stop ();
					t2.busChannels[n4].assign(n4, -1);
				}
			}
		}

		clearAllState ();
		refreshAllOutputs();
	}

	public int getOffset () {
		return currentTrack.offset;
	}

	public void setPatternParams (int a, int frameLength, boolean autoKill,
			boolean tap, boolean lock) {
		currentTrack.channelBuffers[a].applyParams (frameLength, autoKill, tap, lock, a);
	}

	public void setPosition (int p) {
		int width;

		width = currentTrack.currentLevel;
		if (p < 0) {
			p = width - 1;
		} else if (p >= width) {
			p = 0;
		}
		int previous = position;
		// Any negative p wraps to the last column and any p at or past the width wraps to 0. With
		// width 4, -1 gives 3 and 4 gives 0.
		if (p != previous) {
			long barTicks = ticksPerBar;
			// Moves by whole bars and keeps the offset inside the bar. Example: ticksPerBar 96,
			// previous 1, p 3 and positionTicks 120 give 120 - 96 + 288 = 312.
			positionTicks = positionTicks - previous * barTicks + barTicks * p;
			position = p;
			// While playing, the column latch is left as it is.
			if (!playing) {
				setColumnLatch (p);
			}
		}
	}

	public void moveTrack (int destIndex) {
		final int i1;

		ParameterBank t1, t2;
		i1 = settingsSourceIndex;
		t1 = tracks[i1];
		if (i1 == activeIndex) {
			t1.masterBuffer.reset ();
		}
		t2 = tracks[destIndex];
		boolean current0 = t2 == currentTrack;
		ParamMask settings = settingsMask;

		if (t1 != t2) {
			// For the current track the setters are used so live state follows. Other tracks get
			// plain field writes.
			if (settings.copyOffsets) {
				if (current0) {
					setOffset(t1.offset);
				} else {
					t2.offset = t1.offset;
				}

				int i2 = t1.flags.length;

				for (int i3 = 0; i3 < i2; i3++) {
					t2.flags[i3] = t1.flags[i3];
				}
			}
			if (settings.copyGain) {
				t2.masterBuffer.setMode(1);
				// Under external sync, gain is written to the field even for the current track.
				if (current0 && !externalSync) {
					setGain(t1.gain);
				} else {
					t2.gain = t1.gain;
				}
				GridOps.copyMasterSettings(t1.masterBuffer, t2.masterBuffer, 0);
				t2.setMasterLength (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.masterBuffer.stop ();
				}
			}
			if (settings.copyPan) {
				if (current0) {
					setPan(t1.pan, false);
				} else {
					t2.pan = t1.pan;
				}
			}
			if (settings.copyTranspose) {
				if (current0) {
					setTranspose(t1.transpose);
				} else {
					t2.transpose = t1.transpose;
				}
			}
			if (settings.copyLength) {
				int oldWidth = t2.currentLevel;
				if (current0) {
					setCurrentLevel(t1.currentLevel);
				} else {
					t2.changeWidth(oldWidth, t1.currentLevel);
				}
			}
			if (current0) {
				t2.masterBuffer.flush();
			}
			// The chain is rebuilt only when source and destination differ. The multi-track
			// version always rebuilds.
			history.rebuild();
		}

		clearAllState();
		refreshAllOutputs();
	}

	public int getChainLength () {
		return history.count;
	}

	public void play (boolean sync, boolean isSyncStart,
			boolean beatCountOnly) {
		clearAccumulators();

		// A second play while playing acts as stop. finishStop is posted to the TaskRunner instead
		// of being run here.
		if (playing) {
			TaskRunner.post(new Runnable () {
				@Override
				public void run () {
					Sequencer.this.finishStop(sync);
				}
			});
			return;
		}

		// take the next queued pattern, switching track first if it asks for one
		EditRecord next = null;
		if (!cursorActive && armed && eventQueue2.size() > 0) {
			try {
				EditRecord polled = (EditRecord) eventQueue2.poll();
				boolean switched;
				try {
					// With followQueue, a record that names a track switches to that track. The
					// record after it, if any, becomes the next pattern instead.
					switched = followQueue && polled.index >= 0;
					if (switched) {
						activeIndex = polled.index;
						selectTrack (tracks[polled.index], 0, 0);
						queuedSwitch = 1;
					}
				} catch (NoSuchElementException e) {
					switched = false;
				}
				if (!switched) {
					next = polled;
				} else if (eventQueue2.size() > 0) {
					next = (EditRecord) eventQueue2.poll();
				}
			} catch (NoSuchElementException e) {
			}
		}

		if (paused) {
			if (position == 0 && tick == 0) {
				prepareStart();
				if (inputActive && recording && autoRecord) {
					startRecording(false, false);
				}
			} else {
				markCurrentEnded();
			}
		} else {
			prepareStart();
			if (inputActive) {
				int index = currentIndex;
				if (index != -1) {
					if (next != null) {
						// When a queued record waits, the chain index steps back one, wrapping to
						// the last entry, instead of triggering the current entry. chainRewound
						// records this.
						if ((currentIndex = index - 1) < 0) {
							currentIndex = history.count - 1;
						}
						chainRewound = true;
					} else {
						triggerPattern(history.entries[index].index, true);
					}
				}
			}
		}

		boolean wasPaused = paused;
		boolean synced = externalSync;
		if (synced) {
			if (isSyncStart) {
				waitingForSync = false;
			} else if (!wasPaused || positionTicks == 0L) {
				waitingForSync = true;
				startPending = true;
				return;
			}
		}

		started = true;
		playing = true;
		paused = false;
		if (!synced) {
			startPending = true;
		}

		if (next != null) {
			pendingRecord = next;
			cursorActive = true;
		}

		if (sync) {
			if (wasPaused) {
				long ticks = positionTicks;
				// A paused position off a bar boundary resumes mid-bar. Example: ticksPerBar 96
				// and 150 ticks (remainder 54) resume, while 192 starts from the bar.
				if (ticks != 0L && ticks % ticksPerBar != 0L) {
					resumeFromPosition();
					return;
				}
			}
			startFrom(position, tick);
		}
	}

	public void markCurrentEnded () {
		currentTrack.finishRecording();
		recordingFinished = true;
	}

	public void selectPattern (int index) {
		int previousIndex;
		PatternList list;
		EditRecord p;

		list = history;

		// Wraps once by the chain length. With count 5, -1 gives 4 and 5 gives 0.
		if (index < 0) {
			index = index + list.count;
		} else if (index > list.count - 1) {
			index = index - list.count;
		}

		previousIndex = currentIndex;
		currentIndex = index;

		if (isChainMode()) {
			// In chain mode, stepping back from an entry of the active pattern to an entry of a
			// different pattern sets repeatMarker. Any forward step clears it.
			if (index < previousIndex) {
				EditRecord[] entries = history.entries;
				p = entries[index];

				if (previousIndex >= 0) {
					int previousPattern = entries[previousIndex].index;
					if (previousPattern == activeIndex
							&& p.index != previousPattern) {
						repeatMarker = 1;
					} else {
						repeatMarker = 0;
					}
				}
			} else if (index > previousIndex) {
				repeatMarker = 0;
			}
		}

		if (index >= 0) {
			p = history.entries[index];
			// The pending record takes the mode and repeat count of the chosen entry before it is
			// triggered.
			pendingRecord.mode = p.mode;
			pendingRecord.repeats = p.repeats;
			triggerSilent (p.index, true);
		}

		setRowCursor(index);

		lastChainIndex = currentIndex;
		notifyChainChanged();
	}

	public void copyTrackSettingsToTracks (int[] destTrackIndices) {
		final int i1;
		int i2, i3;

		ParameterBank t1, t2;
		i1 = settingsSourceIndex;
		t1 = tracks[i1];
		if (i1 == activeIndex) {
			t1.masterBuffer.reset ();
		}
		ParamMask copy = settingsMask;

		final int trackCount = destTrackIndices == null ? tracks.length
				: destTrackIndices.length;

		for (i2 = 0; i2 < trackCount; i2++) {
			t2 = destTrackIndices == null ? tracks[i2]
					: tracks[destTrackIndices[i2]];

			if (t2 == t1) {
				continue;
			}

			boolean current0 = t2 == currentTrack;

			if (copy.copyOffsets) {
				if (current0) {
					setOffset(t1.offset);
				} else {
					t2.offset = t1.offset;
				}

				int i5 = t1.flags.length;

				for (i3 = 0; i3 < i5; i3++) {
					t2.flags[i3] = t1.flags[i3];
				}
			}
			if (copy.copyGain) {
				t2.masterBuffer.setMode(1);
				if (current0 && !externalSync) {
					setGain(t1.gain);
				} else {
					t2.gain = t1.gain;
				}
				GridOps.copyMasterSettings(t1.masterBuffer, t2.masterBuffer, 0);
				t2.setMasterLength (t1.currentLevel, t2.currentLevel);
				if (current0) {
					t2.masterBuffer.stop ();
				}
			}
			if (copy.copyPan) {
				if (current0) {
					setPan(t1.pan, false);
				} else {
					t2.pan = t1.pan;
				}
			}
			if (copy.copyTranspose) {
				if (current0) {
					setTranspose(t1.transpose);
				} else {
					t2.transpose = t1.transpose;
				}
			}
			if (copy.copyLength) {
				int oldWidth = t2.currentLevel;
				if (current0) {
					setCurrentLevel(t1.currentLevel);
				} else {
					t2.changeWidth(oldWidth, t1.currentLevel);
				}
			}
			if (current0) {
				t2.masterBuffer.flush();
			}
		}

		history.rebuild();
		clearAllState ();
		refreshAllOutputs();
	}
}
