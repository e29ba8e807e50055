/*
 * A grid view that routes parameter and master-volume edits to tracks and keeps its panels, meters
 * and channel labels in step. While recording is set, edits are recorded with the current bank,
 * bank index and record mode; otherwise they are applied directly and may be sent on. The shown
 * edit paths end with track.commit(). Event sources are gathered into the single listener field,
 * which becomes an EventGroup once a second distinct source arrives. Deferred work runs through
 * callbacks: refreshTask redraws positions, timerCallback applies pending steps, and
 * refreshRunnable reruns the layout, voice, knob-label and play-state refresh.
 */
package unnamed;

public class GridView extends BaseView implements StepListener, LevelListener, MessageHandler
{
   public static final int[] DEFAULT_ORDER = { 1, 2, 3 };

   /**
    * Holds either the one event source registered so far or an EventGroup that combines several;
    * see addEventSource.
    */
   public EventSink listener;
   public StatusPanel headerPanel;
   public boolean recording;
   public CellPlugin[] cellPlugins;
   /**
    * Bank number passed to every recorded parameter, to AppFlags.setBank and to both meter configs
    * when effects refresh.
    */
   public int currentBank;
   public Channel[] altCellViews;
   public Channel[] knobBank2;
   public MeterConfig altStateSaver;
   public MenuHost leftHandler;
   public MenuHost controlsC;
   public TransportPanel transportPanel;
   public MeterConfig bottomSelectionListener;
   public ViewState viewState;
   public ChannelStrip[] sliders;
   /**
    * Minus one means no index is pending; resetPendingIndex puts it back to that value.
    */
   public int selectedIndex = -1;
   public int bankIndex = 0;
   public boolean dirty = false;
   public DragListener dialog = null;
   public boolean show = false;
   public TimerCallback refreshTask = new TimerCallback()
   {
      @Override
      public void onTick()
      {
         GridView.this.refreshPositions();
      }
   };
   /**
    * Current channel page. updateChannelName uses it to map a track index to a slot on the visible
    * page.
    */
   public int countValue = 0;
   public byte lastControlValue = -1;
   /**
    * Stays null while no timer is pending. restartTimer reuses a live timer and otherwise creates
    * one.
    */
   public RepeatTimer timer = null;
   public TimerCallback timerCallback = new TimerCallback()
   {
      @Override
      public void onTick()
      {
         GridView.this.applyPendingSteps(false);
         // Dropping the reference after the pending steps are applied makes the next restartTimer
         // build a new timer instead of restarting one that has already fired.
         GridView.this.timer = null;
      }
   };
   public Runnable refreshRunnable = new Runnable()
   {
      @Override
      public void run()
      {
         GridView.this.updateLayout();
         GridView.this.clearVoices();
         GridView.this.refreshKnobLabels();
         GridView.this.refreshPlayState();
         GridView.this.updatePlayState(true);
      }
   };
   /**
    * The four inner arrays start out null and are null-checked before use; rows in slot 3 carry an
    * extra center meter.
    */
   public ChannelRow[][] patternSlots = new ChannelRow[4][];
   public Slider[] headers = new Slider[4];
   public PanelControl[] groupHolders = new PanelControl[3];
   /**
    * Three filter slots. Slot 2 also has a mix bar and a curve view, while slots 0 and 1 take two
    * sources per side.
    */
   public FilterViews[] effectSlots = new FilterViews[3];
   public int focusedIndex = -1;

   @Override
   public void addEventSource(EventSource caller)
   {
      boolean isTracking = false;

      // The flag stays false while the listener is rebuilt and is set again below from whether any
      // listener exists.
      AppFlags.hasListener = isTracking;

      // The first caller is stored as is. A second, different EventSource wraps both into a new
      // EventGroup. Once the field already holds a group, the caller is appended to it.
      if (listener == null)
      {
         listener = caller;
      }
      else
      if (listener instanceof EventSource && caller != listener)
      {
         EventGroup eventGroup = new EventGroup();

         eventGroup.add((EventSource) listener);
         eventGroup.add(caller);

         listener = eventGroup;
      }
      else
      if (listener instanceof EventGroup)
      {
         ((EventGroup) listener).add(caller);
      }

      AppFlags.hasListener = (listener != null);
      updateBank();

      // syncPlayback runs only when playback is paused; otherwise registration ends after the bank
      // update.
      if (!isPlaybackPaused()) return;

      syncPlayback();
   }

   /**
    * While recording, the change is recorded as automation, and the stored value and any linked
    * parameter change only when not linked. When not recording, the change is sent only if linked
    * and sending is enabled, and it is always stored locally and applied to the linked parameter.
    * A linkedIndex of -1 means there is no linked parameter. The track is committed in both cases.
    */
   public void setTrackParam(int trackIndex, ParamSet params, int paramIndex, byte value, boolean send, int linkedIndex)
   {
      Track track = tracks[trackIndex];

      if (recording)
      {
         track.recordParam(params, paramIndex, value, currentBank, bankIndex, GridConfig.recordMode);

         if (!linked)
         {
            params.values.set(paramIndex, value);

            if (linkedIndex != -1)
            {
               track.applyLinkedParam(trackIndex, linkedIndex, value, -1, -1, false);
            }
         }
      }
      else
      {
         if (linked && sendEnabled)
         {
            track.sendParam(params, paramIndex, value, send);
         }

         params.values.set(paramIndex, value);

         if (linkedIndex != -1)
         {
            track.applyLinkedParam(trackIndex, linkedIndex, value, -1, -1, false);
         }
      }

      track.commit();
   }

   /**
    * Recording or sending uses the volume encoded to a short by ValueCodec, while setMasterVolume
    * receives the raw float. With automation disabled, recording is ignored and the volume is
    * applied directly.
    */
   public void changeMasterVolume(float volume, boolean send)
   {
      Track track = currentTrack;
      MasterParam param = ((MixerData) track.data).masterParam;
      short encoded = ValueCodec.encode(volume);

      if (recording && AppFlags.automationEnabled)
      {
         track.recordMasterParam(param, 0, encoded, currentBank, bankIndex, GridConfig.recordMode);

         if (!linked)
         {
            setMasterVolume(volume);
         }
      }
      else
      {
         if (linked && sendEnabled && AppFlags.automationEnabled)
         {
            track.sendMasterParam(param, 0, encoded, send);
         }

         setMasterVolume(volume);
      }

      track.commit();
   }

   public void clearSelection()
   {
      bindSong(null);
      bindSong(null);
   }

   public void clearVoices()
   {
      updatePatterns(true);
   }

   /**
    * Only tracks on the visible page are renamed. Any RuntimeException thrown while reading the
    * instrument or updating the channel is swallowed, so the old name stays.
    */
   public void updateChannelName(int trackIndex)
   {
      Channel[] channels = altCellViews;

      if (channels != null)
      {
         try
         {
            int perPage = GridConfig.channelsPerPage;
            // With four channels per page and countValue 2, track 9 gives slot 9 - 8 = 1, and
            // track 7 gives -1, which is skipped.
            int slot = trackIndex - countValue * perPage;

            if (slot >= 0 && slot < perPage)
            {
               Instrument instrument = ((ChannelData) tracks[trackIndex].data).instrument;
               channels[slot].setInstrumentName(instrument.getName());
            }
         }
         catch (RuntimeException e)
         {
         }
      }
   }

   /**
    * Zeroes the primary and secondary progress of the header, the transport, the three group
    * panels and every meter in the four pattern slots, then clears the filter views. Each panel is
    * null-checked. A RuntimeException anywhere stops the reset silently, so the panels after that
    * point keep their values.
    */
   public void resetProgressBars()
   {
      try
      {
         StatusPanel panel = headerPanel;
         if (panel != null)
         {
            panel.progressBar.setProgress(0);
            panel.progressBar.setSecondaryProgress(0);
         }

         TransportPanel transport = transportPanel;
         if (transport != null)
         {
            transport.progressBar.setProgress(0);
            transport.progressBar.setSecondaryProgress(0);
         }

         PanelControl firstGroup = groupHolders[0];
         if (firstGroup != null)
         {
            firstGroup.progressBar.setProgress(0);
            firstGroup.progressBar.setSecondaryProgress(0);
         }

         PanelControl secondGroup = groupHolders[1];
         if (secondGroup != null)
         {
            secondGroup.progressBar.setProgress(0);
            secondGroup.progressBar.setSecondaryProgress(0);
         }

         PanelControl thirdGroup = groupHolders[2];
         if (thirdGroup != null)
         {
            thirdGroup.progressBar.setProgress(0);
            thirdGroup.progressBar.setSecondaryProgress(0);
         }

         ChannelRow[] rows = patternSlots[0];
         if (rows != null)
         {
            for (ChannelRow row : rows)
            {
               row.leftMeter.setProgress(0);
               row.leftMeter.setSecondaryProgress(0);
               row.rightMeter.setProgress(0);
               row.rightMeter.setSecondaryProgress(0);
            }
         }

         ChannelRow[] rows1 = patternSlots[1];
         if (rows1 != null)
         {
            for (ChannelRow row : rows1)
            {
               row.leftMeter.setProgress(0);
               row.leftMeter.setSecondaryProgress(0);
               row.rightMeter.setProgress(0);
               row.rightMeter.setSecondaryProgress(0);
            }
         }

         ChannelRow[] rows2 = patternSlots[2];
         if (rows2 != null)
         {
            for (ChannelRow row : rows2)
            {
               row.leftMeter.setProgress(0);
               row.leftMeter.setSecondaryProgress(0);
               row.rightMeter.setProgress(0);
               row.rightMeter.setSecondaryProgress(0);
            }
         }

         ChannelRow[] rows3 = patternSlots[3];
         if (rows3 != null)
         {
            for (ChannelRow row : rows3)
            {
               row.leftMeter.setProgress(0);
               row.leftMeter.setSecondaryProgress(0);
               // Only the rows in slot 3 have a center meter to clear.
               row.centerMeter.setProgress(0);
               row.centerMeter.setSecondaryProgress(0);
               row.rightMeter.setProgress(0);
               row.rightMeter.setSecondaryProgress(0);
            }
         }

         CellPlugin[] plugins = cellPlugins;
         if (plugins != null)
         {
            try
            {
               CellPlugin firstPlugin = plugins[0];
               throw null;
            }
            catch (RuntimeException e)
            {
            }
         }

         FilterViews curveSlot = effectSlots[2];
         if (curveSlot != null)
         {
            curveSlot.leftView.setSource(null, false);
            curveSlot.rightView.setSource(null, false);
            // Unlike every other bar here, the mix bar resets to 100 rather than 0.
            curveSlot.mixBar.setProgress(100);
            curveSlot.curveView.setCurve(null, false);
         }

         FilterViews firstSlot = effectSlots[0];
         if (firstSlot != null)
         {
            // Slots 0 and 1 take two sources per side, so both are cleared together.
            firstSlot.leftView.setSources(null, null, false);
            firstSlot.rightView.setSources(null, null, false);
         }

         FilterViews secondSlot = effectSlots[1];
         if (secondSlot != null)
         {
            secondSlot.leftView.setSources(null, null, false);
            secondSlot.rightView.setSources(null, null, false);
            return;
         }
      }
      catch (RuntimeException e)
      {
      }
   }

   /**
    * Unlike setTrackParam, this ignores the recording and linked state. It always resets the
    * stored value, applies any linked parameter and commits.
    */
   public void clearTrackParam(int trackIndex, ParamSet params, int paramIndex, byte value, int linkedIndex)
   {
      Track track = tracks[trackIndex];

      params.values.reset(paramIndex, value);

      if (linkedIndex != -1)
      {
         track.applyLinkedParam(trackIndex, linkedIndex, value, -1, -1, false);
      }

      track.commit();
   }

   public void clearPendingIndex()
   {
      resetPendingIndex(true);
   }

   public void refreshControls(boolean clear)
   {
      // The clear flag is handed to each refresh that accepts it.
      updateTrackLabels(clear);
      refreshTrackSlots(clear);
      refreshTitles();
      updatePatterns(clear);
      refreshCells(clear);
      refreshGroups(clear);
      refreshLabels();
      refreshButtons();

      // Knobs and headers are redrawn only on a clearing refresh; the layout always goes last,
      // after every other control has been updated.
      if (clear)
      {
         refreshKnobs();
         refreshHeaders();
      }

      refreshLayout();
   }

   public void updatePatterns(boolean clear)
   {
      CellPlugin[] plugins = cellPlugins;

      if (plugins != null)
      {
         try
         {
            CellPlugin firstPlugin = plugins[0];
            throw null;
         }
         catch (RuntimeException e)
         {
         }
      }
   }

   /**
    * Values 0, 1, 2 and 4 become on/off flags by comparison with 1, and value 3 is passed through
    * as a number. With no effect preset, the row shows "-" with no colours and both sections
    * disabled at level 0. Otherwise the name, colours, enable flags and level come from the
    * preset.
    */
   public void updateRow(ChannelRow slot, ChannelParams settings, boolean isSelected, boolean isDirty)
   {
      com.jalvilix.audio.efx.EffectPreset effectParam = settings.getEffect();
      if (effectParam == null)
      {
         slot.update("-", null, null, null, null, false, settings.getValue(0) == 1, false, settings.getValue(1) == 1, 0, settings.getValue(2) == 1, settings.getValue(3),
               settings.getValue(4) == 1, isDirty);
         return;
      }
      // the selected state swaps the normal and active colours
      slot.update(effectParam.getName(), isSelected ? effectParam.activeColor : effectParam.color, isSelected ? effectParam.activeTextColor : effectParam.textColor, isSelected ? effectParam.color : effectParam.activeColor, isSelected ? effectParam.textColor : effectParam.activeTextColor, effectParam.firstEnabled, settings.getValue(0) == 1, effectParam.secondEnabled,
            settings.getValue(1) == 1, effectParam.level, settings.getValue(2) == 1, settings.getValue(3), settings.getValue(4) == 1, isDirty);
   }

   /**
    * An existing timer is restarted instead of a second one being created, so only one pending
    * timerCallback exists through this path.
    */
   public void restartTimer()
   {
      RepeatTimer current = timer;

      if (current != null)
      {
         current.restart();
         return;
      }

      timer = new RepeatTimer(100, 1, timerCallback);
   }

   @Override
   public void resetState()
   {
      // AppFlags is refreshed and given the current bank before the effects and meters are redrawn
      // from it.
      AppFlags.refresh();
      AppFlags.setBank(currentBank);
      refreshEffects();
   }

   public void handleControl(int id, byte value)
   {
      // A value of 1 turns the flag on and any other byte turns it off. Changing the selected
      // track's control also releases its task.
      setFlagAndSync(id, value == 1, -1);

      if (id == selectedTrack) releaseTask();
   }

   public void resetPendingIndex(boolean clear)
   {
      selectedIndex = -1;
   }

   public void refreshEffects()
   {
      // Pending state is applied first so both meter configs, each null-checked, redraw from it.
      applyPendingState();

      if (altStateSaver != null)
      {
         altStateSaver.update(currentBank, false, AppFlags.meterMode);
      }
      if (bottomSelectionListener != null)
      {
         bottomSelectionListener.update(currentBank, false, AppFlags.meterMode);
      }
   }

   public void updateLayout()
   {
      CellPlugin[] plugins = cellPlugins;

      if (plugins != null)
      {
         try
         {
            CellPlugin firstPlugin = plugins[0];
            throw null;
         }
         catch (RuntimeException e)
         {
         }
      }
   }

   public void releaseSlotAt(int index, int slotIndex)
   {
      CellPlugin[] plugins = cellPlugins;

      if (plugins != null)
      {
         RuntimeException error;

         if (slotIndex != 0)
         {
            if (slotIndex == 1)
            {
               try
               {
                  CellPlugin firstPlugin = plugins[0];
                  throw null;
               }
               catch (RuntimeException caught)
               {
                  error = caught;
               }
            }
         }
         else
         {
            try
            {
               CellPlugin firstPlugin = plugins[0];
               throw null;
            }
            catch (RuntimeException caught)
            {
               error = caught;
            }
         }
      }
   }

   public void selectTrackPattern(int trackIndex, int patternIndex)
   {
      // A pattern index outside 0 to patternCount - 1, or a track index at or above trackCount,
      // makes the call do nothing.
      if (AppFlags.trackCount > trackIndex && patternIndex >= 0 && patternIndex < AppFlags.patternCount)
      {
         Track track = tracks[trackIndex];
         track.selectPattern(patternIndex, true, false);

         // A playing track is also moved back to step 0 so playback follows the newly selected
         // pattern.
         if (track.playing)
         {
            selectStep(trackIndex, 0, false);
         }

         // The track slot selection is reset to 0 whether or not the track is playing.
         selectTrackSlot(trackIndex, 0);
      }
   }
}
