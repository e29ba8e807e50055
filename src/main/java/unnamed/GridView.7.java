/*
 * Routes controller key events into a grid of rows, tracks and pads, writes parameter edits into
 * the current sequence node, and starts the view's worker threads and link listeners. The key
 * handlers do nothing unless isPlaybackPaused returns true. Local dispatch also needs bit 1 of
 * ControllerConfig.flags, and it matches each port and channel against rows offset by startRow and
 * tracks offset by startColumn. It then maps global-pad keys through KeyMapping.active. Key-up
 * alone also drives mute, solo, track select, record arm, item select and transport, and hands the
 * whole event to mainHandler when one is set. Edit state such as pendingEdit, editCursor,
 * selectedIndex and activeGroupIndex is shared between the edit methods and is consumed or reset
 * as they run.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public class GridView extends BaseView implements StepListener, LevelListener, MessageHandler
{
	public	static final int[] modeIndexes = { 0, 1, 2, 3, 4 };
	public	static final int[] stepIndexes = { 0, 1, 2, 3, 4 };
	public	static final int[] zoomLevels = { 1, 2, 3 };

	public	GridCell[]		gridCells;
	public	long			lastUpdateTime;
	public	UpdateTask		updateTask;
	public	boolean			refreshQueued;
	public	CellPlugin[]	cellPlugins;
	public	int				layoutIndex;
	public	int[]			columnStates;
	public	Bridge			bridge;
	public	ChannelStrip[]	channelStrips;
	public	ChannelStrip[]	altChannelStrips;
	public	PanelState		panelState;
	public	ScrollState		scrollState;
	public	TrackOverlay[]	trackOverlays;
	public	ScrollState		altScrollState;
	public	UiState			uiState;
	public	boolean			keepScreenOn;
	public	HandlerThread	handlerThread;

	public	GridCell[]		pendingGridCells	= null;
	public	boolean			noteModeEnabled		= false;
	public	int				mainState			= 0;
	/**
	 * applyEditValue indexes the mod node's rows with this, so it needs a real row index before an
	 * edit is applied.
	 */
	public	int				selectedIndex		= -1;
	public	int				currentRowIndex		= 0;
	/**
	 * Node index last applied by applyChangeAt; reset to 0 when there is no sequence, and compared
	 * against to skip repeated unforced calls for the same index.
	 */
	public	int				activeGroupIndex	= 0;
	public	boolean			dragging			= false;
	public	boolean			instantMode			= false;
	public	boolean			abort				= false;
	/**
	 * Every onChange pushes pending changes through applyPendingChanges with false.
	 */
	public	ChangeListener	changeListener		= new ChangeListener()
	{
		@Override
		public	void onChange()
		{
			GridView.this.applyPendingChanges( false );
		}
	};
	public	ChangeRequest	pendingChange		= null;
	public	View			anchorView			= null;
	/**
	 * Cell index within the selected row that applyEditValue writes to.
	 */
	public	int				editCursor			= 0;
	/**
	 * Selects which range write applyEditValue performs; -1 means none is pending, and
	 * applyEditValue sets it back to -1 after it reaches a non-null cell.
	 */
	public	int				pendingEdit			= -1;
	/**
	 * Four selector slots, each null until assigned.
	 */
	public	Selector[]		selectors			= new Selector[ 4 ];
	public	boolean[][][]	selMask1			= null;
	public	boolean[][][]	selMask2			= null;
	public	UpdateTask		pendingTask			= null;
	/**
	 * When non-null, onKeyUp forwards key events to this handler as messages instead of
	 * dispatching them here.
	 */
	public	Handler			mainHandler			= null;
	public	int				editState			= -1;
	public	boolean			pastePending		= false;
	public	double			tempo				= 120.0;
	public	int				lastColumn			= -1;
	public	long			lastClickTime		= 0L;
	public	boolean			autoScroll			= false;

/**
 * Writes the cell with -1 as the third argument, then refreshes the current track only when the
 * changed track equals startColumn.
 */
public void updateCell(int trackIndex, byte cellIndex)
	{
		setCell(trackIndex, cellIndex, -1);

		if (trackIndex == startColumn)
			refreshCurrentTrack();
	}

/**
 * Writes editValue into the range of the cell at editCursor in row selectedIndex. It does this
 * only when an edit is pending, the loop is playing and the sequence node has type 1, which is
 * read as a TrackState. If any check fails or the cell is null, nothing changes and pendingEdit
 * stays set.
 */
public void applyEditValue(byte editValue)
	{
		if (((pendingEdit != -1)))
		{
			if (isLoopPlaying())
			{
				Sequence2 seq;
				seq = sequence;
				
				if (seq != null)
				{
					if (seq.type == 1)
					{
						TrackState tr = (TrackState)(seq.node);
				
						CellValues cnv2;
						cnv2 = ((CellValues[])(tr.modNode.rows[selectedIndex]).cells)[editCursor];
						
						if (cnv2!=null)
						{
							ValueRange range = cnv2.range;

							// Mode 4 sets the value itself. Mode 5 sets min and mode 6 sets max,
							// each moving the other bound so min stays no greater than max.
							// Example: with min 10 and max 20, mode 5 with 25 gives min 25 and max
							// 25, while mode 6 with 5 gives max 5 and min 5.
							switch (pendingEdit)
							{
								case 4:		range.setValue(editValue);
											break;

								case 5:		range.min = editValue;
											if (editValue > range.max)
												range.max = editValue;
											break;

								case 6:		range.max = editValue;
											if (editValue < range.min)
												range.min = editValue;
											break;
							}
							
							// Any other pending value also reaches this point and is cleared
							// without a write; after that the change is marked dirty and the
							// editor redrawn.
							pendingEdit = -1;
							markDirty();
							
							refreshEditor();
						}					
					}
				}
			}
		}
	}

public void clearSelections()
	{
		setSelection(null);
		setSelection(null);
	}

public void cancelPreviews(boolean force)
	{
		if (cellPlugins != null)
		{
			try
			{
				CellPlugin cpl;
				cpl = cellPlugins[0];
				// throws a NullPointerException that is swallowed below
				throw null;
			}
			
			catch (RuntimeException e)
			{
			}
		}

	}

public void cancelPreviewsAt(int trackIndex, int itemType)
	{
		if (cellPlugins != null)
		{
			try
			{
				CellPlugin cpl;

				switch (itemType)
				{
					case 0:	cpl = cellPlugins[0];
							throw null;

					case 1:	cpl = cellPlugins[0];
							throw null;
				}
			}
			
			catch (RuntimeException e)
			{
			}
		}
	}

/**
 * Ignores indexes outside 0 to patternSlotCount minus 1. Otherwise it adds to the selection or
 * replaces it, depending on ViewSettings.multiSelect, and calls onSelectionChanged in both cases.
 */
public void selectItem(int index)
	{
		if ((index>=0) && (index<ControllerConfig.patternSlotCount))
		{

			if (ViewSettings.multiSelect)
				addToSelection(index, false);
			else
				selectOnly(index, false);
		
			onSelectionChanged();
		}
	}

/**
 * Handles a key press in three stages: rows, tracks, then global pads. One key can hit several
 * rows and tracks, because every matching index is handled rather than just the first.
 */
@Override
public void onKeyDown(EffectSlot slot, int port, int channel, int key, int value)
	{
		if (isPlaybackPaused())
		{
			if ((ControllerConfig.flags & 1)==1)
			{
				// When inputType is nonzero the key passes through clampVelocity; with inputType 0
				// the raw key is used.
				int scanCode = key;
				if (ControllerConfig.inputType != 0)
					scanCode = clampVelocity(scanCode);

				int numTracks = ControllerConfig.rowCount;
				int _startY = startRow;
				
				// Each row whose mapping matches port and channel relative to startRow gets the
				// key cast to a byte, so keys above 127 wrap negative, for example 200 becomes
				// -56.
				for (int trackNo=0; trackNo<numTracks; trackNo++)
				{
					if (ControllerConfig.matchesRow(trackNo, _startY, port, channel))
					{
						pressRowKey(trackNo, (byte)(scanCode));
					}
				}
				
				// Tracks are matched relative to startColumn, and each match presses the pad at
				// that track index with false; the key itself is not passed on.
				int numCells = ControllerConfig.trackCount;
				int _startX = startColumn;

				for (int cellNo=0; cellNo<numCells; cellNo++)
				{
					if (ControllerConfig.matchesTrack(cellNo, _startX, port, channel))
					{
						pressPad(cellNo, false);
					}
				}

				// Global-pad keys are mapped through KeyMapping.active; on press, results 0 to 23
				// press the pad with the same number and any other result does nothing.
				if (ControllerConfig.matchesGlobalPad(port, channel))
				{
					int index2 = KeyMapping.active.mapKey( scanCode );
					switch (index2)
					{
						case 0:
							pressPad(0,false);
							break;
						case 1:
							pressPad(1,false);
							break;
						case 2:
							pressPad(2,false);
							break;
						case 3:
							pressPad(3,false);
							break;
						case 4:
							pressPad(4,false);
							break;
						case 5:
							pressPad(5,false);
							break;
						case 6:
							pressPad(6,false);
							break;
						case 7:
							pressPad(7,false);
							break;
						case 8:
							pressPad(8,false);
							break;
						case 9:
							pressPad(9,false);
							break;
						case 10:
							pressPad(10,false);
							break;
						case 11:
							pressPad(11,false);
							break;
						case 12:
							pressPad(12,false);
							break;
						case 13:
							pressPad(13,false);
							break;
						case 14:
							pressPad(14,false);
							break;
						case 15:
							pressPad(15,false);
							break;
						case 16:
							pressPad(16,false);
							break;
						case 17:
							pressPad(17,false);
							break;
						case 18:
							pressPad(18,false);
							break;
						case 19:
							pressPad(19,false);
							break;
						case 20:
							pressPad(20,false);
							break;
						case 21:
							pressPad(21,false);
							break;
						case 22:
							pressPad(22,false);
							break;
						case 23:
							pressPad(23,false);
							break;
					}
				}
				
				// Runs after all three stages, even when no row, track or pad matched.
				refreshKeyStates();
			}
		}
	}

/**
 * The bridge is created before super.onInitialize, so it already exists while the base
 * initialization runs. Afterwards the scroll buffers are reset, the layout at layoutIndex is
 * applied and updateMethod is forced to 0. The UI thread and fast timer start only if ViewSettings
 * asks for them, and the refresh thread always starts.
 */
@Override
public void onInitialize(InitParams initParams)
	{
		bridge = new Bridge(this);
		super.onInitialize(initParams);

		resetScrollBuffers(0, false);
		
		ControllerConfig.applyLayout(layoutIndex);
		refreshQueued = false;

		ViewSettings.updateMethod = 0;

		if (ViewSettings.useUiThread)
			startUiThread();

		if (ViewSettings.useFastTimer)
			startFastTimer();
		startRefreshThread();

		// Both link callbacks are registered last, after the threads have started, and each
		// forwards its flag to a handler on this view.
		LinkSession.setEnabledListener(new LinkSession.BooleanListener() {
			@Override
			public void onChanged(boolean flag) { GridView.this.onLinkEnabledChanged(flag); }});
		LinkSession.setPlayingListener(new LinkSession.BooleanListener() {
			@Override
			public void onChanged(boolean flag) { GridView.this.onLinkPlayingChanged(flag); }});
	}

/**
 * Sets the effect parameter only when trackIndex is below trackCount. The refresh then depends on
 * effectId: 2 and 27 refresh the track cell, 9 the track row, and 17 to 26 the panel bars. Any
 * other id runs onRefresh only when the track equals startColumn.
 */
public void applyEffect(int trackIndex, int effectId, byte p1)
	{
		if (ControllerConfig.trackCount > trackIndex)
		{
			setEffectParam(trackIndex, effectId, p1, false, -1);

			switch (effectId)
			{
				case 2:
					refreshTrackCell(trackIndex, 0);
					
					break;

				case 9:
					refreshTrackRow(trackIndex, 0);
					break;
					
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
					 updatePanelBars(false, 0);
					 break;

				case 27:
					refreshTrackCell(trackIndex, 0);
					break;
					
				default:
					if (trackIndex==startColumn)
						onRefresh(false);
			}
		}
	}

/**
 * Quits the thread and drops the reference, so a second call does nothing.
 */
public void stopWorkerThread()
	{
		if (handlerThread != null)
			{
				handlerThread.quit();
				handlerThread = null;
			}
	}

public void resetPreviewState()
	{
		try
		{
			if (cellPlugins != null)
			{
				CellPlugin cpl;
				cpl = cellPlugins[0];
				throw null;
			}
		}
		
		catch (RuntimeException e)
		{
		}
	}

public void releasePreviews()
	{
		if (cellPlugins != null)
		{
			try
			{
				CellPlugin cpl;
				cpl = cellPlugins[0];
				throw null;
			}
			
			catch (RuntimeException e)
			{
			}
		}

	}

public void releasePreviewsAt(int trackIndex, int result)
	{
		if (cellPlugins != null)
		{
			try
			{
				CellPlugin cpl;
				
				switch (result)
				{
					case 0:	cpl = cellPlugins[0];
							throw null;
					
					case 1:	cpl = cellPlugins[0];
							throw null;
				}
			}
			
			catch (RuntimeException e)
			{
			}
		}
	}

/**
 * Makes trackIndex the active node index. Unless readOnly, it copies each parameter read from the
 * sequence into the node type chosen by getEditMode and back into the sequence at the current
 * overlay. It then refreshes the step views, labels and grid.
 */
public void applyChangeAt(int trackIndex, boolean force)
	{
		Sequence2 seq;
		seq = sequence;
		int option = getEditMode();
		int overlay = getOverlayIndex();
		
		// With no sequence the active index goes back to 0 and no refresh happens.
		if (seq == null)
		{
			activeGroupIndex = 0;
			return;
		}
		
		int lastTrackIndex;
		lastTrackIndex = activeGroupIndex;
		StateNode nd2;
		nd2 = seq.node;

		// Indexes past the node size fall back to 0; for example, with size 4, trackIndex 4
		// becomes 0 while 3 is kept.
		if (nd2.size < (trackIndex + 1))
			trackIndex = 0;

		activeGroupIndex = trackIndex;

		// An unforced call for the index already active returns early, skipping both the writes
		// and the refreshes.
		if ((!force) && (lastTrackIndex == activeGroupIndex))
			return;

		// In readOnly mode the writes are skipped but the refreshes below still run.
		if (!readOnly)
		{
			// Each mode casts the node to its own type, so the edit mode and the node type must
			// agree or the cast throws ClassCastException.
			switch (option)
			{
				case 0:
						TempoNode nd0;
						int length;
				
						nd0 = ((MasterNode)nd2).tempoNode;
						length = nd0.paramCount;
						for (int processIndex=0; processIndex<length; processIndex++)
						{
							byte bp0;
							bp0 = (getByteParam(processIndex, nd0, seq));

							// A result of -128 from getByteParam leaves that parameter untouched.
							if (bp0 != -128)
							{
								// Index 15 is kept in extraParam instead of values, and index 14
								// is stored locally but not sent to setMasterParam.
								if (processIndex == 15)
									nd0.extraParam = bp0;
								else
									nd0.values.set(processIndex, bp0);

								if (processIndex != 14)
									seq.setMasterParam(overlay, processIndex, bp0, -1, -1, false);
							}
						}

						break;

				case 1:
						ModNode nd1;
						nd1 = ((TrackState)nd2).modNode;
						length = nd1.paramCount;
						for (int processIndex=0; processIndex<length; processIndex++)
						{
							byte bp0;
							bp0 = (getByteParam(processIndex, nd1, seq));
				
							if (bp0 != -128)
							{
								nd1.values.set(processIndex, bp0);
								seq.setTrackParam(overlay, processIndex, bp0, -1, -1, false);
							}
						}
				
						break;
						
				// Writes each channel's parameters along with that channel's group index, then the
				// bank's volume node.
				case 2:
						BankNode nd2b;
						nd2b = (BankNode)nd2;
						ChannelNode[] idirNodes2b = nd2b.channels;
						length = idirNodes2b.length;
						for (int group=0; group<length; group++)
						{
							ChannelNode track;
							
							track = idirNodes2b[group];
							int trackDataLength = track.paramCount;
				
							for (int i=0; i<trackDataLength; i++)
							{
								byte bp0;
								bp0 = (getByteParam(i, track, seq));
						
								if (bp0 != -128)
								{
									track.values.set(i, bp0);
									seq.setBankChannelParam(i, bp0, group, -1, -1);
								}
							}
						}

						VolumeNode volNode3b;
						volNode3b = nd2b.volumeNode;
						
						int volTrackDataLength = volNode3b.paramCount;
						for (int i=0; i<volTrackDataLength; i++)
						{
							byte bp0;
							bp0 = (getByteParam(i, volNode3b, seq));
				
							if (bp0 != -128)
							{
								volNode3b.values.set(i, bp0);
								seq.setBankVolumeParam(i, bp0, -1, -1);
							}
						}
							
						break;
						
				// Same pattern as the bank case, but it finishes with the group's pan node instead
				// of a volume node.
				case 3:
						TrackGroup nd2c;
						nd2c = (TrackGroup)nd2;
						ChannelNode[] idirNodes2c = nd2c.channels;
						length = idirNodes2c.length;
						for (int group=0; group<length; group++)
						{
							ChannelNode track;
							
							track = idirNodes2c[group];
							int trackDataLength = track.paramCount;
				
							for (int i=0; i<trackDataLength; i++)
							{
								byte bp0;
								bp0 = (getByteParam(i, track, seq));
						
								if (bp0 != -128)
								{
									track.values.set(i, bp0);
									seq.setGroupChannelParam(i, bp0, group, -1, -1);
								}
							}
						}

						PanNode panNode3a;
						panNode3a = nd2c.panNode;
						
						int panTrackDataLength = panNode3a.paramCount;
						for (int i=0; i<panTrackDataLength; i++)
						{
							byte bp0;
							bp0 = (getByteParam(i, panNode3a, seq));
				
							if (bp0 != -128)
							{
								panNode3a.values.set(i, bp0);
								seq.setGroupPanParam(i, bp0, -1, -1);
							}
						}
						
						break;
						
				case 4:
						ParamNode pNode;
						pNode = (ParamNode)nd2;
						Engine2 engine;
						engine = pNode.engine;
						length = engine.paramCount;
						for (int processIndex=0; processIndex<length; processIndex++)
						{
							// Parameter 0 is the only one read, as a short, and a result of -32640
							// is skipped.
							if (processIndex==0)
							{
								short sp0;
								sp0 = (readShortParam(0, engine, seq));
				
								if (sp0 != -32640)
									setShortParam(0, sp0);
							}
						}

						break;
			}
		}
			
		// These refreshes run in every mode, read-only included.
		updateStepViews();
		refreshLabels();
		refreshAll(false);
	}

/**
 * Handles a key release while playback is paused. With mainHandler set, the event is queued as a
 * message. Otherwise rows, tracks and global pads are released locally with the key and value as
 * bytes, and a wider range of mapped results drives mute, solo, selection, record arm, navigation
 * and transport.
 */
@Override
public void onKeyUp(EffectSlot slot, int port, int channel, int key, int value)
	{
		if (isPlaybackPaused())
		{
			Handler h;
			h = mainHandler;

			if (h!=null)
			{
				// Pending handler work is cleared before the new message is queued; the message
				// carries the key as what, the port as arg1 and the channel as arg2.
				clearHandlers();
				h.sendMessage(h.obtainMessage(key, port, channel));
			}
			else
			{
				if ((ControllerConfig.flags & 1)==1)
				{
					int scanCode = key;
					if (ControllerConfig.inputType != 0)
						scanCode = clampVelocity(scanCode);

					int numTracks = ControllerConfig.rowCount;
					int _startY = startRow;
					
					for (int trackNo=0; trackNo<numTracks; trackNo++)
					{
						if (ControllerConfig.matchesRow(trackNo, _startY, port, channel))
						{
							releaseRowKey(trackNo, (byte)(scanCode), (byte)(value));
						}
					}
					
					int numCells = ControllerConfig.trackCount;
					int _startX = startColumn;

					for (int cellNo=0; cellNo<numCells; cellNo++)
					{
						if (ControllerConfig.matchesTrack(cellNo, _startX, port, channel))
						{
							// Unlike key-down, the track release passes both the key and the value
							// along with the track index.
							releaseTrackKey(cellNo, (byte)(scanCode), (byte)(value));
						}
					}

					if (ControllerConfig.matchesGlobalPad(port, channel))
					{
						int index2 = KeyMapping.active.mapKey( scanCode );
						// Mapped results fall in ranges. 0 to 23 release pads and 48 to 71 toggle
						// mute on tracks 0 to 23. 72 to 83 toggle solo on 0 to 11 and 85 to 108
						// select tracks 0 to 23. 109 to 120 arm 0 to 11 and 128 to 191 select
						// items 0 to 63. Example: 50 calls toggleMute(2) and 130 calls
						// selectItem(2).
						switch (index2)
						{
							case 0:
								releasePad(0,(byte)(value));
								break;
							case 1:
								releasePad(1,(byte)(value));
								break;
							case 2:
								releasePad(2,(byte)(value));
								break;
							case 3:
								releasePad(3,(byte)(value));
								break;
							case 4:
								releasePad(4,(byte)(value));
								break;
							case 5:
								releasePad(5,(byte)(value));
								break;
							case 6:
								releasePad(6,(byte)(value));
								break;
							case 7:
								releasePad(7,(byte)(value));
								break;
							case 8:
								releasePad(8,(byte)(value));
								break;
							case 9:
								releasePad(9,(byte)(value));
								break;
							case 10:
								releasePad(10,(byte)(value));
								break;
							case 11:
								releasePad(11,(byte)(value));
								break;
							case 12:
								releasePad(12,(byte)(value));
								break;
							case 13:
								releasePad(13,(byte)(value));
								break;
							case 14:
								releasePad(14,(byte)(value));
								break;
							case 15:
								releasePad(15,(byte)(value));
								break;
							case 16:
								releasePad(16,(byte)(value));
								break;
							case 17:
								releasePad(17,(byte)(value));
								break;
							case 18:
								releasePad(18,(byte)(value));
								break;
							case 19:
								releasePad(19,(byte)(value));
								break;
							case 20:
								releasePad(20,(byte)(value));
								break;
							case 21:
								releasePad(21,(byte)(value));
								break;
							case 22:
								releasePad(22,(byte)(value));
								break;
							case 23:
								releasePad(23,(byte)(value));
								break;

							case 48:	toggleMute(0);	break;
							case 49:	toggleMute(1);	break;
							case 50:	toggleMute(2);	break;
							case 51:	toggleMute(3);	break;
							case 52:	toggleMute(4);	break;
							case 53:	toggleMute(5);	break;
							case 54:	toggleMute(6);	break;
							case 55:	toggleMute(7);	break;
							case 56:	toggleMute(8);	break;
							case 57:	toggleMute(9);	break;
							case 58:	toggleMute(10);	break;
							case 59:	toggleMute(11);	break;
							case 60:	toggleMute(12);	break;
							case 61:	toggleMute(13);	break;
							case 62:	toggleMute(14);	break;
							case 63:	toggleMute(15);	break;
							case 64:	toggleMute(16);	break;
							case 65:	toggleMute(17);	break;
							case 66:	toggleMute(18);	break;
							case 67:	toggleMute(19);	break;
							case 68:	toggleMute(20);	break;
							case 69:	toggleMute(21);	break;
							case 70:	toggleMute(22);	break;
							case 71:	toggleMute(23);	break;

							case 72:	toggleSolo(0);	break;
							case 73:	toggleSolo(1);	break;
							case 74:	toggleSolo(2);	break;
							case 75:	toggleSolo(3);	break;
							case 76:	toggleSolo(4);	break;
							case 77:	toggleSolo(5);	break;
							case 78:	toggleSolo(6);	break;
							case 79:	toggleSolo(7);	break;
							case 80:	toggleSolo(8);	break;
							case 81:	toggleSolo(9);	break;
							case 82:	toggleSolo(10);	break;
							case 83:	toggleSolo(11);	break;
							
							// Mute-all and cancel-all also mark the state dirty and redraw the
							// grid before leaving the switch.
							case 84:
								muteAll();
								markDirty();
								refreshGrid();
								break;

							case 85:	selectTrack(0);		break;
							case 86:	selectTrack(1);		break;
							case 87:	selectTrack(2);		break;
							case 88:	selectTrack(3);		break;
							case 89:	selectTrack(4);		break;
							case 90:	selectTrack(5);		break;
							case 91:	selectTrack(6);		break;
							case 92:	selectTrack(7);		break;
							case 93:	selectTrack(8);		break;
							case 94:	selectTrack(9);		break;
							case 95:	selectTrack(10);	break;
							case 96:	selectTrack(11);	break;
							case 97:	selectTrack(12);	break;
							case 98:	selectTrack(13);	break;
							case 99:	selectTrack(14);	break;
							case 100:	selectTrack(15);	break;
							case 101:	selectTrack(16);	break;
							case 102:	selectTrack(17);	break;
							case 103:	selectTrack(18);	break;
							case 104:	selectTrack(19);	break;
							case 105:	selectTrack(20);	break;
							case 106:	selectTrack(21);	break;
							case 107:	selectTrack(22);	break;
							case 108:	selectTrack(23);	break;

							case 109:	toggleRecordArm(0);		break;
							case 110:	toggleRecordArm(1);		break;
							case 111:	toggleRecordArm(2);		break;
							case 112:	toggleRecordArm(3);		break;
							case 113:	toggleRecordArm(4);		break;
							case 114:	toggleRecordArm(5);		break;
							case 115:	toggleRecordArm(6);		break;
							case 116:	toggleRecordArm(7);		break;
							case 117:	toggleRecordArm(8);		break;
							case 118:	toggleRecordArm(9);		break;
							case 119:	toggleRecordArm(10);	break;
							case 120:	toggleRecordArm(11);	break;
							
							case 121:
								cancelAllEffects();
								markDirty();
								refreshGrid();
								break;

							case 126:	navigateBack();		break;
							case 127:	navigateForward();	break;

							// selectItem drops any index at or above patternSlotCount, so when
							// there are fewer than 64 slots the upper keys do nothing.
							case 128:	selectItem(0);	break;
							case 129:	selectItem(1);	break;
							case 130:	selectItem(2);	break;
							case 131:	selectItem(3);	break;
							case 132:	selectItem(4);	break;
							case 133:	selectItem(5);	break;
							case 134:	selectItem(6);	break;
							case 135:	selectItem(7);	break;
							case 136:	selectItem(8);	break;
							case 137:	selectItem(9);	break;
							case 138:	selectItem(10);	break;
							case 139:	selectItem(11);	break;
							case 140:	selectItem(12);	break;
							case 141:	selectItem(13);	break;
							case 142:	selectItem(14);	break;
							case 143:	selectItem(15);	break;
							case 144:	selectItem(16);	break;
							case 145:	selectItem(17);	break;
							case 146:	selectItem(18);	break;
							case 147:	selectItem(19);	break;
							case 148:	selectItem(20);	break;
							case 149:	selectItem(21);	break;
							case 150:	selectItem(22);	break;
							case 151:	selectItem(23);	break;
							case 152:	selectItem(24);	break;
							case 153:	selectItem(25);	break;
							case 154:	selectItem(26);	break;
							case 155:	selectItem(27);	break;
							case 156:	selectItem(28);	break;
							case 157:	selectItem(29);	break;
							case 158:	selectItem(30);	break;
							case 159:	selectItem(31);	break;
							case 160:	selectItem(32);	break;
							case 161:	selectItem(33);	break;
							case 162:	selectItem(34);	break;
							case 163:	selectItem(35);	break;
							case 164:	selectItem(36);	break;
							case 165:	selectItem(37);	break;
							case 166:	selectItem(38);	break;
							case 167:	selectItem(39);	break;
							case 168:	selectItem(40);	break;
							case 169:	selectItem(41);	break;
							case 170:	selectItem(42);	break;
							case 171:	selectItem(43);	break;
							case 172:	selectItem(44);	break;
							case 173:	selectItem(45);	break;
							case 174:	selectItem(46);	break;
							case 175:	selectItem(47);	break;
							case 176:	selectItem(48);	break;
							case 177:	selectItem(49);	break;
							case 178:	selectItem(50);	break;
							case 179:	selectItem(51);	break;
							case 180:	selectItem(52);	break;
							case 181:	selectItem(53);	break;
							case 182:	selectItem(54);	break;
							case 183:	selectItem(55);	break;
							case 184:	selectItem(56);	break;
							case 185:	selectItem(57);	break;
							case 186:	selectItem(58);	break;
							case 187:	selectItem(59);	break;
							case 188:	selectItem(60);	break;
							case 189:	selectItem(61);	break;
							case 190:	selectItem(62);	break;
							case 191:	selectItem(63);	break;

							// 201 starts playback, 202 stops it and 203 toggles recording.
							case 201:	startPlayback(true, false, true);	break;
							case 202:	stopPlayback(true, true);			break;
							case 203:	toggleRecording(true);				break;

							// Unlisted results such as 24 to 47, 122 to 125 and 192 to 200 are
							// ignored, but refreshKeyStates below still runs.
							default:
								break;
						}
					}

					refreshKeyStates();
				}
			}
		}
	}

}
