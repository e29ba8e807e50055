package unnamed;

import java.util.Arrays;

/**
 * One strip of the mixer: a stereo block buffer that a source renders into, a gain, and whether
 * it is a master strip and of which kind (0 master, 1 aux send, 2 track output). The strip has no
 * effect of its own; what is put into its buffer goes to the mix as it is, times the gain.
 */
public class Channel {
    public float[][] buffer = new float[2][0];
    public float gain = 1.0F;
    public boolean master;
    public int kind;

    /** Sizes the buffer for the device's block. */
    public void init(InitParams params, boolean master, int kind) {
        this.master = master;
        this.kind = kind;
        this.buffer = new float[2][params.getBufferSize()];
    }

    public void clear(int frames) {
        for (float[] channel : buffer) {
            Arrays.fill(channel, 0, Math.min(frames, channel.length), 0.0F);
        }
    }
}
