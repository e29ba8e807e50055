/*
 * Reads and writes the application's binary project, song and pattern files, built from
 * little-endian shorts, ints and floats, one-byte counts, fixed chunk tags and length-prefixed
 * Latin-1 names. Each loader checks the root tag and a format version, rejecting anything above
 * 50, and may read a packed sample table. It then walks tracks, aux instruments, buses and master
 * in a fixed order, filling the model's preallocated arrays and reading surplus entries into one
 * throwaway spare object so the stream stays aligned. Older versions get default or remapped
 * values at each step. Several loaders run twice over the same input with one LoadState, first to
 * count the samples still to load for progress and then for real, and the writers emit the same
 * layouts in the same order with version 50.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract with only static members and no fields, so every reader and writer here takes the
 * stream and the target object as arguments and keeps no state of its own between calls.
 */
public abstract class ProjectCodec {
    /**
     * Reads two length-prefixed byte blocks in order, first into q.rollParams and then into
     * q.staticParams, matching writeByteArrayPair. Each block is reset to defaults with initParams
     * or initCompact before the stored bytes are copied over it, so a short stored block leaves
     * the tail at its defaults. The whole stored block is read into a temporary array, so a block
     * longer than the object's count does not put the stream out of step.
     */
    public static void readByteArrays(DataInputStream dataInputStream2, Engine2 q) throws IOException {
        // The object's own count is taken before initParams runs and bounds the copy below. The
        // copy also relies on the array that initParams installs holding at least that many bytes.
        int maxA = q.rollCount;
        byte sizeA = (byte) dataInputStream2.read();
        q.initParams();
        byte[] newBytesA = q.rollParams;
        byte[] tmpA = new byte[sizeA];
        readFully(dataInputStream2, tmpA, 0, sizeA);
        // Copies min(stored size, count). With a rollCount of 32, a stored size of 40 reads 40
        // bytes and keeps the first 32. A stored size of 20 keeps 20 and leaves bytes 20 to 31 as
        // initParams set them.
        System.arraycopy(tmpA, 0, newBytesA, 0, (maxA >= sizeA ? sizeA : maxA));
        q.rollParams = newBytesA;

        // The second block follows the same pattern, bounded by staticCount and reset by
        // initCompact.
        int maxB = q.staticCount;
        byte sizeB = (byte) dataInputStream2.read();
        q.initCompact();
        byte[] newBytesB = q.staticParams;
        byte[] tmpB = new byte[sizeB];
        readFully(dataInputStream2, tmpB, 0, sizeB);
        System.arraycopy(tmpB, 0, newBytesB, 0, (maxB >= sizeB ? sizeB : maxB));
        q.staticParams = newBytesB;
    }

    /**
     * Reads per-cell parameter bytes as writeBlockBytes lays them out: a page count, then a cell
     * count for each page, then a length byte and that many bytes for each cell. Data for pages or
     * cells the object does not have is read and dropped, because cellAt yields null and
     * readClamped then keeps nothing.
     */
    public static void readBlockData(DataInputStream inp, Engine2 q) throws IOException {
        byte total = (byte) inp.read();
        for (int j = 0; j < total; j++) {
            // Counts are single signed bytes from read, so only 0 to 127 come through as positive
            // loop bounds.
            byte currPageScans = (byte) inp.read();
            for (int i = 0; i < currPageScans; i++) {
                Cell cell = cellAt(q, j, i);
                byte bytelength = (byte) inp.read();
                readClamped(inp, cell != null ? cell.params : null, bytelength);
            }
        }
    }

    /**
     * Returns the cell at [page][index] only when both indexes fall inside q.cells. Callers pass
     * non-negative loop indexes, so only the upper bounds are checked. A null result tells the
     * caller to consume the cell's bytes without storing them.
     */
    private static Cell cellAt(Engine2 q, int page, int index) {
        if (page < q.cells.length && index < q.cells[page].length) return q.cells[page][index];
        return null;
    }

    /**
     * Reads len bytes from the stream but stores at most b.length of them into b, starting at
     * offset 0. keep is forced to 0 when b is null or len is negative, and readFully then does
     * nothing. For example, len 20 with a 16-byte b stores 16 bytes and discards 4, while len 10
     * stores 10 and leaves b[10] to b[15] untouched.
     */
    private static void readClamped(DataInputStream in, byte[] b, int len) throws IOException {
        int keep = (b == null || len < 0) ? 0 : Math.min(len, b.length);
        readFully(in, b, 0, keep);
        // The surplus bytes are read one at a time and dropped so the next field starts at the
        // right offset.
        for (int i = keep; i < len; i++) in.read();
    }

    /**
     * Loads a song bank in two passes over the same input, sharing one LoadState. The first
     * readFile pass leaves in state the samples still to be loaded. If any are pending, their
     * count becomes the progress total, so the onStep calls of the second pass count against it.
     * The bank returned by the first pass is discarded.
     */
    public static ParameterBank loadFile(ProjectInput inp, String path, String chunkID, ProgressListener prog) {
        LoadState state = new LoadState();
        readFile(inp, path, chunkID, prog, state);
        if (state.hasPending()) {
            if (prog != null) prog.onTotal(state.pendingCount());
        }
        // readFile closes inp in its finally block, so the second pass depends on reset clearing
        // the pass bookkeeping and on rewind making inp readable again from the start.
        state.reset();
        inp.rewind();
        return readFile(inp, path, chunkID, prog, state);
    }

    /**
     * Reads a song bank in the layout saveSongBody writes. The order is header and optional packed
     * sample table, ten option flags, four flag arrays and four flags, the source buffer, then
     * tracks, aux instruments, buses, aux buses and master. Each section's stored count may differ
     * from the bank's array length: surplus entries go into a spare object and missing ones are
     * reset to defaults. A field introduced in a later format version is read only from that
     * version on and is otherwise given a fixed or derived value.
     */
    public static ParameterBank readFile(ProjectInput inp, String path, String pChunkID,
                                          ProgressListener prog, LoadState state) {
        try {
            // The root tag read here decides below whether a packed sample table comes before the
            // body. A tag that is not accepted ends the load with a RuntimeException that names
            // it.
            String s = readRootTag(inp, "", "");
            boolean loadingSingleFile;
            if ("".equals(s)) {
                // In this branch the path alone decides, through FileNameUtils.isPacked, whether
                // the sample table is present.
                loadingSingleFile = FileNameUtils.isPacked(path);
            } else {
                if (!"".equals(s)) {
                    throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(s));
                }
                loadingSingleFile = true;
            }
            // The version is a little-endian short. A file from a format newer than 50 stops with
            // VersionException before any body is read. Every later check on ver gates a field by
            // the version that introduced it.
            short ver = readShort(inp);
            if (ver > 50) throw new VersionException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            // readPresets consumes the whole packed sample table, leaving the stream at the start
            // of the body, and records each sample's status in state.
            if (loadingSingleFile) readPresets(inp, path, prog, state);
            // old files keep their samples and envelopes in a separate layout
            if (ver <= 15) {
                // At version 15 and below the body has a different layout, read by readSampleData
                // and turned into a bank by createSongFromData. None of the code below runs for
                // such files.
                return createSongFromData(readSampleData(inp), prog, state);
            }
            // Track and synth track counts come from AppFlags, not from the file. The lengths of
            // the bank's arrays decide how many stored entries are kept.
            ParameterBank sequence = new ParameterBank(AppFlags.trackCount, AppFlags.synthTrackCount, 0, 0);
            PatternOptions parameters = new PatternOptions();
            // Files before version 18 carry no option flags, so all ten are set to true.
            if (ver < 18) {
                parameters.optA = true;
                parameters.optB = true;
                parameters.optD = true;
                parameters.optE = true;
                parameters.optC = true;
                parameters.optF = true;
                parameters.optG = true;
                parameters.optH = true;
                parameters.optI = true;
                parameters.optJ = true;
            }
            else {
                // Flags are read in the order A, B, D, E, C, F, G, H, I, J, as saveSongBody writes
                // them. Flags absent from older files are derived. For example, with version 20, A
                // false and B true, both D and C become true, E and H become false, and G copies
                // F.
                parameters.optA = readBoolean(inp);
                parameters.optB = readBoolean(inp);
                if (ver < 21) parameters.optD = parameters.optB || parameters.optA;
                else parameters.optD = readBoolean(inp);
                if (ver < 37) parameters.optE = false;
                else parameters.optE = readBoolean(inp);
                if (ver < 22) parameters.optC = parameters.optB || parameters.optA;
                else parameters.optC = readBoolean(inp);
                parameters.optF = readBoolean(inp);
                if (ver < 21) parameters.optG = parameters.optF;
                else parameters.optG = readBoolean(inp);
                if (ver < 37) parameters.optH = false;
                else parameters.optH = readBoolean(inp);
                parameters.optI = readBoolean(inp);
                parameters.optJ = readBoolean(inp);
            }
            // The options become the bank's owner, and saveSongBody reads them back from there to
            // decide what it writes for each track and aux instrument.
            sequence.owner = parameters;

            // The loop below uses the length of armed for all four arrays, so it needs bankArmed,
            // soloLocked and holdFlags to be at least that long.
            boolean[] setAuxData = sequence.armed;
            if (ver < 22) {
                for (int k = 0; k < setAuxData.length; k++) {
                    sequence.armed[k] = false;
                    sequence.bankArmed[k] = false;
                    sequence.soloLocked[k] = false;
                    sequence.holdFlags[k] = false;
                }
            }
            else {
                // From version 22 each array is read with readBooleanArray, which keeps what fits
                // and sets the rest to false.
                readBooleanArray(inp, setAuxData);
                readBooleanArray(inp, sequence.bankArmed);
                readBooleanArray(inp, sequence.soloLocked);
                readBooleanArray(inp, sequence.holdFlags);
            }
            // The four bank flags exist from version 40; older files get false for all of them.
            if (ver >= 40) {
                sequence.flagA = readBoolean(inp);
                sequence.flagB = readBoolean(inp);
                sequence.flagC = readBoolean(inp);
                sequence.flagD = readBoolean(inp);
            } else {
                sequence.flagA = false;
                sequence.flagB = false;
                sequence.flagC = false;
                sequence.flagD = false;
            }
            readChunkTag(inp, "");
            // In this layout the source buffer has only its two byte blocks and no per-cell data,
            // matching writeByteArrayPair in saveSongBody.
            readByteArrays(inp, sequence.sourceBuffer);

            // One spare track, created on first need, takes every surplus stored track, so their
            // bytes are consumed without touching the bank.
            ChannelBuffer channel2 = null;
            int tracksTotal = sequence.tracks.length;
            int totalTracks = (byte) inp.read();
            for (int j = 0; j < totalTracks; j++) {
                ChannelBuffer channel;
                boolean setup;
                // Only tracks the bank has get setup true, which lets readEffectPreset load their
                // sample. The spare gets false, so nothing is loaded for dropped tracks.
                if (j < tracksTotal) {
                    channel = sequence.tracks[j];
                    setup = true;
                } else {
                    if (channel2 == null) {
                        channel2 = new ChannelBuffer(8, 16, null, null);
                    }
                    channel = channel2;
                    setup = false;
                }
                // Each track record starts with the ATRK tag. A different tag throws a
                // RuntimeException naming what was found.
                readChunkTag(inp, "ATRK");
                // midiMode is stored from version 21; earlier files leave it off.
                if (ver < 21) {
                    channel.midiMode = false;
                } else {
                    channel.midiMode = readBoolean(inp);
                }
                // A LoadException from sample loading makes the code call releaseAll on the partly
                // built bank before passing the exception on, so the caller never receives that
                // bank.
                try {
                    readEffectPreset(inp, channel, setup, prog, state);
                } catch (LoadException e) {
                    sequence.releaseAll();
                    throw e;
                }
                // The name field exists from version 37, and readOptionalName maps a zero length
                // to null.
                readOptionalName(inp, channel, ver);
                readByteArrays(inp, channel);
                // These version adjustments run after the stored blocks have been copied in.
                // Before version 18, index 27 of the first block is set to 95. Before version 19,
                // index 0 goes through convertVolume.
                if (ver < 18) channel.rollParams[27] = 95;
                if (ver < 19) channel.rollParams[0] = convertVolume(channel.rollParams[0]);
                // Before version 28, staticParams[11] is derived from staticParams[9], and only
                // then is [9] lowered; the order matters because [11] must see the old value. A
                // stored 2 gives [11] = 1 and [9] = 1. A stored 3 gives [11] = 0 and [9] = 2.
                if (ver < 28) {
                    channel.staticParams[11] = mapLegacyFlag(channel.staticParams[9]);
                    channel.staticParams[9] = decrementIfAbove1(channel.staticParams[9]);
                }
                // Effect slots have stored data only from version 30. Older files get every slot
                // reset to defaults.
                if (ver < 30) {
                    Note[] effectChain = channel.slots;
                    for (int k = 0; k < effectChain.length; k++) {
                        Note effect = channel.slots[k];
                        effect.initParams();
                        effect.initCompact();
                    }
                }
                else {
                    Note[] effectChain = channel.slots;
                    // This is the stored slot count. Slots beyond the track's slots array go into
                    // one spare kind-2 ChannelArray so their bytes are consumed.
                    byte total2 = (byte) inp.read();
                    ChannelArray effect2 = null;
                    Note effect3;
                    for (int k = 0; k < total2; k++) {
                        if (k < effectChain.length) effect3 = channel.slots[k];
                        else {
                            if (effect2 == null) effect2 = new ChannelArray(8, 16, 2, null);
                            effect3 = effect2;
                        }
                        // Each slot record starts with the IETR tag. readEffectEntry reads it as a
                        // named effect with two byte blocks; this layout has no per-cell data.
                        readChunkTag(inp, "IETR");
                        readEffectEntry(inp, effect3, 2, ver);
                    }
                }
            }
            // Tracks the file does not cover get an empty sample, default blocks, MIDI off and
            // reset slots, so their blocks and slots do not keep values from before the load.
            if (totalTracks < tracksTotal) {
                while (totalTracks < tracksTotal) {
                    try {
                        SampleInfo fSampleName = SampleUtil.createEmpty();
                        ChannelBuffer channel = sequence.tracks[totalTracks];
                        // applyEffectPreset runs inside the try, so a LoadException here also
                        // releases the bank.
                        applyEffectPreset(fSampleName, channel, prog, state);
                        channel.initParams();
                        channel.initCompact();
                        channel.midiMode = false;

                        Note[] effectChain = channel.slots;
                        for (int k = 0; k < effectChain.length; k++) {
                            Note effect = channel.slots[k];
                            effect.initParams();
                            effect.initCompact();
                        }
                    } catch (LoadException e) {
                        sequence.releaseAll();
                        throw e;
                    }
                    totalTracks++;
                }
            }

            // Aux instruments follow the same pattern as tracks. Stored entries beyond auxTracks
            // go into one spare Instrument with bLoaded false.
            Instrument instrument2 = null;
            int bytelength = sequence.auxTracks.length;
            int returnTotal = (byte) inp.read();
            for (int loadedTracks = 0; loadedTracks < returnTotal; loadedTracks++) {
                Instrument instrument;
                boolean bLoaded;
                if (loadedTracks < bytelength) {
                    instrument = sequence.auxTracks[loadedTracks];
                    bLoaded = true;
                } else {
                    if (instrument2 == null) {
                        instrument2 = new Instrument(8, 16, null, null);
                    }
                    instrument = instrument2;
                    bLoaded = false;
                }
                readChunkTag(inp, "");
                if (ver < 21) instrument.midiMode = false;
                else instrument.midiMode = readBoolean(inp);
                // The label is a short length followed by that many Latin-1 bytes.
                instrument.label = readString(inp, readShort(inp));
                // Per-queue sample entries exist from version 25. bLoaded false keeps
                // readEffectParams from loading samples for the spare.
                if (ver >= 25) {
                    try {
                        readEffectParams(inp, instrument, bLoaded, ver, prog, state);
                    } catch (LoadException e) {
                        sequence.releaseAll();
                        throw e;
                    }
                }
                readOptionalName(inp, instrument, ver);
                // Both load flags are true here, so readChannelSettings never writes its -2
                // markers for these instruments.
                readChannelSettings(inp, instrument, true, true, ver);
                Note[] effectChain = instrument.slots;
                if (ver < 30) {
                    for (int k = 0; k < effectChain.length; k++) {
                        Note r = instrument.slots[k];
                        r.initParams();
                        r.initCompact();
                    }
                }
                else {
                    byte total = (byte) inp.read();
                    ChannelArray effect = null;
                    for (int k = 0; k < total; k++) {
                        Note effect2;
                        if (k < effectChain.length) effect2 = instrument.slots[k];
                        else {
                            if (effect == null) effect = new ChannelArray(8, 16, 2, null);
                            effect2 = effect;
                        }
                        readChunkTag(inp, "IETR");
                        readEffectEntry(inp, effect2, 2, ver);
                    }
                }
            }
            // Aux instruments the file does not cover get default blocks, MIDI off and reset
            // slots. Their sample queues are left as they were.
            if (returnTotal < bytelength) {
                while (returnTotal < bytelength) {
                    Instrument instr = sequence.auxTracks[returnTotal];
                    instr.initParams();
                    instr.initCompact();
                    instr.midiMode = false;
                    Note[] effectChain2 = instr.slots;
                    for (int k = 0; k < effectChain2.length; k++) {
                        Note effect = instr.slots[k];
                        effect.initParams();
                        effect.initCompact();
                    }
                    returnTotal++;
                }
            }

            // Bus tracks are plain kind-0 effects, each under an ETRK tag; extras go into one
            // spare.
            int busLength = sequence.busTracks.length;
            byte busTotal = (byte) inp.read();
            ChannelArray busTemp = null;
            for (int j = 0; j < busTotal; j++) {
                ChannelArray effect;
                if (j < busLength) effect = sequence.busTracks[j];
                else {
                    if (busTemp == null) busTemp = new ChannelArray(8, 16, 0, null);
                    effect = busTemp;
                }
                readChunkTag(inp, "ETRK");
                readEffectEntry(inp, effect, 0, ver);
            }
            // Before version 17 there is a single aux effect, preceded by a byte that is read and
            // dropped. The second aux bus is then set to the 2-band equalizer with fixed
            // parameters, which needs auxBuses to hold at least two entries.
            if (ver < 17) {
                inp.read();
                readChunkTag(inp, "");
                readEffectEntry(inp, sequence.auxBuses[0], 1, ver);
                Note equalizer = sequence.auxBuses[1];
                equalizer.effect = equalizer.params.find("Equalizer (2-Band)");
                sequence.auxBuses[1].setParameters(50, 50, true, 0, 100);
                sequence.auxBuses[1].initCompact();
            } else {
                // From version 17 the aux buses are a counted list of kind-1 effects, with extras
                // in a spare.
                int tracks = sequence.auxBuses.length;
                byte totalExtra = (byte) inp.read();
                ChannelArray effect2 = null;
                for (int i2 = 0; i2 < totalExtra; i2++) {
                    ChannelArray effect;
                    if (i2 < tracks) effect = sequence.auxBuses[i2];
                    else {
                        if (effect2 == null) effect2 = new ChannelArray(8, 16, 1, null);
                        effect = effect2;
                    }
                    readChunkTag(inp, "");
                    readEffectEntry(inp, effect, 1, ver);
                }
            }
            // The master's two blocks close the body. SampleValidator.finishLoad runs before the
            // bank is returned.
            readChunkTag(inp, "");
            readByteArrays(inp, sequence.master);
            SampleValidator.finishLoad();
            return sequence;
        } catch (IOException e) {
            throw wrapIOException(e);
        } finally {
            try {
                inp.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Reads exactly len bytes one at a time and decodes them as ISO-8859-1, so each byte becomes
     * one char with the same value, 0 to 255. This is the inverse of writeChars for names whose
     * chars all fit in a byte, and a len of 0 gives an empty string.
     */
    public static String readString(DataInputStream in, int len) throws IOException {
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            byte b = (byte) in.read();
            data[i] = b;
        }
        String str = new String(data, StandardCharsets.ISO_8859_1);
        return str;
    }

    /**
     * Two-pass loader for song files, using the same pattern as loadFile. The first readSongData
     * pass only fills state, and its count sets the progress total. After reset and rewind, the
     * second pass returns the result.
     */
    public static SongFile loadSongData(ProjectInput inp, String path, boolean loadSamples, boolean returns, ProgressListener prog) {
        LoadState state = new LoadState();
        readSongData(inp, path, loadSamples, returns, prog, state);
        if (state.hasPending()) {
            if (prog != null) prog.onTotal(state.pendingCount());
        }
        state.reset();
        inp.rewind();
        return readSongData(inp, path, loadSamples, returns, prog, state);
    }

    /**
     * Reads a single-instrument song file in the layout saveSongFile writes. It first reads the
     * instrument's sample queues, channel settings and effect slots. When loadEffects is set and
     * the file is version 14 or later, it then reads the source buffer, buses, aux buses and
     * master. Unlike the bank loaders, the bus and aux arrays are built fresh and sized from
     * Engine.output counts rather than taken from an existing model.
     */
    public static SongFile readSongData(ProjectInput inp, String path, boolean loadEffects, boolean loadReturns,
                                         ProgressListener prog, LoadState state) {
        try {
            // saveSongFile writes a GSYP root tag only when it saves the samples too, so only that
            // tag leads to the packed sample table being read.
            String s = readRootTag(inp, "", "GSYP");
            boolean loadingSingleFile;
            if ("".equals(s)) {
                loadingSingleFile = false;
            } else {
                if (!"GSYP".equals(s)) {
                    throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(s));
                }
                loadingSingleFile = true;
            }
            short ver = readShort(inp);
            if (ver > 50) throw new VersionException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            if (loadingSingleFile) readPresets(inp, path, prog, state);
            SongFile songFile = new SongFile();
            // The instrument is built fresh here rather than taken from a model, so there is no
            // surplus-instrument case.
            Instrument tempv2 = new Instrument(8, 16, null, null);
            readChunkTag(inp, "");
            if (ver >= 25) {
                try {
                    // Samples are always requested for this instrument. A LoadException releases
                    // what it holds before being rethrown.
                    readEffectParams(inp, tempv2, true, ver, prog, state);
                } catch (LoadException e) {
                    tempv2.releaseAll();
                    throw e;
                }
            }
            // The caller's flags pass straight through. When either one is false,
            // readChannelSettings writes -2 into the matching parameter bytes instead of keeping
            // the stored values.
            readChannelSettings(inp, tempv2, loadEffects, loadReturns, ver);
            Note[] effectChain = tempv2.slots;
            if (ver < 30) {
                for (int k = 0; k < effectChain.length; k++) {
                    Note r = tempv2.slots[k];
                    r.initParams();
                    r.initCompact();
                }
            }
            else {
                byte total = (byte) inp.read();
                ChannelArray effect = null;
                for (int k = 0; k < total; k++) {
                    Note effect2;
                    if (k < effectChain.length) effect2 = tempv2.slots[k];
                    else {
                        if (effect == null) effect = new ChannelArray(8, 16, 2, null);
                        effect2 = effect;
                    }
                    readChunkTag(inp, "IETR");
                    readEffectEntry(inp, effect2, 2, ver);
                }
            }
            songFile.instrument = tempv2;

            // With loadEffects false, or a file before version 14, the rest of the stream is not
            // read. busTracks then becomes an array of nulls, and auxTracks and master are not
            // assigned here.
            if (loadEffects && ver >= 14) {
                readChunkTag(inp, "");
                SourceBuffer source = new SourceBuffer(8, 16, null);
                readByteArrays(inp, source);
                songFile.sourceBuffer = source;
                // The bus array length comes from Engine.output, not from the file. With 4 engine
                // buses and 2 stored, entries 2 and 3 stay null. With 2 buses and 4 stored, the
                // last two are read into the spare e3 and dropped.
                int origLength = Engine.output.getBusCount();
                Note[] bytes = new Note[origLength];
                byte totalTracks = (byte) inp.read();
                ChannelArray e3 = null;
                for (int j = 0; j < totalTracks; j++) {
                    ChannelArray effect2;
                    if (j < origLength) {
                        effect2 = new ChannelArray(8, 16, 0, null);
                        bytes[j] = effect2;
                    } else {
                        if (e3 == null) e3 = new ChannelArray(8, 16, 0, null);
                        effect2 = e3;
                    }
                    readChunkTag(inp, "ETRK");
                    readEffectEntry(inp, effect2, 0, ver);
                }
                songFile.busTracks = bytes;
                // Before version 17 a single aux effect is stored after a dropped byte. A second
                // aux entry is built as a 2-band equalizer looked up in aux group 1, which needs
                // getAuxCount to be at least 2.
                if (ver < 17) {
                    inp.read();
                    readChunkTag(inp, "");
                    ChannelArray effect2 = new ChannelArray(8, 16, 1, null);
                    readEffectEntry(inp, effect2, 1, ver);
                    ChannelArray[] array = new ChannelArray[Engine.output.getAuxCount()];
                    songFile.auxTracks = array;
                    array[0] = effect2;
                    ChannelArray equalizer = new ChannelArray(8, 16, 1, null);
                    equalizer.effect = Engine.output.getAuxGroup(1).find("Equalizer (2-Band)");
                    equalizer.setParameters(50, 50, true, 0, 100);
                    equalizer.initCompact();
                    songFile.auxTracks[1] = equalizer;
                } else {
                    // From version 17 the aux effects are counted, and array slots beyond the
                    // stored count stay null.
                    int extraTracks = Engine.output.getAuxCount();
                    ChannelArray[] array = new ChannelArray[extraTracks];
                    byte total2 = (byte) inp.read();
                    ChannelArray e2 = null;
                    for (int i2 = 0; i2 < total2; i2++) {
                        ChannelArray effect2;
                        if (i2 < extraTracks) {
                            effect2 = new ChannelArray(8, 16, 1, null);
                            array[i2] = effect2;
                        } else {
                            if (e2 == null) {
                                e2 = new ChannelArray(8, 16, 1, null);
                            }
                            effect2 = e2;
                        }
                        readChunkTag(inp, "");
                        readEffectEntry(inp, effect2, 1, ver);
                    }
                    songFile.auxTracks = array;
                }
                readChunkTag(inp, "");
                // The master bank is built against Engine.output and filled from its two stored
                // blocks.
                MasterBank master = new MasterBank(8, 16, true, Engine.output);
                readByteArrays(inp, master);
                songFile.master = master;
            } else {
                // Without effects the bus array keeps the engine's bus count but holds only nulls.
                int origLength = Engine.output.getBusCount();
                ChannelArray[] array2 = new ChannelArray[origLength];
                for (int i = 0; i < origLength; i++) {
                    array2[i] = null;
                }
                songFile.busTracks = array2;
            }
            SampleValidator.finishLoad();
            return songFile;
        } catch (IOException e) {
            throw wrapIOException(e);
        } finally {
            try {
                inp.close();
            } catch (IOException io) {
            }
        }
    }

    /**
     * Reads an instrument's two parameter blocks and applies version adjustments. It then reads an
     * id list of ints and, from version 27, a list of int key/value pairs, mirroring
     * writeMixerSettings. The two flag arguments only replace certain bytes with -2 after reading;
     * they do not change how many bytes are consumed.
     */
    public static void readChannelSettings(DataInputStream inp, Instrument e, boolean loadSounds, boolean loadEffects, short ver) throws IOException {
        readByteArrays(inp, e);
        // Up to version 23, indexes 19, 23 and 49 of the second block get the value shift from
        // remapLegacyMode.
        if (ver <= 23) {
            remapLegacyMode(e, 19);
            remapLegacyMode(e, 23);
            remapLegacyMode(e, 49);
        }
        // Before version 33, byte 57 is set to -1 unless byte 56 was 1, and only after that test
        // is byte 56 cleared; reversing the two steps would always set byte 57. Byte 0 of the
        // first block is forced to 100.
        if (ver < 33) {
            byte[] bytesB = e.staticParams;
            if (bytesB[56] != 1) {
                bytesB[57] = -1;
            }
            bytesB[56] = 0;
            e.rollParams[0] = 100;
        }
        if (!loadSounds) {
            e.rollParams[3] = -2;
            e.staticParams[0] = -2;
        }
        if (!loadEffects) {
            e.rollParams[1] = -2;
        }
        // The id count is one signed byte, followed by that many little-endian ints.
        byte total = (byte) inp.read();
        int[] memory = new int[total];
        for (int i = 0; i < total; i++) {
            memory[i] = readInt(inp);
        }
        e.ids = memory;
        // Files before version 27 have no pair list, so an empty PairList is installed and nothing
        // more is read.
        if (ver < 27) {
            e.pairs = new PairList();
            return;
        }
        // Each pair is two little-endian ints, key then value, in the order writeMixerSettings
        // writes keys[i] and values[i].
        byte pairCount = (byte) inp.read();
        PairList pairMap = new PairList();
        for (int i = 0; i < pairCount; i++) {
            int key = readInt(inp);
            int val = readInt(inp);
            pairMap.put(key, val);
        }
        e.pairs = pairMap;
    }

    /**
     * Reads the per-queue sample entries that writeTrackEffects writes. The layout is a short
     * queue count, then for each queue a short entry count, then for each entry a sample name and
     * an 18-byte settings record. A failed name lookup substitutes SampleUtil.createEmpty and
     * marks the entry as an error, which keeps only four of its settings. The sample becomes the
     * current state of the tracker from v.slotAt(j). When loadEffects is set, it is either
     * recorded as missing during the collecting pass or loaded, with one progress step per
     * distinct name.
     */
    public static void readEffectParams(DataInputStream inp, Instrument v, boolean loadEffects,
                                         short ver, ProgressListener prog, LoadState state) throws IOException {
        EventQueue[] params = v.queues;
        int origTracks = params.length;
        short totalTracks = readShort(inp);
        for (int j = 0; j < totalTracks; j++) {
            short totalFx = readShort(inp);
            for (int fxIndex = 0; fxIndex < totalFx; fxIndex++) {
                String sampleName = readString(inp, readShort(inp));
                // loadedError starts true and is lowered to the lookup result only when the loaded
                // sample is not flagged missing. So after loading, a found sample that is still
                // missing counts as an error, a found and present sample does not, and a failed
                // lookup stays an error.
                boolean loadedError = true;
                SampleInfo sample;
                boolean error;
                try {
                    sample = SampleUtil.find(sampleName);
                    error = false;
                }
                catch (RuntimeException e) {
                    sample = SampleUtil.createEmpty();
                    error = true;
                }
                StateTracker fx = v.slotAt(j);
                fx.currentState = sample;
                if (loadEffects) {
                    // During the collecting pass only names SampleValidator does not already know
                    // are recorded, and nothing is loaded.
                    if (state.isCollecting()) {
                        if (!SampleValidator.exists(sample.name)) {
                            state.addMissing(sample.name);
                        }
                    }
                    else {
                        try {
                            fx.setStateSimple(sample);
                            if (!sample.missing) loadedError = error;
                            // shouldLoad and markLoaded make progress advance once per sample
                            // name, even when several entries share that name.
                            if (state.shouldLoad(sample.name)) {
                                state.markLoaded(sample.name);
                                if (prog != null) prog.onStep();
                            }
                        } catch (RuntimeException e) {
                            throw new LoadException(e.getMessage(), e);
                        }
                        error = loadedError;
                    }
                }
                CellValues p = fx.history;
                // Both branches consume the same number of bytes, 17 before version 26 and 18 from
                // it, so the stream stays aligned either way. That is 3 or 4 single bytes, four
                // kept bytes, one byte, two 4-byte floats and one final byte.
                if (error) {
                    inp.readByte();
                    inp.readByte();
                    inp.readByte();
                    if (ver >= 26) inp.readByte();
                    p.paramG = inp.readByte();
                    p.paramH = inp.readByte();
                    p.paramI = inp.readByte();
                    p.paramJ = inp.readByte();
                    inp.readByte();
                    readFloat(inp);
                    readFloat(inp);
                    inp.readByte();
                }
                else {
                    // The first two bytes go to setPair in stream order; they are the bytes
                    // writeTrackEffects writes from paramF and paramC. Before version 26 paramD is
                    // not stored and is set to zero.
                    p.setPair(inp.readByte(), inp.readByte());
                    p.paramB = inp.readByte();
                    if (ver >= 26) p.paramD = inp.readByte();
                    else p.paramD = 0;
                    p.paramG = inp.readByte();
                    p.paramH = inp.readByte();
                    p.paramI = inp.readByte();
                    p.paramJ = inp.readByte();
                    p.paramK = inp.readByte();
                    // The two floats are kept only on a real loading pass with loadEffects set;
                    // otherwise they are read and discarded.
                    if (loadEffects && !state.isCollecting()) {
                        p.paramL = readFloat(inp);
                        p.paramM = readFloat(inp);
                    }
                    else {
                        readFloat(inp);
                        readFloat(inp);
                    }
                    p.paramN = inp.readByte();
                }
            }
        }
        // Queues the file does not cover are replaced with new queues from
        // Instrument.newEventQueue. With 8 queues and 5 stored, indexes 5, 6 and 7 are replaced.
        if (totalTracks < origTracks) {
            while (totalTracks < origTracks) {
                params[totalTracks] = Instrument.newEventQueue();
                totalTracks++;
            }
        }
    }

    // Shifts the legacy mode values 13..18 up by four.
    public static void remapLegacyMode(Instrument v, int index) {
        byte[] bytesB = v.staticParams;
        // Each case returns at once, so one call shifts a value only once. 15 becomes 19, while
        // 12, 19 or any other value outside 13 to 18 stays as it is. A second call on the same
        // index would shift a 13 or 14 again, and readChannelSettings calls it once per index.
        switch (bytesB[index]) {
            case 13:
                bytesB[index] = 17;
                return;
            case 14:
                bytesB[index] = 18;
                return;
            case 15:
                bytesB[index] = 19;
                return;
            case 16:
                bytesB[index] = 20;
                return;
            case 17:
                bytesB[index] = 21;
                return;
            case 18:
                bytesB[index] = 22;
                return;
            default:
                return;
        }
    }

    /**
     * Skips exactly count bytes or throws EOFException, and a count of zero or less does nothing.
     * skip may return fewer bytes than asked for, so the loop continues until the total is
     * reached.
     */
    public static void skipFully(DataInputStream inp, long count) throws IOException {
        long len2 = count;
        while (len2 > 0) {
            long skipped = inp.skip(len2);
            // skip may give 0 at the end of the stream: a byte read tells the end from a pause.
            if (skipped == 0) {
                if (inp.read() < 0) throw new java.io.EOFException();
                skipped = 1;
            }
            len2 = len2 - skipped;
        }
    }

    /**
     * Lowers values of 2 and above by one and leaves the rest. 3 gives 2 and 2 gives 1, while 1, 0
     * and negative bytes stay as they are. The version-28 adjustments call it only after
     * mapLegacyFlag has read the old value.
     */
    public static final byte decrementIfAbove1 (byte n) {
        int val = n;
        if (val >= 2) {
            --val;
            val = (byte) val;
        }
        return (byte)val;
    }

    /**
     * Returns 1 only for a stored 2 and 0 for every other value. The version-28 adjustments call
     * it on the old byte before decrementIfAbove1 changes that byte.
     */
    public static final byte mapLegacyFlag(byte n) {
        return n == 2 ? (byte)1 : (byte)0;
    }

    /**
     * Maps an old volume byte through a 2.5 power curve. MathUtil2.byteToUnit turns the byte into
     * a unit value, which is scaled by 1.25/125, raised to 2.5, multiplied by 100, and rounded by
     * adding 0.5 before truncation. A unit value of 100 gives 1.0^2.5 × 100 = 100. A unit value of
     * 50 gives 0.5^2.5 × 100 ≈ 17.68, stored as 18.
     */
    public static final byte convertVolume (byte vol) {
        return (byte) (int) ((float) Math.pow(MathUtil2.byteToUnit(vol) / 125.0F * 1.25F, 2.5) * 100.0F + 0.5F);
    }

    /**
     * Always throws and never returns; the return type lets callers write throw wrapIOException(e)
     * on one line. A message starting with the ENOSPC write failure becomes a
     * StorageFullException. Every other IOException becomes a RuntimeException with the same
     * message and the IOException as its cause.
     */
    public static RuntimeException wrapIOException(IOException e) {
        if (e.getMessage() != null) {
            if (e.getMessage().startsWith("write failed: ENOSPC")) throw new StorageFullException("Your device storage is FULL! You must free some space before you can save any further data!", e);
        }
        throw new RuntimeException(e.getMessage(), e);
    }

    /**
     * Writes a short length and the name's bytes, or a length of 0 when save is false or the name
     * is null or empty. readOptionalName turns a 0 length back into null, so an empty name and a
     * missing one load the same way.
     */
    public static void writeOptionalName(DataOutputStream out, GridBase i, boolean save) throws IOException {
        if (save) {
            if (i.name != null) {
                if (i.name.length() > 0) {
                    writeShort((short)i.name.length(), out);
                    writeChars(i.name, out);
                    return;
                }
            }
        }
        writeShort((short)0, out);
    }

    /**
     * Writes one byte per flag, 1 or 0; readBoolean treats only 1 as true.
     */
    public static void writeBoolean(boolean val, DataOutputStream out) throws IOException {
        int byteval = val ? 1 : 0;
        out.write(byteval);
    }

    /**
     * Writes the sample name with a short length prefix. An aliased name is first replaced by its
     * resolved name, the same resolution writeFileEntries and writeTrackEffects apply. The length
     * counts chars and writeChars writes one byte per char, so the prefix matches the bytes
     * written.
     */
    public static void writeSampleName(DataOutputStream out, GridBase2 p) throws IOException {
        String name = p.spec.name;
        if (SampleValidator.isAliased(name)) name = SampleValidator.resolveAlias(name);
        writeShort((short)name.length(), out);
        writeChars(name, out);
    }

    /**
     * Writes the full effect record used in song bodies: the named effect with its two blocks,
     * then per-cell bytes for scanTotal pages. readEffectState reads it back.
     */
    public static void writeEffectChain(int scanTotal, Note effect, DataOutputStream out) throws IOException {
        writeNamedEffect(effect, out);
        writeBlockBytes(scanTotal, effect, out);
    }

    /**
     * Writes the effect's name, looked up in ParameterGroup.EFFECTS by index when the index is not
     * negative, then its two parameter blocks. readEffectEntry reads it back by finding that name
     * in a parameter group.
     */
    public static void writeNamedEffect(Note effect, DataOutputStream out) throws IOException {
        String name = effect.effect >= 0 ? ParameterGroup.EFFECTS[effect.effect] : "";
        writeShort((short)name.length(), out);
        writeChars(name, out);
        writeByteArrayPair(effect, out);
    }

    /**
     * Writes the packed sample table that readPresets and openFromArchive read. The layout is a
     * tag and a short entry count, then for each entry a tag, a short-prefixed name and the
     * sample's data from AudioSample.writeTo. Aliased names are written resolved, and their data
     * comes from the archive their path points to; other samples are opened from their own path.
     * The progress total is set to the entry count when there is at least one entry, with one step
     * per entry written.
     */
    public static void writeFileEntries(ArrayList files, DataOutputStream out, ProgressListener prog) throws IOException {
        writeChars("", out);
        writeShort((short)files.size(), out);
        if (prog != null) {
            if (files.size() > 0) prog.onTotal(files.size());
        }
        int size = files.size();
        for (int i = 0; i < size; i++) {
            SampleInfo spec = (SampleInfo) files.get(i);
            writeChars("", out);
            String fileName = spec.name;
            boolean isAlias = SampleValidator.isAliased(fileName);
            String fileNameR;
            if (isAlias) fileNameR = SampleValidator.resolveAlias(fileName);
            else fileNameR = fileName;
            writeShort((short)fileNameR.length(), out);
            writeChars(fileNameR, out);
            AudioSample sample;
            if (isAlias) {
                sample = openFromArchive(SampleValidator.pathOf(fileName), fileNameR, null);
            }
            else sample = openStream(spec.path, null);
            sample.writeTo(out, null);
            if (prog != null) prog.onStep();
        }
    }

    /**
     * Writes a little-endian int: 0x12345678 goes out as 78 56 34 12, and readInt reverses it.
     */
    public static void writeInt(int num, DataOutputStream out) throws IOException {
        byte[] intbits = new byte[]{(byte) num, (byte) (num >> 8), (byte) (num >> 16), (byte) (num >> 24)};
        out.write(intbits, 0, 4);
    }

    /**
     * Writes a little-endian short, low byte first: 300 (0x012C) goes out as 2C 01, and readShort
     * reverses it.
     */
    public static void writeShort(short val, DataOutputStream out) throws IOException {
        byte[] shortbits = new byte[]{(byte) val, (byte) (val >> 8)};
        out.write(shortbits, 0, 2);
    }

    /**
     * Writes the IEEE 754 bit pattern of num, low byte first. 1.0f has bits 0x3F800000 and goes
     * out as 00 00 80 3F; readFloat reverses it.
     */
    public static void writeFloat(float num, DataOutputStream out) throws IOException {
        int intbits = Float.floatToIntBits(num);
        byte[] floatbits = new byte[]{(byte) intbits, (byte) (intbits >> 8), (byte) (intbits >> 16), (byte) (intbits >> 24)};
        out.write(floatbits, 0, 4);
    }

    /**
     * Writes three ints in field order, which readIntTriple reads back in the same order.
     */
    public static void writeIntTriple(IntTriple triple, DataOutputStream out) throws IOException {
        writeInt(triple.first, out);
        writeInt(triple.second, out);
        writeInt(triple.third, out);
    }

    /**
     * Only the name is written. readStringField rebuilds the ListInfo with an empty int array, so
     * nothing else in it survives a save and load.
     */
    public static void writeStringField (ListInfo field, DataOutputStream out) throws IOException {
        String name = field.name;
        writeShort((short)name.length(), out);
        writeChars(name, out);
    }

    /**
     * Builds a bank from the older sample-set layout of version 15 and below. Options A and B are
     * turned on, the four flag arrays and four flags are cleared, and one track is set up per
     * stored sample, up to the bank's track count. Each of those tracks gets its sample applied
     * and takes the stored envelope arrays directly as its parameter blocks when they are present,
     * or defaults when they are not. Tracks past the stored samples get an empty sample and
     * defaults, and every aux instrument is reset.
     */
    public static ParameterBank createSongFromData(SampleSet data, ProgressListener prog, LoadState state) {
        ParameterBank sequence = new ParameterBank(AppFlags.trackCount, AppFlags.synthTrackCount, 0, 0);
        PatternOptions parameters = new PatternOptions();
        parameters.optA = true;
        parameters.optB = true;
        sequence.owner = parameters;
        SampleInfo[] samples = data.samples;
        byte[][] envelopesA = data.envelopesA;
        byte[][] envelopesB = data.envelopesB;
        boolean[] array = sequence.armed;
        for (int j = 0; j < array.length; j++) {
            sequence.armed[j] = false;
            sequence.bankArmed[j] = false;
            sequence.soloLocked[j] = false;
            sequence.holdFlags[j] = false;
        }
        sequence.flagA = false;
        sequence.flagB = false;
        sequence.flagC = false;
        sequence.flagD = false;
        int tracksNeeded = sequence.tracks.length;
        int oldTracks = samples.length;
        int limit = oldTracks < tracksNeeded ? oldTracks : tracksNeeded;
        for (int j = 0; j < limit; j++) {
            ChannelBuffer channel = sequence.tracks[j];
            SampleInfo spec = samples[j];
            try {
                applyEffectPreset(spec, channel, prog, state);
            } catch (LoadException e) {
                sequence.releaseAll();
                throw e;
            }
            channel.name = null;
            // The stored envelope array is installed as rollParams itself, not copied, and its
            // byte 0 is converted in place by convertVolume. A missing or null entry falls back to
            // initParams.
            if (envelopesA != null && j < envelopesA.length && envelopesA[j] != null) {
                byte[] bytes = envelopesA[j];
                channel.rollParams = bytes;
                bytes[0] = convertVolume(bytes[0]);
            }
            else {
                channel.initParams();
            }
            // Byte 27 is set to 95 after either branch, so it applies to both stored and default
            // blocks.
            channel.rollParams[27] = 95;
            // The second block follows the same choice, with no conversion.
            if (envelopesB != null && j < envelopesB.length && envelopesB[j] != null) {
                channel.staticParams = envelopesB[j];
            }
            else {
                channel.initCompact();
            }
            channel.midiMode = false;
        }
        // Tracks beyond the stored samples get an empty sample and defaults, and a LoadException
        // releases the bank before being rethrown.
        if (oldTracks < tracksNeeded) {
            for (int i2 = oldTracks; i2 < tracksNeeded; i2++) {
                try {
                    SampleInfo spec2 = SampleUtil.createEmpty();
                    ChannelBuffer channel2 = sequence.tracks[i2];
                    applyEffectPreset(spec2, channel2, prog, state);
                    channel2.initParams();
                    channel2.initCompact();
                    channel2.midiMode = false;
                } catch (LoadException e2) {
                    sequence.releaseAll();
                    throw e2;
                }
            }
        }
        // Aux instruments have no data in this layout, so each one is reset with no name, default
        // blocks and MIDI off.
        int origLength = sequence.auxTracks.length;
        if (origLength > 0) {
            for (int i = 0; i < origLength; i++) {
                Instrument instrument = sequence.auxTracks[i];
                instrument.name = null;
                instrument.initParams();
                instrument.initCompact();
                instrument.midiMode = false;
            }
        }

        return sequence;
    }

    /**
     * Writes a project header in the order readProject reads it. The fields are the root tag and
     * version 50, two ints, a counted list of bus int triples, the master triple, a counted list
     * of aux triples, two more triples, five bytes, three flags, an int and four name fields.
     * Counts here are full 4-byte ints, not the single bytes used in song bodies. out is closed on
     * every exit, including after an exception.
     */
    public static void writeProjectData (ProjectHeader project, DataOutputStream out) {
        try {
            writeChars("", out);
            writeShort((short)50, out);
            writeInt(project.engineVersion, out);
            writeInt(project.formatVersion, out);
            int origLength = project.busTriples.length;
            writeInt(origLength, out);
            for (int j = 0; j < origLength; j++) {
                writeIntTriple(project.busTriples[j], out);
            }
            writeIntTriple(project.masterTriple, out);
            origLength = project.auxTriples.length;
            writeInt(origLength, out);
            for (int j = 0; j < origLength; j++) {
                writeIntTriple(project.auxTriples[j], out);
            }
            writeIntTriple(project.extraTriple, out);
            writeIntTriple(project.tailTriple, out);
            out.writeByte(project.byte1);
            out.writeByte(project.byte2);
            out.writeByte(project.byte3);
            out.writeByte(project.byte4);
            out.writeByte(project.byte5);
            writeBoolean(project.flag1, out);
            writeBoolean(project.flag2, out);
            writeBoolean(project.flag3, out);
            writeInt(project.count, out);
            writeStringField(project.nameQ, out);
            writeStringField(project.nameR, out);
            writeStringField(project.nameS, out);
            writeStringField(project.nameT, out);
        }
        catch (IOException e) {
            throw wrapIOException(e);
        }
        finally {
            try {
                out.close();
            }
            catch (IOException e3) {
            }
        }
    }

    /**
     * Reports whether the sample that SampleUtil.find resolves for the name opens as a valid audio
     * stream. A failed lookup, open or check returns false instead of throwing, and the input is
     * closed whenever it was opened.
     */
    public static boolean isValidFile(String path) {
        ProjectInput inp = null;
        try {
            inp = FileNameUtils.openInput(SampleUtil.find(path).path);
            return AudioSample.isValidStream(inp);
        } catch (Exception e) {
            return false;
        }
        finally {
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes a count byte, then one byte per flag. readBooleanArray reads it back and sets any
     * flags beyond the stored count to false.
     */
    public static void writeBooleanArray(DataOutputStream out, boolean[] data) throws IOException {
        int size = data.length;
        out.write((byte) size);
        for(int i = 0; i < size; ++i) {
            writeBoolean(data[i], out);
        }
    }

    /**
     * In the collecting pass, only a sample unknown to SampleValidator is recorded as missing, and
     * nothing is loaded. In the loading pass the sample is applied with loadSpec, and progress
     * advances once per distinct name. A RuntimeException from loading is rethrown as a
     * LoadException carrying it.
     */
    public static void applyEffectPreset(SampleInfo sample, GridBase2 q, ProgressListener prog, LoadState state) {
        if (state.isCollecting()) {
            if (!SampleValidator.exists(sample.name)) {
                state.addMissing(sample.name);
            }
            return;
        }
        else {
            try {
                q.loadSpec(sample);
                if (state.shouldLoad(sample.name)) {
                    state.markLoaded(sample.name);
                    if (prog != null) prog.onStep();
                }
            } catch (RuntimeException e) {
                throw new LoadException(e.getMessage(), e);
            }
        }
    }

    /**
     * Saves one song as a stand-alone file through writeSongBody with isTemp true, so the packed
     * sample table is included when saveSamples is set. Only in that case is the song's name
     * stored against oldPath through SampleValidator.storeName. out is closed on every exit.
     */
    public static void saveSong(ParameterBank sequence, DataOutputStream out, String oldPath, boolean saveSamples, ProgressListener prog) {
        try {
            writeSongBody(sequence, out, saveSamples, true, prog);
            if (saveSamples) {
                SampleValidator.storeName(SongMapper.songName(sequence), oldPath);
            }
        }
        catch (IOException e) {
            throw wrapIOException(e);
        }
        finally {
            try {
                out.close();
            }
            catch (IOException e2) {
            }
        }
    }

    /**
     * Version 37 added the name field, so older files consume nothing here and the name becomes
     * null. A stored length of 0 also gives null.
     */
    public static void readOptionalName(DataInputStream inp, GridBase i, int ver) throws IOException {
        if (ver >= 37) {
            short len = readShort(inp);
            String str = readString(inp, len);
            i.name = (len > 0 ? str : null);
            return;
        }
        i.name = null;
    }

    /**
     * Writes one song in the layout readSongBody reads. With isTemp true the song stands alone, so
     * the root tag, the version and, when saveSamples is set, the packed sample table come first.
     * With isTemp false, as saveProject uses it, only the tag and version come before the song.
     * The page count for every per-cell section is sequence.currentLevel, so every cells array
     * written must have at least that many pages.
     */
    public static void writeSongBody(ParameterBank sequence, DataOutputStream out, boolean saveSamples, boolean isTemp, ProgressListener prog) throws IOException {
        if (isTemp) {
            if (saveSamples) {
                writeChars("", out);
                writeShort((short)50, out);
                writeFileEntries(SongMapper.songSamples(sequence), out, prog);
            }
            else {
                writeChars("", out);
                writeShort((short)50, out);
            }
        }
        else {
            writeChars("", out);
            writeShort((short)50, out);
        }
        writeChars("", out);
        // A null or empty title is written as length 0.
        String str = sequence.titleA;
        if (str != null && str.length() > 0) {
            writeShort((short)sequence.titleA.length(), out);
            writeChars(sequence.titleA, out);
        }
        else writeShort((short)0, out);
        // These fields must stay in the order readSongBody reads them: the float level, then four
        // single bytes. The second of those bytes, currentLevel, is the page count used by the
        // cell sections below.
        writeFloat(sequence.storedLevel, out);
        out.write((byte)sequence.panValue);
        out.write((byte)sequence.currentLevel);
        out.write((byte)sequence.rateValue);
        out.write((byte)sequence.offset);
        // stepFlags, trackEnabled and auxSolo are written inline as a count byte and one byte per
        // flag, the same shape writeBooleanArray produces.
        int flagCount = sequence.stepFlags.length;
        out.write((byte) flagCount);
        for(int i = 0; i < flagCount; ++i) {
            writeBoolean(sequence.stepFlags[i], out);
        }
        writeBoolean(sequence.enabled, out);
        int returnCount = sequence.trackEnabled.length;
        out.write((byte) returnCount);
        for(int i = 0; i < returnCount; ++i) {
            writeBoolean(sequence.trackEnabled[i], out);
        }
        int soloCount = sequence.auxSolo.length;
        out.write((byte) soloCount);
        for(int i = 0; i < soloCount; ++i) {
            writeBoolean(sequence.auxSolo[i], out);
        }
        writeBooleanArray(out, sequence.armed);
        writeBooleanArray(out, sequence.bankArmed);
        writeBooleanArray(out, sequence.soloLocked);
        writeBooleanArray(out, sequence.holdFlags);
        writeBoolean(sequence.flagA, out);
        writeBoolean(sequence.flagB, out);
        writeBoolean(sequence.flagC, out);
        writeBoolean(sequence.flagD, out);
        writeChars("", out);
        SourceBuffer master = sequence.sourceBuffer;
        // Here the source buffer goes out with its per-cell data, unlike in saveSongBody, and
        // readSongBody reads it back with readChannelBlock.
        writeByteArrays(sequence.currentLevel, master, out);
        int trackCount = sequence.tracks.length;
        out.write((byte) trackCount);
        for(int i2 = 0; i2 < trackCount; ++i2) {
            ChannelBuffer channel = sequence.tracks[i2];
            writeChars("ATRK", out);
            // These fields are read back in this order by readSongBody, where the value written
            // from open becomes the flag passed to setTrackFlag.
            writeBoolean(channel.envelopeOn, out);
            writeBoolean(channel.open, out);
            writeBoolean(channel.primary, out);
            writeInt(channel.kind, out);
            writeBoolean(channel.midiMode, out);
            out.write((byte)channel.mode);
            writeBoolean(channel.lockFlag, out);
            writeSampleName(out, channel);
            writeOptionalName(out, channel, true);
            writeByteArrayPair(channel, out);
            // Each track writes currentLevel pages. Each cell gets two flags, then velocity, slide
            // and gate as single bytes, then a length byte and the cell's parameter bytes.
            int scanTotal = sequence.currentLevel;
            out.write((byte) scanTotal);
            for(int j = 0; j < scanTotal; ++j) {
                int scanCount = channel.cells[j].length;
                out.write((byte) scanCount);
                for(int k = 0; k < scanCount; ++k) {
                    Cell cell = channel.cells[j][k];
                    writeBoolean(cell.active, out);
                    writeBoolean(cell.accent, out);
                    // write(int) keeps only the low 8 bits of each value.
                    out.write(cell.velocity);
                    out.write(cell.slide);
                    out.write(cell.gate);
                    int dataLength = cell.params.length;
                    out.write((byte) dataLength);
                    out.write(cell.params, 0, dataLength);
                }
            }
            // Effect slots use full records with per-cell data, read back by readEffectState.
            int totalFx = channel.slots.length;
            out.write((byte) totalFx);
            for (int e2 = 0; e2 < totalFx; e2++) {
                Note effect = channel.slots[e2];
                writeChars("IETR", out);
                writeEffectChain(sequence.currentLevel, effect, out);
            }
        }
        int auxCount = sequence.auxTracks.length;
        out.write((byte) auxCount);
        for(int j = 0; j < auxCount; ++j) {
            // Aux instruments add a label, their sample queues through writeTrackEffects, the
            // optional name and the mixer settings before their cells.
            Instrument bus = sequence.auxTracks[j];
            writeChars("", out);
            writeBoolean(bus.deferred, out);
            writeBoolean(bus.open, out);
            writeBoolean(bus.primary, out);
            writeInt(bus.kind, out);
            writeBoolean(bus.midiMode, out);
            String label = bus.label;
            if (label != null && label.length() > 0) {
                writeShort((short)label.length(), out);
                writeChars(label, out);
            }
            else {
                writeShort((short)0, out);
            }
            writeTrackEffects(out, bus);
            writeOptionalName(out, bus, true);
            writeMixerSettings(bus, out);
            int scanTotal = sequence.currentLevel;
            out.write((byte) scanTotal);
            for(int i5 = 0; i5 < scanTotal; ++i5) {
                int scanCount = bus.cells[i5].length;
                out.write((byte) scanCount);
                for(int k2 = 0; k2 < scanCount; ++k2) {
                    Cell cell2 = bus.cells[i5][k2];
                    // Each aux cell stores its note count twice. The int tells the reader how many
                    // notes to keep after clamping, and a byte before each of the four note arrays
                    // tells it how many values to consume. With 3 notes this writes int 3, byte 3
                    // and three shorts, then byte 3 and three bytes for each of the pitches,
                    // velocities and offsets.
                    writeInt(cell2.noteCount, out);
                    int count = cell2.noteCount;
                    byte countByte = (byte) count;
                    out.write(countByte);
                    if (count > 0) {
                        for(int m = 0; m < count; ++m) {
                            writeShort(cell2.noteLengths[m], out);
                        }
                    }
                    out.write(countByte);
                    if (count > 0) {
                        out.write(cell2.notePitches, 0, count);
                    }
                    out.write(countByte);
                    if (count > 0) {
                        out.write(cell2.noteVelocities, 0, count);
                    }
                    out.write(countByte);
                    if (count > 0) {
                        out.write(cell2.noteOffsets, 0, count);
                    }
                    int dataLength = cell2.params.length;
                    out.write((byte) dataLength);
                    out.write(cell2.params, 0, dataLength);
                }
            }
            int totalFx2 = bus.slots.length;
            out.write((byte) totalFx2);
            for (int e3 = 0; e3 < totalFx2; e3++) {
                Note effect2 = bus.slots[e3];
                writeChars("IETR", out);
                writeEffectChain(sequence.currentLevel, effect2, out);
            }
        }
        // Buses and aux buses use the same full effect records; only buses carry the ETRK tag.
        int busCount = sequence.busTracks.length;
        out.write((byte) busCount);
        for(int n = 0; n < busCount; ++n) {
            ChannelArray effectTrack = sequence.busTracks[n];
            writeChars("ETRK", out);
            writeEffectChain(sequence.currentLevel, effectTrack, out);
        }
        int prepareCount = sequence.auxBuses.length;
        out.write((byte) prepareCount);
        for(int i7 = 0; i7 < prepareCount; ++i7) {
            ChannelArray effectTrack = sequence.auxBuses[i7];
            writeChars("", out);
            writeEffectChain(sequence.currentLevel, effectTrack, out);
        }
        // The master closes the body with both blocks and its per-cell data.
        writeChars("", out);
        MasterBank finishTarget = sequence.master;
        writeByteArrays(sequence.currentLevel, finishTarget, out);
    }

    /**
     * Returns true only for a byte of exactly 1. A 0, any other value, and the end of stream,
     * where read returns -1, all give false.
     */
    public static boolean readBoolean(InputStream in) throws IOException {
        byte readbyte = (byte)in.read();
        return readbyte == 1;
    }

    /**
     * Writes a project in the layout readProjectFile reads. The order is root tag and version 50,
     * the packed sample table when saveSamples is set, and two project flags. Then come the song
     * count as one byte, every song through writeSongBody with isTemp false, the SONG tag and a
     * short count of edit records. Progress advances once per song and once more after the
     * records, and out is closed on every exit.
     */
    public static void saveProject(Project proj, DataOutputStream out, String oldPath, boolean saveSamples, ProgressListener prog) {
        try {
            if (saveSamples) {
                writeChars("", out);
                writeShort((short)50, out);
                writeFileEntries(SongMapper.projectSamples(proj), out, prog);
            }
            else {
                writeChars("", out);
                writeShort((short)50, out);
            }
            writeBoolean(proj.flagE, out);
            writeBoolean(proj.flagF, out);
            writeChars("", out);
            out.write((byte)proj.songs.length);
            ParameterBank[] allSongs = proj.songs;
            int limit = allSongs.length;
            for(int i = 0; i < limit; ++i) {
                // prog is not passed down. With isTemp false, writeSongBody writes no sample
                // table, and the step for each song is counted here instead.
                writeSongBody(allSongs[i], out, saveSamples, false, null);
                if (prog != null) prog.onStep();
            }
            // The SONG tag separates the songs from the edit records.
            writeChars("SONG", out);
            int counter = proj.entries.length;
            writeShort((short)counter, out);
            EditRecord[] arrayAllEntries = proj.entries;
            for(int j = 0; j < counter; ++j) {
                EditRecord entry = arrayAllEntries[j];
                // Each record is an index byte and two flags; on reading, versions before 4 have
                // no flags.
                out.write((byte)entry.index);
                writeBoolean(entry.start, out);
                writeBoolean(entry.terminal, out);
            }
            if (prog != null) prog.onStep();
            if (saveSamples) {
                SampleValidator.storeName(SongMapper.projectName(proj), oldPath);
            }
        }
        catch (IOException e) {
            throw wrapIOException(e);
        }
        finally {
            try {
                out.close();
            }
            catch (IOException e2) {
            }
        }
    }

    /**
     * Reads until len bytes have arrived in b from off, since a single read may return fewer. At
     * end of stream it stops early without an exception and leaves the rest of the range as it
     * was. With len 0 or less nothing is read and b is not touched, which lets readClamped pass a
     * null array with len 0.
     */
    public static void readFully(DataInputStream in, byte[] b, int off, int len) throws IOException {
        while(len > 0) {
            int r = in.read(b, off, len);
            if (r < 0) {
                break;
            }
            len -= r;
            off += r;
        }
    }

    /**
     * Writes both blocks followed by per-cell data for scanTotal pages; readChannelBlock reads it
     * back.
     */
    public static void writeByteArrays(int scanTotal, Engine2 q, DataOutputStream out) throws IOException {
        writeByteArrayPair(q, out);
        writeBlockBytes(scanTotal, q, out);
    }

    /**
     * Reads exactly as many bytes as the expected tag has and compares them. A mismatch throws a
     * RuntimeException naming both the expected and the found tag, and the tag's bytes are
     * consumed either way.
     */
    public static String readChunkTag(DataInputStream inp, String expectedID) throws IOException {
        String actualID = readChars(inp, expectedID.length());
        if (!expectedID.equals(actualID))
            throw new RuntimeException("ERROR: Unsupported " + expectedID + " Chunk: " + actualID);
        return actualID;
    }

    /**
     * Reads the root tag of a file that starts with one of the tags given. A non-empty tag that is
     * there is read and returned; an empty tag takes no bytes, so it is returned when no other tag
     * matches. With no empty tag among them and no match, the next 4 bytes are returned (for the
     * error message).
     */
    public static String readRootTag(DataInputStream inp, String... tags) throws IOException {
        for (String tag : tags) {
            if (tag.length() == 0) continue;
            // The mark's read limit is the tag's length, which is enough for reset to undo the
            // probe when the tag differs. This needs the underlying stream to support mark and
            // reset.
            inp.mark(tag.length());
            if (tag.equals(readChars(inp, tag.length()))) return tag;
            inp.reset();
        }
        for (String tag : tags) {
            if (tag.length() == 0) return tag;
        }
        return readChars(inp, 4);
    }

    /** Reads count bytes as characters, one byte each. */
    public static String readChars(DataInputStream inp, int count) throws IOException {
        StringBuilder chars = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // The int from read is cast straight to char, so bytes 0 to 255 map to the same code
            // points as in Latin-1.
            chars.append((char) inp.read());
        }
        return chars.toString();
    }

    /**
     * Writes each block as a count byte followed by exactly count bytes, using rollCount and
     * staticCount rather than the arrays' lengths. A null array is first filled with defaults, so
     * an object that was never initialised still writes a valid record. readByteArrays reads it
     * back and clamps to the reader's own counts.
     */
    public static void writeByteArrayPair(Engine2 q, DataOutputStream out) throws IOException {
        int sizeA = q.rollCount;
        out.write((byte) sizeA);
        if (q.rollParams == null) q.initParams();
        out.write(q.rollParams, 0, sizeA);
        int sizeB = q.staticCount;
        out.write((byte) sizeB);
        if (q.staticParams == null) q.initCompact();
        out.write(q.staticParams, 0, sizeB);
    }

    /**
     * Reads a short-prefixed sample name and looks it up; an unknown name falls back to an empty
     * sample rather than failing. The sample is always recorded as e.spec but applied only when
     * setup is true, so spare objects for dropped entries never load samples.
     */
    public static void readEffectPreset(DataInputStream inp, GridBase2 e, boolean setup, ProgressListener prog, LoadState state) throws IOException {
        String name = readString(inp, readShort(inp));
        SampleInfo spec;
        try {
            spec = SampleUtil.find(name);
        } catch (RuntimeException e2) {
            spec = SampleUtil.createEmpty();
        }
        e.spec = spec;
        if (setup) applyEffectPreset(spec, e, prog, state);
    }

    /**
     * Writes scanTotal pages, each as a cell count byte followed by a length byte and the
     * parameter bytes for each cell. engineState.cells must have at least scanTotal pages.
     */
    public static void writeBlockBytes(int scanTotal, Engine2 engineState, DataOutputStream out) throws IOException {
        out.write((byte) scanTotal);
        for (int j = 0; j < scanTotal; j++) {
            int currPageScans = engineState.cells[j].length;
            out.write((byte) currPageScans);
            for (int i = 0; i < currPageScans; i++) {
                Cell cell = engineState.cells[j][i];
                int bytelength = cell.params.length;
                out.write((byte) bytelength);
                out.write(cell.params, 0, bytelength);
            }
        }
    }

    /**
     * Reads a named effect followed by its per-cell data, the full record writeEffectChain writes.
     */
    public static void readEffectState(DataInputStream inp, Note dsp, int f, int ver) throws IOException {
        readEffectEntry(inp, dsp, f, ver);
        readBlockData(inp, dsp);
    }

    /**
     * Writes a song bank in the compact layout readFile reads, with no per-cell data and effects
     * given only by name and blocks. The bank's own options decide parts of the content. With optD
     * off, every track's MIDI flag is written false; with optE or optH off, track or aux names are
     * written empty; with optG off, aux MIDI is written false. out is closed on every exit.
     */
    public static void saveSongBody(ParameterBank sequence, DataOutputStream out, boolean saveSamples, ProgressListener prog) {
        try {
            if (saveSamples) {
                writeChars("", out);
                writeShort((short)50, out);
                writeFileEntries(SongMapper.songSamples(sequence), out, prog);
            }
            else {
                writeChars("", out);
                writeShort((short)50, out);
            }
            // The flags go out in the order A, B, D, E, C, F, G, H, I, J, which is the order
            // readFile reads them.
            PatternOptions p = sequence.owner;
            writeBoolean(p.optA, out);
            writeBoolean(p.optB, out);
            writeBoolean(p.optD, out);
            writeBoolean(p.optE, out);
            writeBoolean(p.optC, out);
            writeBoolean(p.optF, out);
            writeBoolean(p.optG, out);
            writeBoolean(p.optH, out);
            writeBoolean(p.optI, out);
            writeBoolean(p.optJ, out);
            writeBooleanArray(out, sequence.armed);
            writeBooleanArray(out, sequence.bankArmed);
            writeBooleanArray(out, sequence.soloLocked);
            writeBooleanArray(out, sequence.holdFlags);
            writeBoolean(sequence.flagA, out);
            writeBoolean(sequence.flagB, out);
            writeBoolean(sequence.flagC, out);
            writeBoolean(sequence.flagD, out);
            writeChars("", out);
            writeByteArrayPair(sequence.sourceBuffer, out);
            int limit = sequence.tracks.length;
            out.write((byte) limit);
            for(int i = 0; i < limit; ++i) {
                ChannelBuffer channel = sequence.tracks[i];
                writeChars("ATRK", out);
                writeBoolean(p.optD ? channel.midiMode : false, out);
                writeSampleName(out, channel);
                writeOptionalName(out, channel, p.optE);
                writeByteArrayPair(channel, out);
                int totalFx = channel.slots.length;
                out.write((byte) totalFx);
                for (int e2 = 0; e2 < totalFx; e2++) {
                    Note effect = channel.slots[e2];
                    writeChars("IETR", out);
                    writeNamedEffect(effect, out);
                }
            }
            int auxLimit = sequence.auxTracks.length;
            out.write((byte) auxLimit);
            for (int i = 0; i < auxLimit; i++) {
                Instrument aux = sequence.auxTracks[i];
                writeChars("", out);
                writeBoolean(p.optG ? aux.midiMode : false, out);
                String label = aux.label;
                // A null label is written as length 0.
                if (label != null) {
                    writeShort((short) label.length(), out);
                    writeChars(label, out);
                } else {
                    writeShort((short) 0, out);
                }
                writeTrackEffects(out, aux);
                writeOptionalName(out, aux, p.optH);
                writeMixerSettings(aux, out);
                int totalFx = aux.slots.length;
                out.write((byte) totalFx);
                for (int e2 = 0; e2 < totalFx; e2++) {
                    Note effect = aux.slots[e2];
                    writeChars("IETR", out);
                    writeNamedEffect(effect, out);
                }
            }
            int limit2 = sequence.busTracks.length;
            out.write((byte) limit2);
            for(int j = 0; j < limit2; ++j) {
                ChannelArray bus = sequence.busTracks[j];
                writeChars("ETRK", out);
                writeNamedEffect(bus, out);
            }
            int limit3 = sequence.auxBuses.length;
            out.write((byte) limit3);
            for(int k = 0; k < limit3; ++k) {
                ChannelArray bus2 = sequence.auxBuses[k];
                writeChars("", out);
                writeNamedEffect(bus2, out);
            }
            writeChars("", out);
            writeByteArrayPair(sequence.master, out);
        }
        catch (IOException e3) {
            throw wrapIOException(e3);
        }
        finally {
            try {
                out.close();
            }
            catch (IOException e4) {
            }
        }
    }

    /**
     * Reads a named effect record. The name, renamed where older versions used other names, is
     * looked up in r's parameter group. The two blocks are then read with the same bounded copy as
     * readByteArrays, and older versions get defaults or remapped values in fixed bytes.
     */
    public static void readEffectEntry(DataInputStream inp, Note r, int kind, int ver) throws IOException {
        String s = readString(inp, readShort(inp));
        // The renames run in sequence, so later checks see earlier results. A Vibrato from version
        // 19 or earlier is already Tremolo by the time the version-12 defaults below test for it.
        if (ver <= 12) {
            if ("Compressor".equals(s)) {
                s = "Compressor (simple)";
            } else if ("Limiter".equals(s)) {
                s = "Limiter (simple)";
            }
        }
        if (ver <= 19 && "Vibrato".equals(s)) {
            s = "Tremolo";
        }
        boolean replacedVocoder;
        // Only aux effects (kind 1) before version 29 replace the four vocoders with the 2-band
        // equalizer. replacedVocoder remembers this so the first block can be overwritten with
        // fixed values after reading.
        if (kind == 1 && ver < 29 && ("Vocoder A (8-Band)".equals(s) || "Vocoder B (8-Band)".equals(s)
                || "Vocoder C (8-Band)".equals(s) || "Vocoder D (8-Band)".equals(s))) {
            s = "Equalizer (2-Band)";
            replacedVocoder = true;
        } else {
            replacedVocoder = false;
        }
        if (ver < 31 && "Stereo Delay II".equals(s)) {
            s = "Stereo Delay";
        }
        if (ver < 32) {
            if ("Pitch Shifter".equals(s)) {
                s = "Dual Pitch Shifter";
            } else if ("X-Delay".equals(s)) {
                s = "Single X-Delay";
            }
        }
        ParameterGroup params = r.params;
        // When r has no group yet, kind picks a default from Engine.output: 0 gives the first bus
        // group, 1 the first aux group, and 2 the first slot group of config 0.
        if (params == null) {
            if (kind == 0) {
                params = Engine.output.getBusGroup(0);
            } else if (kind == 1) {
                params = Engine.output.getAuxGroup(0);
            } else if (kind == 2) {
                params = Engine.output.getConfig(0).slotGroups[0];
            }
        }
        r.effect = params.find(s);
        // rollCount is read before initParams, as in readByteArrays, and bounds the copy.
        int maxA = r.rollCount;
        r.initParams();
        byte[] bytesA = r.rollParams;
        byte sizeA = (byte) inp.read();
        byte[] tmpA = new byte[sizeA];
        readFully(inp, tmpA, 0, sizeA);
        System.arraycopy(tmpA, 0, bytesA, 0, maxA >= sizeA ? sizeA : maxA);
        int param4 = 100;
        int param3 = 50;
        // The replaced vocoder's stored bytes at indexes 0 to 4 are overwritten with 50, 50, 1, 0
        // and 100. These are the same numbers setParameters(50, 50, true, 0, 100) receives for the
        // default equalizer elsewhere in this class.
        if (replacedVocoder) {
            bytesA[0] = 50;
            bytesA[1] = 50;
            bytesA[3] = 0;
            bytesA[4] = 100;
            bytesA[2] = 1;
        }
        // Before version 12, bytes 3 and 4 get defaults by effect name, starting from 50 and 100.
        // Stereo Enhancer gets 50 and 0, the seven names in the middle test get 0 and 0, the
        // 2-band equalizer gets 0 and 100, and the simple compressor gets 11 and 0. Any other name
        // gets 50 and 50, so a Reverb ends with bytes 3 and 4 both 0.
        if (ver < 12) {
            if ("Stereo Enhancer".equals(s)) {
                param4 = 0;
            } else if (!"Chorus/Flanger".equals(s) && !"Phaser".equals(s) && !"Static Phaser".equals(s)
                    && !"Reverb".equals(s) && !"Pitch Shifter".equals(s) && !"Auto Panner".equals(s)
                    && !"Tremolo".equals(s)) {
                if ("Equalizer (2-Band)".equals(s)) {
                    param3 = 0;
                } else if ("Compressor (simple)".equals(s)) {
                    param4 = 0;
                    param3 = 11;
                } else {
                    param4 = 50;
                }
            } else {
                param4 = 0;
                param3 = 0;
            }
            bytesA[3] = (byte) param3;
            bytesA[4] = (byte) param4;
        }
        r.rollParams = bytesA;
        int maxB = r.staticCount;
        r.initCompact();
        byte[] bytesB = r.staticParams;
        byte sizeB = (byte) inp.read();
        byte[] tmpB = new byte[sizeB];
        readFully(inp, tmpB, 0, sizeB);
        System.arraycopy(tmpB, 0, bytesB, 0, maxB >= sizeB ? sizeB : maxB);
        r.staticParams = bytesB;
        // Before version 11, byte 2 of the first block is taken from byte 2 of the second block as
        // stored, before any clamping.
        if (ver < 11) {
            bytesA[2] = tmpB[2];
        }
        // Before version 28, byte 4 of the second block is derived from byte 3, and only then is
        // byte 3 lowered. Tracks apply the same pair of steps to indexes 9 and 11.
        if (ver < 28) {
            bytesB[4] = mapLegacyFlag(bytesB[3]);
            byte[] bytesB2 = r.staticParams;
            bytesB2[3] = decrementIfAbove1(bytesB2[3]);
        }
    }

    /**
     * Writes one byte per char, keeping only its low 8 bits, so chars above 255 do not round-trip
     * through readString or readChars.
     */
    public static void writeChars(String chars, DataOutputStream out) throws IOException {
        int strlen = chars.length();
        for (int i = 0; i < strlen; i++) {
            byte val = (byte) chars.charAt(i);
            out.writeByte(val);
        }
    }

    /**
     * Reads the packed sample table that writeFileEntries writes and resolves each entry into the
     * map from SampleValidator.buildTable. Every branch consumes the entry's whole data, either by
     * skipping the length its header reports or by decoding it, so the next tag lines up. In the
     * collecting pass, entries are only classified as missing or skipped. In the loading pass, a
     * sample already known under its normalized name is skipped and mapped to a placeholder, and
     * any other sample is decoded from the stream into a MidiState.
     */
    public static void readPresets(ProjectInput inp, String path, ProgressListener prog, LoadState state) throws IOException {
        readChunkTag(inp, "");
        short lPresetCount = readShort(inp);
        HashMap list = SampleValidator.buildTable(path, lPresetCount);
        for (int j = 0; j < lPresetCount; j++) {
            readChunkTag(inp, "");
            String sampleName = readString(inp, readShort(inp));
            // isValidFile is given the entry's name. When that opens as valid audio, the packed
            // copy is not needed and its data is skipped, but the collecting pass still records a
            // name SampleValidator does not know.
            if (isValidFile(sampleName)) {
                skipFully(inp, AudioSample.readHeader(inp).length);
                if (state.isCollecting() && !SampleValidator.exists(sampleName)) {
                    state.addMissing(sampleName);
                }
            }
            else if (state.isCollecting()) {
                skipFully(inp, AudioSample.readHeader(inp).length);
                if (SampleValidator.exists(SampleValidator.normalize(sampleName))) {
                    state.addSkipped(sampleName);
                }
                else {
                    state.addMissing(sampleName);
                }
            }
            else {
                String normalized = SampleValidator.normalize(sampleName);
                if (SampleValidator.exists(normalized)) {
                    skipFully(inp, AudioSample.readHeader(inp).length);
                    list.put(normalized, SampleValidator.placeholder(normalized));
                }
                else {
                    // Decoding relies on the MidiState constructor consuming exactly this entry's
                    // data from inp.
                    list.put(normalized, new MidiState(inp, false, null));
                    // Progress steps only when a listener is present and the name has not been
                    // counted yet.
                    if (prog != null && state.shouldLoad(sampleName)) {
                        state.markLoaded(sampleName);
                        prog.onStep();
                    }
                }
            }
        }
    }

    /**
     * Saves a single-instrument song file in the layout readSongData reads. The GSYP root tag and
     * the packed sample table are written only when saveSamples is set, which is how readSongData
     * knows whether to read the table. Effects are written by name and blocks only, with no
     * per-cell data, and out is closed on every exit.
     */
    public static void saveSongFile(SongFile song, DataOutputStream out, boolean saveSamples, ProgressListener prog) {
        try {
            if (saveSamples) {
                writeChars("GSYP", out);
                writeShort((short)50, out);
                writeFileEntries(SongMapper.instrumentSamples(song.instrument), out, prog);
            }
            else {
                writeChars("", out);
                writeShort((short)50, out);
            }
            writeChars("", out);
            writeTrackEffects(out, song.instrument);
            writeMixerSettings(song.instrument, out);
            int totalFx = song.instrument.slots.length;
            out.write((byte) totalFx);
            for (int e = 0; e < totalFx; e++) {
                Note effect = song.instrument.slots[e];
                writeChars("IETR", out);
                writeNamedEffect(effect, out);
            }
            writeChars("", out);
            writeByteArrayPair(song.sourceBuffer, out);
            int limit = song.busTracks.length;
            out.write((byte) limit);
            for(int i = 0; i < limit; ++i) {
                Note bus = song.busTracks[i];
                writeChars("ETRK", out);
                writeNamedEffect(bus, out);
            }
            int limit2 = song.auxTracks.length;
            out.write((byte) limit2);
            for(int j = 0; j < limit2; ++j) {
                Note bus2 = song.auxTracks[j];
                writeChars("", out);
                writeNamedEffect(bus2, out);
            }
            writeChars("", out);
            writeByteArrayPair(song.master, out);
        }
        catch (IOException e2) {
            throw wrapIOException(e2);
        }
        finally {
            try {
                out.close();
            }
            catch (IOException io) {
            }
        }
    }

    /**
     * Reads four bytes, low first, and rebuilds the float from its bit pattern: 00 00 80 3F gives
     * 0x3F800000, which is 1.0f. A -1 from any read sets the sign bit of the OR, so end of stream
     * throws EOFException.
     */
    public static float readFloat(InputStream in) throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) throw new EOFException();
        int bits = (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
        return Float.intBitsToFloat(bits);
    }

    /**
     * Writes the instrument's two blocks, then a count byte and that many ints from ids, then a
     * count byte and that many key/value int pairs from the first size entries of pairs.
     * readChannelSettings reads it back.
     */
    public static void writeMixerSettings(Instrument v, DataOutputStream out) throws IOException {
        writeByteArrayPair(v, out);
        int[] params = v.ids;
        int origLength = params.length;
        out.write((byte) origLength);
        for(int m = 0; m < origLength; ++m) {
            writeInt(params[m], out);
        }
        PairList params2 = v.pairs;
        int origLength2 = params2.size;
        out.write((byte) origLength2);
        for(int i2 = 0; i2 < origLength2; ++i2) {
            writeInt(params2.keys[i2], out);
            writeInt(params2.values[i2], out);
        }
    }

    /**
     * Reads a little-endian int, the inverse of writeInt: bytes 78 56 34 12 give 0x12345678. A
     * read returning -1 makes the OR negative and throws EOFException.
     */
    public static int readInt(InputStream in) throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) throw new EOFException();
        return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
    }

    /**
     * Writes each queue's entries for readEffectParams. The layout is a short queue count, then
     * for each queue a short count of its first count items, then for each item the resolved
     * sample name and an 18-byte record. The field order paramF, paramC, paramB, paramD, G, H, I,
     * J, K, two floats, N is what readEffectParams expects, and F and C go to setPair there.
     */
    public static void writeTrackEffects(DataOutputStream out, Instrument v) throws IOException {
        EventQueue[] params = v.queues;
        int totalTracks = params.length;
        writeShort((short)totalTracks, out);
        for (int j = 0; j < totalTracks; j++) {
            EventQueue queue = params[j];
            int totalFx = queue.count;
            writeShort((short)totalFx, out);
            for (int i = 0; i < totalFx; i++) {
                StateTracker fx = ((StateTracker[])queue.items)[i];
                String sampleName = fx.currentState.name;
                if (SampleValidator.isAliased(sampleName)) {
                    sampleName = SampleValidator.resolveAlias(sampleName);
                }
                writeShort((short)sampleName.length(), out);
                writeChars(sampleName, out);
                CellValues p = fx.history;
                out.writeByte(p.paramF);
                out.writeByte(p.paramC);
                out.writeByte(p.paramB);
                out.writeByte(p.paramD);
                out.writeByte(p.paramG);
                out.writeByte(p.paramH);
                out.writeByte(p.paramI);
                out.writeByte(p.paramJ);
                out.writeByte((byte)p.paramK);
                writeFloat(p.paramL, out);
                writeFloat(p.paramM, out);
                out.writeByte((byte)p.paramN);
            }
        }
    }

    /**
     * Reads a little-endian short. Bytes 34 12 give 0x1234, which is 4660, while FF FF give -1
     * after the cast, because the high byte lands in the sign bit.
     */
    public static short readShort(InputStream in) throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) throw new EOFException();
        return (short) ((ch2 << 8) + ch1);
    }

    /**
     * Reads first, second and third in the order writeIntTriple wrote them.
     */
    public static IntTriple readIntTriple(DataInputStream in) throws IOException {
        IntTriple triple = new IntTriple();
        triple.first = readInt(in);
        triple.second = readInt(in);
        triple.third = readInt(in);
        return triple;
    }

    /**
     * Rebuilds a ListInfo from its name only, with an empty int array, matching writeStringField.
     */
    public static ListInfo readStringField(DataInputStream in) throws IOException {
        ListInfo field = new ListInfo(readString(in, readShort(in)), new int[0]);
        return field;
    }

    /**
     * Reads the header writeProjectData writes, field by field in the same order, and closes inp
     * on every exit. A bad root tag throws a RuntimeException, a version above 50 throws a
     * VersionException, and an IOException leaves through wrapIOException.
     */
    public static ProjectHeader readProject(ProjectInput inp) {
        ProjectHeader p;
        try {
            String rootChunkID = readRootTag(inp, "");
            if (!"".equals(rootChunkID))
                throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(rootChunkID));
            if (readShort(inp) > 50)
                throw new VersionException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            p = new ProjectHeader();
            p.engineVersion = readInt(inp);
            p.formatVersion = readInt(inp);
            int origLength = readInt(inp);
            p.busTriples = new IntTriple[origLength];
            for (int j = 0; j < origLength; j++) p.busTriples[j] = readIntTriple(inp);
            p.masterTriple = readIntTriple(inp);
            origLength = readInt(inp);
            p.auxTriples = new IntTriple[origLength];
            for (int i = 0; i < origLength; i++) p.auxTriples[i] = readIntTriple(inp);
            p.extraTriple = readIntTriple(inp);
            p.tailTriple = readIntTriple(inp);
            p.byte1 = inp.readByte();
            p.byte2 = inp.readByte();
            p.byte3 = inp.readByte();
            p.byte4 = inp.readByte();
            p.byte5 = inp.readByte();
            p.flag1 = readBoolean(inp);
            p.flag2 = readBoolean(inp);
            p.flag3 = readBoolean(inp);
            p.count = readInt(inp);
            p.nameQ = readStringField(inp);
            p.nameR = readStringField(inp);
            p.nameS = readStringField(inp);
            p.nameT = readStringField(inp);
        }
        catch (IOException e) {
            throw wrapIOException(e);
        }
        finally {
            try {
                inp.close();
            }
            catch (IOException io) {
            }
        }
        return p;
    }

    /**
     * Reads a count byte and that many flags, keeping those that fit in data and setting the rest
     * of data to false. With 8 slots and 5 stored, flags 5 to 7 become false. With 10 stored, all
     * 10 are consumed and the first 8 are kept.
     */
    public static void readBooleanArray(DataInputStream inp, boolean[] data) throws IOException {
        int newLen = data.length;
        int size2 = (byte)inp.read();
        for(int i = 0; i < size2; ++i) {
            boolean bit = readBoolean(inp);
            if (i < newLen) data[i] = bit;
        }
        if (size2 < newLen) {
            for(int m = size2; m < newLen; ++m) {
                data[m] = false;
            }
        }
    }

    /**
     * Two-pass loader for song bodies, using the same pattern as loadFile around readSongFile.
     */
    public static ParameterBank loadSongFile(ProjectInput inp, String path, String chunkID, ProgressListener prog) {
        LoadState state = new LoadState();
        readSongFile(inp, path, chunkID, prog, state);
        if (state.hasPending()) {
            if (prog != null) prog.onTotal(state.pendingCount());
        }
        state.reset();
        inp.rewind();
        return readSongFile(inp, path, chunkID, prog, state);
    }

    /**
     * Wraps readSongBody for a stand-alone file, reading the sample table when it is present, then
     * calls SampleValidator.finishLoad. It returns whatever readSongBody returns, including null
     * after a rejected root tag, and closes inp on every exit.
     */
    public static ParameterBank readSongFile(ProjectInput inp, String path, String pChunkID,
                                              ProgressListener prog, LoadState state) {
        ParameterBank sequence;
        try {
            sequence = readSongBody(inp, path, pChunkID, true, prog, state);
            SampleValidator.finishLoad();
        } catch (IOException e) {
            throw wrapIOException(e);
        } finally {
            try {
                inp.close();
            }
            catch (IOException io) {
            }
        }
        return sequence;
    }

    /**
     * Reads one song in the layout writeSongBody writes, into a new default patch from
     * Sequencer.createDefaultPatch. With readPreset true it reads a stand-alone file's header and
     * any sample table. With readPreset false it reads only the tag and version that come before
     * each song inside a project. The sections then follow in a fixed order: settings and flag
     * arrays, source buffer, tracks with per-cell data, aux instruments with per-cell notes,
     * buses, aux buses and master, each with version-dependent fields.
     */
    public static ParameterBank readSongBody(ProjectInput inp, String path, String pChunkID,
                                              boolean readPreset, ProgressListener prog, LoadState state) throws IOException {
        short ver;
        if (readPreset) {
            boolean loadingSingleFile;
            String rootChunkID = readRootTag(inp, "", "");
            if ("".equals(rootChunkID)) {
                loadingSingleFile = FileNameUtils.isPacked(path);
            } else {
                if (!"".equals(rootChunkID)) {
                    // A rejected root tag is logged and null is returned, instead of an exception
                    // being thrown.
                    Logger.error("ERROR: Corrupt File Header, unsupported root chunk:".concat(rootChunkID));
                    return null;
                }
                loadingSingleFile = true;
            }
            ver = readShort(inp);
            if (ver > 50)
                throw new VersionException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            if (loadingSingleFile) readPresets(inp, path, prog, state);
        } else {
            String rootChunkID = readRootTag(inp, "");
            if (!"".equals(rootChunkID)) {
                Logger.error("ERROR: Corrupt File Header, unsupported root chunk:".concat(rootChunkID));
                return null;
            }
            ver = readShort(inp);
            if (ver > 50)
                throw new VersionException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
        }
        ParameterBank sequence = Sequencer.createDefaultPatch();
        readChunkTag(inp, "");
        // The stored name is always read to keep the stream aligned, but a non-null pChunkID
        // replaces it as the title.
        String patternName = readString(inp, readShort(inp));
        if (pChunkID != null) sequence.titleA = pChunkID;
        else sequence.titleA = patternName;
        // Older layouts differ here. Before version 10, a single byte becomes the source buffer's
        // first parameter after both blocks are reset. From 10 to 17 one flag is dropped, and
        // before 18 two more flags are dropped. So a version 12 file drops three flags, and a
        // version 5 file drops one byte and two flags.
        if (ver < 10) {
            SourceBuffer p = sequence.sourceBuffer;
            p.initParams();
            p.initCompact();
            byte val = (byte) inp.read();
            p.rollParams[0] = val;
        }
        else if (ver < 18) {
            readBoolean(inp);
        }
        if (ver < 18) {
            readBoolean(inp);
            readBoolean(inp);
        }
        sequence.storedLevel = readFloat(inp);
        sequence.panValue = (byte) inp.read();
        // The level goes through setLevel rather than a direct field write. The spare objects
        // below are given sequence.currentLevel through setRevision.
        sequence.setLevel((byte) inp.read());
        sequence.rateValue = (byte) inp.read();
        sequence.offset = (byte) inp.read();
        boolean[] array = sequence.stepFlags;
        int oldLength = array.length;
        // Step flags beyond the stored count keep what createDefaultPatch gave them, and extra
        // stored flags are read and dropped.
        byte limit = (byte) inp.read();
        for (int j = 0; j < limit; j++) {
            boolean bit = readBoolean(inp);
            if (j < oldLength) array[j] = bit;
        }
        sequence.enabled = readBoolean(inp);
        oldLength = sequence.trackEnabled.length;
        // trackEnabled and auxSolo are read the same way but padded with false. auxSolo is stored
        // only from version 15, so older files set all of it to false.
        int returnFlagCount = (byte) inp.read();
        for (int i = 0; i < returnFlagCount; i++) {
            boolean bit = readBoolean(inp);
            if (i < oldLength) sequence.trackEnabled[i] = bit;
        }
        if (returnFlagCount < oldLength) {
            for (int j = returnFlagCount; j < oldLength; j++) sequence.trackEnabled[j] = false;
        }
        int soloFlagCount;
        if (ver >= 15) {
            soloFlagCount = (byte) inp.read();
        } else {
            soloFlagCount = 0;
        }
        oldLength = sequence.auxSolo.length;
        for (int k = 0; k < soloFlagCount; k++) {
            boolean bit = readBoolean(inp);
            if (k < oldLength) sequence.auxSolo[k] = bit;
        }
        if (soloFlagCount < oldLength) {
            for (int j = soloFlagCount; j < oldLength; j++) sequence.auxSolo[j] = false;
        }
        boolean[] array2 = sequence.armed;
        // The four flag arrays and the four flags follow the same version rules as in readFile.
        if (ver < 22) {
            int len = array2.length;
            for (int j = 0; j < len; j++) {
                sequence.armed[j] = false;
                sequence.bankArmed[j] = false;
                sequence.soloLocked[j] = false;
                sequence.holdFlags[j] = false;
            }
        }
        else {
            readBooleanArray(inp, array2);
            readBooleanArray(inp, sequence.bankArmed);
            readBooleanArray(inp, sequence.soloLocked);
            readBooleanArray(inp, sequence.holdFlags);
        }
        if (ver >= 40) {
            sequence.flagA = readBoolean(inp);
            sequence.flagB = readBoolean(inp);
            sequence.flagC = readBoolean(inp);
            sequence.flagD = readBoolean(inp);
        }
        else {
            sequence.flagA = false;
            sequence.flagB = false;
            sequence.flagC = false;
            sequence.flagD = false;
        }
        // Version 10 added the source buffer block, read here with its per-cell data through
        // readChannelBlock.
        if (ver >= 10) {
            readChunkTag(inp, "");
            readChannelBlock(inp, sequence.sourceBuffer);
        }
        ChannelBuffer channel = null;
        int atrksMax = sequence.tracks.length;
        int atrksTotal = (byte) inp.read();
        for (int j = 0; j < atrksTotal; j++) {
            ChannelBuffer channel2;
            boolean setup;
            if (j < atrksMax) {
                channel2 = sequence.tracks[j];
                setup = true;
            } else {
                if (channel == null) {
                    channel = new ChannelBuffer(8, 16, null, null);
                    // The spare is created once, given the song's level, and then reused for every
                    // surplus track.
                    channel.setRevision(sequence.currentLevel);
                }
                channel2 = channel;
                setup = false;
            }
            readChunkTag(inp, "ATRK");

            // The fields below come in the order writeSongBody writes them. The second flag,
            // written from channel.open, is applied only to real tracks through setTrackFlag, and
            // versions before 18 carry one more flag that is dropped.
            channel2.envelopeOn = readBoolean(inp);
            boolean bSolo = readBoolean(inp);
            if (setup) sequence.setTrackFlag(j, bSolo);

            if (ver < 18) {
                readBoolean(inp);
            }

            channel2.primary = readBoolean(inp);

            // kind is stored from version 39 and defaults to 0.
            if (ver >= 39) channel2.kind = readInt(inp);
            else channel2.kind = 0;

            if (ver < 21) channel2.midiMode = false;
            else channel2.midiMode = readBoolean(inp);

            channel2.mode = (byte) inp.read();
            channel2.lockFlag = readBoolean(inp);

            try {
                readEffectPreset(inp, channel2, setup, prog, state);
            } catch (LoadException e) {
                sequence.releaseAll();
                throw e;
            }

            readOptionalName(inp, channel2, ver);
            readByteArrays(inp, channel2);
            // The block adjustments follow the same version rules as in readFile, except that byte
            // 27 is set to 85 here.
            if (ver < 18) channel2.rollParams[27] = 85;
            if (ver < 19) channel2.rollParams[0] = convertVolume(channel2.rollParams[0]);
            if (ver < 28) {
                channel2.staticParams[11] = mapLegacyFlag(channel2.staticParams[9]);
                channel2.staticParams[9] = decrementIfAbove1(channel2.staticParams[9]);
            }
            // Cell records are a page count, then a cell count for each page. Each cell has two
            // flags, velocity from version 35 (else 127), slide and gate from version 36 (else 0),
            // and then the parameter bytes. Cells outside the track still have all their bytes
            // consumed; only the stores are skipped.
            byte bRecordCount = (byte) inp.read();
            for (int k = 0; k < bRecordCount; k++) {
                byte cellScanTotal = (byte) inp.read();
                for (int m = 0; m < cellScanTotal; m++) {
                    Cell cell = cellAt(channel2, k, m);
                    boolean on = readBoolean(inp);
                    boolean lock = readBoolean(inp);
                    byte velocity;
                    if (ver >= 35) velocity = (byte) inp.read();
                    else velocity = 127;
                    byte pitch;
                    byte gate;
                    if (ver >= 36) {
                        pitch = (byte) inp.read();
                        gate = (byte) inp.read();
                    }
                    else {
                        pitch = 0;
                        gate = 0;
                    }
                    if (cell != null) {
                        cell.active = on;
                        cell.accent = lock;
                        cell.velocity = velocity;
                        cell.slide = pitch;
                        cell.gate = gate;
                    }
                    byte cellDataTotal = (byte) inp.read();
                    readClamped(inp, cell != null ? cell.params : null, cellDataTotal);
                }
            }
            Note[] effectChain = channel2.slots;
            if (ver < 30) {
                for (int k = 0; k < effectChain.length; k++) {
                    Note effect = channel2.slots[k];
                    effect.initParams();
                    effect.initCompact();
                }
            }
            else {
                // From version 30 the slots carry full records with per-cell data, read by
                // readEffectState, and surplus slots go into one spare.
                byte totalFxb = (byte) inp.read();
                ChannelArray spare = null;
                for (int k = 0; k < totalFxb; k++) {
                    Note effect;
                    if (k < effectChain.length) effect = channel2.slots[k];
                    else {
                        if (spare == null) {
                            spare = new ChannelArray(8, 16, 2, null);
                            spare.setRevision(sequence.currentLevel);
                        }
                        effect = spare;
                    }
                    readChunkTag(inp, "IETR");
                    readEffectState(inp, effect, 2, ver);
                }
            }
        }

        // Tracks the file does not cover get an empty sample, default blocks, MIDI off and reset
        // slots, as in readFile.
        if (atrksTotal < atrksMax) {
            for (int j = atrksTotal; j < atrksMax; j++) {
                try {
                    SampleInfo fSampleName = SampleUtil.createEmpty();
                    ChannelBuffer channel2 = sequence.tracks[j];
                    applyEffectPreset(fSampleName, channel2, prog, state);
                    channel2.initParams();
                    channel2.initCompact();
                    channel2.midiMode = false;

                    Note[] effectChain = channel2.slots;
                    for (int k = 0; k < effectChain.length; k++) {
                        Note effect = channel2.slots[k];
                        effect.initParams();
                        effect.initCompact();
                    }
                } catch (LoadException e) {
                    sequence.releaseAll();
                    throw e;
                }
            }
        }

        // Aux instruments are stored from version 15; older files leave them as createDefaultPatch
        // built them.
        if (ver >= 15) {
            // This is a scratch buffer for each aux cell's three note byte arrays. Its 12 bytes
            // cap how many notes are kept per cell.
            byte[] dataBytes = new byte[12];
            int origLength = sequence.auxTracks.length;
            int totalAux = (byte) inp.read();
            Instrument instrument2 = null;
            for (int m2 = 0; m2 < totalAux; m2++) {
                Instrument tempv2;
                boolean setup;
                if (m2 < origLength) {
                    tempv2 = sequence.auxTracks[m2];
                    setup = true;
                } else {
                    if (instrument2 == null) {
                        instrument2 = new Instrument(8, 16, null, null);
                        instrument2.setRevision(sequence.currentLevel);
                    }
                    tempv2 = instrument2;
                    setup = false;
                }
                readChunkTag(inp, "");

                // The fields come in the order writeSongBody writes them. The second flag goes
                // through setAuxFlag only for real aux instruments.
                tempv2.deferred = readBoolean(inp);
                boolean val = readBoolean(inp);
                if (setup) sequence.setAuxFlag(m2, val);

                if (ver < 18) {
                    readBoolean(inp);
                }
                tempv2.primary = readBoolean(inp);
                if (ver >= 39) tempv2.kind = readInt(inp);
                else tempv2.kind = 0;

                if (ver < 21) tempv2.midiMode = false;
                else tempv2.midiMode = readBoolean(inp);

                tempv2.label = readString(inp, readShort(inp));
                if (ver >= 25) {
                    try {
                        readEffectParams(inp, tempv2, setup, ver, prog, state);
                    } catch (LoadException e) {
                        sequence.releaseAll();
                        throw e;
                    }
                }
                readOptionalName(inp, tempv2, ver);
                readChannelSettings(inp, tempv2, true, true, ver);
                byte cellScanTotal = (byte) inp.read();
                for (int i3 = 0; i3 < cellScanTotal; i3++) {
                    byte cellScanTotal2 = (byte) inp.read();
                    for (int m3 = 0; m3 < cellScanTotal2; m3++) {
                        Cell cell = cellAt(tempv2, i3, m3);
                        // The int count decides how many notes to keep. It is clamped to
                        // Cell.MAX_NOTES, to the 12-byte scratch buffer and to zero from below,
                        // and a missing cell clamps it to 0. With a stored 5 and a MAX_NOTES of at
                        // least 5, 5 notes are kept; with a stored 20, at most 12.
                        int cellMax = readInt(inp);
                        byte cSize = (byte) inp.read();
                        byte origMax = cell != null ? (byte) Cell.MAX_NOTES : 0;
                        if (cellMax > origMax) cellMax = origMax;
                        if (cellMax > dataBytes.length) cellMax = dataBytes.length;
                        if (cellMax < 0) cellMax = 0;
                        short[] shortBytesA2 = new short[cellMax];
                        byte[] shortBytesBLen2 = new byte[cellMax];
                        byte[] shortBytesBLength2 = new byte[cellMax];
                        byte[] shortBytesCLen2 = new byte[cellMax];
                        // All cSize shorts are consumed, and only the first cellMax are kept.
                        for (int r = 0; r < cSize; r++) {
                            short shortBytesALen = readShort(inp);
                            if (r < cellMax) shortBytesA2[r] = shortBytesALen;
                        }
                        // Each byte array has its own length byte. readClamped keeps up to 12
                        // bytes in the scratch buffer and drops the rest, then the first cellMax
                        // bytes are copied out.
                        readClamped(inp, dataBytes, (byte) inp.read());
                        System.arraycopy(dataBytes, 0, shortBytesBLen2, 0, cellMax);
                        readClamped(inp, dataBytes, (byte) inp.read());
                        System.arraycopy(dataBytes, 0, shortBytesBLength2, 0, cellMax);
                        // The third array is stored from version 38; before that it is zero.
                        if (ver >= 38) {
                            readClamped(inp, dataBytes, (byte) inp.read());
                            System.arraycopy(dataBytes, 0, shortBytesCLen2, 0, cellMax);
                        }
                        else {
                            for (int r = 0; r < cellMax; r++) shortBytesCLen2[r] = 0;
                        }
                        // With a null cell, cellMax is 0, so this loop never touches the cell.
                        for (int r = 0; r < cellMax; r++) {
                            cell.set(shortBytesA2[r], shortBytesBLen2[r], shortBytesBLength2[r], shortBytesCLen2[r]);
                        }
                        byte shortBytesCLen = (byte) inp.read();
                        readClamped(inp, cell != null ? cell.params : null, shortBytesCLen);
                        // Before version 33, the first parameter byte of each aux cell is set to
                        // -128 after reading.
                        if (ver < 33 && cell != null) cell.params[0] = -128;
                    }
                }
                Note[] effectChain = tempv2.slots;
                if (ver < 30) {
                    for (int w = 0; w < effectChain.length; w++) {
                        Note r = tempv2.slots[w];
                        r.initParams();
                        r.initCompact();
                    }
                }
                else {
                    byte totalFxb = (byte) inp.read();
                    ChannelArray spare = null;
                    for (int w = 0; w < totalFxb; w++) {
                        Note effect;
                        if (w < effectChain.length) effect = tempv2.slots[w];
                        else {
                            if (spare == null) {
                                spare = new ChannelArray(8, 16, 2, null);
                                spare.setRevision(sequence.currentLevel);
                            }
                            effect = spare;
                        }
                        readChunkTag(inp, "IETR");
                        readEffectState(inp, effect, 2, ver);
                    }
                }
            }
            // Aux instruments beyond the stored count get default blocks, MIDI off and reset
            // slots.
            if (totalAux < origLength) {
                for (int m2 = totalAux; m2 < origLength; m2++) {
                    Instrument instrument = sequence.auxTracks[m2];
                    instrument.initParams();
                    instrument.initCompact();
                    instrument.midiMode = false;

                    Note[] effectChain = instrument.slots;
                    for (int w = 0; w < effectChain.length; w++) {
                        Note effect2 = instrument.slots[w];
                        effect2.initParams();
                        effect2.initCompact();
                    }
                }
            }
        }

        // Here buses carry full effect records with per-cell data under the ETRK tag, and surplus
        // buses go into a spare.
        int bytelength = sequence.busTracks.length;
        byte atrksTotal2 = (byte) inp.read();
        ChannelArray busSpare = null;
        for (int m = 0; m < atrksTotal2; m++) {
            ChannelArray effect;
            if (m < bytelength) effect = sequence.busTracks[m];
            else {
                if (busSpare == null) {
                    busSpare = new ChannelArray(8, 16, 0, null);
                    busSpare.setRevision(sequence.currentLevel);
                }
                effect = busSpare;
            }
            readChunkTag(inp, "ETRK");
            readEffectState(inp, effect, 0, ver);
        }

        // Before version 17 there is one aux effect after a dropped byte, and the second aux bus
        // is set to the 2-band equalizer, as in readFile but with per-cell data.
        if (ver < 17) {
            inp.read();
            readChunkTag(inp, "");
            readEffectState(inp, sequence.auxBuses[0], 1, ver);
            Note equalizer = sequence.auxBuses[1];
            equalizer.effect = equalizer.params.find("Equalizer (2-Band)");
            sequence.auxBuses[1].setParameters(50, 50, true, 0, 100);
            sequence.auxBuses[1].initCompact();
        } else {
            int tracks = sequence.auxBuses.length;
            byte atrksTotal4 = (byte) inp.read();
            ChannelArray instrument3 = null;
            for (int i3 = 0; i3 < atrksTotal4; i3++) {
                ChannelArray effect2;
                if (i3 < tracks) effect2 = sequence.auxBuses[i3];
                else {
                    if (instrument3 == null) {
                        instrument3 = new ChannelArray(8, 16, 1, null);
                        instrument3.setRevision(sequence.currentLevel);
                    }
                    effect2 = instrument3;
                }
                readChunkTag(inp, "");
                readEffectState(inp, effect2, 1, ver);
            }
        }
        // Before version 10 the master is a single short block. Up to five stored bytes are kept,
        // zero-padded, and spread over fresh zeroed blocks, with stored byte 1 unused. With stored
        // bytes a, b and c, the first block gets 0 and 0 and the second gets a and c. This layout
        // has no trailing master chunk, so the method returns here.
        if (ver < 10) {
            byte k = (byte) inp.read();
            byte[] dataBytes3 = new byte[5];
            byte[] dataBytes2 = new byte[k];
            readFully(inp, dataBytes2, 0, k);
            System.arraycopy(dataBytes2, 0, dataBytes3, 0, (5 < k ? 5 : k));
            Engine2 p = sequence.master;
            byte[] bytesA = new byte[p.rollCount];
            bytesA[0] = dataBytes3[3];
            bytesA[1] = dataBytes3[4];
            p.rollParams = bytesA;
            byte[] bytesB = new byte[p.staticCount];
            bytesB[0] = dataBytes3[0];
            bytesB[1] = dataBytes3[2];
            p.staticParams = bytesB;
            return sequence;
        }
        // From version 10 the master closes the song with both blocks and per-cell data.
        readChunkTag(inp, "");
        readChannelBlock(inp, sequence.master);
        return sequence;
    }

    /**
     * Reads a project in the layout saveProject writes, in a single pass. There is no collecting
     * pass, so state is reset before use. Songs are read through readSongBody without a sample
     * table or progress listener. A song that fails is replaced by the sequencer's default pattern
     * and flagged in hadErrors, except that a LoadException caused by a FatalException ends the
     * whole load. The number of song slots comes from AppFlags.patternCount: extra stored songs
     * are read and dropped, and missing ones get the default pattern.
     */
    public static Project readProjectFile(ProjectInput inp, String path, String pChunkID, ProgressListener prog) {
        LoadState state = new LoadState();
        state.reset();
        try {
            boolean loadingSingleFile;
            String rootChunkID = readRootTag(inp, "", "");
            if ("".equals(rootChunkID)) {
                loadingSingleFile = FileNameUtils.isPacked(path);
            } else {
                if (!"".equals(rootChunkID)) {
                    throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(rootChunkID));
                }
                loadingSingleFile = true;
            }
            short ver = readShort(inp);
            if (ver > 50)
                throw new VersionException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            if (loadingSingleFile) readPresets(inp, path, prog, state);
            Sequencer sequencer = SequencerHolder.sequencer;
            Project p = new Project();
            p.name = pChunkID;
            // Project flags E and F are stored from versions 49 and 50.
            if (ver >= 49) p.flagE = readBoolean(inp);
            else p.flagE = false;
            if (ver >= 50) p.flagF = readBoolean(inp);
            else p.flagF = false;
            int songScans = AppFlags.patternCount;
            readChunkTag(inp, "");
            int songCounter = (byte) inp.read();
            ParameterBank[] songs = new ParameterBank[songScans];
            for (int i = 0; i < songCounter; i++) {
                ParameterBank sequence = null;
                try {
                    // Each song reads its own tag and version because readPreset is false,
                    // matching writeSongBody with isTemp false.
                    ParameterBank loaded = readSongBody(inp, null, null, false, null, state);
                    if (i < songScans) {
                        songs[i] = loaded;
                        if (prog != null) prog.onStep();
                    }
                } catch (LoadException e) {
                    // Only a LoadException whose cause is a FatalException stops the load. Every
                    // other failure substitutes the default pattern, or null when no sequencer
                    // exists.
                    if (e.getCause() instanceof FatalException) throw e;
                    if (i < songScans) {
                        if (sequencer != null) sequence = sequencer.getDefaultPattern();
                        songs[i] = sequence;
                        p.hadErrors = true;
                    }
                } catch (Exception e) {
                    if (i < songScans) {
                        if (sequencer != null) sequence = sequencer.getDefaultPattern();
                        songs[i] = sequence;
                        p.hadErrors = true;
                    }
                }
            }
            if (songCounter < songScans) {
                for (int i = songCounter; i < songScans; i++) {
                    songs[i] = sequencer != null ? sequencer.getDefaultPattern() : null;
                    if (prog != null) prog.onStep();
                }
            }
            p.songs = songs;

            // The edit records are the SONG tag, a short count, and then for each record an index
            // byte plus, from version 4, two flags. Any exception here marks hadErrors and leaves
            // entries as Project created them, without failing the load.
            try {
                readChunkTag(inp, "SONG");
                short counter = readShort(inp);
                EditRecord[] entries = new EditRecord[counter];
                for (int j = 0; j < counter; j++) {
                    EditRecord entry = new EditRecord();
                    entry.index = (byte) inp.read();
                    if (ver >= 4) {
                        entry.start = readBoolean(inp);
                        entry.terminal = readBoolean(inp);
                    } else {
                        entry.start = false;
                        entry.terminal = false;
                    }
                    entries[j] = entry;
                }
                p.entries = entries;
            } catch (Exception e) {
                p.hadErrors = true;
            }

            SampleValidator.finishLoad();
            return p;
        } catch (IOException e) {
            throw wrapIOException(e);
        } finally {
            try {
                inp.close();
            }
            catch (IOException io) {
            }
        }
    }

    /**
     * Reads the sample set of version 15 and older files. The layout is a SMPE tag with a count
     * byte and sample names, then a tag and two counted lists of byte blocks. Names past
     * AppFlags.trackCount are read but not looked up, so their entries stay null, and blocks past
     * it are read but not stored.
     */
    public static SampleSet readSampleData(DataInputStream inp) throws IOException {
        readChunkTag(inp, "SMPE");
        int totalPages2 = AppFlags.trackCount;
        byte bNumSamples = (byte) inp.read();
        SampleInfo[] samples = new SampleInfo[bNumSamples];
        for (int j = 0; j < bNumSamples; j++) {
            String name = readString(inp, readShort(inp));
            if (j < totalPages2) {
                SampleInfo spec;
                try {
                    spec = SampleUtil.find(name);
                } catch (RuntimeException e) {
                    spec = SampleUtil.createEmpty();
                }
                samples[j] = spec;
            }
        }
        readChunkTag(inp, "");
        int totalPages = AppFlags.trackCount;
        byte bEnvelopeCountA = (byte) inp.read();
        byte[][] envelopesA;
        // A count of zero or less gives null, which createSongFromData treats as no stored blocks.
        if (bEnvelopeCountA > 0) {
            envelopesA = new byte[bEnvelopeCountA][];
            for (int j = 0; j < bEnvelopeCountA; j++) {
                byte tempScanCount = (byte) inp.read();
                // Each block in the first list is a fixed 33-byte array. A stored length of 40
                // keeps 33 bytes and drops 7, and a stored length of 10 fills bytes 0 to 9 and
                // leaves the rest zero.
                byte[] tempScans = new byte[33];
                readClamped(inp, tempScans, tempScanCount);
                if (j < totalPages) envelopesA[j] = tempScans;
            }
        } else {
            envelopesA = null;
        }
        int totalPages3 = AppFlags.trackCount;
        byte bEnvelopeCountB = (byte) inp.read();
        byte[][] envelopesB;
        if (bEnvelopeCountB > 0) {
            envelopesB = new byte[bEnvelopeCountB][];
            for (int j = 0; j < bEnvelopeCountB; j++) {
                byte tempScanCount2 = (byte) inp.read();
                // Blocks in the second list are fixed 14-byte arrays, filled the same way.
                byte[] tempScans2 = new byte[14];
                readClamped(inp, tempScans2, tempScanCount2);
                if (j < totalPages3 && j < envelopesB.length) envelopesB[j] = tempScans2;
            }
        } else {
            envelopesB = null;
        }
        return new SampleSet(samples, envelopesA, envelopesB, null);
    }

    /**
     * Finds one sample in another file's packed sample table and returns it decoded. The header
     * must carry one of the two probed root tags and a version of at most 50. Entries before the
     * match are skipped by their header length, and a name that is not found throws a
     * RuntimeException naming it and the archive.
     */
    public static AudioSample openFromArchive(String archive, String fileName, ProgressListener prog) {
        ProjectInput inp = null;
        try {
            inp = FileNameUtils.openInput(archive);
            String rootChunkID = readRootTag(inp, "", "GSYP");
            // Any root tag other than the two probed for ends the lookup with a RuntimeException.
            if (!"".equals(rootChunkID) && !"".equals(rootChunkID) && !"".equals(rootChunkID)
                    && !"GSYP".equals(rootChunkID) && !"".equals(rootChunkID) && !"".equals(rootChunkID)) {
                throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(rootChunkID));
            }
            if (readShort(inp) > 50)
                throw new VersionException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            readChunkTag(inp, "");
            short ptotalNumber = readShort(inp);
            for (int j = 0; j < ptotalNumber; j++) {
                readChunkTag(inp, "");
                String sampleName = readString(inp, readShort(inp));
                if (sampleName.equals(fileName)) {
                    // The finally block closes inp even on this return, so the AudioSample
                    // constructor must take everything it needs from the stream before returning.
                    return new AudioSample(inp, false, prog);
                }
                skipFully(inp, AudioSample.readHeader(inp).length);
            }
            throw new RuntimeException("ERROR: '" + fileName + "' not found in '" + archive + "'");
        } catch (IOException e) {
            throw wrapIOException(e);
        }
        finally {
            if (inp != null) {
                try {
                    inp.close();
                }
                catch (IOException io) {
                }
            }
        }
    }

    /**
     * Opens the file at path and hands the stream to AudioSample. Unlike openFromArchive, the
     * stream is not closed here.
     */
    public static AudioSample openStream(String path, ProgressListener prog) {
        ProjectInput inp = FileNameUtils.openInput(path);
        return new AudioSample(inp, prog);
    }

    /**
     * Reads both blocks followed by per-cell data, the inverse of writeByteArrays.
     */
    public static void readChannelBlock(DataInputStream inp, Engine2 e) throws IOException {
        readByteArrays(inp, e);
        readBlockData(inp, e);
    }

}
