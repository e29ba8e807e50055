package unnamed;

/** The tick rate of a MIDI file: ticks per quarter note, or SMPTE frames times ticks per frame. */
public class TempoMap {
    public final int division;

    public TempoMap(int division) {
        this.division = division;
    }

    /** Ticks in one beat at tempo (quarter notes per minute). */
    public long ticksPerBeat(float tempo) {
        if (division >= 0) {
            return division;
        }
        int fps = -(division >> 8);
        int perFrame = division & 0xFF;
        return (long) (fps * perFrame * 60.0F / tempo);
    }
}
