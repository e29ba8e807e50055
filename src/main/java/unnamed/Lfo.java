package unnamed;

/**
 * A low-frequency oscillator shown on the master envelope panel: its current value (-1 to 1)
 * and one cycle of its shape for drawing. update moves it on by rate cycles.
 */
public class Lfo {
    public static final int SHAPE_LENGTH = 64;

    public boolean active;
    public float rate;
    public float phase;
    public float value;
    public final float[] shape = new float[SHAPE_LENGTH];

    public Lfo() {
        for (int i = 0; i < SHAPE_LENGTH; i++) {
            shape[i] = (float) Math.sin(2.0 * Math.PI * i / SHAPE_LENGTH);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void update() {
        phase += rate;
        phase -= (float) Math.floor(phase);
        value = (float) Math.sin(2.0 * Math.PI * phase);
    }
}
