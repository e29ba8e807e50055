package unnamed;

/** Tracks chosen for an export of samples: drum tracks and synth tracks. */
public class SampleSelection {

    /** One selection; null for the tracks chosen in the export dialog. */
    public static class Entry {
        public int[] tracks;
        public int[] lanes;
    }
}
