package unnamed;

import com.jalvilix.audio.efx.EffectSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Sequencer state and pattern rendering. positionTicks is absolute across all slots, running from
 * 0 to slotCount * bufferLength, and position is the slot it falls in.
 */
public abstract class Sequencer extends AbstractSynth implements Playable, Lifecycle2, Controllable {
    public static final RenderStatus patchCache = new RenderStatus();
    public static final PlayMode defaultMode = PlayMode.DEFAULT;
    public static ParameterBank cachedBuffer = null;
    public static boolean cacheEnabled = true;
    public Clock mixer;
    public boolean enabled;
    public ParameterBank currentTrack;
    public int activeVoices;
    public long bufferLength;
    public int position;
    public boolean armed;
    public int countdown;
    public boolean isChanged;
    public int activeIndex;
    public int currentSlot;
    public int fieldIndex;
    public int level;
    public float gain;
    public float baseOffset;
    public int currentIndex;
    public PatternList history;
    public float currentLevel;
    public boolean isBypassed;
    public long positionTicks;
    public boolean locked = false;
    public boolean active2 = false;
    public boolean enabled2 = false;
    public boolean armed3 = false;
    public boolean dataChanged = false;
    public String statusText = "";
    public int columnPos;
    public int bankIndex;
    public int channelIndex;
    public int colIndex;
    public boolean recording;
    public int cursorTrack;
    public int cursorStep;
    public boolean anchorSet;
    public boolean isOutputEnabled;
    public boolean inputActive = false;
    public boolean dirtyFlag = false;
    public long[] controllerValues = new long[12];
    public long carryOver = 0L;
    public boolean hold = false;
    public boolean isSwapping = false;
    public boolean isRebuilding = false;
    public long lastUpdateTime = 0L;
    public Registry eventBuffer = new Registry(20);
    public float fractionalPosition = 0.0F;
    public boolean updateRequested = false;
    public EventQueue2 eventQueue2 = new EventQueue2(32);
    public boolean editing = false;
    public int mapIndex = -1;
    public boolean invert = false;
    public int blockIndex = -1;
    public boolean dragging = false;
    public boolean fadingOut = false;
    public boolean dirtyNote = false;
    public boolean frozen2 = false;
    public boolean syncPending = false;
    public boolean frozen;
    public int[] mapping = null;
    public boolean isRequested = false;

    /**
     * Each route*Event method sends nothing unless MIDI output is on and bit 0x10 of ccOutputFlags
     * is set. It also drops the event when the parameter has no mapping or is not listed in
     * Keys.paramIndex. The selected track uses the selected mode, and every other track uses
     * defaultMode.
     */
    public void routeTrackEvent(int track, int param, byte note, int channel, int flags, int tiMxfLow, boolean st_mc) {
        if (!MidiSettings.outputEnabled || (MidiSettings.ccOutputFlags & 0x10) != 16) {
            return;
        }
        int mapped_channel = Keys.mapTrackParam(param, channel);
        if (mapped_channel == -1) {
            return;
        }
        int subsynthIndex = Keys.paramIndex.indexOf(mapped_channel);
        if (subsynthIndex != -1) {
            sendEvent(MidiSettings.trackModes[track], track == currentSlot ? MidiSettings.selectedMode : defaultMode, 3, subsynthIndex, Keys.mapValue(mapped_channel, note), flags, tiMxfLow, st_mc);
        }
    }

    public void setMixerEnabled(boolean enable) {
        mixer.stopped = !enable;
    }

    public void resetOutputState() {
        isOutputEnabled = false;
        anchorSet = false;
    }

    /**
     * Imports a note list into banks, starting at bank 0. A bank is retried with repeat set when a
     * note sits between grid steps or two notes share a cell. It returns the highest number of
     * sample notes that landed on one cell.
     */
    public int renderPattern(ListData f, boolean isCascade, boolean excludeRests, int shift) {
        if (isRealtimeMode()) {
            statusText = f.name;
        }

        int entry_cnt = f.entryCount;
        StepEntry[] entries = f.entries;
        TempoMap tempo_scale = ImportUtils.tempoMapFor(f.division);

        // The first positive tempo wins, clamped to 20..999
        float tempo = -1.0F;
        for (int n = 0; n < entry_cnt; n++) {
            float cur_tempo = ImportUtils.tempoOf(entries[n]);
            if (!(cur_tempo > 0.0F)) {
                continue;
            }
            if (cur_tempo > 999.0F) {
                tempo = 999.0F;
            } else if (cur_tempo < 20.0F) {
                tempo = 20.0F;
            } else {
                tempo = cur_tempo;
            }
            break;
        }

        if (tempo == -1.0F) {
            tempo = 120.0F;
        }

        PitchInfo tuning = null;
        for (int n = 0; n < entry_cnt; n++) {
            PitchInfo cur_tuning = ImportUtils.tuningOf(entries[n]);
            if (cur_tuning != null) {
                tuning = cur_tuning;
                break;
            }
        }

        if (tuning == null) {
            tuning = PitchInfo.DEFAULT;
        }

        // repeat marks the second pass over the same bank, which rounds to the grid and overwrites
        // cells instead of giving up.
        int bank = 0;
        boolean repeat = false;
        long global_start_time = 0L;
        int exc_max_event_cnt = 0;

        while (true) {
            int min_cascadable_steps;
            // The first pass can grow a bank to 4 slots and a repeat pass to 8, because doubling
            // is only allowed while slotCount <= min_cascadable_steps / 2.
            if (excludeRests || repeat) {
                min_cascadable_steps = 8;
            } else {
                min_cascadable_steps = 4;
            }

            ParameterBank current_pattern = getPattern(true);
            current_pattern.name = f.name + "-" + StringRes.bankLabel(bank);

            TrackFiller.applyTuning(tuning.scale, tuning.root(), current_pattern, repeat);

            current_pattern.tempo = TimeFormatter.tempoValue(tempo);
            if (isMidiOrDemo() && f.hasTemplate() && f.template != null) {
                NoteMask note_filter = new NoteMask(false);
                note_filter.includeNotes = true;
                note_filter.includeVelocity = true;
                note_filter.includeTiming = true;
                GridOps.applyTemplate(f.template, current_pattern, note_filter, null);
            }

            int step_res = current_pattern.stepDivision;
            int nb_steps = current_pattern.stepCount;
            // Example: 16 steps, tempo 120 and stepDivision 4 give 16 * (6E10 / 120 / 4) = 2E9
            // ticks per slot. The factor is a float, so large results lose precision before the
            // cast.
            long step_ticks = (long) (nb_steps * (6E10F / tempo / step_res));
            // With the same numbers this is 4 * 2E9 / 16 = 5E8 ticks, the span one beat of the
            // source maps to.
            long internal_steps_ticks = step_res * step_ticks / nb_steps;
            int nb_slots = current_pattern.slotCount;
            long bank_ticks = nb_slots * step_ticks;

            // The requested shift only applies to the very first bank
            if (shift != 0 && bank == 0 && !repeat && global_start_time == 0L) {
                global_start_time = shift * bank_ticks;
            }

            long next_bank_time = global_start_time + bank_ticks;

            TickCounter ticks_count = new TickCounter();
            boolean event_cnt_exc = false;
            int evt_count = 0;
            int overcapacity = 0;

            int idx = 0;
            while (idx < entry_cnt) {
                StepEntry cur_entry = f.entries[idx];
                ItemInfo cur_track_data = f.trackInfos[idx];

                boolean is_phrase = cur_track_data.drumKit;
                int track_pos = cur_track_data.trackIndex;
                int sample_pos = cur_track_data.sampleIndex;

                boolean render_track = isMidiOrDemo() && (is_phrase || (track_pos >= 0));
                boolean render_sample = isFadeOut() && sample_pos >= 0;

                if (!render_track && !render_sample) {
                    idx++;
                    continue;
                }

                ListInfo phrase = null;
                if (is_phrase) {
                    phrase = Keys.drumNoteMap;
                }

                int evt_total = cur_entry.eventCount();

                for (int k = 0; k < evt_total; k++) {
                    Event cur_event = cur_entry.eventAt(k);
                    if (!ImportUtils.isNoteEvent(cur_event)) {
                        continue;
                    }
                    NoteEvent quant_note = (NoteEvent) cur_event.message();
                    long event_time = cur_event.tick() * internal_steps_ticks / tempo_scale.ticksPerBeat(tempo);
                    if (event_time < global_start_time) {
                        continue;
                    }

                    if (event_time >= next_bank_time) {
                        // The event lies past this bank. The slot count is doubled once if the
                        // limit allows; otherwise the event is left for the next bank.
                        if (nb_slots <= min_cascadable_steps / 2) {
                            current_pattern.extendSlots(nb_slots * 2);
                            nb_slots = current_pattern.slotCount;
                            bank_ticks = step_ticks * nb_slots;
                            next_bank_time = global_start_time + bank_ticks;
                        }
                        if (event_time >= next_bank_time) {
                            // Overcapacity ends only this entry's events. Later entries are still
                            // rendered into the bank, and the flag forces another bank even when
                            // nothing was stored.
                            overcapacity = 1;
                            break;
                        }
                    }

                    long bank_offset = event_time - global_start_time;
                    long slot_start = 0L;
                    int sl_idx = 0;
                    // This finds the slot holding the event. The last slot takes anything beyond
                    // the end.
                    while (sl_idx < nb_slots - 1) {
                        long next_slot_start = slot_start + step_ticks;
                        if (bank_offset < next_slot_start) {
                            break;
                        }
                        sl_idx++;
                        slot_start = next_slot_start;
                    }

                    // This is the position within the slot, in steps, with a fractional part.
                    double old_grid_idx = (double) nb_steps * (bank_offset - slot_start) / step_ticks;
                    int sub_grid_idx;
                    int grid_idx;
                    if (isCascade) {
                        grid_idx = (int) old_grid_idx;
                        // The fraction becomes microtiming in 1/32 step. Example: 3.99 gives 31.68
                        // + 0.5 = 32, which rolls over to step 4 with microtiming 0.
                        sub_grid_idx = (int) ((old_grid_idx - grid_idx) * 32.0 + 0.5);
                        if (sub_grid_idx >= 32) {
                            grid_idx++;
                            sub_grid_idx = 0;
                        }
                    } else {
                        double grid_error = old_grid_idx - (int) old_grid_idx;

                        // An event far from the grid forces a second pass of this bank
                        if (!repeat && grid_error >= 0.25 && grid_error < 0.75) {
                            event_cnt_exc = true;
                            break;
                        }

                        grid_idx = (int) (old_grid_idx + 0.5);
                        sub_grid_idx = 0;
                    }

                    // Rounding reached the end of the slot, so the note moves to step 0 of the
                    // next slot. Past the last slot, the bank grows while allowed, or else the
                    // rest of the entry is left for the next bank.
                    if (grid_idx == nb_steps) {
                        if (++sl_idx >= nb_slots) {
                            if (nb_slots > min_cascadable_steps / 2) {
                                overcapacity = 1;
                                break;
                            }
                            current_pattern.extendSlots(nb_slots * 2);
                            nb_slots = current_pattern.slotCount;
                            bank_ticks = step_ticks * nb_slots;
                            next_bank_time = global_start_time + bank_ticks;
                        }
                        grid_idx = 0;
                    }

                    int left = quant_note.note();
                    int right = quant_note.velocity();
                    if (render_track) {
                        int track_to_render;
                        if (is_phrase) {
                            track_to_render = phrase.trackForNote(left);
                            // A drum note whose track falls outside 0..trackCount-1 is skipped.
                            if (track_to_render < 0 || track_to_render > MidiSettings.trackCount - 1) {
                                continue;
                            }
                        } else {
                            track_to_render = track_pos;
                        }
                        Cell step_to_fill = current_pattern.tracks[track_to_render].cells[sl_idx][grid_idx];
                        // On the first pass, a cell that is already filled triggers the repeat
                        // pass. The repeat pass overwrites the cell.
                        if (step_to_fill.active && !repeat) {
                            event_cnt_exc = true;
                            break;
                        }
                        step_to_fill.active = true;
                        step_to_fill.velocity = (byte) (right & 0xFF);
                        step_to_fill.microTiming = (byte) (sub_grid_idx & 0xFF);
                        if (!is_phrase) {
                            // Only non-drum tracks store the note number. On drum tracks the note
                            // selects the track.
                            step_to_fill.params[14] = (byte) (left & 0xFF);
                        }

                        evt_count++;
                    } else if (render_sample) {
                        Instrument smp_instr = current_pattern.instruments[sample_pos];
                        if (cur_track_data.loadSample) {
                            SampleData smp_data;
                            smp_data = f.sampleData;
                            if (smp_data != null) {
                                // params[3] and envelope[0] are saved so the sample load does not
                                // replace them.
                                byte captRetrig = smp_instr.params[3];
                                byte aDah = smp_instr.envelope[0];
                                GridOps.loadInstrument(smp_data.sample, smp_instr, -1, true, true, false, false);
                                smp_instr.params[3] = captRetrig;
                                smp_instr.envelope[0] = aDah;
                            }
                        }
                        Cell cap_step = smp_instr.cells[sl_idx][grid_idx];
                        Event next_event = ImportUtils.nextNoteEvent(cur_entry, k + 1, left);
                        long next_ev_time;
                        int audio_dur;
                        if (next_event != null) {
                            // The length is the gap to the next event of the same note, in grid
                            // steps, rounded to nearest. Without a next event it is 1. The window
                            // is a long division before conversion to double.
                            double grid_event_window = step_ticks / nb_steps;
                            next_ev_time = next_event.tick() * internal_steps_ticks / tempo_scale.ticksPerBeat(tempo);
                            audio_dur = (int) ((double) (next_ev_time - event_time) / grid_event_window + 0.5);
                        } else {
                            audio_dur = 1;
                        }

                        cap_step.set((short) audio_dur, (byte) (left & 0xFF), (byte) (right & 0xFF), (byte) (sub_grid_idx & 0xFF));

                        // Key "1BBSSLLGG": bank, sample, slot and grid position, two digits each
                        StringBuffer buf_taskid = new StringBuffer();
                        // The leading 1 keeps the zero padding of the bank number through
                        // parseInt.
                        buf_taskid.append(1);
                        if (bank < 10) {
                            buf_taskid.append('0');
                        }
                        buf_taskid.append(bank);
                        if (sample_pos < 10) {
                            buf_taskid.append('0');
                        }
                        buf_taskid.append(sample_pos);
                        if (sl_idx < 10) {
                            buf_taskid.append('0');
                        }
                        buf_taskid.append(sl_idx);
                        if (grid_idx < 10) {
                            buf_taskid.append('0');
                        }
                        buf_taskid.append(grid_idx);
                        int audio_note_id = Integer.parseInt(buf_taskid.toString());
                        // This counts the sample notes that fall on the same bank, sample, slot
                        // and step.
                        int evt_played = ticks_count.get(audio_note_id, 0) + 1;
                        ticks_count.put(audio_note_id, evt_played);
                        if (evt_played > exc_max_event_cnt) {
                            exc_max_event_cnt = evt_played;
                        }
                        evt_count++;
                    }
                }
                if (event_cnt_exc) {
                    break;
                }
                idx++;
            }

            if (event_cnt_exc) {
                // The partly filled bank is discarded and the same bank is rendered again with
                // repeat set.
                current_pattern.releaseAll();
                repeat = true;
                continue;
            }

            // A bank that received events, or that had events left over, is stored. Rendering then
            // moves on one bank length, up to maxBankCount.
            if (evt_count != 0 || overcapacity != 0) {
                setBank(current_pattern, bank);
                if (isRealtimeMode()) {
                    EditRecord r = new EditRecord();
                    r.index = bank;
                    r.action = false;
                    r.isDefault = false;
                    history.add(r);
                }

                bank++;
                global_start_time += bank_ticks;
                if (bank < MidiSettings.maxBankCount) {
                    repeat = false;
                    continue;
                }
            } else {
                // An empty bank ends the import without being stored.
                current_pattern.releaseAll();
            }

            if (isRealtimeMode()) {
                PatternList u = history;
                // The history is committed only when it holds exactly one record.
                if (u.count == 1) {
                    u.commit();
                }
            }

            return exc_max_event_cnt;
        }
    }

    public void writeCell(StatusItem d, int cfx, byte dataval, int sl_idx, int step_idx) {
        // A negative step index means the last step of the previous slot. It wraps from slot 0 to
        // the last slot.
        if (step_idx < 0) {
            step_idx = getCurrentLength() - 1;
            sl_idx--;
            if (sl_idx < 0) {
                sl_idx = getCurrentSize() - 1;
            }
        }
        d.cells[sl_idx][step_idx].params[cfx] = dataval;
    }

    public void routeParamEvent(int track, int field, byte value, int flags, int tiMxfLow, boolean st_mc) {
        if (!MidiSettings.outputEnabled || (MidiSettings.ccOutputFlags & 0x10) != 16) {
            return;
        }
        int subsynthIndex = Keys.paramIndex.indexOf(field);
        if (subsynthIndex != -1) {
            sendEvent(MidiSettings.trackModes[track], track == currentSlot ? MidiSettings.selectedMode : defaultMode, 3, subsynthIndex, Keys.mapValue(field, value), flags, tiMxfLow, st_mc);
        }
    }

    public void applyPlayState(boolean enable, boolean dispatch) {
        // These apply only on a change. With dispatch set, the new state is sent as MIDI message
        // 97, value 1 or 0.
        if (enable != enabled2) {
            enabled2 = enable;
            Config.playEnabled = enable;
            if (enable) {
                currentTrack.activate();
            } else {
                currentTrack.deactivate();
            }
            if (dispatch) {
                sendMidiMessage(97, (byte) (enable ? 1 : 0), -1, -1, false);
            }
        }
    }

    /**
     * Moves the position back by at most one slot per call. Example: bufferLength 100, 4 slots,
     * slot 0, ticks 5, time 20 gives slot 3 and ticks -15 + 400 = 385.
     */
    public final void rewindBy(long time) {
        int cur_timeslot = position;
        long bt = bufferLength;

        long new_ticks = positionTicks - time;
        long new_group_beats = new_ticks - cur_timeslot * bt;
        // Ticks are only recomputed when slot 0 wraps. Otherwise they stay absolute.
        if (new_group_beats < 0L) {
            int nb_slots = currentTrack.slotCount;
            cur_timeslot--;
            if (cur_timeslot < 0) {
                cur_timeslot += nb_slots;
                new_ticks = new_group_beats + bt * nb_slots;
            }
        }

        position = cur_timeslot;
        positionTicks = new_ticks;

        // This clears lastUpdateTime after the jump.
        lastUpdateTime = 0L;
    }

    /**
     * Each call ages every buffered Slot by one, and a Slot is dropped once its delay passes 128.
     * A wrong type or a null stops the pass quietly, leaving the later entries unaged.
     */
    public final void pruneStaleEntries() {
        int idx = 0;
        try {
            while (idx < eventBuffer.size()) {
                Slot slot = (Slot) eventBuffer.get(idx);
                slot.delay++;
                if (slot.delay > 128) {
                    eventBuffer.remove(idx);
                } else {
                    idx++;
                }
            }
        } catch (ClassCastException | NullPointerException ignored) {
        }
    }

    public void onPlayReady() {
        if (recording && enabled) {
            toggleEnabled();
        }
    }

    public void routeSampleEvent(int track, int field, byte value, int flags, int tiMxfLow, boolean st_mc) {
        if (!MidiSettings.outputEnabled || (MidiSettings.ccOutputFlags & 0x10) != 16) {
            return;
        }
        int mapped_field = Keys.mapSampleParam(field);
        if (mapped_field == -1) {
            return;
        }
        int subsynthIndex = Keys.paramIndex.indexOf(mapped_field);
        if (subsynthIndex != -1) {
            sendEvent(MidiSettings.trackModes[track], track == currentSlot ? MidiSettings.selectedMode : defaultMode, 3, subsynthIndex, Keys.mapValue(mapped_field, value), flags, tiMxfLow, st_mc);
        }
    }

    public void applyDisplayState(boolean enable, boolean dispatch) {
        // These apply only on a change. The flag is copied to all five display settings, and
        // dispatch sends MIDI message 98.
        if (enable != active2) {
            active2 = enable;
            ViewState.displayEnabled = enable;
            RenderOptions.displayEnabled = enable;
            GridSettings.displayEnabled = enable;
            PrefsHolder.displayEnabled = enable;
            EffectSettings.displayEnabled = enable;

            if (dispatch) {
                sendMidiMessage(98, (byte) (enable ? 1 : 0), -1, -1, false);
            }
        }
    }

    public void rewindTime() {
        lastUpdateTime -= bufferLength;
    }

    /**
     * Moves the position forward by at most one slot per call. Example: bufferLength 100, 4 slots,
     * slot 3, ticks 390, time 20 gives 410. That is 110 into the slot, so it wraps to slot 0 with
     * ticks 10.
     */
    public final void advanceBy(long time) {
        int last_timeslot = position;
        long bt = bufferLength;

        long new_ticks = positionTicks + time;
        long new_group_beats = new_ticks - last_timeslot * bt;
        // Exactly bt still counts as inside the current slot.
        if (new_group_beats > bt) {
            long overflow = new_group_beats - bt;
            int nb_slots = currentTrack.slotCount;

            last_timeslot++;
            if (last_timeslot >= nb_slots) {
                last_timeslot -= nb_slots;
                new_ticks = overflow;
            }
        }

        position = last_timeslot;
        positionTicks = new_ticks;

        lastUpdateTime = 0L;
    }

    public void recordEvent(boolean st_action, boolean is_default) {
        int cur_index = currentIndex;
        int new_index = cur_index + 1;
        // With no room, recording is toggled instead of storing the record.
        if (!history.hasRoom(cur_index)) {
            toggleEnabled();
            return;
        }

        EditRecord i = history.records[new_index];
        i.index = activeIndex;
        i.action = st_action;
        i.isDefault = is_default;

        // This runs when the first record is written, that is, when currentIndex was -1.
        if (new_index == 0) {
            onFlush();
        }

        currentIndex = new_index;

        requestUpdate();
    }

    public void routeMixerEvent(int track, int field, byte value, int flags, int tiMxfLow, boolean st_mc) {
        if (!MidiSettings.outputEnabled || (MidiSettings.ccOutputFlags & 0x10) != 16) {
            return;
        }
        int mapped_field = Keys.mapMixerParam(field);
        if (mapped_field == -1) {
            return;
        }
        int subsynthIndex = Keys.paramIndex.indexOf(mapped_field);
        if (subsynthIndex != -1) {
            sendEvent(MidiSettings.trackModes[track], track == currentSlot ? MidiSettings.selectedMode : defaultMode, 3, subsynthIndex, Keys.mapValue(mapped_field, value), flags, tiMxfLow, st_mc);
        }
    }

    public void setLength(int nb_steps) {
        // The step count is clamped to 1..16. Timing and tempo are refreshed and the history
        // invalidated only when the length changes.
        int min_steps = 1;
        int max_steps = 16;
        if (nb_steps > max_steps) {
            nb_steps = max_steps;
        } else if (nb_steps < min_steps) {
            nb_steps = min_steps;
        }

        if (getCurrentLength() != nb_steps) {
            currentTrack.stepCount = nb_steps;

            updateTiming();
            refreshTempo();

            PatternList u = history;
            u.invalidate();
        }
    }

    public void rewindTimeByLength() {
        long bufLen = lastUpdateTime;
        long bt = bufferLength;
        ParameterBank t = currentTrack;
        // Example: bufferLength 1000, stepDivision 4 and stepCount 16 subtract 250. Integer
        // division truncates.
        bufLen -= bt * t.stepDivision / t.stepCount;
        lastUpdateTime = bufLen;
    }

    public void advanceTime() {
        lastUpdateTime += bufferLength;
    }

    public void writeCellValue(StatusItem d, int cfx, byte dataval, int sl_idx, int step_idx, boolean st_sync) {
        if (step_idx < 0) {
            step_idx = getCurrentLength() - 1;
            sl_idx--;
            if (sl_idx < 0) {
                sl_idx = getCurrentSize() - 1;
            }
        }

        // When commonValue returns -128, the field is first captured. Every cell of that field in
        // all slots and steps is then set to the captured value, and only after that is the target
        // cell written.
        if (st_sync) {
            ParameterBank p = currentTrack;
            int nb_slots = p.slotCount;
            int step_cnt = p.stepCount;
            int surv_value_idx = d.commonValue(cfx, sl_idx, step_idx, nb_slots, step_cnt);
            if (surv_value_idx == -128) {
                d.capture();
                byte surv_value = d.values[cfx];

                int s = 0;
                while (s < nb_slots) {
                    int st = 0;
                    while (st < step_cnt) {
                        d.cells[s][st].params[cfx] = surv_value;
                        st++;
                    }
                    s++;
                }
            }
        }

        d.cells[sl_idx][step_idx].params[cfx] = dataval;

        if (MidiSettings.autoSync) {
            d.syncSlots(sl_idx, currentTrack.slotCount, step_idx, cfx, MidiSettings.syncMode);
        }
    }

    public void sendPatternValue(int p, int value, int field) {
        sendPatternEvent(p, value, field, -1, -1, false);
    }

    public void setTrackCount(int newNbSlots) {
        // The slot count is clamped to 1..8.
        if (newNbSlots > 8) {
            newNbSlots = 8;
        } else if (newNbSlots < 1) {
            newNbSlots = 1;
        }
        int old_size = getCurrentSize();
        if (old_size != newNbSlots) {
            currentTrack.resizeSlots(old_size, newNbSlots);
            updateTiming();
            refreshTempo();
            PatternList u = history;
            u.invalidate();
            // A position beyond the new last slot moves to slot 0 while running, or is reset when
            // stopped.
            if (position > newNbSlots - 1) {
                if (enabled) {
                    position = 0;
                    setColumnLatch(0);
                    return;
                }
                resetPosition(false);
            }
        }
    }

    // Exports the recording: renders into a temporary file, then converts it into the target file.
    public final void exportRecording(RecordingContext.ExportSettings setup) {
        refreshAll(true, false, false);
        refreshAll(true, false, false);

        InitParams recordingCtx = Engine.renderer;
        RecordingContext recordingCfg = recordingCtx.recorder;

        String tmp_filename = setup.directory + "/tmp.rec";
        String exp_filename = setup.directory + "/" + setup.baseName + FileNameUtils.suffix(8);

        try {
            DataOutputStream rec_fout = null;
            DataInputStream fin = null;
            DataOutputStream fout = null;

            try {
                // 1. Write to temp file
                rec_fout = FileOpener.openOutput(tmp_filename, false);

                advance(false, false, false);

                armed = true;
                // Bypass applies only when the track has changes and input is not active.
                isBypassed = isChanged && !inputActive;
                countdown = fieldIndex;

                recordingCfg.start(setup);

                // The loop ends only once armed is false. Nothing in this loop clears it.
                while (armed) {
                    recordingCtx.renderBlock(rec_fout);
                }

                recordingCfg.finish(rec_fout);

                refreshAll(true, false, false);

                rec_fout.close();

                // 2. Open temp file for reading
                fin = Engine.storage.openInput(tmp_filename);

                // 3. Prepare output file
                RecordingReader recin = new RecordingReader(setup.sampleRate, setup.channels, setup.bitsPerSample, false, fin.available(),
                        false, setup.options);
                fout = FileOpener.openOutput(exp_filename, false);

                // Format 0 and format 1 encode with the final flag set to true and false. Any
                // other value copies unchanged.
                switch (setup.format) {
                    case 0 -> RecordingWriter.encode(fin, fout, recin, recordingCfg.gains, true, null);
                    case 1 -> RecordingWriter.encode(fin, fout, recin, recordingCfg.gains, false, null);
                    default -> RecordingWriter.copy(fin, fout, recin, null);
                }

                try {
                    fin.close();
                } catch (IOException ignored) {
                }
                try {
                    fout.close();
                } catch (IOException ignored) {
                }

                // Remove temp file
                new File(tmp_filename).delete();
            } catch (Exception ex) {
                // On failure the streams are closed, progress and busy state are cleared, and the
                // renderer is restored. The error is rethrown unchecked.
                refreshAll(true, false, false);

                try {
                    if (rec_fout != null) rec_fout.close();
                    if (fin != null) fin.close();
                    if (fout != null) fout.close();
                } catch (IOException ignored) {
                }

                Engine.ui.setProgress(null);
                Engine.ui.setBusy(false);
                recordingCtx.restore();

                throw new RuntimeException(ex);
            }
        } finally {
            refreshAll(true, false, false);
            refreshAll(true, false, false);
        }
    }

    public void advanceTimeByLength() {
        long bufLen = lastUpdateTime;
        long bt = bufferLength;
        ParameterBank t = currentTrack;
        bufLen += bt * t.stepDivision / t.stepCount;
        lastUpdateTime = bufLen;
    }

    public void releaseMappedNote(int track, byte note, boolean quantize) {
        try {
            // Only the first buffered entry for the note is released. Its cell gets the
            // accumulated delay as length, with a minimum of 1, and microtiming 0.
            int refPos = eventBuffer.indexOf(note);
            if (refPos >= 0) {
                Slot q = (Slot) eventBuffer.get(refPos);
                eventBuffer.remove(refPos);

                Cell cell = q.target;

                short delay = q.delay;

                cell.set(delay < 1 ? (short) 1 : delay, note, q.channel, (byte) 0);
            }
        } catch (IndexOutOfBoundsException | NullPointerException ignored) {
        }
    }

    public void sendPatternEvent(int t, int field, int value, int flags, int tiMxfLow, boolean st_mc) {
        // Pattern events are gated by bit 0x10 of noteOutputFlags, not by ccOutputFlags.
        if (!MidiSettings.outputEnabled || (MidiSettings.noteOutputFlags & 0x10) != 16) {
            return;
        }

        PlayMode mapped_ptp = t == currentSlot ? MidiSettings.selectedMode : defaultMode;

        sendEvent(MidiSettings.trackModes[t], mapped_ptp, 2, field, value, flags, tiMxfLow, st_mc);

        // When drum mode is active, the event is also sent to the drum mode using the track's drum
        // note, with defaultMode.
        if (MidiSettings.drumMode.isActive()) {
            int mapped_field = Keys.trackNote(t);
            int subsynthIdx = Keys.noteIndex.indexOf(mapped_field);
            if (subsynthIdx != -1) {
                PlayMode to_ptp = defaultMode;

                sendEvent(MidiSettings.drumMode, to_ptp, 2, subsynthIdx, value, flags, tiMxfLow, st_mc);
            }
        }
    }

    public void requestUpdate() {
        // No update is flagged while armed3 is set.
        if (armed3) {
            return;
        }
        updateRequested = true;
    }

    /**
     * A pending note. delay counts pruning passes and becomes the note length on release.
     */
    public static class Slot {
        public Cell target;
        public short delay;
        public byte channel;

        public Slot(Cell target, byte channel, short delay) {
            this.target = target;
            this.delay = delay;
            this.channel = channel;
        }
    }

}
