package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;

/**
 * Decodes the samples the drum tracks play and shares them by key: every track that uses a sample
 * is its owner, and a decoded sample is dropped when no owner and no preview uses it. A preview
 * (buildPreviewState) stays pending until it is committed (reuseCached) or dropped
 * (clearPending). Files are read as RIFF WAVE with 8, 16 or 24 bit PCM or 32 bit float frames.
 */
public class SampleValidator {

    private static final HashMap<String, SourceData> cache = new HashMap<String, SourceData>();
    /** When the file of each decoded sample was last written, as it was decoded. */
    private static final HashMap<String, Long> written = new HashMap<String, Long>();
    /** The tracks and synth sample zones (StateTracker) that use a sample, with its key. */
    private static final IdentityHashMap<Object, String> owners =
        new IdentityHashMap<Object, String>();

    private static Object pendingOwner;
    private static String pendingKey;

    /**
     * The decoded state of spec for owner, who becomes an owner of it. With reload the file is
     * decoded again even if it is shared already.
     */
    public static synchronized MidiState buildState(Object owner, SampleInfo spec, boolean reload,
        ProgressListener listener) {
        SourceData data = load(spec, reload, listener);
        setOwner(owner, spec.key);
        return new MidiState(spec, data);
    }

    /** As buildState, for a spec the owner had decoded before (it is normally shared still). */
    public static synchronized MidiState buildStateFrom(GridBase2 owner, SampleInfo spec,
        boolean reload, boolean preview, boolean shared, ProgressListener listener) {
        return buildState(owner, spec, reload, listener);
    }

    /** The decoded state of spec as a pending preview of owner; owner does not own it yet. */
    public static synchronized MidiState buildPreviewState(Object owner, SampleInfo spec,
        boolean reload, boolean preview, ProgressListener listener) {
        SourceData data = load(spec, reload, listener);
        pendingOwner = owner;
        pendingKey = spec.key;
        return new MidiState(spec, data);
    }

    /** Whether the sample of key is decoded and held. */
    public static synchronized boolean isLoaded(String key) {
        return cache.containsKey(key);
    }

    /** The samples the tracks use now, each once. */
    public static synchronized SampleInfo[] getUsedSamples() {
        java.util.TreeSet<String> keys = new java.util.TreeSet<String>(owners.values());
        keys.remove("");
        SampleInfo[] samples = new SampleInfo[keys.size()];
        int i = 0;
        for (String key : keys) {
            samples[i++] = isAliased(key) ? new SampleInfo(resolveAlias(key), key) : SampleUtil.open(key);
        }
        return samples;
    }

    /** Whether the sample at path is kept in a packed file. */
    public static boolean isPacked(String path) {
        return isAliased(path);
    }

    /** Whether a file is a sample the app can read (RIFF WAVE). */
    public static boolean isSupported(String name) {
        return name.toLowerCase().endsWith(".wav");
    }

    public static synchronized boolean isCached(String key) {
        return cache.containsKey(key);
    }

    /** The pending preview is committed: its owner now owns it. */
    public static synchronized void reuseCached() {
        Object owner = pendingOwner;
        String key = pendingKey;
        pendingOwner = null;
        pendingKey = null;
        setOwner(owner, key);
    }

    /** The pending preview is dropped. */
    public static synchronized void clearPending() {
        pendingOwner = null;
        pendingKey = null;
        dropUnused();
    }

    /** owner no longer uses a sample. */
    public static synchronized void releaseState(Object owner) {
        owners.remove(owner);
        dropUnused();
    }

    /*
     * A synth track's sample zone (StateTracker) calls the members above by other names:
     * createChange is buildState, createQueuedChange buildPreviewState, isActive isCached,
     * onActivated reuseCached, onDeactivated clearPending and release releaseState.
     */

    public static MidiState createChange(StateTracker owner, SampleInfo spec, boolean reload, ProgressListener listener) {
        return buildState(owner, spec, reload, listener);
    }

    public static MidiState createQueuedChange(StateTracker owner, SampleInfo spec, boolean reload, boolean preview,
        ProgressListener listener) {
        return buildPreviewState(owner, spec, reload, preview, listener);
    }

    public static boolean isActive(String key) {
        return isCached(key);
    }

    public static void onActivated() {
        reuseCached();
    }

    public static void onDeactivated() {
        clearPending();
    }

    public static void release(StateTracker owner) {
        releaseState(owner);
    }

    private static void setOwner(Object owner, String key) {
        if (owner != null) {
            owners.put(owner, key);
        }
        dropUnused();
    }

    /** Drops the decoded samples no owner and no pending preview uses. */
    private static void dropUnused() {
        HashSet<String> used = new HashSet<String>(owners.values());
        if (pendingKey != null) {
            used.add(pendingKey);
        }
        cache.keySet().retainAll(used);
        written.keySet().retainAll(cache.keySet());
    }

    private static SourceData load(SampleInfo spec, boolean reload, ProgressListener listener) {
        // A file written again since it was decoded (a second bounce to its name) is read again.
        long modified = spec.path == null ? 0L : new File(spec.path).lastModified();
        SourceData data = reload || modified != written.getOrDefault(spec.key, modified) ? null : cache.get(spec.key);
        if (data == null) {
            data = spec.path == null ? new SourceData(new float[1][0], 0) : decode(spec.path, listener);
            cache.put(spec.key, data);
        }
        written.put(spec.key, modified);
        return data;
    }

    /** Reads a RIFF WAVE file into one float array per channel (-1..1). */
    public static SourceData decode(String path, ProgressListener listener) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            return decode(in, listener);
        } catch (IOException e) {
            throw new RuntimeException("Unable to read sample " + path, e);
        }
    }

    private static SourceData readFrames(DataInputStream in, int size, int format, int channels,
        int bits, ProgressListener listener) throws IOException {
        int bytes = bits / 8;
        int frames = size / (bytes * channels);
        float[][] out = new float[channels][frames];
        int lastPercent = -1;
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < channels; c++) {
                float value;
                if (format == 3 && bits == 32) {
                    value = Float.intBitsToFloat(readInt(in));
                } else if (bits == 32) {
                    value = readInt(in) / 2147483648f;
                } else if (bits == 8) {
                    value = (in.readUnsignedByte() - 128) / 128f;
                } else if (bits == 24) {
                    int v = in.readUnsignedByte() | (in.readUnsignedByte() << 8) | (in.readByte() << 16);
                    value = v / 8388608f;
                } else {
                    value = (short) readShort(in) / 32768f;
                }
                out[c][f] = value;
            }
            if (listener != null) {
                int percent = (int) (100L * (f + 1) / frames);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
        }
        return new SourceData(out, frames);
    }

    private static int readTag(InputStream in) throws IOException {
        return readInt(in);
    }

    private static int readInt(InputStream in) throws IOException {
        int b0 = in.read(), b1 = in.read(), b2 = in.read(), b3 = in.read();
        if ((b0 | b1 | b2 | b3) < 0) throw new EOFException();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private static int readShort(InputStream in) throws IOException {
        int b0 = in.read(), b1 = in.read();
        if ((b0 | b1) < 0) throw new EOFException();
        return b0 | (b1 << 8);
    }

    private static void skip(DataInputStream in, int count) throws IOException {
        in.skipBytes(count);
    }

    /**
     * Joins the path of a packed file and the name of a sample kept in it into the name of that
     * sample while it is used (an alias): a file saved with it stores the sample under its own
     * name, read from the packed file.
     */
    public static final String ALIAS_SEPARATOR = "::";

    /** The samples kept in the packed file being loaded (see buildTable), null between loads. */
    private static HashMap<String, Object> table;
    private static String tablePath;
    /** The pattern (set) name each packed file was last saved under, see storeName. */
    private static final HashMap<String, String> storedNames = new HashMap<String, String>();

    public static boolean isAliased(String name) {
        return name.contains(ALIAS_SEPARATOR);
    }

    /** The name of an aliased sample inside its packed file. */
    public static String resolveAlias(String name) {
        return name.substring(name.lastIndexOf(ALIAS_SEPARATOR) + ALIAS_SEPARATOR.length());
    }

    /** The path of the packed file an aliased sample is kept in. */
    public static String pathOf(String name) {
        return name.substring(0, name.lastIndexOf(ALIAS_SEPARATOR));
    }

    /** The name a sample is kept under in a file: an alias resolved, any other name as it is. */
    public static String normalize(String name) {
        return isAliased(name) ? resolveAlias(name) : name;
    }

    /**
     * Starts the table of the samples kept in the packed file at path, which is being loaded:
     * ProjectCodec puts a decoded sample (MidiState) or a placeholder under each name; the table
     * lasts until finishLoad.
     */
    public static synchronized HashMap<String, Object> buildTable(String path, int count) {
        table = new HashMap<String, Object>(count);
        tablePath = path;
        return table;
    }

    /** The table entry of a kept sample that is held in memory already: its aliased sample. */
    public static synchronized SampleInfo placeholder(String name) {
        String alias = tablePath + ALIAS_SEPARATOR + name;
        return new SampleInfo(alias, alias);
    }

    /**
     * The sample called name kept in the packed file being loaded, or null. A decoded one is
     * shared under its aliased name from now on, so the track given it finds it decoded.
     */
    public static synchronized SampleInfo embedded(String name) {
        Object entry = table != null ? table.get(name) : null;
        if (entry instanceof SampleInfo) {
            return (SampleInfo) entry;
        }
        if (entry instanceof MidiState) {
            String alias = tablePath + ALIAS_SEPARATOR + name;
            cache.put(alias, ((MidiState) entry).data);
            return new SampleInfo(alias, alias);
        }
        return null;
    }

    /** Whether the sample called name is decoded and held already (the empty one always is). */
    public static synchronized boolean exists(String name) {
        if (name.length() == 0) {
            return true;
        }
        if (isAliased(name)) {
            return cache.containsKey(name);
        }
        if (tablePath != null && cache.containsKey(tablePath + ALIAS_SEPARATOR + name)) {
            return true;
        }
        String path = SampleUtil.locate(name);
        return path != null && cache.containsKey(path);
    }

    /** A load is over: the table of kept samples goes, with the decoded ones no track took. */
    public static synchronized void finishLoad() {
        table = null;
        tablePath = null;
        dropUnused();
    }

    /** Notes that the file at path was saved, with its samples, as the pattern (set) name. */
    public static synchronized void storeName(String name, String path) {
        storedNames.put(path, name);
    }

    /**
     * Reads the sample stored at the current position of in (one RIFF WAVE file, as packed files
     * keep their samples) and leaves in just after it.
     */
    public static SourceData decode(DataInputStream in, ProgressListener listener) throws IOException {
        if (listener != null) {
            listener.onStep();
        }
        if (readTag(in) != 0x46464952 /* RIFF */) {
            throw new RuntimeException("Not a RIFF file");
        }
        int left = readInt(in);
        if (readTag(in) != 0x45564157 /* WAVE */) {
            throw new RuntimeException("Not a WAVE file");
        }
        left -= 4;
        int format = 1, channels = 1, bits = 16;
        SourceData data = null;
        while (left >= 8) {
            int tag = readTag(in);
            int size = readInt(in);
            left -= 8 + size + (size & 1);
            if (tag == 0x20746d66 /* fmt */) {
                format = readShort(in);
                channels = readShort(in);
                readInt(in);
                readInt(in);
                readShort(in);
                bits = readShort(in);
                if (format == 0xFFFE && size >= 26) {
                    readShort(in);
                    readShort(in);
                    readInt(in);
                    format = readShort(in);
                    skip(in, size - 26 + (size & 1));
                } else {
                    skip(in, size - 16 + (size & 1));
                }
            } else if (tag == 0x61746164 /* data */) {
                data = readFrames(in, size, format, channels, bits, listener);
                skip(in, size - data.length * channels * (bits / 8) + (size & 1));
            } else {
                skip(in, size + (size & 1));
            }
        }
        if (data == null) {
            throw new RuntimeException("No sample data");
        }
        return data;
    }

    /** Whether the file at path is a sample the app can read: a RIFF WAVE file. */
    public static boolean isValid(String path) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            return AudioSample.isValidStream(in);
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the sample at path is decoded and held, so it needs no progress to load. */
    public static boolean isReady(String path) {
        return isCached(path);
    }

    /** The sample file at path, read as a sample whatever its name (the used-samples list). */
    public static SampleInfo openRaw(String path) {
        return SampleUtil.open(path);
    }
}
