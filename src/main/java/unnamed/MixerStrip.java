package unnamed;

/** One strip of the screen's mixer (SequencerScreen.mixerStrips). */
public class MixerStrip {
}
