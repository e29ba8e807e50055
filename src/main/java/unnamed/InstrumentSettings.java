package unnamed;

/** What a copy of bus channels between patterns takes: the channel indices, and the bus itself too. */
public class InstrumentSettings {
    public final int[] indices;
    public final boolean includeBus;

    public InstrumentSettings(int[] indices, boolean includeBus) {
        this.indices = indices;
        this.includeBus = includeBus;
    }
}
