package unnamed;

/**
 * Copies between patterns and between parts of patterns. A part copy never changes the bars in
 * use of the destination (the caller extends the copied bars with ParameterBank.seekTo and its
 * wrappers), and the destination is not sent to the engine: for the playing pattern the caller
 * attaches or commits it afterwards.
 *
 * Where a copy takes an int steps, it says what happens to the steps: -1 leaves them, 1 copies
 * their note fields only, 2 their per-step values only, any other value both (as
 * Engine2.applyRoute).
 */
public class GridOps {

    /**
     * Copies from src into dst what the mask chooses: the parts of the chosen groups whole (sound,
     * flags, inserts and steps), and for the drum and synth tracks of the groups not chosen the
     * step fields the mask includes. The last argument is not used (callers pass null).
     */
    public static void merge(ParameterBank src, ParameterBank dst, NoteMask mask, Object unused) {
        int trackCount = Math.min(src.tracks.length, dst.tracks.length);
        for (int i = 0; i < trackCount; i++) {
            if (mask.useA) {
                copyRow(src.tracks[i], dst.tracks[i], 0, true, true, true, true);
            } else {
                copyFields(src.tracks[i], dst.tracks[i], mask);
            }
        }

        int auxCount = Math.min(src.auxTracks.length, dst.auxTracks.length);
        for (int i = 0; i < auxCount; i++) {
            if (mask.useB) {
                copyRow(src.auxTracks[i], dst.auxTracks[i], 0, true, true, true, true);
            } else {
                copyFields(src.auxTracks[i], dst.auxTracks[i], mask);
            }
        }

        if (mask.useC) {
            for (int i = 0, n = Math.min(src.busTracks.length, dst.busTracks.length); i < n; i++) {
                copyBuffer(src.busTracks[i], dst.busTracks[i], 0);
            }
            for (int i = 0, n = Math.min(src.auxBuses.length, dst.auxBuses.length); i < n; i++) {
                copyBuffer(src.auxBuses[i], dst.auxBuses[i], 0);
            }
            copyBuffer(src.master, dst.master, 0);
            copyBuffer(src.sourceBuffer, dst.sourceBuffer, 0);
        }
    }

    /**
     * A new pattern, a copy of src whose drum track i is a copy of src's drum track map[i]. Tracks
     * past the end of map, or whose entry is not a track index of src, stay copies of their own
     * track. The caller releases the pattern when done with it.
     */
    public static ParameterBank selectTracks(ParameterBank src, int[] map) {
        ParameterBank bank = PatternCopier.copy(src);
        int count = Math.min(map.length, bank.tracks.length);
        for (int i = 0; i < count; i++) {
            int from = map[i];
            if (from >= 0 && from < src.tracks.length && from != i) {
                bank.tracks[i].copyFrom(src.tracks[from]);
            }
        }
        return bank;
    }

    /**
     * Copies a drum or synth track (both of one kind) into another: its steps as steps says, and
     * with sound its sample and byte parameters, with routing its flag parameters and the render
     * pass it plays in (primary, and the look-ahead kind of a drum track), with inserts its insert
     * slots (effect, parameters, flags and, as steps says, their steps), with automation its
     * modulation settings (GridBase.applyFlags).
     */
    public static void copyRow(GridBase src, GridBase dst, int steps, boolean sound,
        boolean routing, boolean inserts, boolean automation) {
        copySteps(src, dst, steps);

        if (sound) {
            dst.rollParams = src.rollParams != null ? src.rollParams.clone() : null;
            dst.midiMode = src.midiMode;
            if (src instanceof ChannelBuffer) {
                ChannelBuffer from = (ChannelBuffer) src;
                ChannelBuffer to = (ChannelBuffer) dst;
                to.spec = from.spec;
                to.midiState = from.midiState;
                to.savedTone = from.savedTone;
            } else {
                ((Instrument) dst).spec = ((Instrument) src).spec;
            }
        }

        if (routing) {
            dst.staticParams = src.staticParams != null ? src.staticParams.clone() : null;
            dst.primary = src.primary;
            if (src instanceof ChannelBuffer) {
                ((ChannelBuffer) dst).kind = ((ChannelBuffer) src).kind;
            }
        }

        if (inserts) {
            for (int k = 0; k < GridBase.SLOT_COUNT; k++) {
                copyBuffer(src.slots[k], dst.slots[k], steps);
            }
        }

        if (automation) {
            dst.applyFlags(src.modFlag, src.dryWetMod, src.filterMod, src.delayMod,
                src.modBehavior != null ? src.modBehavior.clone() : null);
        }
    }

    /**
     * Copies a part (effect slot, bus, send, master or global track) into the same kind of part:
     * its byte and flag parameters, the effect of an effect slot, the mode of a master, and its
     * steps as steps says.
     */
    public static void copyBuffer(Engine2 src, Engine2 dst, int steps) {
        dst.rollParams = src.rollParams != null ? src.rollParams.clone() : null;
        dst.staticParams = src.staticParams != null ? src.staticParams.clone() : null;
        if (src instanceof Note) {
            ((Note) dst).effect = ((Note) src).effect;
        }
        if (src instanceof MasterBank) {
            ((MasterBank) dst).mode = ((MasterBank) src).mode;
        }
        copySteps(src, dst, steps);
    }

    /**
     * Loads sample into the synth track dst: a track holding the sample with the default
     * parameters, flags, inserts and modulation is copied into dst as copyRow copies (so with
     * sound dst takes the sample and the default byte parameters).
     */
    public static void loadInstrument(SampleInfo sample, Instrument dst, int steps,
        boolean sound, boolean routing, boolean inserts, boolean automation) {
        Instrument loaded = new Instrument(dst.rows, dst.cols, null, null);
        loaded.resetDefaults();
        for (Note slot : loaded.slots) {
            slot.resetDefaults();
        }
        loaded.spec = sample;
        copyRow(loaded, dst, steps, sound, routing, inserts, automation);
    }

    /** Copies the steps of src into dst as steps says (see the class comment). */
    private static void copySteps(Engine2 src, Engine2 dst, int steps) {
        if (steps == -1) return;
        int bars = Math.min(src.rows, dst.rows);
        int cols = Math.min(src.cols, dst.cols);
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < cols; j++) {
                dst.cells[i][j].copyFrom(src.cells[i][j], steps != 2, steps != 1);
            }
        }
    }

    /** Copies the step fields the mask includes (see NoteMask) from src's steps into dst's. */
    private static void copyFields(GridBase src, GridBase dst, NoteMask mask) {
        if (!mask.includeNotes && !mask.includeVelocity && !mask.includeTiming) return;
        int bars = Math.min(src.rows, dst.rows);
        int cols = Math.min(src.cols, dst.cols);
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < cols; j++) {
                Cell from = src.cells[i][j];
                Cell to = dst.cells[i][j];
                if (mask.includeNotes) {
                    to.active = from.active;
                    to.accent = from.accent;
                    to.gate = from.gate;
                    to.slide = from.slide;
                    to.condition = from.condition;
                    to.noteCount = from.noteCount;
                    System.arraycopy(from.noteLengths, 0, to.noteLengths, 0, Cell.MAX_NOTES);
                    System.arraycopy(from.notePitches, 0, to.notePitches, 0, Cell.MAX_NOTES);
                    System.arraycopy(from.noteFlags, 0, to.noteFlags, 0, Cell.MAX_NOTES);
                    if (from.params.length > 14 && to.params.length > 14) {
                        to.params[14] = from.params[14];
                    }
                }
                if (mask.includeVelocity) {
                    to.velocity = from.velocity;
                    to.velocityMode = from.velocityMode;
                    System.arraycopy(from.noteVelocities, 0, to.noteVelocities, 0, Cell.MAX_NOTES);
                }
                if (mask.includeTiming) {
                    to.microTiming = from.microTiming;
                    System.arraycopy(from.noteOffsets, 0, to.noteOffsets, 0, Cell.MAX_NOTES);
                }
            }
        }
    }
}
