package unnamed;

/**
 * Sums the streams of a voice: each stream renders into the output block, mix adds that block,
 * scaled, to an internal sum, and finish copies the sum back into the output block.
 */
public class StreamMixer {

    public float[][] sum;

    public StreamMixer(AudioContext context) {
        this.sum = new float[2][context.getBufferSize()];
    }

    public void clear() {
        for (float[] channel : this.sum) {
            java.util.Arrays.fill(channel, 0.0f);
        }
    }

    public void mix(float[][] buffer, int frames, float gain) {
        ensure(buffer.length, frames);
        for (int c = 0; c < buffer.length; c++) {
            float[] in = buffer[c];
            float[] out = this.sum[c];
            for (int i = 0; i < frames; i++) {
                out[i] += in[i] * gain;
            }
        }
    }

    public void finish(float[][] buffer, int frames) {
        ensure(buffer.length, frames);
        for (int c = 0; c < buffer.length; c++) {
            System.arraycopy(this.sum[c], 0, buffer[c], 0, frames);
        }
    }

    /** Grows the sum when a block has more channels or frames than the context's; keeps values. */
    private void ensure(int channels, int frames) {
        if (channels > this.sum.length || frames > this.sum[0].length) {
            float[][] grown = new float[Math.max(channels, this.sum.length)][Math.max(frames, this.sum[0].length)];
            for (int c = 0; c < this.sum.length; c++) {
                System.arraycopy(this.sum[c], 0, grown[c], 0, this.sum[c].length);
            }
            this.sum = grown;
        }
    }
}
