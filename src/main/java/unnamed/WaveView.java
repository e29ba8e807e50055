package unnamed;

/** The wave view of the screen (SequencerScreen.waveView). */
public class WaveView {
}
