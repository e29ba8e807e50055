package unnamed;

/** The meter state view of the screen (SequencerScreen.meterState); the screen only holds it. */
public class MeterState {
}
