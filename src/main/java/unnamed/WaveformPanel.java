package unnamed;

/** The waveform panel of the screen (SequencerScreen.waveformPanel); the screen only holds it. */
public class WaveformPanel {
}
