package unnamed;

/**
 * A sample carried by an imported file (ListData.sampleData), to be loaded into a synth track on
 * import.
 */
public class SampleData {

    public final SampleInfo sample;

    public SampleData(SampleInfo sample) {
        this.sample = sample;
    }
}
