package unnamed;

/**
 * A part of a pattern whose parameters the parameter menu (ParameterDialogs) clears and resets:
 * a drum track, a synth track or the master (Engine2).
 */
public interface StatusItem {

    /** Unsets the parameter's per-step values in every step; the steps play the part's value. */
    void clearParameter(int param);

    /** Puts the part's own value of the parameter back to its default. */
    void resetParameter(int param);
}
