package unnamed;

/**
 * A meter reading: the current level and the held peak, 0 to 1. A meter not assigned to any
 * source reads as unassigned.
 */
public class ParameterValue {
    /** How much of the held peak is left after each reading. */
    public static final float PEAK_FALL = 0.95F;

    public float current;
    public float peak;
    public boolean assigned;

    public boolean isUnassigned() {
        return !assigned;
    }

    /**
     * Takes a level reading: current shows it (kept below 1) and peak holds the highest
     * reading, falling by PEAK_FALL per reading. The meter counts as assigned from then on.
     */
    public void set(float level) {
        assigned = true;
        current = Math.min(level, 0.999F);
        peak = Math.max(current, peak * PEAK_FALL);
    }

    /** Takes the level of a block: the largest absolute sample of every channel. */
    public void measure(float[][] block, int frames) {
        float level = 0.0F;
        for (float[] channel : block) {
            for (int i = 0; i < frames; i++) {
                level = Math.max(level, Math.abs(channel[i]));
            }
        }
        set(level);
    }
}
