package unnamed;

/** Something that plays notes on its tracks. */
public interface Playable {

    /** Plays (on) or stops a note of value on the track at index; play also sounds it now. */
    void playNote(int index, byte value, boolean on, boolean play);
}
