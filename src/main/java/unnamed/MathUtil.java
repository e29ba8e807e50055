package unnamed;

/**
 * Note pitch helpers: the frequency of a note number (69 = A 440 Hz, 60 = octave 5, semitone 0).
 */
public class MathUtil {

    /** Frequency in Hz of note number note; each step is one equal-tempered semitone. */
    public static float noteValue(byte note) {
        return (float) (440.0 * Math.pow(2.0, (note - 69) / 12.0));
    }

    /** Frequency of the note semitone semitones above the start of octave octave (12 per octave). */
    public static float noteValueAt(int octave, int semitone) {
        return (float) (440.0 * Math.pow(2.0, (octave * 12 + semitone - 69) / 12.0));
    }

    /** A frequency ratio in semitones: 2 gives 12, 0.5 gives -12. */
    public static float ratioToSemitones(float ratio) {
        return (float) (12.0 * Math.log(ratio) / Math.log(2.0));
    }
}
