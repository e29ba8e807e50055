/*
 * Each process call runs the enabled bands in place on every channel, in the order low, mid, high,
 * then the output gain. Every setter stores its raw byte and at once recomputes the affected
 * band's coefficients through design (or, for the output, the linear scale), whether or not that
 * band is enabled. init takes the context's sample rate and redesigns everything, because
 * coefficients depend on it. Each band keeps filter state per channel between calls, so
 * consecutive blocks join without clicks.
 */
package unnamed;

/**
 * Three-band EQ with an output gain, as biquads from the audio EQ cookbook. Each band has a gain
 * (-100..100 = -15..+15 dB), a frequency (0..100 = 20 Hz..20 kHz, logarithmic) and a width
 * (0..100 = 0.1..4 octaves). The low and high bands are shelves with type 0 and peaks with any
 * other type; the mid band is a peak. Bands and output are switched on separately; active is
 * true while any of them is on.
 */
public class Equalizer {

    public boolean lowEnabled;
    public boolean midEnabled;
    public boolean highEnabled;
    public boolean outputEnabled;

    public boolean active;

    public byte lowType;
    public byte highType;

    /**
     * Defaults map through design to about 112 Hz, 632 Hz and 3557 Hz (20 * 1000^(0.25, 0.5,
     * 0.75)), with a width of 50 giving 0.1 + 1.95 = 2.05 octaves.
     */
    public byte lowGain, lowFrequency = 25, lowWidth = 50;
    public byte midGain, midFrequency = 50, midWidth = 50;
    public byte highGain, highFrequency = 75, highWidth = 50;
    public byte outputGain;

    public float sampleRate = 44100.0f;

    private final Band low = new Band();
    private final Band mid = new Band();
    private final Band high = new Band();

    private float outputScale = 1.0f;

    /** One biquad with its state for up to two channels (more are added as needed). */
    private static final class Band {
        /**
         * Until design first runs, b0 = 1 and the rest are 0, so a band passes audio unchanged.
         */
        double b0 = 1.0, b1, b2, a1, a2;
        /**
         * Two delay values per channel, indexed by the buffer's channel row.
         */
        double[][] z = new double[2][2];

        void process(float[] x, int channel, int frames) {
            // Growing copies the existing rows, so channels already running keep their state.
            if (channel >= z.length) {
                double[][] grown = new double[channel + 1][2];
                System.arraycopy(z, 0, grown, 0, z.length);
                for (int c = z.length; c <= channel; c++) {
                    grown[c] = new double[2];
                }
                z = grown;
            }
            double[] s = z[channel];
            for (int i = 0; i < frames; i++) {
                double in = x[i];
                // Transposed direct form II; a0 is already divided out by design, so only five
                // coefficients are needed.
                double out = b0 * in + s[0];
                s[0] = b1 * in - a1 * out + s[1];
                s[1] = b2 * in - a2 * out;
                x[i] = (float) out;
            }
        }
    }

    public void init(AudioContext context) {
        this.sampleRate = context.getSampleRate();
        updateAll();
    }

    /**
     * buffer holds one row per channel; only the first frames samples of each row are read and
     * overwritten.
     */
    public void process(float[][] buffer, int frames) {
        for (int c = 0; c < buffer.length; c++) {
            float[] x = buffer[c];
            if (this.lowEnabled) {
                this.low.process(x, c, frames);
            }
            if (this.midEnabled) {
                this.mid.process(x, c, frames);
            }
            if (this.highEnabled) {
                this.high.process(x, c, frames);
            }
            // outputScale is kept current by setOutputGain even while this is off, so switching on
            // takes effect at once.
            if (this.outputEnabled) {
                float g = this.outputScale;
                for (int i = 0; i < frames; i++) {
                    x[i] *= g;
                }
            }
        }
    }

    public void setLowEnabled(boolean on) { this.lowEnabled = on; updateActive(); }
    public void setMidEnabled(boolean on) { this.midEnabled = on; updateActive(); }
    public void setHighEnabled(boolean on) { this.highEnabled = on; updateActive(); }
    public void setOutputEnabled(boolean on) { this.outputEnabled = on; updateActive(); }

    public void setLowType(byte type) { this.lowType = type; updateLow(); }
    public void setHighType(byte type) { this.highType = type; updateHigh(); }

    public void setLowGain(byte v) { this.lowGain = v; updateLow(); }
    public void setLowFrequency(byte v) { this.lowFrequency = v; updateLow(); }
    public void setLowWidth(byte v) { this.lowWidth = v; updateLow(); }
    public void setMidGain(byte v) { this.midGain = v; updateMid(); }
    public void setMidFrequency(byte v) { this.midFrequency = v; updateMid(); }
    public void setMidWidth(byte v) { this.midWidth = v; updateMid(); }
    public void setHighGain(byte v) { this.highGain = v; updateHigh(); }
    public void setHighFrequency(byte v) { this.highFrequency = v; updateHigh(); }
    public void setHighWidth(byte v) { this.highWidth = v; updateHigh(); }

    public void setOutputGain(byte v) {
        this.outputGain = v;
        // Example: v = 40 gives 6 dB, so the scale is 10^(6/20) ≈ 1.995.
        this.outputScale = (float) Math.pow(10.0, toDecibels(v) / 20.0);
    }

    public int getLowGain() { return this.lowGain; }
    public int getLowFrequency() { return this.lowFrequency; }
    public int getLowWidth() { return this.lowWidth; }
    public int getMidGain() { return this.midGain; }
    public int getMidFrequency() { return this.midFrequency; }
    public int getMidWidth() { return this.midWidth; }
    public int getHighGain() { return this.highGain; }
    public int getHighFrequency() { return this.highFrequency; }
    public int getHighWidth() { return this.highWidth; }
    public int getOutputGain() { return this.outputGain; }

    /**
     * active is only a flag for callers; process checks each enabled flag itself.
     */
    private void updateActive() {
        this.active = this.lowEnabled || this.midEnabled || this.highEnabled || this.outputEnabled;
    }

    private void updateAll() {
        updateLow();
        updateMid();
        updateHigh();
        setOutputGain(this.outputGain);
    }

    private void updateLow() {
        // Type 0 selects kind -1 (low shelf); any other type selects a peak.
        design(this.low, this.lowType == 0 ? -1 : 0, this.lowGain, this.lowFrequency, this.lowWidth);
    }

    private void updateMid() {
        design(this.mid, 0, this.midGain, this.midFrequency, this.midWidth);
    }

    private void updateHigh() {
        design(this.high, this.highType == 0 ? 1 : 0, this.highGain, this.highFrequency, this.highWidth);
    }

    private static double toDecibels(byte gain) {
        // The clamp matters because a byte reaches -128 and 127; 100 maps to 15 dB.
        return Math.max(-100, Math.min(100, gain)) * 0.15;
    }

    /**
     * kind -1 low shelf, 0 peak, 1 high shelf (cookbook formulas; the width sets alpha the same
     * way for all three).
     */
    private void design(Band band, int kind, byte gain, byte frequency, byte width) {
        // Logarithmic: 0 gives 20 Hz, 50 gives about 632 Hz, and 100 gives 20 kHz.
        double f = 20.0 * Math.pow(1000.0, Math.max(0, Math.min(100, frequency)) / 100.0);
        // Keeps w0 below pi. At 44100 Hz the cap is 19845 Hz, so 20 kHz is lowered to it.
        f = Math.min(f, this.sampleRate * 0.45);
        double octaves = 0.1 + 3.9 * Math.max(0, Math.min(100, width)) / 100.0;
        // A is the square root of the linear gain. +15 dB gives A ≈ 2.371, and 0 dB gives A = 1,
        // which makes all three kinds flat.
        double a = Math.pow(10.0, toDecibels(gain) / 40.0);
        double w0 = 2.0 * Math.PI * f / this.sampleRate;
        double cos = Math.cos(w0);
        double sin = Math.sin(w0);
        // sin is never zero here, because f is at least 20 Hz and below half the sample rate.
        double alpha = sin * Math.sinh(Math.log(2.0) / 2.0 * octaves * w0 / sin);
        double b0, b1, b2, a0, a1, a2;
        if (kind == 0) {
            b0 = 1.0 + alpha * a;
            b1 = -2.0 * cos;
            b2 = 1.0 - alpha * a;
            a0 = 1.0 + alpha / a;
            a1 = -2.0 * cos;
            a2 = 1.0 - alpha / a;
        } else {
            // The 2 * sqrt(A) * alpha term is shared by both shelf forms.
            double root = 2.0 * Math.sqrt(a) * alpha;
            if (kind < 0) {
                b0 = a * ((a + 1.0) - (a - 1.0) * cos + root);
                b1 = 2.0 * a * ((a - 1.0) - (a + 1.0) * cos);
                b2 = a * ((a + 1.0) - (a - 1.0) * cos - root);
                a0 = (a + 1.0) + (a - 1.0) * cos + root;
                a1 = -2.0 * ((a - 1.0) + (a + 1.0) * cos);
                a2 = (a + 1.0) + (a - 1.0) * cos - root;
            } else {
                b0 = a * ((a + 1.0) + (a - 1.0) * cos + root);
                b1 = -2.0 * a * ((a - 1.0) + (a + 1.0) * cos);
                b2 = a * ((a + 1.0) + (a - 1.0) * cos - root);
                a0 = (a + 1.0) - (a - 1.0) * cos + root;
                a1 = 2.0 * ((a - 1.0) - (a + 1.0) * cos);
                a2 = (a + 1.0) - (a - 1.0) * cos - root;
            }
        }
        // Dividing by a0 normalizes the filter so that process can skip a0.
        band.b0 = b0 / a0;
        band.b1 = b1 / a0;
        band.b2 = b2 / a0;
        band.a1 = a1 / a0;
        band.a2 = a2 / a0;
    }
}
