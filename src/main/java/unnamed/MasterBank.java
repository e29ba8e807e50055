package unnamed;

/**
 * The master of a pattern: 12 byte parameters with per-step values, sent to the output's master
 * group.
 */
public class MasterBank extends Engine2 {

    public static final int PARAM_COUNT = 12;

    public final ParameterGroup params;
    /** Whether the per-step values are sent while the pattern plays. */
    public final boolean stepValues;
    /** Mode set with setMode; copied with the master (see GridOps.copyBuffer). */
    public int mode;

    public MasterBank(int rows, int cols, boolean stepValues, EngineOutput output) {
        super(rows, cols, PARAM_COUNT, 0);
        this.stepValues = stepValues;
        this.params = output.getMasterGroup();
    }

    /** All parameters 0, except the level (parameter 0) at 100. */
    @Override
    public void initParams() {
        rollParams = new byte[rollCount];
        rollParams[0] = 100;
    }

    @Override
    public void initCompact() {
        staticParams = new byte[0];
    }

    @Override
    public void applyParams() {
        for (int i = 0; i < rollCount; i++) {
            params.setParameterByte(i, rollParams[i]);
        }
    }

    @Override
    public void readParams() {
        if (rollParams != null) {
            for (int i = 0; i < rollCount; i++) {
                rollParams[i] = params.getParameterByte(i);
            }
        }
    }

    @Override
    public void sendParam(int index, byte value) {
        params.setParameterByte(index, value);
    }

    /** Plays step (bar, step). */
    public void renderMaster(AudioBuffer buf, int bar, int step, boolean sendValues) {
        if (sendValues && stepValues) {
            sendStep(bar, step);
        }
    }

    /** Sends the values in effect at (bar, step). */
    public void applyBlock(int bar, int step) {
        sendStep(bar, step);
    }

    /** As applyBlock, if (bar, step) lies in the area in use. */
    public void applyChange(int bar, int step, int bars, int steps) {
        if (bar < bars && step < steps) {
            sendStep(bar, step);
        }
    }

    /** Clears the live pad state of the steps. */
    public void finishRender() {
        clearLiveState();
    }

    /** Readies the master for an offline render: no live state, values sent again. */
    public void renderOffline() {
        clearLiveState();
        commit();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void copyFrom(Engine2 src) {
        super.copyFrom(src);
        mode = ((MasterBank) src).mode;
    }
}
