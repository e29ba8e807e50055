package unnamed;

/**
 * Two numbers of a MIDI message: a note and its velocity, or, for a time signature, the beats
 * per bar and the beat unit.
 */
public class NoteEvent {
    private final int note;
    private final int velocity;

    public NoteEvent(int note, int velocity) {
        this.note = note;
        this.velocity = velocity;
    }

    public int note() {
        return note;
    }

    public int velocity() {
        return velocity;
    }
}
