package unnamed;

/** Which parts of a sound set go into its file. */
public class SoundSetOptions {
    public boolean includeSamples;
    public boolean includeLevels;
    public boolean includeTuning;
    public boolean includeEnvelopes;
    public boolean includeFilters;
    public boolean includeEffects;
    public boolean includeSends;
    public boolean includeMutes;
    public boolean includeChokes;
    public boolean includeNames;

    /** Every part included, or none. */
    public SoundSetOptions(boolean all) {
        includeSamples = all;
        includeLevels = all;
        includeTuning = all;
        includeEnvelopes = all;
        includeFilters = all;
        includeEffects = all;
        includeSends = all;
        includeMutes = all;
        includeChokes = all;
        includeNames = all;
    }
}
