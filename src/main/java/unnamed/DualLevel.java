package unnamed;

/**
 * A level and balance pair turned into left and right gains. valueA is the level in percent
 * (0..100), valueB the balance (-100 full left .. 100 full right); primary and secondary are the
 * resulting left and right gains, which process applies to a stereo block.
 */
public class DualLevel {

    public byte valueA = 100;

    public byte valueB = 0;

    /** Left gain. */
    public float primary = 1.0f;

    /** Right gain. */
    public float secondary = 1.0f;

    public void setValueA(byte value) {
        this.valueA = value;
        update();
    }

    public void setValueB(byte value) {
        this.valueB = value;
        update();
    }

    /**
     * Linear balance: the far side is turned down, the near side stays at the level. For example
     * level 80 and balance 50 give 0.4 left and 0.8 right.
     */
    private void update() {
        float level = this.valueA / 100.0f;
        float balance = Math.max(-1.0f, Math.min(1.0f, this.valueB / 100.0f));
        this.primary = level * (balance > 0.0f ? 1.0f - balance : 1.0f);
        this.secondary = level * (balance < 0.0f ? 1.0f + balance : 1.0f);
    }

    /** Scales channel 0 by primary and channel 1 (if any) by secondary. */
    public void process(float[][] buffer, int frames) {
        scale(buffer[0], frames, this.primary);
        if (buffer.length > 1) {
            scale(buffer[1], frames, this.secondary);
        }
    }

    private static void scale(float[] channel, int frames, float gain) {
        if (gain == 1.0f) {
            return;
        }
        for (int i = 0; i < frames; i++) {
            channel[i] *= gain;
        }
    }
}
