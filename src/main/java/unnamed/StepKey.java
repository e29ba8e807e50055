package unnamed;

/** One step key of a step row: the value and key mode of its step, and whether it is enabled. */
public class StepKey {
    public int value;
    public int mode;
    public boolean enabled;

    public void update(int value, int mode, boolean enabled) {
        this.value = value;
        this.mode = mode;
        this.enabled = enabled;
    }
}
