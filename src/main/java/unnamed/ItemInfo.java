package unnamed;

/**
 * How one track of a MIDI file is imported: as drum kit (its notes pick the drum tracks), into a
 * drum track (trackIndex, -1 for none) or into a sample track (sampleIndex, -1 for none), and
 * whether the sample of ListData is loaded into that track first.
 */
public class ItemInfo {
    public String name = "";
    public boolean drumKit;
    public int trackIndex = -1;
    public int sampleIndex = -1;
    public boolean loadSample;
}
