package unnamed;

/**
 * What the clock step inside Sequencer.render() reports: frames is how many frames of the block
 * are left before the next step starts (0 means a step starts now), time the engine time in
 * nanoseconds at the start of the block.
 */
public class RenderStatus {
    public int frames;
    public long time;
}
