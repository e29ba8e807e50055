package unnamed;

/**
 * The sound source of one drum track as the sequencer builds it: a RhythmicFilterEffect with the
 * two mixer strips it plays into.
 */
public class DrumVoice extends RhythmicFilterEffect {
    public Channel[] channels;

    /** Sets the voice up for channelCount audio channels on the device; paramCount is informative. */
    public void init(int channelCount, int paramCount, InitParams params) {
        initialize(channelCount, params.getBufferSize(), AudioHost.contextFor(params));
    }
}
