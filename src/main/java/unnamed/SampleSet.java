package unnamed;

/**
 * The drum sounds of a sound set in the old layout (version 15 and before): a sample per track and
 * each track's byte parameters (envelopesA) and flag parameters (envelopesB); the arrays of
 * parameters are null when the file has none. listing is unused (null).
 */
public class SampleSet {
    public final SampleInfo[] samples;
    public final byte[][] envelopesA;
    public final byte[][] envelopesB;
    public final Object listing;

    public SampleSet(SampleInfo[] samples, byte[][] envelopesA, byte[][] envelopesB, Object listing) {
        this.samples = samples;
        this.envelopesA = envelopesA;
        this.envelopesB = envelopesB;
        this.listing = listing;
    }
}
