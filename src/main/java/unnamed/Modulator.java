package unnamed;

import java.util.Random;

/**
 * Low-frequency oscillator of a drum voice. advance(n) fills output[0..n) with the next n values
 * (-1..1) of the chosen shape; readers scale them by depth. Shapes (setGainIndex): 0 sine,
 * 1 triangle, 2 rising saw, 3 falling saw, 4 square, 5 random step per cycle.
 */
public class Modulator {

    public static final int SHAPE_COUNT = 6;

    /** The values of the last advanced block. */
    public float[] output;

    /** Modulation depth 0..1, applied by the readers. */
    public float depth;

    /** Cycles per second. */
    public float rate = 1.0f;

    public int shape;

    public byte mode;

    /** Flag 11 (shown as "Invert"): the output is turned upside down. */
    public boolean hold;

    public double phase;

    public int steps;

    public float sampleRate = 44100.0f;

    private final Random random = new Random();

    private float randomValue;

    /** output may be null, then one of the context's block size is made. */
    public void init(AudioContext context, float[] output) {
        this.sampleRate = context.getSampleRate();
        this.output = (output != null) ? output : new float[context.getBufferSize()];
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    /** 0 runs freely; any other mode is restarted by each note (done by the voice). */
    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setGainIndex(byte index) {
        this.shape = ((index % SHAPE_COUNT) + SHAPE_COUNT) % SHAPE_COUNT;
    }

    public void advance(int frames) {
        if (this.output == null || this.output.length < frames) {
            this.output = new float[frames];
        }
        double increment = this.rate / this.sampleRate;
        float sign = this.hold ? -1.0f : 1.0f;
        for (int i = 0; i < frames; i++) {
            this.output[i] = sign * value(this.phase);
            this.phase += increment;
            if (this.phase >= 1.0) {
                this.phase -= Math.floor(this.phase);
                this.steps++;
                this.randomValue = this.random.nextFloat() * 2.0f - 1.0f;
            }
        }
    }

    private float value(double p) {
        switch (this.shape) {
            case 0:
                return (float) Math.sin(2.0 * Math.PI * p);
            case 1:
                return (float) (p < 0.5 ? 4.0 * p - 1.0 : 3.0 - 4.0 * p);
            case 2:
                return (float) (2.0 * p - 1.0);
            case 3:
                return (float) (1.0 - 2.0 * p);
            case 4:
                return p < 0.5 ? 1.0f : -1.0f;
            default:
                return this.randomValue;
        }
    }

    /** Restarts the cycle from the beginning, as a note does in modes other than 0. */
    public void retrigger() {
        this.phase = 0.0;
        this.steps = 0;
        this.randomValue = this.random.nextFloat() * 2.0f - 1.0f;
    }

    /** Puts the cycle back to its start, to line it up with the beat again. */
    public void resync() {
        this.phase = 0.0;
    }

    /** Whole cycles run since the last retrigger. */
    public int getStepCount() {
        return this.steps;
    }
}
