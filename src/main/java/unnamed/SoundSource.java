package unnamed;

/** Where a sound comes from: its file and the name shown for it. */
public class SoundSource {
    /** The file's path, empty or null for a sound that has no file. */
    public String path;
    public String name;
}
