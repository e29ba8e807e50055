package unnamed;

/**
 * One pitch row of the piano roll (SequencerScreen.pianoRollRows; row 0 is the lowest note of the
 * shown octave).
 */
public class PianoRollRow {
}
