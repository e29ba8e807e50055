package unnamed;

/**
 * Pitch shifter used when the voice plays at one speed and should sound at another: process
 * shifts the pitch by ratio (2 = an octave up) without changing the length. Textbook two-tap
 * delay-line shifter: two read taps half a window apart sweep through a short delay at the rate
 * difference and are cross-faded so neither is heard when it jumps.
 */
public class RhythmEngine {

    /** Pitch ratio; 1 passes the block through unchanged. */
    public float ratio = 1.0f;

    /** Window length in samples (50 ms). */
    public int window = 2205;

    public float[][] lines = new float[0][];

    public int writeIndex;

    /** Delay of the first tap in samples, 0..window. */
    public float delay;

    public void setup(int sampleRate) {
        this.window = Math.max(64, sampleRate / 20);
        this.lines = new float[2][this.window * 2];
        reset();
    }

    public void reset() {
        for (float[] line : this.lines) {
            java.util.Arrays.fill(line, 0.0f);
        }
        this.writeIndex = 0;
        this.delay = 0.0f;
    }

    public void process(float[][] in, float[][] out, int frames) {
        int channels = Math.min(in.length, out.length);
        if (this.lines.length < channels) {
            float[][] grown = new float[channels][];
            for (int c = 0; c < channels; c++) {
                grown[c] = (c < this.lines.length) ? this.lines[c] : new float[this.window * 2];
            }
            this.lines = grown;
        }
        int size = this.window * 2;
        float half = this.window * 0.5f;
        float step = 1.0f - this.ratio;
        boolean bypass = this.ratio == 1.0f;
        for (int i = 0; i < frames; i++) {
            int w = this.writeIndex;
            float d1 = this.delay;
            float d2 = d1 + half;
            if (d2 >= this.window) {
                d2 -= this.window;
            }
            // Triangular fades that add up to 1: a tap is silent where its delay wraps.
            float g1 = 1.0f - Math.abs(2.0f * d1 / this.window - 1.0f);
            float g2 = 1.0f - g1;
            for (int c = 0; c < channels; c++) {
                float[] line = this.lines[c];
                float x = in[c][i];
                line[w] = x;
                out[c][i] = bypass ? x : g1 * read(line, w - d1, size) + g2 * read(line, w - d2, size);
            }
            this.writeIndex = (w + 1) % size;
            float d = d1 + step;
            if (d < 0.0f) {
                d += this.window;
            } else if (d >= this.window) {
                d -= this.window;
            }
            this.delay = d;
        }
    }

    /** Linear interpolation at a fractional position, wrapped into the line. */
    private static float read(float[] line, float position, int size) {
        while (position < 0.0f) {
            position += size;
        }
        int i0 = (int) position;
        float frac = position - i0;
        i0 %= size;
        int i1 = (i0 + 1) % size;
        return line[i0] + (line[i1] - line[i0]) * frac;
    }
}
