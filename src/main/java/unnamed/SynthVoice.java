package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The sound source of one synth track as the sequencer builds it: a SynthEnvelopeSource with the
 * two mixer strips it plays into.
 */
public class SynthVoice extends SynthEnvelopeSource {
    /** Voice data still loading in the background; the sequencer waits until it is empty. */
    public static final ConcurrentLinkedQueue<Object> pendingLoads = new ConcurrentLinkedQueue<Object>();

    public Channel[] channels;

    /**
     * Sets the voice up for the two channels of its strips on the device; polyphony and paramCount
     * are informative, as the source plays one note at a time.
     */
    public void init(int polyphony, int paramCount, InitParams params) {
        initialize(2, params.getBufferSize(), AudioHost.contextFor(params));
    }
}
