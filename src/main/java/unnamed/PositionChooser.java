package unnamed;

/**
 * The shape a parameter modulation writes over the steps (ParameterBank.processTrackK and the
 * like): for each step, a controller value 0..127.
 */
public class PositionChooser {

    public static final int RANDOM = 0;
    public static final int RAMP_UP = 1;
    public static final int RAMP_DOWN = 2;

    public final int shape;

    public PositionChooser(int shape) {
        this.shape = shape;
    }

    /** The value for step index of count steps. */
    public int choose(int index, int count) {
        int top = count > 1 ? count - 1 : 1;
        switch (shape) {
            case RAMP_UP:
                return 127 * index / top;
            case RAMP_DOWN:
                return 127 - 127 * index / top;
            default:
                return Engine2.random.nextInt(128);
        }
    }
}
