package unnamed;

/**
 * A sample zone of a synth track (see Instrument.queues): the sample it plays (currentState) and its
 * settings (history). The tree's synth source plays no samples, so a zone only keeps them.
 */
public class SampleZone {
    public SampleInfo currentState = SampleUtil.createEmpty();
    public CellValues history = new CellValues();

    /** Makes sample the zone's sample. */
    public void setStateSimple(SampleInfo sample) {
        currentState = sample;
    }
}
