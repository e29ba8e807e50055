package unnamed;

/**
 * The global track of a pattern: the pattern's own 3 parameters (0 = bus mode, see
 * ParameterBank.getParameter) with per-step values. Its values go to the holder, the
 * ParameterBank it belongs to (null for a track that only holds data).
 */
public class SourceBuffer extends Engine2 {

    public static final int PARAM_COUNT = 3;

    public final ParameterHolder holder;

    public SourceBuffer(int rows, int cols, ParameterHolder holder) {
        super(rows, cols, PARAM_COUNT, 0);
        this.holder = holder;
    }

    /** Mode 0; parameters 1 and 2 have no value. */
    @Override
    public void initParams() {
        rollParams = new byte[] {0, Cell.NONE, Cell.NONE};
    }

    @Override
    public void initCompact() {
        staticParams = new byte[0];
    }

    @Override
    public void applyParams() {
        for (int i = 0; i < rollCount; i++) {
            holder.setParameterByte(i, rollParams[i]);
        }
    }

    @Override
    public void readParams() {
        if (rollParams != null) {
            for (int i = 0; i < rollCount; i++) {
                rollParams[i] = holder.getParameter(i);
            }
        }
    }

    @Override
    public void sendParam(int index, byte value) {
        holder.setParameterByte(index, value);
    }

    /** Plays step (bar, step): its values go to the holder. */
    public void renderBlock(AudioBuffer buf, int bar, int step, boolean sendValues) {
        if (sendValues) {
            sendStep(bar, step);
        }
    }

    /** Sends the values in effect at (bar, step). */
    public void setPosition(int bar, int step) {
        sendStep(bar, step);
    }

    /** As setPosition, if (bar, step) lies in the area in use. */
    public void applyChange(int bar, int step, int bars, int steps) {
        if (bar < bars && step < steps) {
            sendStep(bar, step);
        }
    }

    /** Clears the live pad state of the steps. */
    public void flush() {
        clearLiveState();
    }

    /** The global track holds no sample, so there is nothing to free. */
    public void release() {
    }
}
