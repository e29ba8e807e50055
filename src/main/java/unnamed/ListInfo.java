package unnamed;

/** A note map: the MIDI note of each drum track, and back. */
public class ListInfo {
    public final String name;
    public final int[] notes;

    public ListInfo(String name, int[] notes) {
        this.name = name;
        this.notes = notes;
    }

    /** The note of the track, or -1 when the map has none. */
    public int lookup(int track) {
        return track >= 0 && track < notes.length ? notes[track] : -1;
    }

    /** The first track played by note, or -1. */
    public int trackForNote(int note) {
        for (int i = 0; i < notes.length; i++) {
            if (notes[i] == note) {
                return i;
            }
        }
        return -1;
    }
}
