package unnamed;

/** An event of a parsed MIDI file track: its tick and its message (a NoteEvent for notes, else the raw bytes). */
public class Event {
    private final long tick;
    private final Object message;
    /** Status byte (0xFF for meta events) and, for meta events, the meta type. */
    public final int status;
    public final int metaType;
    public final byte[] data;

    public Event(long tick, int status, int metaType, byte[] data, Object message) {
        this.tick = tick;
        this.status = status;
        this.metaType = metaType;
        this.data = data;
        this.message = message;
    }

    public long tick() {
        return tick;
    }

    public Object message() {
        return message;
    }
}
