package unnamed;

/** Applies what the MIDI import read to the pattern being filled. */
public class TrackFiller {

    /** Gives the pattern the scale and root of the file; repeat marks a second pass over the bank. */
    public static void applyTuning(int scale, int root, ParameterBank pattern, boolean repeat) {
        pattern.setTuning(scale, root);
    }
}
