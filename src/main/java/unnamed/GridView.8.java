/*
 * Mirrors sequencer model state onto an Android grid screen and writes user and controller input
 * back into that model. The state comes from master sequences, channel sequences, one track
 * sequence and a main output sequence, and it is shown on arrays of cells, strips, note views and
 * sliders. Slot type 0, 1 and 2 select master, channel and track, and the getters below share that
 * dispatch. Master writes take one of two paths. When `dirty` is set they go into the per-step
 * grid at `currentBank` and `bankIndex`; otherwise they go into the base parameters, optionally
 * recorded, and each write ends with `commitChanges`. Page and level setters clamp or wrap their
 * input, store it, then refresh views chosen by `Preferences.viewMode`.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

public class GridView extends BaseView implements StepListener2, LevelListener2, MessageHandler {
   public static final int[] MODE_IDS = {1, 2, 3};
   /**
    * Holds the same array reference as `LevelTable.VALUES`, so an element changed through either
    * name is seen through both.
    */
   public static final float[] LEVEL_VALUES = LevelTable.VALUES;
   public TrackCell[] detailCells;
   public TrackCell[] channelCells;
   public boolean previewAttached;
   public boolean previewEnabled;
   public VolumeDisplay volumeDisplay;
   public boolean dirty;
   public StepCell[] stepCells;
   /**
    * One offset per master, sized to `AppFlags.masterCount`. `resetOffsets` replaces this array
    * with a new one rather than refilling it, so older references keep their old values.
    */
   public int[] colOffsets;
   /**
    * Page shown for the current sequence. `changePage` wraps it into 0..pageCount−1 and mirrors it
    * to `AppFlags`. It also indexes `grid.steps` and is the bank passed to `applyToGrid`.
    */
   public int currentBank;
   /**
    * One offset per channel, sized to `AppFlags.channelCount`, and replaced by `resetOffsets` in
    * the same way as `colOffsets`.
    */
   public int[] rowOffsets;
   public int defaultOffset;
   public int masterOffset;
   public int trackOffset;
   public MixerViews mixerViews;
   public ScrollPanel scrollPanel;
   public PadView[] padViews;
   public ChannelStrip[] channelStrips;
   public PageListener bankListener;
   public NoteView[] noteViews;
   public ScrollPanel altScrollPanel;
   public SideMenu sideMenu;
   public PageListener pageListener;
   public VolumeSlider volumeSlider;
   public boolean compactMode;
   public LayoutHelper layoutHelper;
   public int pendingIndex;
   public boolean refreshPending;
   public TrackCell[] primaryCells = null;
   public TrackCell[] secondaryCells = null;
   public boolean latchActive = false;
   public int activeTab = 0;
   public boolean autoScroll2 = true;
   public boolean holdActive = false;
   /**
    * Both levels start at 4, inside the 0..7 range that `setBottomLevel` and `setTopLevel`
    * enforce; `lastLevel` follows `topLevel` and starts at the same value.
    */
   public int bottomLevel = 4;
   public int topLevel = 4;
   public boolean inputLocked = false;
   public int lastSelection = -1;
   public int lastLevel = 4;
   public int viewLayout = 0;
   /**
    * When this is 1, the twelve channel strips show master indexes 12..23; any other value maps
    * them to 0..11.
    */
   public int bankOffset = 0;
   public int bankIndex = 0;
   public boolean dirty2 = false;
   /**
    * Called when a scroll completes, to run `finishScroll` on this view.
    */
   public ChangeListener onScrollDone = new ChangeListener() {
      @Override
      public void onChange() {
         GridView.this.finishScroll();
      }
   };
   public int tileMode = 0;
   public Marker finishRunner = null;
   public int activeIndex = -1;
   public byte lastByte = -1;
   public View anchorView2 = null;
   /**
    * Reads `pendingIndex` when it runs, not when it is posted, so the index stored last before it
    * runs is the one refreshed. The sample, status and step views are refreshed only while
    * `autoScroll2` is true.
    */
   public Runnable refreshTask3 = new Runnable() {
      @Override
      public void run() {
         GridView g = GridView.this;
         int index = g.pendingIndex;
         g.refreshTrackCell(index);
         GridView g3 = GridView.this;
         if (g3.autoScroll2) {
            g3.refreshSample(index);
            GridView.this.updateSampleStatus(index);
            GridView.this.updateStepViews();
         }
      }
   };
   public Runnable refreshTask4 = new Runnable() {
      @Override
      public void run() {
         GridView.this.refreshActionItems();
      }
   };
   public int stepCellMode = 0;
   public int stepCellPage = 0;
   public LaneView[] laneViews = new LaneView[4];
   public FxCell[][] fxCells = new FxCell[3][];
   public FxGroup[] fxGroups = new FxGroup[3];
   /**
    * One listener per slot type 0..2, indexed directly by the slot type in `updateSlotListener`.
    */
   public ChildHandler[] slotListeners = new ChildHandler[3];
   public Marker pendingRunner = null;
   /**
    * Flushes deferred changes first and only then drops the `pendingRunner` reference.
    */
   public ChangeListener finishCallback = new ChangeListener() {
      @Override
      public void onChange() {
         GridView.this.flushDeferredChanges();
         GridView.this.pendingRunner = null;
      }
   };
   public int activeSlot = -1;
   public Runnable pendingRunnable = null;
   public Marker activeMarker = null;
   public Handler mainHandler = null;
   public int selectedSlot = -1;

   /**
    * Sets the mode with recording off and `matrixId` -1, so `setModeInternal` applies no matrix
    * path.
    */
   public void setModeQuiet(int index, byte flagValue) {
      this.setModeInternal(index, flagValue, false, -1);
   }

   /**
    * Ends the hold only when the current sequence exists and has state 0, where its node is cast
    * to `MasterNode`. If the sequence is missing or in another state, the method returns early and
    * `holdActive` stays true, so a later call can retry. When no hold is active it just clears the
    * flag.
    */
   public void releaseHold() {
      if (this.holdActive) {
         Sequence2 seq = this.currentSequence;
         if (seq == null || seq.state != 0) {
            return;
         }

         ((MasterNode) seq.node).endHold();
      }

      this.holdActive = false;
   }

   public void clearSelection() {
      this.setSelection(null);
      this.setSelection(null);
   }

   public void releaseSlots() {
      StepCell[] cells = this.stepCells;
      if (cells != null) {
         try {
            StepCell cell = cells[0];
            throw null;
         } catch (RuntimeException e) {
         }
      }
   }

   public void releaseSlotAt(int index, int slotType, boolean quiet) {
      StepCell[] cells = this.stepCells;
      if (cells != null) {
         if (slotType != 0) {
            if (slotType == 1) {
               try {
                  StepCell cell = cells[0];
                  throw null;
               } catch (RuntimeException e) {
               }
            }
         } else {
            try {
               StepCell cell = cells[0];
               throw null;
            } catch (RuntimeException e) {
            }
         }
      }
   }

   /**
    * Acts only when `trackIndex` is below the channel count and `level` is in 0..focusCount−1. It
    * sets focus on that channel, releases its type-1 slot when the channel is expanded, then
    * updates that channel's knobs.
    */
   public void selectItem(int trackIndex, int level) {
      if (AppFlags.channelCount > trackIndex && level >= 0 && level < AppFlags.focusCount) {
         Sequence2 channelSequence = this.channelSequences[trackIndex];
         channelSequence.setFocus(level, true, false);
         if (channelSequence.expanded) {
            this.releaseSlotAt(trackIndex, 1, false);
         }

         this.updateKnobs(trackIndex, 1);
      }
   }

   /**
    * Acts only when control is enabled and bit 0 of `AppFlags.controlFlags` is set. Each channel
    * mapped to this channel/controller pair gets param 41 set to the value clamped to −100..100;
    * for example 127 becomes 100. `refreshChannels` runs once after the loop, even when no channel
    * matched.
    */
   @Override
   public void onControlChange(InputDevice device, int channel, int controller, int value) {
      if (this.isControlEnabled() && (AppFlags.controlFlags & 1) == 1) {
         int count = AppFlags.channelCount;
         int current = this.currentIndex;
         for (int i = 0; i < count; i++) {
            if (AppFlags.isMapped(i, current, channel, controller)) {
               this.setChannelParam(i, 41, (byte) Keys.clamp(value, -100, 100), false, -1);
               if (i == this.currentIndex) {
                  this.refreshCurrentChannel();
               }
            }
         }

         this.refreshChannels();
      }
   }

   /**
    * Only a byte of 1 counts as true; 0 and every other value clear the flag. The write uses
    * matrix −1, and then the channel's display is refreshed.
    */
   public void setChannelFlagQuiet(int index, byte flagValue) {
      this.applyChannelFlag(index, flagValue == 1, -1);
      this.refreshChannel(index);
   }

   /**
    * Same pattern as `releaseHold`, but requires sequence state 1, whose node is cast to
    * `TrackState`. An early return leaves `latchActive` set.
    */
   public void releaseLatch() {
      if (this.latchActive) {
         Sequence2 seq = this.currentSequence;
         if (seq == null || seq.state != 1) {
            return;
         }

         ((TrackState) seq.node).endLatch();
      }

      this.latchActive = false;
   }

   /**
    * Refreshes strips, pads, note layout, lanes and effects in that order; the header refresh is
    * optional so callers that already refreshed it can skip it.
    */
   public void refreshAllViews(boolean withHeader) {
      this.updateStripViews();
      this.updatePadViews();
      this.updateNoteViewsLayout();
      this.updateLaneViews();
      this.updateFxViews();
      if (withHeader) {
         this.refreshHeader();
      }
   }

   public void releaseCells() {
      StepCell[] cells = this.stepCells;
      if (cells != null) {
         try {
            StepCell cell = cells[0];
            throw null;
         } catch (RuntimeException e) {
         }
      }
   }

   public void clearStepCell(int index, int slotType) {
      StepCell[] cells = this.stepCells;
      if (cells != null) {
         if (slotType != 0) {
            if (slotType == 1) {
               try {
                  StepCell cell = cells[0];
                  throw null;
               } catch (RuntimeException e) {
               }
            }
         } else {
            try {
               StepCell cell = cells[0];
               throw null;
            } catch (RuntimeException e) {
            }
         }
      }
   }

   /**
    * Fills a new master array and a new channel array with `value`, and sets the default, master
    * and track offsets to it. For example, 3 masters, 5 channels and value 0 give colOffsets
    * [0,0,0] and rowOffsets [0,0,0,0,0]. Nothing is applied to the views unless `apply` is true.
    */
   public void resetOffsets(int value, boolean apply) {
      int masterCount = AppFlags.masterCount;
      int channelCount = AppFlags.channelCount;
      int[] masters = this.colOffsets = new int[masterCount];
      int j = 0;
      for (int i = 0; i < masterCount; i++) {
         masters[i] = value;
      }

      int[] channels = this.rowOffsets = new int[channelCount];
      for (; j < channelCount; j++) {
         channels[j] = value;
      }

      this.defaultOffset = value;
      this.masterOffset = value;
      this.trackOffset = value;
      if (apply) {
         this.applyOffsets();
         this.refreshOffsets();
      }
   }

   @Override
   public void onNoteEvent(InputDevice device, int first, int second, int third, int fourth) {
   }

   /**
    * Writes the master param with matrix −1 and then refreshes only what that param affects. Param
    * 1 updates the master cell, and 5 or 6 refresh master views. Other params, except 2, 3, 4 and
    * 13, refresh the selection only when `index` is the focused master.
    */
   public void setMasterParamQuiet(int index, int param, byte value) {
      this.applyMasterParam(index, param, value, -1);
      // Param 13, and params 2 to 4 through the `break`, reach the row update below; for example,
      // param 3 updates row `index` and then refreshes master views.
      if (param != 13) {
         switch (param) {
            case 1:
               this.updateMasterCell(index, 0);
               return;
            case 2:
            case 3:
            case 4:
               break;
            case 5:
            case 6:
               this.refreshMasterViews(true, 0);
               return;
            default:
               if (index == this.focusedIndex) {
                  this.refreshMasterSelection(true);
               }
               return;
         }
      }

      this.updateMasterRow(index, 0);
      this.refreshMasterViews(true, 0);
   }

   /**
    * While `inputLocked` is true the mode is written only when `force` is set. The following
    * `onTrackParamChanged` call is forced, so its views update even when `Preferences.updateViews`
    * is off.
    */
   public void setChannelModeChecked(int index, byte value, boolean force, boolean notify) {
      if (force || !this.inputLocked) {
         super.applyChannelMode(index, value, notify);
         this.onTrackParamChanged(index, value, false, true);
      }

      if (this.previewEnabled && this.pendingRunnable != null) {
         try {
            if (!this.previewAttached) {
               throw null;
            }

            ((ChannelParams) ((TrackState) this.channelSequences[index].node).channelGrid.params).resetPreview();
            return;
         } catch (RuntimeException e) {
         }
      }
   }

   /**
    * Rebuilds cells, panels, views, note states, levels and step groups from model state.
    * `refreshAllViews` gets false because `updateAllViews` has just refreshed the header.
    */
   public void initAllState() {
      this.updateAllCells();
      this.releaseSlots();
      this.refreshPanelsQuiet();
      this.updateAllViews();
      this.refreshAllViews(false);
      this.refreshNoteStates2();
      this.updateDrumCells();
      this.updateTrackLevels();
      this.refreshSlotItems();
      this.applyNoteLevelsForTracks();
      this.applyNoteLevels();
      this.refreshStepGroups();
      this.applyEffectLevels2();
   }

   public void onSelection(Selection selection) {
   }

   public void markStepCell(int index, int slotType) {
      StepCell[] cells = this.stepCells;
      if (cells != null) {
         if (slotType != 0) {
            if (slotType == 1) {
               try {
                  StepCell cell = cells[0];
                  throw null;
               } catch (RuntimeException e) {
               }
            }
         } else {
            try {
               StepCell cell = cells[0];
               throw null;
            } catch (RuntimeException e) {
            }
         }
      }
   }

   public void changePage(int page, boolean scroll) {
      Sequence2 slotView = this.currentSequence;
      this.stopBlink();
      this.syncUiState();
      // `stopBlink` and `syncUiState` have already run; with no current sequence the bank resets
      // to 0 and no listener is told.
      if (slotView == null) {
         this.currentBank = 0;
         return;
      }

      int currentBank = this.currentBank;
      // With 4 pages `lastIndex` is 3, so a request for page −1 becomes 3 and a request for page 4
      // becomes 0.
      int lastIndex = slotView.getPageCount() - 1;
      // wrap around at both ends
      if (page < 0) {
         page = lastIndex;
      } else if (page > lastIndex) {
         page = 0;
      }

      // Requesting the page already shown does nothing beyond the wrap.
      if (currentBank != page) {
         if (scroll && Preferences.followPage) {
            // When the sequence's page differs from its `lastPage`, the scroll target is one
            // before the requested page; otherwise it is the page itself.
            if (slotView.page != slotView.lastPage) {
               slotView.setPage(page - 1);
            } else {
               slotView.setPage(page);
            }
         }

         this.currentBank = page;
         AppFlags.setPage(page);
         // In view mode 1 the grid and step views are not refreshed here; in that mode
         // `setBottomLevel` is what redraws the grid.
         if (Preferences.viewMode != 1) {
            this.refreshGrid();
            this.updateStepViews();
         }

         PageListener bankListener = this.bankListener;
         if (bankListener != null) {
            bankListener.onPageChanged(this.currentBank, false, AppFlags.pageFlags);
            this.updateBankLabels();
         }

         PageListener pageListener = this.pageListener;
         if (pageListener != null) {
            pageListener.onPageChanged(this.currentBank, false, AppFlags.pageFlags);
            this.applyPatternSteps();
         }

         // In dirty mode the change at `bankIndex` is reapplied and the method returns, so
         // `refreshSlotItems2` runs only outside dirty mode.
         if (this.dirty) {
            this.applyChangeAt(this.bankIndex, true);
            return;
         }

         this.refreshSlotItems2();
      }
   }

   /**
    * Only a byte of 1 sets the flag. The selection is refreshed only when this master is the
    * focused one.
    */
   public void setMasterFlagQuiet(int index, byte flagValue) {
      this.applyMasterFlag(index, flagValue == 1, -1);
      if (index == this.focusedIndex) {
         this.refreshMasterSelection(true);
      }
   }

   /**
    * Slot type 0 returns a master sequence, 1 a channel sequence, and 2 the single track sequence,
    * ignoring `index`. Any other type returns null.
    */
   public Sequence2 getSlotItem(int index, int slotType) {
      if (slotType != 0) {
         if (slotType != 1) {
            if (slotType != 2) {
               return null;
            }

            return this.trackSequence;
         }

         return this.channelSequences[index];
      }

      return this.masterSequences[index];
   }

   /**
    * Updates the top views, mixer, lane labels, side menu and bottom views, then refreshes the
    * header last.
    */
   public void updateAllViews() {
      this.updateTopViews();
      this.updateMixerViews();
      this.updateLaneLabels();
      this.updateSideMenu();
      this.updateBottomViews();
      this.refreshHeader();
   }

   public void refreshActionItems() {
      if (this.noteViews != null) {
         try {
            Sequence2 seq = this.currentSequence;
            if (seq != null && seq.state == 0) {
               seq.getStepCount();
               NoteView view = this.noteViews[0];
               throw null;
            }
         } catch (RuntimeException e) {
         }
      }
   }

   public void resetStepCell(int index, int slotType) {
      StepCell[] cells = this.stepCells;
      if (cells != null) {
         if (slotType != 0) {
            if (slotType == 1) {
               try {
                  StepCell cell = cells[0];
                  throw null;
               } catch (RuntimeException e) {
               }
            }
         } else {
            try {
               StepCell cell = cells[0];
               throw null;
            } catch (RuntimeException e) {
            }
         }
      }
   }

   /**
    * Clamps first and compares after, so an out-of-range request that clamps to the stored value
    * changes nothing. For example, with level 7 stored, a request of 9 becomes 7 and is ignored.
    */
   public void setBottomLevel(int level, boolean refresh) {
      int oldLevel = this.bottomLevel;
      // levels are limited to 0..7
      if (level < 0) {
         level = 0;
      } else if (level > 7) {
         level = 7;
      }

      if (oldLevel != level) {
         this.bottomLevel = level;
         // In view mode 1 the grid is redrawn on a level change even when `refresh` is false; step
         // and note views wait for `refresh`.
         if (Preferences.viewMode == 1) {
            this.refreshGrid();
         }

         if (refresh) {
            this.updateStepViews();
            this.refreshNoteViews();
         }
      }
   }

   /**
    * Only a byte of 1 enables the option, with matrix −1, and the channel's display is refreshed
    * afterward.
    */
   public void setChannelOptionQuiet(int index, byte flagValue) {
      this.applyChannelOption(index, flagValue == 1, -1);
      this.refreshChannel(index);
   }

   /**
    * Uses the same slot-type dispatch as `getSlotItem`. The casts assume master nodes are
    * `MasterNode`, channel nodes are `TrackState` and the track node is `TrackNode`; a different
    * node type throws `ClassCastException`.
    */
   public ParamInfo getSlotInfo(int index, int slotType) {
      if (slotType != 0) {
         if (slotType != 1) {
            if (slotType != 2) {
               return null;
            }

            return ((TrackNode) this.trackSequence.node).trackModel.params.details;
         }

         return ((TrackState) this.channelSequences[index].node).channelGrid.params.info;
      }

      return ((MasterNode) this.masterSequences[index].node).grid.params.info;
   }

   /**
    * The listener is updated only for slot types 0 and 1, and only when it is bound to `index`.
    * Its enabled state is then copied from that slot's sequence.
    */
   public void updateSlotListener(int index, int slotType) {
      ChildHandler listener = this.slotListeners[slotType];
      if (listener != null && slotType != 2) {
         try {
            if (listener.index == index) {
               listener.setEnabled(this.getSlotItem(index, slotType).enabled);
            }
         } catch (RuntimeException e) {
         }
      }
   }

   public void updateBankLabels() {
      if (this.noteViews != null) {
         try {
            Sequence2 seq = this.currentSequence;
            if (seq != null && seq.state == 0) {
               Step[] steps = ((MasterNode) seq.node).grid.steps[this.currentBank];
               int stepCount = seq.getStepCount();
               NoteView[] views = this.noteViews;
               boolean hold = this.holdActive;
               if (stepCount > 0) {
                  Step first = steps[0];
                  byte value = first.values[14];
                  if (hold) {
                     boolean selected = first.selected;
                  }

                  NoteView view = views[0];
                  throw null;
               }
            }
         } catch (RuntimeException e) {
         }
      }
   }

   /**
    * Maps a master index to one of twelve strips. With `bankOffset` 1, index 15 lands on strip 3,
    * while index 5 gives −7 and is skipped. Indexes at or past `masterCount` are also skipped.
    */
   public void updateChannelStrip(int index) {
      ChannelStrip[] strips = this.channelStrips;
      if (strips != null) {
         try {
            int slot;
            if (this.bankOffset == 1) {
               slot = index - 12;
            } else {
               slot = index;
            }

            if (slot >= 0 && slot < 12 && index >= 0 && index < AppFlags.masterCount) {
               Sequence2 seq = this.masterSequences[index];
               ChannelStrip strip = strips[slot];
               // The third flag marks the strip of the current sequence; the fourth is true only
               // in view layout 4.
               strip.setStates(seq.enabled, seq.linked, seq == this.currentSequence, this.viewLayout == 4);
               strip.setMeterLevel(this.getMeterLevel(seq));
            }
         } catch (RuntimeException e) {
         }
      }
   }

   /**
    * Despite the method's name, it sets the bottom level, from value 14 of the current master
    * sequence. With `applyToSelection`, the value comes from the selected step in the current
    * bank; in dirty mode it comes from `getByteParam`. A result of −128 in either case falls back
    * to stored param 14, which is also used when neither case applies.
    */
   public void syncTopLevelFromModel(boolean applyToSelection) {
      Sequence2 seq = this.currentSequence;
      if (seq != null && seq.state == 0) {
         MasterNode tObj = (MasterNode) seq.node;
         Grid tModel = tObj.grid;
         byte raw;
         if (applyToSelection) {
            raw = tModel.getStepValue(this.currentBank, tObj.row, tObj.column);
            if (raw == -128) {
               raw = tModel.params.getByte(14);
            }
         } else if (this.dirty) {
            raw = this.getByteParam(14, tModel, seq);
            if (raw == -128) {
               raw = tModel.params.getByte(14);
            }
         } else {
            raw = tModel.params.getByte(14);
         }

         // Divides by 12 and subtracts 1, then `setBottomLevel` clamps. For example, 60 gives 4,
         // 127 gives 9 and clamps to 7, and 5 gives −1 and clamps to 0.
         this.setBottomLevel(raw / 12 - 1, false);
      }
   }

   /**
    * Cell updates run only when forced or when `Preferences.updateViews` is on. Parameter refresh
    * runs only when forced or when `Preferences.updateParams` is on.
    */
   @Override
   public void onTrackParamChanged(int index, byte value, boolean quiet, boolean force) {
      if (force || Preferences.updateViews) {
         Sequence2 seq = this.channelSequences[index];
         if (!quiet) {
            int setting = ((ChannelParams) ((TrackState) seq.node).channelGrid.params).settings.value;
         }

         StepCell[] cells = this.stepCells;
         if (cells != null && this.stepCellMode == 1) {
            try {
               int first = this.stepCellPage * 6;
               if (index >= first && index <= first + 5) {
                  StepCell cell = cells[index - first];
                  throw null;
               }
            } catch (RuntimeException e) {
            }
         }

         TrackCell[] primaryCells = this.primaryCells;
         if (primaryCells != null && index >= 0 && index < 12) {
            try {
               TrackCell cell = primaryCells[index];
               throw null;
            } catch (RuntimeException e) {
            }
         }

         TrackCell[] secondaryCells = this.secondaryCells;
         if (secondaryCells != null && index >= 0 && index < 12) {
            try {
               TrackCell cell = secondaryCells[index];
               throw null;
            } catch (RuntimeException e) {
            }
         }

         TrackCell[] channelCells = this.channelCells;
         if (channelCells != null && index >= 0 && index < 12) {
            try {
               TrackCell cell = channelCells[index];
               throw null;
            } catch (RuntimeException e) {
            }
         }

         TrackCell[] detailCells = this.detailCells;
         if (detailCells != null && index >= 0 && index < 12) {
            try {
               TrackCell cell = detailCells[index];
               throw null;
            } catch (RuntimeException e) {
            }
         }
      }

      // `refreshParams` runs only when not forced, that is, when `Preferences.updateParams` alone
      // let this block run.
      if (force || Preferences.updateParams) {
         Sequence2 seq = this.channelSequences[index];
         if (!force) {
            this.refreshParams();
         }
      }
   }

   /**
    * Writes master param `paramId` along one of two paths chosen by `dirty`, and may propagate it
    * through a matrix path and a linked param. `commitChanges` runs on every path, so each call
    * ends with the sequence's pending changes committed.
    */
   public void writeNoteIndexed(int index, int paramId, byte value, boolean writeAll, int matrixId) {
      Sequence2 slot = this.masterSequences[index];
      GridBase model = ((MasterNode) slot.node).grid;
      // In dirty mode the value goes into the step grid at `currentBank`/`bankIndex`, honouring
      // the overwrite preference. The base param and matrix path are written only while input is
      // not active.
      if (this.dirty) {
         slot.applyToGrid(model, paramId, value, this.currentBank, this.bankIndex, Preferences.overwrite);
         if (!this.inputActive) {
            model.params.setParam(paramId, value);
            if (matrixId != -1) {
               slot.applyPath(index, matrixId, value, -1, -1, false);
               // Params 2 and 27 are also mirrored to the linked param that `Keys.linkedParam`
               // derives from the param and master index.
               if (paramId == 2 || paramId == 27) {
                  slot.applyLinked(Keys.linkedParam(paramId, index), value, -1, -1, false);
               }
            }
         }
      } else {
         // Outside dirty mode the change is recorded only when input is active and writing is
         // enabled; the base param is written either way.
         if (this.inputActive && this.writeEnabled) {
            slot.recordChange(model, paramId, value, writeAll);
         }

         model.params.setParam(paramId, value);
         if (matrixId != -1) {
            slot.applyPath(index, matrixId, value, -1, -1, false);
            if (paramId == 2 || paramId == 27) {
               slot.applyLinked(Keys.linkedParam(paramId, index), value, -1, -1, false);
            }
         }
      }

      slot.commitChanges();
   }

   /**
    * Returns the parameter set of the model chosen by the same slot-type mapping as
    * `getParamModel`; unknown types give null.
    */
   public ParamSet getParamSet(int index, int slotType) {
      if (slotType != 0) {
         if (slotType != 1) {
            if (slotType != 2) {
               return null;
            }

            return ((TrackNode) this.trackSequence.node).trackModel.params;
         }

         return ((TrackState) this.channelSequences[index].node).channelGrid.params;
      }

      return ((MasterNode) this.masterSequences[index].node).grid.params;
   }

   public void refreshPanelsQuiet() {
   }

   public void refreshNoteViews() {
      if (this.noteViews != null) {
         try {
            Sequence2 seq = this.currentSequence;
            if (seq != null && seq.state == 0) {
               Step[] steps = ((MasterNode) seq.node).grid.steps[this.currentBank];
               int stepCount = seq.getStepCount();
               NoteView[] views = this.noteViews;
               boolean hold = this.holdActive;
               if (stepCount > 0) {
                  if (hold) {
                     boolean selected = steps[0].selected;
                  }

                  byte value = steps[0].values[14];
                  NoteView view = views[0];
                  throw null;
               }
            }
         } catch (RuntimeException e) {
         }
      }
   }

   /**
    * Uses the same index-to-strip mapping as `updateChannelStrip`, pushing only the grid's volume.
    */
   public void updateStripVolume(int index) {
      ChannelStrip[] strips = this.channelStrips;
      if (strips != null) {
         try {
            int slot;
            if (this.bankOffset == 1) {
               slot = index - 12;
            } else {
               slot = index;
            }

            if (slot >= 0 && slot < 12 && index >= 0 && index < AppFlags.masterCount) {
               GridBase grid = ((MasterNode) this.masterSequences[index].node).grid;
               strips[slot].setVolume(grid.getVolume());
            }
         } catch (RuntimeException e) {
         }
      }
   }

   /**
    * Clamps like `setBottomLevel` but also stores the level in `lastLevel`. Pattern steps are
    * reapplied only when `refresh` is set; the grid is not redrawn here.
    */
   public void setTopLevel(int level, boolean refresh) {
      int oldLevel = this.topLevel;
      // levels are limited to 0..7
      if (level < 0) {
         level = 0;
      } else if (level > 7) {
         level = 7;
      }

      if (oldLevel != level) {
         this.topLevel = level;
         this.lastLevel = level;
         if (refresh) {
            this.applyPatternSteps();
         }
      }
   }

   /**
    * Follows the same dirty and non-dirty write paths as `writeNoteIndexed`, using fixed param 15
    * and storing the value in `model.mode`. It has no linked-param step.
    */
   public void setModeInternal(int index, byte value, boolean record, int matrixId) {
      Sequence2 slot = this.masterSequences[index];
      GridState model = ((MasterNode) slot.node).grid;
      if (this.dirty) {
         slot.applyToGrid(model, 15, value, this.currentBank, this.bankIndex, Preferences.overwrite);
         if (!this.inputActive) {
            model.mode = value;
            if (matrixId != -1) {
               slot.applyPath(index, matrixId, value, -1, -1, false);
            }
         }
      } else {
         if (this.inputActive && this.writeEnabled) {
            slot.recordChange(model, 15, value, record);
         }

         model.mode = value;
         if (matrixId != -1) {
            slot.applyPath(index, matrixId, value, -1, -1, false);
         }
      }

      slot.commitChanges();
   }

   /**
    * Same mapping as `getSlotItem`: 0 master, 1 channel, 2 track sequence, and null otherwise.
    */
   public Sequence2 getSlotView(int index, int slotType) {
      if (slotType != 0) {
         if (slotType != 1) {
            if (slotType != 2) {
               return null;
            }

            return this.trackSequence;
         }

         return this.channelSequences[index];
      }

      return this.masterSequences[index];
   }

   /**
    * Refreshes the volume with both flags set, so the slider is moved as well as the display.
    */
   public void refreshVolume() {
      this.updateVolume(true, true);
   }

   public void resetNoteViews() {
      if (this.noteViews != null) {
         try {
            Sequence2 seq = this.currentSequence;
            if (seq != null && seq.state == 0) {
               seq.getStepCount();
               NoteView[] views = this.noteViews;
               if (views.length > 0) {
                  NoteView view = views[0];
                  throw null;
               }
            }
         } catch (RuntimeException e) {
         }
      }
   }

   public void updateChannelCell(int index) {
      TrackCell[] cells = this.channelCells;
      if (cells != null && index >= 0 && index < 12 && index >= 0) {
         try {
            if (index < AppFlags.channelCount) {
               Sequence2 seq = this.channelSequences[index];
               TrackCell cell = cells[index];
               boolean enabled = seq.enabled;
               throw null;
            }
         } catch (RuntimeException e) {
         }
      }
   }

   /**
    * Reads the note value at the selected track and voice for the current bank, only for a state-1
    * sequence. A value of −128 leaves the top level unchanged; otherwise, for example, 36 gives
    * 36/12−1 = 2.
    */
   public void syncTopLevelFromChannel() {
      Sequence2 seq = this.currentSequence;
      if (seq != null && seq.state == 1) {
         TrackState tState = (TrackState) seq.node;
         byte raw = tState.channelGrid.getNoteValue(this.currentBank, tState.track, tState.voice);
         if (raw != -128) {
            this.setTopLevel(raw / 12 - 1, false);
         }
      }
   }

   @Override
   public void onDataEvent(InputDevice device, int channel, byte[] data) {
   }

   /**
    * The superclass handles the change first. Dirty state is then cleared without applying, and
    * the current sequence's `lastPage` is shown. Without `followPage` the view also returns to
    * page 0 without scrolling.
    */
   @Override
   public void onSlotChanged(int slotIndex, int param) {
      super.onSlotChanged(slotIndex, param);
      Sequence2 seq = this.currentSequence;
      if (this.dirty) {
         this.applyDirtyState(false);
      }

      this.showSequencePage(seq, seq.lastPage);
      if (!Preferences.followPage) {
         this.changePage(0, false);
      }
   }

   /**
    * Sets the grid's `active` flag directly, even in dirty mode, and sends it down the matrix path
    * as byte 1 or 0 when a `matrixId` is given. It then commits.
    */
   public void setActiveFlag(int index, boolean active, int matrixId) {
      Sequence2 slot = this.masterSequences[index];
      ((MasterNode) slot.node).grid.active = active;
      if (matrixId != -1) {
         slot.applyPath(index, matrixId, (byte) (active ? 1 : 0), -1, -1, false);
      }

      slot.commitChanges();
   }

   /**
    * Returns the model behind a slot: the master grid, the channel grid or the track model.
    * Unknown slot types give null.
    */
   public ParamModel getParamModel(int index, int slotType) {
      if (slotType != 0) {
         if (slotType != 1) {
            if (slotType != 2) {
               return null;
            }

            return ((TrackNode) this.trackSequence.node).trackModel;
         }

         return ((TrackState) this.channelSequences[index].node).channelGrid;
      }

      return ((MasterNode) this.masterSequences[index].node).grid;
   }

   /**
    * In dirty mode the slider shows the main output's short param 0 for the step, converted with
    * `LevelConverter`. Otherwise it shows the master volume. The separate volume display is given
    * the master volume in both modes.
    */
   public void updateVolume(boolean refresh, boolean updateSlider) {
      if (this.volumeSlider != null) {
         try {
            if (this.dirty) {
               Sequence2 main = this.mainSequence;
               short raw = this.getShortParam(0, ((MainNode) main.node).outputModel, main);
               float volume;
               // -32640 marks a value that is not set for this step
               if (raw == -32640) {
                  volume = this.getMasterVolume();
               } else {
                  volume = LevelConverter.toFloat(raw);
               }

               // Preferences map the float volume to seek-bar progress; the slider is moved only
               // when `updateSlider` is true.
               int progress = Preferences.toProgress(volume);
               VolumeSlider slider = this.volumeSlider;
               if (slider != null && updateSlider) {
                  slider.setValue(volume);
                  slider.seekBar.setProgress(progress);
               }
            } else {
               float volume = this.getMasterVolume();
               int progress = Preferences.toProgress(volume);
               VolumeSlider slider = this.volumeSlider;
               if (slider != null && updateSlider) {
                  slider.setValue(volume);
                  slider.seekBar.setProgress(progress);
               }
            }
         } catch (RuntimeException e) {
         }
      }

      VolumeDisplay display = this.volumeDisplay;
      if (display != null) {
         try {
            display.setVolume(this.getMasterVolume());
         } catch (RuntimeException e) {
         }
      }
   }

   public void syncNoteViews() {
      if (this.noteViews != null) {
         try {
            Sequence2 seq = this.currentSequence;
            if (seq != null && seq.state == 0) {
               seq.syncSteps();
               NoteView[] views = this.noteViews;
               if (views.length > 0) {
                  NoteView view = views[0];
                  throw null;
               }
            }
         } catch (RuntimeException e) {
         }
      }
   }

   public void updateChannelCellVolume(int index) {
      TrackCell[] cells = this.channelCells;
      if (cells != null && index >= 0 && index < 12 && index >= 0) {
         try {
            if (index < AppFlags.channelCount) {
               GridBase grid = ((TrackState) this.channelSequences[index].node).channelGrid;
               TrackCell cell = cells[index];
               grid.getVolume();
               throw null;
            }
         } catch (RuntimeException e) {
         }
      }
   }

   /**
    * Does nothing when the mode is unchanged. Otherwise it stores the new mode first, so the level
    * sync and grid refresh below already see it. The mixer is switched and progress refreshed
    * last.
    */
   public void setViewState(int mode, boolean refreshAll, boolean resetVoices) {
      if (mode != Preferences.viewMode) {
         Preferences.viewMode = mode;
         // Entering mode 1 syncs the bottom level from the base param (`dirty` selection ignored).
         // Because `viewMode` is already 1, a level change there also redraws the grid once before
         // the later `refreshGrid`.
         if (mode == 1) {
            this.syncTopLevelFromModel(false);
         }

         this.refreshModeViews();
         this.updateModeLevels();
         if (refreshAll) {
            this.updateStepViews();
         }

         this.refreshGrid();
         MixerViews mv = this.mixerViews;
         if (mv != null) {
            mv.setMode(mode);
         }

         this.refreshProgress();
      }
   }

   @Override
   public void onChannelEvent(InputDevice device, int channel, int first, int second) {
   }
}
