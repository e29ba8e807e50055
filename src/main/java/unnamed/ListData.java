package unnamed;

/**
 * A MIDI file prepared for import: its name, tracks (entries) and tick division, how each track
 * is imported (trackInfos), an optional pattern whose sound is taken over (template) and an
 * optional sample for the sample tracks.
 */
public class ListData {
    public String name = "";
    public int entryCount;
    public StepEntry[] entries = new StepEntry[0];
    public ItemInfo[] trackInfos = new ItemInfo[0];
    public int division = 96;
    public ParameterBank template;
    public SampleData sampleData;

    public boolean hasTemplate() {
        return template != null;
    }

    public ListData() {
    }

    /**
     * Prepares a parsed MIDI file for import: an entry per track with its events (notes as
     * NoteEvents, meta events with their data) and a track info each; with drumKit every track is
     * imported as drum kit.
     */
    public ListData(MidiData midi, String path, boolean drumKit) {
        name = new java.io.File(path).getName();
        division = midi.getResolution();
        MidiTrack[] tracks = midi.getTracks();
        entryCount = tracks.length;
        entries = new StepEntry[entryCount];
        trackInfos = new ItemInfo[entryCount];
        for (int t = 0; t < entryCount; t++) {
            StepEntry entry = new StepEntry();
            for (int i = 0; i < tracks[t].size(); i++) {
                TimedEvent event = tracks[t].get(i);
                MidiMessage message = event.getMessage();
                byte[] bytes = message.getBytes();
                int status = bytes[0] & 0xFF;
                if (message instanceof MetaEvent) {
                    MetaEvent meta = (MetaEvent) message;
                    byte[] data = java.util.Arrays.copyOfRange(bytes, bytes.length - dataLength(bytes), bytes.length);
                    entry.events.add(new Event(event.getTick(), 0xFF, meta.getMetaType(), data, data));
                } else {
                    byte[] data = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
                    entry.events.add(new Event(event.getTick(), status, -1, data,
                            data.length == 2 ? new NoteEvent(data[0], data[1]) : data));
                }
            }
            entries[t] = entry;
            trackInfos[t] = new ItemInfo();
            trackInfos[t].drumKit = drumKit;
        }
        items = new String[entryCount];
        types = new int[entryCount];
        counts = new int[entryCount];
        for (int t = 0; t < entryCount; t++) {
            items[t] = "Track " + (t + 1);
            for (Event e : entries[t].events) {
                if (e.status == 0xFF && e.metaType == 3) {
                    items[t] = new String(e.data, java.nio.charset.StandardCharsets.ISO_8859_1);
                } else if ((e.status & 0xF0) == 0x90 && e.data.length == 2 && e.data[1] > 0) {
                    types[t] = e.status & 0x0F;
                    counts[t]++;
                }
            }
        }
    }

    /** The data length of a meta event's bytes: 0xFF, type, variable-length size, data. */
    static int dataLength(byte[] bytes) {
        int length = 0;
        int p = 2;
        int c;
        do {
            c = bytes[p++] & 0xFF;
            length = (length << 7) | (c & 0x7F);
        } while ((c & 0x80) != 0);
        return length;
    }

    /** The names of the file's tracks, as the import dialog lists them. */
    public String[] items = new String[0];

    /** The MIDI channel of each track (9 is the drum channel). */
    public int[] types = new int[0];

    /** The notes of each track. */
    public int[] counts = new int[0];
    /** The GM drum kits the import takes its sounds from, loaded when a track needs them. */
    public ParameterBank drumKit;
    public SongFile pcmKit;

    /** Whether a track is imported as drum kit (its notes pick the drum tracks). */
    public boolean needsDrumKit() {
        for (ItemInfo info : trackInfos) {
            if (info.drumKit) {
                return true;
            }
        }
        return false;
    }

    /** Whether a track is imported into a sample track with the kit's sample. */
    public boolean needsPcmKit() {
        for (ItemInfo info : trackInfos) {
            if (info.sampleIndex >= 0 && info.loadSample) {
                return true;
            }
        }
        return false;
    }

    /** Whether the import takes a track of the file at all (else it may not be confirmed). */
    public boolean isValid() {
        if (trackInfos != null) {
            for (ItemInfo info : trackInfos) {
                if (info != null && (info.drumKit || info.trackIndex >= 0 || info.sampleIndex >= 0)) {
                    return true;
                }
            }
        }
        return false;
    }
}
