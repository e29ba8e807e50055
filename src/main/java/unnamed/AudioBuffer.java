package unnamed;

/**
 * One rendered block as the sequencer hands it to the engine: how many frames it covers, the
 * engine time at its start and the sequencer events due in it.
 */
public class AudioBuffer {
    public final EventQueue queue;
    public int frames;
    public long time;

    public AudioBuffer(EventQueue queue) {
        this.queue = queue;
    }
}
