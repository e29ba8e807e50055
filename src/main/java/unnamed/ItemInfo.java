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

    /** Not imported. */
    public void applyDefault() {
        drumKit = false;
        trackIndex = -1;
        sampleIndex = -1;
    }

    /** Imported as drum kit: its notes pick the drum tracks. */
    public void applyAlternate() {
        drumKit = true;
        trackIndex = -1;
        sampleIndex = -1;
    }

    /** Imported into drum track track. */
    public void setExtra(int track) {
        drumKit = false;
        trackIndex = track;
        sampleIndex = -1;
    }

    /** Imported into sample track lane; confirmed when a drum channel's track goes there too. */
    public void setOption(int lane, boolean confirmed) {
        drumKit = false;
        trackIndex = -1;
        sampleIndex = lane;
        loadSample = confirmed;
    }
}
