package unnamed;

/**
 * A sample a track can play: its name, its file (null for the empty sample) and the key decoded
 * samples are shared by (the path).
 */
public class SampleInfo {

    public final String name;
    public final String path;
    public final String key;
    /** The sample's file: its path, or for a sample kept in a packed file its name there. */
    public final String file;

    public SampleInfo(String name, String path) {
        this.name = name;
        this.path = path;
        this.key = path != null ? path : "";
        this.file = path == null ? name : SampleValidator.isAliased(path) ? SampleValidator.resolveAlias(path) : path;
    }

    /** Set by SampleUtil.find for a sample whose file was not found (it has no path then). */
    public boolean missing;
}
