package unnamed;

import java.util.Arrays;
import java.util.Random;

public abstract class Sequencer extends AbstractSynth implements Playable, Lifecycle2, Controllable {

   // Random generator for the probability conditions
   public static final Random random = new Random();

   public static ParameterBank sharedPattern = null;

   // Defaults
   public static final PlayMode defaultMode = PlayMode.DEFAULT;

   public ClockSource clockRef;

   public ParameterBank currentTrack;
   public ParameterBank[] tracks;

   /**
    * -1 means no pattern slot is active, as refreshTask and replacePattern test.
    */
   public int activeIndex;

   public PatternList patternList;

   public int fieldIndex;
   public boolean isChanged;
   public int position;
   public int batchDepth;

   public float outputGain;
   public float peakLevel;
   public float gain;

   public int cursorTrack;

   public long bufferLength;

   public int phaseCounter;

   public boolean dirtyRender;
   public boolean outputActive;
   public boolean frozen2;

   public int ticks;
   public int width;

   public boolean bypassed;

   // Control flags
   public boolean locked = false;
   public boolean active2 = false;
   public boolean enabled2 = false;
   public boolean armed3 = false;

   public boolean followEnabled = false;

   public boolean inputActive = false; // Keyboard input active

   // Step positions used for biased and unbiased channels
   public long[] controllerValues = new long[12];
   public long[] durationsB = new long[12];
   public int bpmValue = 50;
   public long lastUpdateTime = 0L;
   public int holdCount = 0;
   public long elapsedTicks = 0L;
   public boolean paused = false;

   // Number of passes written on export
   public int passCount = 0;

   public float fractionalPosition = 0.0F;

   // Event queue
   public EventQueue2 eventQueue2 = new EventQueue2(32);

   public boolean cursorActive = false;

   // Stores a copy of the current pattern in its slot
   public final Callback refreshTask = new Callback() {

      @Override
      public void run() {
         // Index -1 means no slot is active and nothing is stored. Any exception is swallowed, so
         // run never throws.
         try {
            // Read once so the check and the store use the same index.
            int index = activeIndex;
            if (index != -1) {
               tracks[index] = Patterns.copyOf(currentTrack);
            }
         }
         catch (Exception e) {
         }
      }
   };

   public int idExp = -1;
   public NoteMask noteMask = null;
   public int[] mapOrder = null;
   public boolean invert = false;
   public ParameterBank activeBank = null;
   /**
    * -1 until selectProgram is called.
    */
   public int activeProgramIndex = -1;
   public ChannelBuffer activeProgram = null;
   public boolean dragging = false;
   public boolean isFadeOut = false;
   public boolean frozen = false;
   public BiasSource editState = null;
   public int editIndex = -1;
   public boolean clipboardFull = false;

   public static class Slot {
      public Cell target;
      public short delay;
      public byte channel;

      /**
       * The arguments take channel before delay, the reverse of the field order.
       */
      public Slot(Cell target, byte channel, short delay) {
         this.target = target;
         this.delay = delay;
         this.channel = channel;
      }
   }

   /**
    * Writes currentTrack as a MIDI sequence at 800 ticks per quarter, repeated passCount times.
    * Type 0 or 1 picks a note map that puts all channels on one shared track. Any other type gives
    * each exported channel its own track, with control values too. Any exception comes out as a
    * RuntimeException.
    */
   public final void exportPattern(String name, String path, int type, int[] tracks, int[] genTracks, String appName, String appVersion)
   {
      // Flush all pending edits before exporting
      refreshAll(true, false, false);

      InitParams e = Engine.params;
      ParameterBank track = currentTrack;
      int length = track.steps;
      int patternCount = track.rows;

      ListInfo trackResolver;
      String trackName;

      try {
         switch (type) {

            case 0:
               trackResolver = Keys.primaryMap;
               trackName = StringRes.primaryMapName(AppFlags.config);
               break;

            case 1:
               trackResolver = Keys.secondaryMap;
               trackName = StringRes.secondaryMapName(AppFlags.config);
               break;

            case 2:
            default:
               trackResolver = null;
               trackName = null;
               break;

         }

         // Without a note map every channel gets its own track
         boolean useGlobalList = trackResolver == null;

         double magic = 2.2;

         // Duration of an exported note
         long lead = (int) (800 / getTrackLength() / magic);

         long stride = bufferLength;
         int stepCount = getTrackLength();

         int curLength = getCurrentLength();

         // Length of one pass through the pattern
         long patternSpan = patternCount * stride;
         // Length of a quarter note, mapped to 800 ticks
         long quarterLength = stepCount * stride / curLength;

         MidiData midiData = MidiParser.createSequence(0.0F, 800);

         // Common use track
         MidiTrack commonTrack = midiData.newTrack();

         commonTrack.add(MidiParser.trackName("Meta Track"));
         float masterLevel = getCurrentLevel();
         commonTrack.add(MidiParser.tempo(masterLevel, 0L));

         ParameterEditor.Pair ref = TrackResolver.find(track, false);
         if (ref != null) {
            commonTrack.add(MidiParser.timeSignature(new NoteEvent(ref.first, ref.second), 0L));
         }

         StringBuffer stringBuffer = new StringBuffer();
         if (track.name != null && track.name.length() > 0) {
            stringBuffer.append(track.name);
         }
         else {
            stringBuffer.append("<unnamed pattern>");
         }

         commonTrack.add(MidiParser.text(stringBuffer
                 .append(" : Exported with ").append(appName).append(" ").append(appVersion).toString()));

         // Length of the whole sequence ( 800 per quarter note )
         long sequenceLength = passCount * patternSpan * 800L / quarterLength;
         commonTrack.add(MidiParser.trackLength(sequenceLength));

         StatusItem metaBankCursor = track.metaBank;

         // Tempo changes of the meta bank
         if (metaBankCursor.valueAt(1, 0, 0, patternCount, length) != -32640) {
            // For each pass
            for (int p = 0; p < passCount; p++) {

               // Calc the offset for that pass
               long offset = p * patternSpan;
               // Get the content of the bank
               Cell[][] sCells = metaBankCursor.cells;

               // For each row in matrix
               for (int y = 0; y < patternCount; y++) {
                  // Get the Y position
                  long yp = (y * stride + offset);
                  // For each step
                  for (int x = 0; x < length; x++) {
                     // Fetch the cell
                     Cell cell = sCells[y][x];
                     short bpm = cell.hiresValue(1);
                     // If used
                     if (bpm != -32640) {

                        // The timing of the event
                        long time = (yp + sumHistory(x, durationsB)) * 800L / quarterLength;

                        float finalBPM = TimeFormatter.toTempo(bpm);
                        commonTrack.add(MidiParser.tempo(finalBPM, time));
                     }
                  }
               }
            }
         }

         // For generator tracks
         if (tracks.length > 0) {

            ChannelBuffer[] instruments = track.channels;

            int tracksCount = instruments.length;

            // Common track?
            MidiTrack gTrack = null;

            // With a note map all channels share one track
            if (!useGlobalList) {
               gTrack = midiData.newTrack();
               gTrack.add(MidiParser.trackName(trackName));
               gTrack.add(MidiParser.trackLength(sequenceLength));
            }

            // For each instrument
            for (int i = 0; i < tracksCount; i++) {
               ChannelBuffer cb = instruments[i];

               boolean labels = track.isOpenSet(cb);

               // Or value
               if (Arrays.binarySearch(tracks, i) >= 0 || labels) {

                  // Select the matching step positions
                  long[] lfoPosition = null;

                  if (cb.biased) {
                     lfoPosition = controllerValues;
                  }
                  else {
                     lfoPosition = durationsB;
                  }

                  // Per track case ?
                  if (useGlobalList) {
                     gTrack = midiData.newTrack();
                     gTrack.add(MidiParser.trackName(StringRes.channelLabel(i) + " : " + cb.getName()));
                     gTrack.add(MidiParser.trackLength(sequenceLength));
                  }

                  // Gate state, carried from cell to cell
                  int tie = 0;

                  // For each pass
                  for (int p2 = 0; p2 < passCount; p2++) {

                     // Offset
                     long offset = p2 * patternSpan;

                     // Get the content of the bank
                     Cell[][] sCells = cb.cells;

                     // For each row in matrix
                     for (int y = 0; y < patternCount; y++) {

                        // A position on the y axis.
                        long yp = (offset + (y * stride));

                        // For each step
                        for (int x = 0; x < length; x++) {

                           long xp = yp + sumHistory(x, lfoPosition);

                           // Fetch the cell
                           Cell target = sCells[y][x];
                           boolean triggered = target.triggered;
                           if (triggered) {

                              byte glide = target.condition;

                              // Codes 0 and unknown ones always play. 1 repeats and 2 inverts the
                              // previous outcome. 3 plays only on the first pass and 4 on every
                              // later one. 5 to 23 play with a chance of (code - 4) x 5%, so 5 is
                              // 5% and 23 is 95%. 24 to 58 play when the pass number modulo 2 to 8
                              // hits one remainder, e.g. 27 is p2 % 3 == 1 and plays on passes 1,
                              // 4, 7.
                              boolean glider = tie != 0;
                              // Condition of the trigger
                              switch (glide) {
                                 case 0:
                                    glider = true;
                                    break;

                                 case 1:
                                    // Keep the previous state
                                    break;

                                 case 2:
                                    glider = !glider;
                                    break;

                                 case 3:
                                    glider = (p2 == 0);
                                    break;

                                 case 4:
                                    glider = (p2 > 0);
                                    break;

                                 case 5:
                                    // Draws from the shared static generator, so two exports of
                                    // the same pattern can differ.
                                    glider = (random.nextFloat() < 0.05f);
                                    break;

                                 case 6:
                                    glider = (random.nextFloat() < 0.10f);
                                    break;

                                 case 7:
                                    glider = (random.nextFloat() < 0.15f);
                                    break;

                                 case 8:
                                    glider = (random.nextFloat() < 0.20f);
                                    break;

                                 case 9:
                                    glider = (random.nextFloat() < 0.25f);
                                    break;

                                 case 10:
                                    glider = (random.nextFloat() < 0.30f);
                                    break;

                                 case 11:
                                    glider = (random.nextFloat() < 0.35f);
                                    break;

                                 case 12:
                                    glider = (random.nextFloat() < 0.40f);
                                    break;

                                 case 13:
                                    glider = (random.nextFloat() < 0.45f);
                                    break;

                                 case 14:
                                    glider = (random.nextFloat() < 0.50f);
                                    break;

                                 case 15:
                                    glider = (random.nextFloat() < 0.55f);
                                    break;

                                 case 16:
                                    glider = (random.nextFloat() < 0.60f);
                                    break;

                                 case 17:
                                    glider = (random.nextFloat() < 0.65f);
                                    break;

                                 case 18:
                                    glider = (random.nextFloat() < 0.70f);
                                    break;

                                 case 19:
                                    glider = (random.nextFloat() < 0.75f);
                                    break;

                                 case 20:
                                    glider = (random.nextFloat() < 0.80f);
                                    break;

                                 case 21:
                                    glider = (random.nextFloat() < 0.85f);
                                    break;

                                 case 22:
                                    glider = (random.nextFloat() < 0.90f);
                                    break;

                                 case 23:
                                    glider = (random.nextFloat() < 0.95f);
                                    break;

                                 case 24:
                                    glider = (p2 % 2 == 0);
                                    break;

                                 case 25:
                                    glider = (p2 % 2 == 1);
                                    break;

                                 case 26:
                                    glider = (p2 % 3 == 0);
                                    break;

                                 case 27:
                                    glider = (p2 % 3 == 1);
                                    break;

                                 case 28:
                                    glider = (p2 % 3 == 2);
                                    break;

                                 case 29:
                                    glider = (p2 % 4 == 0);
                                    break;

                                 case 30:
                                    glider = (p2 % 4 == 1);
                                    break;

                                 case 31:
                                    glider = (p2 % 4 == 2);
                                    break;

                                 case 32:
                                    glider = (p2 % 4 == 3);
                                    break;

                                 case 33:
                                    glider = (p2 % 5 == 0);
                                    break;

                                 case 34:
                                    glider = (p2 % 5 == 1);
                                    break;

                                 case 35:
                                    glider = (p2 % 5 == 2);
                                    break;

                                 case 36:
                                    glider = (p2 % 5 == 3);
                                    break;

                                 case 37:
                                    glider = (p2 % 5 == 4);
                                    break;

                                 case 38:
                                    glider = (p2 % 6 == 0);
                                    break;

                                 case 39:
                                    glider = (p2 % 6 == 1);
                                    break;

                                 case 40:
                                    glider = (p2 % 6 == 2);
                                    break;

                                 case 41:
                                    glider = (p2 % 6 == 3);
                                    break;

                                 case 42:
                                    glider = (p2 % 6 == 4);
                                    break;

                                 case 43:
                                    glider = (p2 % 6 == 5);
                                    break;

                                 case 44:
                                    glider = (p2 % 7 == 0);
                                    break;

                                 case 45:
                                    glider = (p2 % 7 == 1);
                                    break;

                                 case 46:
                                    glider = (p2 % 7 == 2);
                                    break;

                                 case 47:
                                    glider = (p2 % 7 == 3);
                                    break;

                                 case 48:
                                    glider = (p2 % 7 == 4);
                                    break;

                                 case 49:
                                    glider = (p2 % 7 == 5);
                                    break;

                                 case 50:
                                    glider = (p2 % 7 == 6);
                                    break;

                                 case 51:
                                    glider = (p2 % 8 == 0);
                                    break;

                                 case 52:
                                    glider = (p2 % 8 == 1);
                                    break;

                                 case 53:
                                    glider = (p2 % 8 == 2);
                                    break;

                                 case 54:
                                    glider = (p2 % 8 == 3);
                                    break;

                                 case 55:
                                    glider = (p2 % 8 == 4);
                                    break;

                                 case 56:
                                    glider = (p2 % 8 == 5);
                                    break;

                                 case 57:
                                    glider = (p2 % 8 == 6);
                                    break;

                                 case 58:
                                    glider = (p2 % 8 == 7);
                                    break;

                                 default:
                                    glider = true;
                                    break;
                              }

                              tie = glider ? 1 : 0;

                              if (glider) {

                                 // Start of the note, shifted by the cell delay
                                 long d = cb.delayFor(target.offset, shiftOf(x, lfoPosition));

                                 long time = (xp + d) * 800L / quarterLength;

                                 // The velocity is the average of the cell and the channel value
                                 byte velValue = cb.valueAt(0, y, x, patternCount, length);

                                 // Integer division truncates: 100 and 51 give 75.
                                 int velocity = (target.velocity + cb.resolveVelocity(target.velocityMode, velValue)) / 2;

                                 if (useGlobalList) {
                                    // Index 14 holds the pitch. -128 marks it unset, and the
                                    // channel default is used instead.
                                    byte tiePart = cb.valueAt(14, y, x, patternCount, length);
                                    if (tiePart == -128) {
                                       tiePart = cb.defaults.get(14);
                                    }
                                    gTrack.add(MidiParser.noteOn(0, tiePart, velocity, time));
                                    gTrack.add(MidiParser.noteOff(0, tiePart, time + lead));
                                 }
                                 else {
                                    // Remap the channel through the note map
                                    int channel = trackResolver.lookup(Keys.noteFor(i));
                                    // Channels the note map does not cover (-1) write no notes.
                                    // Note-map tracks write on channel index 9, per-channel tracks
                                    // on index 0.
                                    if (channel != -1) {
                                       gTrack.add(MidiParser.noteOn(9, channel, velocity, time));
                                       gTrack.add(MidiParser.noteOff(9, channel, time + lead));
                                    }
                                 }

                              }
                           }

                           // Control values are only written to per channel tracks
                           if (useGlobalList) {
                              long time = xp * 800L / quarterLength;

                              byte[] labels2 = target.values;

                              int length1 = labels2.length;

                              // For each value
                              for (int x2 = 0; x2 < length1; x2++) {
                                 // Pitch is written with the notes
                                 if (x2 != 14) {
                                    byte value;

                                    // For step 0 look up the static value
                                    if (y == 0 && x == 0) {
                                       value = cb.valueAt(x2, 0, 0, patternCount, length);
                                    }
                                    else {
                                       value = labels2[x2];
                                    }

                                    // -128 marks an unset value, and nothing is written for it.
                                    if (value != -128) {
                                       int cc = Keys.channelCc(x2);
                                       if (cc != -1) {
                                          // Resolve to the target list.
                                          int ccId = Keys.channelMap.lookup(cc);
                                          if (ccId != -1) {
                                             gTrack.add(MidiParser.controlChange(0, ccId, Keys.channelValue(cc, value), time));
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // Next are controllers and trackerdata
         if (genTracks.length > 0) {

            BiasSource[] bconfigs = track.controllers;

            int confCount = bconfigs.length;

            // Controllers tracks
            for (int i = 0; i < confCount; i++) {
               BiasSource bs = bconfigs[i];

               boolean labels = track.isOpenSet(bs);

               // genTracks must be sorted ascending for Arrays.binarySearch. A controller for
               // which isOpenSet is true is exported even when it is not listed.
               if (Arrays.binarySearch(genTracks, i) >= 0 || labels) {

                  // Select the matching step positions
                  long[] lfoPosition = null;

                  if (bs.biased) {
                     lfoPosition = controllerValues;
                  }
                  else {
                     lfoPosition = durationsB;
                  }

                  MidiTrack gTrack = midiData.newTrack();
                  gTrack.add(MidiParser.trackName(StringRes.controllerLabel(i) + " : " + bs.getName()));
                  gTrack.add(MidiParser.trackLength(sequenceLength));

                  // For each pass
                  for (int p2 = 0; p2 < passCount; p2++) {

                     // Calc the offset for that pass
                     long offset = p2 * patternSpan;
                     // Get the content of the bank
                     Cell[][] sCells = bs.cells;

                     // For each row in matrix
                     for (int y = 0; y < patternCount; y++) {
                        // Get the Y position
                        long yp = (offset + (y * stride));
                        // For each step
                        for (int x = 0; x < length; x++) {

                           // Fetch the cell
                           Cell target = sCells[y][x];

                           // Events at cell
                           int notes = target.noteCount;

                           long xp = yp + sumHistory(x, lfoPosition);

                           // Loop over the notes
                           if (notes > 0) {

                              for (int note = 0; note < notes; note++) {

                                 byte sourceBant = target.noteOffsets[note];

                                 // The start position is the step plus the delay
                                 long time = (xp + bs.delayFor(sourceBant, shiftOf(x, lfoPosition))) * 800L / quarterLength;

                                 byte velocity = target.noteVelocities[note];
                                 byte end = target.notePitches[note];

                                 // Find the step and row where the note ends
                                 int secondnote = target.noteLengths[note] + x;
                                 int endRow = y;

                                 // A length that runs past the last step wraps into the following
                                 // rows: with length 16, x 14 and a note length of 5, the note
                                 // ends on step 3 of row y + 1. endRow can pass the last row,
                                 // which puts the note-off in the next pass span.
                                 while (secondnote >= length) {
                                    secondnote = secondnote - length;
                                    endRow++;
                                 }

                                 // The note-off uses the delay of the end step, with the same
                                 // offset byte as the note-on.
                                 long timeOff = (offset + endRow * stride + sumHistory(secondnote, lfoPosition) + bs.delayFor(sourceBant, shiftOf(secondnote, lfoPosition))) * 800L / quarterLength;

                                 gTrack.add(MidiParser.noteOn(0, end, velocity, time));

                                 gTrack.add(MidiParser.noteOff(0, end, timeOff));

                              }
                           }

                           long time = xp * 800L / quarterLength;

                           byte[] labels2 = target.values;
                           int length1 = labels2.length;
                           // For each value
                           for (int x2 = 0; x2 < length1; x2++) {
                              byte value;

                              // For step 0 look up the static value
                              if (y == 0 && x == 0) {
                                 value = bs.valueAt(x2, 0, 0, patternCount, length);
                              }
                              else {
                                 value = labels2[x2];
                              }

                              if (value != -128) {
                                 int cc = Keys.controllerCc(x2);
                                 if (cc != -1) {
                                    // -999 marks a value written as pitch bend
                                    if (cc == -999) {
                                       gTrack.add(MidiParser.pitchBend(0, Keys.scale((short) value, -100, 100), time));
                                    }
                                    else {
                                       int ccId = Keys.controllerMap.lookup(cc);

                                       if (ccId != -1) {
                                          gTrack.add(MidiParser.controlChange(0, ccId, Keys.controllerValue(cc, value), time));
                                       }
                                    }
                                 }

                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // And save
         MidiParser.write(midiData, path + "/" + name + FileNameUtils.extension(14));
      }
      catch (Exception f) {
         // Engine params are ended only on this failure path. The cause is kept inside the
         // RuntimeException.
         e.end();
         throw new RuntimeException(f);
      }
   }

   public void applyParameters(int A, int B, boolean b, boolean detached, boolean b1, boolean b2)
   {
      applyProgram(A, B, b, detached, b1, b2, null);

      // Set only after applyProgram returns. If it throws, invert keeps its old value.
      invert = true;
   }

   public final void updateZoom()
   {
      // Read before and after the change, so updateLevel is called only when the clamped tempo
      // moves.
      float oldValue = getClampedTempo();

      // Example: outputGain 2, peakLevel 0.5 and gain 1 give 2 * 0.5 + 1 * 15 = 16.
      fractionalPosition = outputGain * peakLevel + gain * 15.0F;

      float newValue = getClampedTempo();

      // If changed, notify
      if (oldValue != newValue) updateLevel(newValue, oldValue);
   }

   public void sendSetting(int channel, int page, int type)
   {
      // Bit 16 of syncFlags and bit 16 of controlFlags are tested separately, so one setting can
      // go to both outputs.
      if (AppFlags.outputEnabled && (AppFlags.syncFlags & 16) == 16) {
         // Send to sync line
         sendEvent(AppFlags.outputMode, defaultMode, 4, channel, -1, page, type, false);
      }

      if (AppFlags.outputEnabled && (AppFlags.controlFlags & 16) == 16) {
         int i = Keys.outputMap.lookup(93);
         // -1 means the output map has no entry for 93, and nothing is sent.
         if (i != -1) {
            sendEvent(AppFlags.outputMode, defaultMode, 3, i, channel, page, type, false);
         }
      }
   }

   public void replacePattern(ParameterBank bank, int index)
   {
      ParameterBank old = tracks[index];

      // Playback is stopped only when armed3 is set.
      if (armed3) setPlaying(false, true);

      tracks[index] = bank;

      if (activeIndex == index) {
         // While activeIndex is -1, refreshTask stores nothing, so it cannot copy currentTrack
         // over the new bank before scheduleStep runs. The replaced bank is disposed only when it
         // was not the active one.
         activeIndex = -1;

         scheduleStep(index, false);
      }
      else {
         // Otherwise dispose
         old.dispose();
      }
      patternList.refresh();
   }

   /**
    * Exports each pattern listed in targets to its own file, named e.fileName plus the pattern
    * name, selecting each one in turn. activeIndex, active2, inputActive and e.fileName are saved
    * first and restored after the loop.
    */
   public void exportTracks(Exporter.ExportSettings e, boolean useWriter, int[] targets, boolean update, int exportOption)
   {
      int oldA = activeIndex;
      boolean oldSelector = this.active2;

      onShownChanged(false, false);

      // Playback is stopped before the offsets are reset and patterns are switched.
      setPlaying(false, true);

      // Restore row counts
      resetOffsets();

      InitParams ep = Engine.params;
      ep.begin();
      boolean oldActive = inputActive;
      setPlaying2(false, false);

      this.clockRef.suspended = true;
      isChanged = update;
      this.fieldIndex = exportOption;

      int eLength = targets.length;

      String pre = e.fileName;

      // For each selected track
      for (int targetTrack = 0; targetTrack < eLength; targetTrack++) {

         int sourceIndex = targets[targetTrack];

         selectPattern(sourceIndex, 0, 0);

         // currentTrack must be read after selectPattern, not before.
         ParameterBank track = currentTrack;
         int[] X = track.getChannelOrder();
         int[] Y = track.getControllerOrder();

         // Each pattern is written under the prefix plus its own name
         e.fileName = pre + getTrackName(sourceIndex);

         writeLabels(e, useWriter, false, true, X, Y);

      }

      // Restore old
      e.fileName = pre;

      // Raised once per call, not once per pattern.
      batchDepth++;

      Engine.host.setTarget(null);

      Engine.host.setBusy(false);

      ep.end();

      setPlaying2(oldActive, false);

      onShownChanged(oldSelector, false);

      // Restore the old track index
      selectPattern(oldA, 0, 0);
   }

   /**
    * Selects a channel of currentTrack and resets it and all its lines. activeProgramIndex is
    * stored before track.channels is indexed. An out-of-range index therefore throws after the
    * field has changed and after closeEditor and clearPending have run.
    */
   public void selectProgram(int activeProgramIndex)
   {
      closeEditor();
      clearPending();

      this.activeProgramIndex = activeProgramIndex;

      ParameterBank track = currentTrack;
      ChannelBuffer program = activeProgram = track.channels[activeProgramIndex];
      activeBank = track;

      program.reset();

      ParameterLine[] lines = activeProgram.lines;
      for (ParameterLine line : lines) {
         line.reset();
      }

      frozen = true;
   }

   public void sendControlChange(int cc, byte value, int a, int b)
   {
      if (AppFlags.outputEnabled && (AppFlags.controlFlags & 16) == 16) {
         int ctr = Keys.parameterCc(cc);
         // A -1 from either lookup sends nothing.
         if (ctr != -1) {
            int channelIndex = Keys.outputMap.lookup(ctr);

            if (channelIndex != -1) {
               sendEvent(AppFlags.outputMode, defaultMode, 3, channelIndex, Keys.parameterValue(ctr, value), a, b, false);
            }
         }
      }
   }

   public void setResolution(int x)
   {
      // Keep the resolution within 50..75
      x = x <= 75 ? (x < 50 ? 50 : x) : 75;

      // 40 becomes 50, 80 becomes 75 and 60 stays. updateTiming runs only when the value differs
      // from getCurrentStep().
      if (getCurrentStep() != x) {
         currentTrack.resolution = x;
         updateTiming();
      }
   }

   @Override
   public void setHiresParameter(int parm, short val) {
      // Only parameter 1 is handled. Any other value is only logged.
      switch (parm) {
         // Set hires master tempo
         case 1: {
            // The tempo is left unchanged while bypassed, locked or frozen2 is set.
            if (bypassed || locked || frozen2) return;

            setTempo(TimeFormatter.toTempo(val));
            return;
         }
         default:
            Log.error("ERROR: The hiresParameter: ", parm, " is not supported for this parameter holder!");
      }
   }
}
