package unnamed;

/** Reading helpers for the MIDI file import. */
public class ImportUtils {

    public static TempoMap tempoMapFor(int division) {
        return new TempoMap(division);
    }

    /** The tempo (quarter notes per minute) of the track's first tempo event, or -1. */
    public static float tempoOf(StepEntry entry) {
        for (int i = 0; i < entry.eventCount(); i++) {
            Event e = entry.eventAt(i);
            if (e.status == 0xFF && e.metaType == 81 && e.data != null && e.data.length >= 3) {
                int mpq = ((e.data[0] & 0xFF) << 16) | ((e.data[1] & 0xFF) << 8) | (e.data[2] & 0xFF);
                if (mpq > 0) {
                    return 60000000.0F / mpq;
                }
            }
        }
        return -1.0F;
    }

    /** The key of the track's first key signature event, or null. */
    public static PitchInfo tuningOf(StepEntry entry) {
        for (int i = 0; i < entry.eventCount(); i++) {
            Event e = entry.eventAt(i);
            if (e.status == 0xFF && e.metaType == 89 && e.data != null && e.data.length >= 2) {
                int sharps = e.data[0];
                int minor = e.data[1] & 1;
                // Each sharp moves the root a fifth up (7 semitones); minor keys sit 3 below.
                int root = ((sharps * 7) % 12 + 12) % 12;
                if (minor == 1) {
                    root = (root + 9) % 12;
                }
                return new PitchInfo(minor, root);
            }
        }
        return null;
    }

    /** A note-on with a velocity above 0. */
    public static boolean isNoteEvent(Event event) {
        return (event.status & 0xF0) == 0x90 && event.message() instanceof NoteEvent && ((NoteEvent) event.message()).velocity() > 0;
    }

    /** The next note-on of note from index from on, or null. */
    public static Event nextNoteEvent(StepEntry entry, int from, int note) {
        for (int i = from; i < entry.eventCount(); i++) {
            Event e = entry.eventAt(i);
            if (isNoteEvent(e) && ((NoteEvent) e.message()).note() == note) {
                return e;
            }
        }
        return null;
    }
}
