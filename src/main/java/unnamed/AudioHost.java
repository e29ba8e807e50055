package unnamed;

/**
 * The sequencer's side of the audio engine: the mix bus every voice and strip is registered on,
 * and the device parameters whose lock keeps the audio thread out while the sequencer's state is
 * rebuilt. The engine that drives the device sets device when it starts.
 */
public class AudioHost {
    public static final MixBus bus = new MixBus();
    public static InitParams device;
    private static AudioContext context;

    /** The audio context for sources set up with these device parameters. */
    public static AudioContext contextFor(InitParams params) {
        if (params instanceof AudioContext) {
            return (AudioContext) params;
        }
        AudioContext current = context;
        if (current == null || current.getSampleRate() != params.getSampleRate() || current.getBufferSize() != params.getBufferSize()) {
            current = new AudioContext(params.getSampleRate(), params.getBufferSize());
            context = current;
        }
        return current;
    }
}
