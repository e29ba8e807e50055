package unnamed;

/**
 * An effect slot of a pattern (track insert, bus or send): the chosen effect, its 5 byte
 * parameters and 4 routing flags, and its steps. params is the engine's parameter group of the
 * slot; it also names the effects the slot can take (find). It is null for a slot that only holds
 * data.
 */
public abstract class Note extends Engine2 {

    public static final int PARAM_COUNT = 5;
    public static final int FLAG_COUNT = 4;

    public final ParameterGroup params;
    /** Id of the effect in params, -1 for none. */
    public int effect = -1;

    protected Note(int rows, int cols, ParameterGroup params) {
        super(rows, cols, PARAM_COUNT, FLAG_COUNT);
        this.params = params;
    }

    @Override
    public void initParams() {
        rollParams = new byte[rollCount];
    }

    @Override
    public void initCompact() {
        staticParams = new byte[staticCount];
    }

    @Override
    public void applyParams() {
        params.setEffect(effect);
        for (int i = 0; i < rollCount; i++) {
            params.setParameterByte(i, rollParams[i]);
        }
        for (int i = 0; i < staticCount; i++) {
            params.setFlagByte(i, staticParams[i]);
        }
    }

    @Override
    public void readParams() {
        if (rollParams != null) {
            for (int i = 0; i < rollCount; i++) {
                rollParams[i] = params.getParameterByte(i);
            }
        }
        if (staticParams != null) {
            for (int i = 0; i < staticCount; i++) {
                staticParams[i] = params.getFlagByte(i);
            }
        }
    }

    @Override
    public void sendParam(int index, byte value) {
        params.setParameterByte(index, value);
    }

    /** Sets the five effect parameters; the third is an on/off value. */
    public void setParameters(int first, int second, boolean third, int fourth, int fifth) {
        ensureParams();
        rollParams[0] = (byte) first;
        rollParams[1] = (byte) second;
        rollParams[2] = (byte) (third ? 1 : 0);
        rollParams[3] = (byte) fourth;
        rollParams[4] = (byte) fifth;
    }

    /** Sets the routing flags: three switches and a target. */
    public void setRouting(boolean first, boolean second, boolean third, int target) {
        ensureParams();
        staticParams[0] = (byte) (first ? 1 : 0);
        staticParams[1] = (byte) (second ? 1 : 0);
        staticParams[2] = (byte) (third ? 1 : 0);
        staticParams[3] = (byte) target;
    }

    @Override
    public void copyFrom(Engine2 src) {
        super.copyFrom(src);
        effect = ((Note) src).effect;
    }

    /** Puts effect effect (an id of params, -1 for none) into the slot and the engine's group. */
    public void setEffect(int effect) {
        this.effect = effect;
        if (params != null) {
            params.setEffect(effect);
        }
    }

    /** True when the slot holds an effect. */
    public boolean isEnabled() {
        return effect != -1;
    }
}
