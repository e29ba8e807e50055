package unnamed;

/**
 * Modulation envelope of a drum voice: trigger(level) starts it at level, and each read(n) returns
 * the current value and then lets it decay exponentially over n samples. The voice reads it with
 * n scaled by its playback rate, so higher notes decay faster. invert turns the falling curve
 * into a rising one (level minus the value); phase turns the sign of what is returned.
 */
public class DelayLine {

    public boolean phase;

    public boolean invert;

    /** Samples for the value to fall to 1/e of the start (about 0.5 s at 44.1 kHz). */
    public float decaySamples = 22050.0f;

    public float level;

    public float value;

    public void trigger(float level) {
        this.level = level;
        this.value = level;
    }

    public float read(int samples) {
        float out = this.invert ? this.level - this.value : this.value;
        if (samples > 0) {
            this.value *= (float) Math.exp(-samples / this.decaySamples);
        }
        return this.phase ? -out : out;
    }
}
