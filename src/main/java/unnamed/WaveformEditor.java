/*
 * Keeps the state of a sample editor: start, end and middle markers over the loaded sample's
 * frames, the marker being edited, looping and playback. Setters change fields, and views catch up
 * through update methods and Runnables posted to them. Playback runs through SampleConsumer with a
 * Cancelable thread whose callbacks move the middle marker. loadSample swaps the sample, rebuilds
 * SampleStats, applies pending markers (possibly saving them to a .mrk file) and posts a full view
 * refresh.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.audio.view.WaveformDetailVisualizer;
import com.jalvilix.audio.view.WaveformMarkers;
import com.jalvilix.audio.view.WaveformVisualizer;

import java.io.File;
import java.util.StringTokenizer;

public class WaveformEditor {
	public String projectName;	
	public int viewMode = 0;	
	public int selectedIndex = -1;
	public AudioSample sampleData;	
	public SampleConsumer playback;
	public StatusPanel toolbar;
	public boolean dirty = false;
	
	public SampleInfo currentFile;
	/**
	 * loadSample sets this only when the loaded file is null or not a project file; describeSample
	 * and the combined name and path read it.
	 */
	public SampleInfo secondFile;

	public int startPos = 0;
	public int endPos = 0;
	public int middlePos = 0;
	/**
	 * Supplies the format and channel count used when no sample is loaded; its directory also
	 * marks which files count as recordings.
	 */
	public RecordingContext.ExportSettings newSampleInfo;
	
	public DynamicSolidTextView startLabel;
	public DynamicSolidTextView endLabel;
	public DynamicSolidTextView lengthLabel;
	public DynamicSolidTextView infoLabel;
	public HorizontalSeekBar startSeekBar;
	public HorizontalSeekBar endSeekBar;
	public HorizontalSeekBar middleSeekBar;

	public WaveformDetailVisualizer secondDetailView;
	public WaveformVisualizer secondVisualizer;

	public WaveformDetailVisualizer detailView;
	public WaveformVisualizer topVisualizer;

	public WaveformMarkers markers;

	/**
	 * Null when no sample is loaded; the getters below then fall back to raw positions or 0.
	 */
	public SampleStats sampleBuffer;

	public boolean looping;
	
	// marker being edited: 0 = start, 1 = end, 2 = middle
	public int mode = -1;
	public boolean firstRun = true;
	
	/**
	 * Built by updateTexts and describeSample, then copied into the labels by the posted tasks
	 * below.
	 */
	public String startText;
	public String endText;
	public String lengthText;
	public String infoText;

	public static boolean autoScroll = true;
	
	public static int hitTolerance = 200;
	public static int warnLevelDb = 15; 
	public static int midLevelDb = 50;
	public static int cutLevelDb = -15;
	public static int floorLevelDb = -25;
	public static int lengthMs = 1000;

	/**
	 * getFrameRate inverts the interval in seconds: 40 ms gives 25 and 1000 ms gives 1, while 0
	 * gives Infinity because the division is done in float.
	 */
	public static int frameIntervalMs = 1000;
	
	/**
	 * Used both to join and to split marker files. StringTokenizer treats each character of it as
	 * a delimiter and skips empty tokens.
	 */
	public static String separator = "|";
	/**
	 * The middle position when playback started. startPlayback resumes from it while playing, and
	 * resetMiddle returns to it.
	 */
	public int lastMiddle = 0;
	
	public static float getLengthSeconds() { return (float)lengthMs / 1000; }
	public static float getFrameRate() { return 1f / ((float)frameIntervalMs / 1000f); }
	
	public void refreshAll() {
		refreshState();
		refreshPositions();
	}
	
	/**
	 * Posted from the playback callbacks so the middle marker and the detail views follow the
	 * playing position.
	 */
	public Runnable refreshTask = new Runnable() {
		
		@Override
		public void run() {
			updateMiddlePosition();
			refreshState();
		}
	};

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}
	
	/**
	 * The mode before playback switched to the middle marker; stopCallback restores it.
	 */
	public int savedMode = 2;
	public boolean followCursor = true;
	
	public void refreshPositions() {
		updateStartPosition();
		updateEndPosition();
		updateMiddlePosition();
	}	
	
	/**
	 * Without stats the raw frame position is returned; otherwise snapStart adjusts it using
	 * hitTolerance.
	 */
	public float getStartTime() {
		if (sampleBuffer == null)
			return startPos;
		return sampleBuffer.snapStart(startPos, hitTolerance, true);
	}

	public float getEndTime() {
		if (sampleBuffer == null)
			return endPos;
		return sampleBuffer.snapEnd(endPos, hitTolerance, true);
	}

	/**
	 * The highest frame index, or 0 with no sample; a sample with no frames gives -1.
	 */
	public int getLastSampleIndex() {
		if (sampleBuffer == null)
			return 0;
		return sampleBuffer.getFrameCount() - 1;
	}	
	
	/**
	 * Once playback has stopped, this ends the thread and refreshes the toolbar, yet still moves
	 * the middle this time. The position is clamped to endPos and truncated: 5000.7 with end 4800
	 * gives 4800, and 1200.9 gives 1200.
	 */
	public Callback playCallback = new Callback() {
		
		@Override
		public void invoke() {
			if (!playback.isRunning()) {
				stopPlaybackThread();
				if (toolbar != null)
					toolbar.refresh();
			}			
			if (followCursor) {
				float pos = playback.getPosition();
				float end = (float)endPos;
				setMiddlePos((int)(pos > end ? end : pos));
				markers.post(refreshTask);	
			}			
		}
	};
	
	/**
	 * If the cursor reached or passed the end marker, the middle is reset through resetMiddle;
	 * then the mode saved at start is restored.
	 */
	public Callback stopCallback = new Callback() {
		
		@Override
		public void invoke() {
			if (middlePos >= endPos)
				resetMiddle();
			setMode(savedMode);
			markers.post(refreshTask);
		}
	};
	
	public Cancelable playThread = null;

	/**
	 * Does nothing while a thread exists, so a second start cannot overwrite savedMode with the
	 * forced middle mode 2.
	 */
	public synchronized void startPlaybackThread() {
		if (playThread == null) {
			playThread = new Cancelable(playCallback, stopCallback, 25L);
			playThread.setPriority(Thread.NORM_PRIORITY);
			savedMode = mode;
			lastMiddle = middlePos;
			setMode(2);
			playThread.start();
		}
	}
	
	public synchronized void stopPlaybackThread() {
		if (playThread != null) {
			playThread.cancel();
			playThread = null;
		}
	}

	/**
	 * Project files get <name>.mrk in the project folder, and any other file shares orig.mrk
	 * there. Nothing is written without a current file, and RuntimeExceptions from the write are
	 * dropped.
	 */
	public void saveMarkers() {
		String markers = encodeMarkers();
		
		String prefix = StorageDirs.getProjectDir(projectName).getAbsolutePath();
		if (currentFile != null) {
			String path;
			if (isProjectFile(currentFile)) {
				path = FileNameUtils.joinPath(prefix, currentFile.name) + ".mrk";
			} else {
				path = FileNameUtils.joinPath(prefix, "orig") + ".mrk";
			}			
			try {
				FileOpener.write(markers.getBytes(), path);
			} catch (RuntimeException e) { }
		}
	}
	
	/**
	 * Reads the file saveMarkers writes. currentFile must be non-null because isProjectFile reads
	 * its path. A missing file leaves the markers unchanged.
	 */
	public void loadMarkers() {
		
		String prefix = StorageDirs.getProjectDir(projectName).getAbsolutePath();
		String path;
		if (isProjectFile(currentFile)) {
			path = FileNameUtils.joinPath(prefix, currentFile.name) + ".mrk";
		} else {
			path = FileNameUtils.joinPath(prefix, "orig") + ".mrk";
		}					
		if (new File(path).exists()) {
			try {
				byte[] data = FileOpener.readAll(path);
				restoreMarkers(new String(data));
			} catch (RuntimeException e) { }
		}
	}
	
	// format: start|end|middle|mode
	public final String encodeMarkers() {
		// Example: start 100, end 4800, middle 250 and mode 2 give 100|4800|250|2.
		StringBuffer sb = new StringBuffer();

		sb.append(startPos);
		sb.append(separator);
		sb.append(endPos);
		sb.append(separator);		
		sb.append(middlePos);
		sb.append(separator);	
		sb.append(mode);
	
		return sb.toString();
	}
	
	public final void restoreMarkers(String markers) {
		// Fields are applied in order until one fails: 100|4800 sets start and end, then the
		// missing middle throws and is caught, which leaves middle and mode as they were.
		try {
			StringTokenizer tokenizer = new StringTokenizer(markers, separator);
			
			String val; 
			val = tokenizer.nextToken(); setStartPos(Integer.parseInt(val));
			val = tokenizer.nextToken(); setEndPos(Integer.parseInt(val));
			val = tokenizer.nextToken(); setMiddlePos(Integer.parseInt(val));
			val = tokenizer.nextToken(); setMode(Integer.parseInt(val));		
				
		} catch (RuntimeException e) { }
	}
	
	public String getCombinedPath() {
		if (currentFile != null && secondFile != null) {
			return StorageDirs.combinedPath(projectName, currentFile.path, secondFile.path);
		} else {
			return null;
		}			
	}
	
	public String getCombinedName() {
		if (currentFile != null && secondFile != null) {
			return StorageDirs.combinedName(projectName, currentFile.path, secondFile.path);
		} else {
			return null;
		}			
	}	
	
	public String clipboardPath() {
		return FileNameUtils.joinPath(StorageDirs.getProjectDir(projectName).getAbsolutePath(), "clipboard") + FileNameUtils.extension(16);
	}
	
	public String recordingTempPath() {
		return FileNameUtils.joinPath(StorageDirs.getProjectDir(projectName).getAbsolutePath(), "tmp.rec");
	}	
	
	public String newSamplePath() {
		return FileNameUtils.joinPath(StorageDirs.getProjectDir(projectName).getAbsolutePath(), "newsample") + FileNameUtils.extension(16);
	}	
	
	public void setLooping(boolean looping) {
		this.looping = looping;
		this.playback.setLooping(looping);
	}
	
	public void saveState() {
		pendingStart = startPos;
		pendingEnd = endPos;
		pendingMiddle = middlePos;
		pendingMode = mode;
		hasPending = true;
	}
	
	public boolean consumeFirstRun() {
		if (firstRun) {
			firstRun = false;
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * While playing, playback restarts from lastMiddle, otherwise from the middle marker, and runs
	 * up to endPos. The local startPos hides the field, hence this.startPos. Returns false with no
	 * sample.
	 */
	public boolean startPlayback() {
		if (sampleData == null) {
			return false;
		}
		float startPos = isPlaying() ? lastMiddle : middlePos;
		this.playback.play(sampleData, startPos, endPos, looping, this.startPos);
		startPlaybackThread();
		return true;
	}	
	
	/**
	 * The middle is reset and redrawn only when idle; the thread and playback are stopped in
	 * either case.
	 */
	public void stopAndReset() {
		if (!isPlaying()) {
			resetMiddle();
			updateMiddlePosition();
			refreshState();			
		}
		stopPlaybackThread();
		playback.stop();
	}

	/**
	 * Returns the channel count of the stats, or of newSampleInfo when no sample is loaded;
	 * callers compare it with 2 to show the second waveform views.
	 */
	public float getSpeed() {
		return sampleBuffer == null ? newSampleInfo.channelCount : sampleBuffer.getChannelCount();
	}	
	
	public boolean isPlaying() {
		return playback.isRunning();
	}
   	
    public boolean hasSample() {
    	return this.sampleData != null;
    }	    
    
    public boolean isLooping() {
    	return looping;
    }    
    
    /**
     * With no sample: "<new>", a zero length and the format from newSampleInfo. Otherwise the
     * second file picks the label (new recording, new sample or its shortened name), and length
     * and format come from the sample's reader.
     */
    public String describeSample() {
    	StringBuffer sb = new StringBuffer();

    	if (sampleData == null) {
    		RecordingContext.ExportSettings s = this.newSampleInfo;
    		sb.append("<new>, ");
    		sb.append(FormatText.describeLength(0L, 0));
    		sb.append(", ");
    		sb.append(FormatText.describeFormat(s.sampleRate, s.bitsPerSample, s.channelCount));
    	}
    	else {    		
	    	RecordingReader buf = sampleData.getReader();
	
	    	if (secondFile != null && secondFile.path != null && secondFile.name != null) {
		    	if (secondFile.path.startsWith(newSampleInfo.directory) && secondFile.name.equals("recording"))
		    		sb.append("<new recording>");
		    	else if (secondFile.path.equals(newSamplePath()))
		    		sb.append("<new sample>");
		    	else
		    		sb.append(TextUtil.shorten(secondFile.name, 22, ".."));
	    	} else {
	    		sb.append("<unknown>");
	    	}
	    	sb.append(", ");
	    	sb.append(FormatText.describeLength(buf.getLength(), buf.sampleRate));
	    	sb.append(", ");
	    	sb.append(FormatText.describeFormat(buf.sampleRate, buf.bitsPerSample, buf.channelCount));
    	}    	
    	return sb.toString();
	}

    /**
     * Each pending -1 falls back to a default: start 0, end the last index, middle 0, mode 2.
     * Pending (100, -1, -1, 0) on a 48000-frame sample gives 100, 47999, 0 and mode 0. Used values
     * are reset and then saved.
     */
    public void applyPending() {
    	if (hasPending) {
    		if (pendingStart != -1) {
    			setStartPos(pendingStart);
    			pendingStart = -1;
    		}
    		else {
    			setStartPos(0);
    		}
    		if (pendingEnd != -1) {
    			setEndPos(pendingEnd);
    			pendingEnd = -1;
    		}
    		else {
    			setEndPos(getLastSampleIndex());
    		}
    		if (pendingMiddle != -1) {
    			setMiddlePos(pendingMiddle);
    			pendingMiddle = -1;
    		}
    		else {
    			setMiddlePos(0);	
    		}
    		if (pendingMode != -1) {
    			setMode(pendingMode);
    			pendingMode = -1;
    		}
    		else {
    			setMode(2);
    		}
    		hasPending = false;

    		saveMarkers();
    	}
    	else {
    		setStartPos(0);
    		setEndPos(getLastSampleIndex());
    		setMiddlePos(0);
    		setMode(2);
    	}
    }
    

	/**
	 * -1 marks a value as unset; hasPending tells applyPending whether to read them at all.
	 */
	public int pendingEnd = -1, pendingMiddle = -1, pendingStart = -1, pendingMode = -1;
	public boolean hasPending = false;

	public void setPendingValues(int start, int end, int middle, int mode) {
		pendingStart = start;
		pendingEnd = end;
		pendingMiddle = middle;
		pendingMode = mode;
		
		hasPending = true;
	}
	
	/**
	 * Only a changed start or end rebuilds its text. The length is then given in frames and
	 * milliseconds: 24000 frames at 48000 Hz give 500 ms. The 1000L keeps the product in long
	 * range.
	 */
	public void updateTexts() {
		boolean modified = false;
		Resources r = startLabel.getContext().getResources();
		if (startPos != lastStart) {
			lastStart = startPos;
			startText = r.getString(StringIds.startFormat, String.valueOf(startPos));
			modified = true;
		}	
		if (endPos != lastEnd) {
			lastEnd = endPos;
			endText = r.getString(StringIds.endFormat, String.valueOf(endPos));
			modified = true;
		}
		if (modified) {
			int change = endPos - startPos;
			long millis1;

			if (sampleBuffer == null)
				millis1 = 0;
			else
				millis1 = change * 1000L / sampleBuffer.getSampleRate();
			
			lengthText = r.getString(StringIds.lengthFormat, String.valueOf(change) + " / " + TimeFormat.formatMillis(millis1));
			
			startLabel.post(updateLabelsTask);
		}		
	}
	
	public int getMiddlePos() {
		return middlePos;
	}

	public void updateMiddlePosition() {
		markers.setMiddlePos(middlePos);		
		middleSeekBar.setProgress(middlePos);
	}
	
	public void updateStartPosition() {
		markers.setStartPos(startPos);
		startSeekBar.setProgress(startPos);
	}

	public void updateEndPosition() {
		markers.setEndPos(endPos);
		endSeekBar.setProgress(endPos);
	}	
	
	public int lastStart = -1, lastEnd = -1;
	public Runnable updateLabelsTask = new Runnable() {
		
		@Override
		public void run() {
			startLabel.setText(startText);
			endLabel.setText(endText);
			lengthLabel.setText(lengthText);
		}
	};
	
	public Runnable infoTextTask = new Runnable() {
		
		@Override
		public void run() {
			infoLabel.setText(infoText);
		}
	};
	
	/**
	 * Full refresh after a load: sets the seek range to the last frame index, attaches stats to
	 * each waveform view, shows the second views only for two channels, enables edit with a sample
	 * or clipboard, then redraws the markers.
	 */
	public Runnable refreshViewsTask = new Runnable() {
		
		@Override
		public void run() {
			setSeekMax(getLastSampleIndex());			
			infoLabel.setText(infoText);			
			topVisualizer.setFloatBufferCursor(sampleBuffer);
			detailView.setFloatBufferCursor(sampleBuffer);	
			if (getSpeed() == 2) {
				secondVisualizer.setFloatBufferCursor(sampleBuffer);
				secondDetailView.setFloatBufferCursor(sampleBuffer);
				secondVisualizer.setVisibility(View.VISIBLE);
				secondDetailView.setVisibility(View.VISIBLE);
			}
			else {
				secondVisualizer.setFloatBufferCursor(null);
				secondDetailView.setFloatBufferCursor(null);
				secondVisualizer.setVisibility(View.GONE);
				secondDetailView.setVisibility(View.GONE);
			}
			markers.setFloatBufferCursor(sampleBuffer);

			if (toolbar != null) {
				toolbar.editButton.setEnabled(hasSample() || hasClipboard());
			}
			
			refreshAll();
		}
	};
	
	public void refreshState() {
		setCenterForMode(detailView);
		if (getSpeed() == 2)
			setCenterForMode(secondDetailView);
	}

	public Runnable updateDetailTask = new Runnable() {
		
		@Override
		public void run() {
			applyDetailModeTo(mode, detailView);
			applyDetailModeTo(mode, secondDetailView);
		}
	};
	
	/**
	 * Keeps a position inside [startPos, endPos]: with 100 and 4800, 50 gives 100 and 5000 gives
	 * 4800.
	 */
	public int clampToRange(int markerPos) {
		if (markerPos < startPos) {
			markerPos = startPos;
		} else if (markerPos > endPos) {
			markerPos = endPos;
		}
		
		return markerPos;
	}
	
	/**
	 * Keeps the start marker at least 10 frames below the end, with no lower bound: with end 4800,
	 * 4795 gives 4790.
	 */
	public int clampEnd(int markerPos) {
		markerPos = markerPos > endPos - 10 ? endPos - 10 : markerPos;
		return markerPos;
	}
	
	/**
	 * Keeps the end marker at least 10 frames above the start: with start 100, 105 gives 110.
	 */
	public int clampMinStart(int markerPos) {
		markerPos = markerPos < startPos + 10 ? startPos + 10 : markerPos;
		return markerPos;
	}

	/**
	 * Picks the rule for the marker being edited; any other mode, such as the initial -1, returns
	 * the position unchanged.
	 */
	public int clampForMode(int markerPos) {
		switch (mode) {
		case 0: { markerPos = clampEnd(markerPos); } break;
		
		case 2: { markerPos = clampToRange(markerPos); } break;
		
		case 1: { markerPos = clampMinStart(markerPos); } break;
		}
		
		return markerPos;
	}
	
	public final void setCenterForMode(WaveformDetailVisualizer detailView) {
		switch (mode) {
		case 2: { detailView.setCenterPos(middlePos); } break;
		
		case 0: { detailView.setCenterPos(startPos); } break;
		
		case 1: { detailView.setCenterPos(endPos); } break;
		}
	}
	
	/**
	 * The mode parameter hides the field. Start mode tints the first waveform colour with the
	 * start colour, end mode tints the second with the end colour, and middle mode tints only the
	 * centre scale.
	 */
	public final void applyDetailModeTo(int mode, WaveformDetailVisualizer detailView) {
		switch (mode) {
		case 0: {
			detailView.setWaveformColor1(ThemeColors.startMarker());
			detailView.setCenterScaleColor(ThemeColors.startMarker());
			detailView.setWaveformColor2(ThemeColors.waveform());
			detailView.setCenterPriority(1);
		}
		break;
		case 1: {
			detailView.setWaveformColor1(ThemeColors.waveform());
			detailView.setCenterScaleColor(ThemeColors.endMarker());
			detailView.setWaveformColor2(ThemeColors.endMarker());
			detailView.setCenterPriority(2);
		}
		break;
		case 2: {
			detailView.setWaveformColor1(ThemeColors.waveform());
			detailView.setCenterScaleColor(ThemeColors.middleMarker());
			detailView.setWaveformColor2(ThemeColors.waveform());
			detailView.setCenterPriority(1);
		}
		break;
		}
	}
	
	public void refreshPositionForMode() {
		switch (mode) {
		case 0: { updateStartPosition(); } break;
		
		case 2: { updateMiddlePosition(); } break;
		
		case 1: { updateEndPosition(); } break;
		}		
	}
	
	public void setPositionForMode(int position) {
		switch (mode) {
		case 0: { setStartPos(position); } break;
		
		case 2: { setMiddlePos(position); } break;
		
		case 1: { setEndPos(position); } break;
		}		
	}
	
	/**
	 * The start and end setters refresh the texts; setMiddlePos does not, since no label shows the
	 * middle.
	 */
	public void setEndPos(int endPos1) {
		endPos = endPos1;
		
		updateTexts();
	}

	public void setMiddlePos(int middlePos1) {
		middlePos = middlePos1;
	}

	public void setStartPos(int startPos1) {
		startPos = startPos1;
		
		updateTexts();
	}	

	/**
	 * The recolour is posted only on a real change, so repeated calls queue nothing.
	 */
	public void setMode(int mode1) {
		if (mode1 != mode) {
			mode = mode1;
			detailView.post(updateDetailTask);
		}
	}
	
	public boolean hasClipboard() {
		File clipboard = new File(clipboardPath());
		return clipboard.exists();
	}
	
	public boolean isCurrentFile() {
		return currentFile != null && currentFile.path.startsWith(StorageDirs.getProjectDir(projectName).getAbsolutePath()); 
	}
	
	/**
	 * Recordings and the new-sample file are excluded even inside the project folder. Both file
	 * and newSampleInfo must be non-null.
	 */
	public boolean isProjectFile(SampleInfo file) {	
   		if ((file.path.startsWith(newSampleInfo.directory) && file.name.equals("recording")) || (file.path.equals(newSamplePath())))
   			return false;   		
    	return file.path.startsWith(StorageDirs.getProjectDir(projectName).getAbsolutePath());
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void setPlaybackPosition(float startPos) {
		playback.setPosition(startPos);
	}

	public void setPlaybackSpeed(float speed) {
		playback.setSpeed(speed);
	}
	
	public void markDirty() {
		this.dirty = true;
	}
	
	public void setPendingMiddle() {
		pendingMiddle = middlePos;
		hasPending = true;
	}

	public void updateInfo() {
		if (sampleData == null) {
			infoText = describeSample();		
			infoLabel.post(infoTextTask);
		}			
	}

	public void reload() {
		loadSample(null, null, true);
	}
	
	/**
	 * Stats are rebuilt before applyPending because the default end reads getLastSampleIndex, and
	 * infoText is built after that. toolbar must be set. A null or non-project file becomes
	 * secondFile and, when save is true, triggers a cleanup.
	 */
	public void loadSample(AudioSample sample, SampleInfo file, boolean save) {
		this.sampleData = sample;
		this.currentFile = file;

		if (file == null || !isProjectFile(file)) {
			this.secondFile = file;
	        if (save)
	            StorageDirs.cleanup(projectName);
		}
		if (sample == null) {
			sampleBuffer = null;
		}
		else {
			sampleBuffer = new SampleStats(sample);
		}
		toolbar.setSampleLoaded(hasSample());	
		toolbar.refresh();
		toolbar.setCombinedNameAvailable(getCombinedName() != null);
		toolbar.setCombinedPathAvailable(getCombinedPath() != null);
		applyPending();
		infoText = describeSample();
		topVisualizer.post(refreshViewsTask);	
		markDirty();
	}
	
	/**
	 * Playback stops first. The toolbar is dropped last because loadSample still uses it, and
	 * false skips the storage cleanup.
	 */
	public void release() {
		stopAndReset();
		loadSample(null, null, false);
		this.toolbar = null;
	}
	
	public void clearDirty() {
		this.dirty = false;
	}
	
    public boolean isFullRange() {
    	return endPos == getLastSampleIndex() && startPos == 0;
    }

    public boolean isStereo() {
    	return hasSample() && sampleBuffer.getChannelCount() == 2;
    }

    /**
     * The middle returns to lastMiddle if it lies in [startPos, endPos), otherwise to startPos:
     * with 100 to 4800 and lastMiddle 4800, it becomes 100.
     */
    public void resetMiddle() {
    	int start = lastMiddle >= endPos || lastMiddle < startPos ? startPos : lastMiddle;
    	setMiddlePos(start);
    	lastMiddle = startPos;
    }
    
    public void setPlaybackMiddle(int middle) {
    	playback.setCursor(middle);
    	if (isPlaying()) {
    		lastMiddle = middle;
    	}
    }
    
    public void snapMiddle() {
    	if (mode != 2) {
			int middle = clampToRange(middlePos);
			if (middle != middlePos) {
				middlePos = middle;
				updateMiddlePosition();
    		}
    	}
    }

	public void setSeekMax(float speed) {
		startSeekBar.setMax((int) speed);
		endSeekBar.setMax((int) speed);
		middleSeekBar.setMax((int) speed);
	}	    
    
    public Runnable refreshMarkersTask = new Runnable() {
		
		@Override
		public void run() {
			refreshAll();
		}
	};

	public void cycleMode() {
		switch (mode) {
		case 0: {
			setMode(2);
		}
		break;
		case 2: {
			setMode(1);
		}
		break;
		case 1: {
			setMode(0);
		}
		break;
		}
	}

	/** The sample files beside the current one in its folder, wrapping at the ends. */
	public String previousSamplePath() {
		return adjacentSamplePath(-1);
	}

	public String nextSamplePath() {
		return adjacentSamplePath(1);
	}

	/**
	 * Finds the current name in the listing and steps with wrap-around: with three names, step -1
	 * from index 0 gives (0 - 1 + 3) % 3 = 2. Returns null with no current file, an empty listing
	 * or a name not found.
	 */
	String adjacentSamplePath(int step) {
		if (currentFile == null || currentFile.path == null) {
			return null;
		}
		String folder = FileNameUtils.getParentPath(currentFile.path);
		String[] names = FileNameUtils.listFiles(folder, 5);
		int index = java.util.Arrays.asList(names).indexOf(FileNameUtils.getFolderName(currentFile.path));
		if (names.length == 0 || index < 0) {
			return null;
		}
		return FileNameUtils.joinPath(folder, names[(index + step + names.length) % names.length]);
	}

	/** The length of the fades the editor applies, as the recorder chose it. */
	public int fadeTime;
}
