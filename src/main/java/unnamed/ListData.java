package unnamed;

/**
 * A MIDI file prepared for import: its name, tracks (entries) and tick division, how each track
 * is imported (trackInfos), an optional pattern whose sound is taken over (template) and an
 * optional sample for the sample tracks.
 */
public class ListData {
    public String name = "";
    public int entryCount;
    public StepEntry[] entries = new StepEntry[0];
    public ItemInfo[] trackInfos = new ItemInfo[0];
    public int division = 96;
    public ParameterBank template;
    public SampleData sampleData;

    public boolean hasTemplate() {
        return template != null;
    }
}
