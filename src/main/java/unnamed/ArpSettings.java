package unnamed;

/** What a copy of aux buffers between patterns takes: the buffer indices, and the master settings too. */
public class ArpSettings {
    public final int[] indices;
    public final boolean includeSettings;

    public ArpSettings(int[] indices, boolean includeSettings) {
        this.indices = indices;
        this.includeSettings = includeSettings;
    }
}
