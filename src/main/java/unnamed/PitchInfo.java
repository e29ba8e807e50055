package unnamed;

/** The key of a MIDI file: a scale (0 major, 1 minor) and its root note (0 C .. 11 B). */
public class PitchInfo {
    public static final PitchInfo DEFAULT = new PitchInfo(0, 0);

    public final int scale;
    private final int root;

    public PitchInfo(int scale, int root) {
        this.scale = scale;
        this.root = root;
    }

    public int root() {
        return root;
    }
}
