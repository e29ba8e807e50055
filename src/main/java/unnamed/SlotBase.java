/*
 * Keeps a synth track's parameters in two byte arrays, rollParams with rollCount entries and
 * staticParams with staticCount entries, and copies them index for index to and from the engine.
 * initParams and initCompact create the arrays, applyParams pushes them to the engine, and
 * readParams pulls engine values back into whichever arrays exist.
 */
package unnamed;

/**
 * Base of a synth track: a track whose byte and flag parameters go one to one to its synth
 * source (engine).
 */
public abstract class SlotBase extends GridBase {

    public SlotBase(int rows, int cols, int rollCount, int staticCount, Config config,
        ModifierArray[] modifiers) {
        super(rows, cols, rollCount, staticCount, config, modifiers);
    }

    /** All parameters 0, except the level (parameter 0) at 100. */
    @Override
    public void initParams() {
        rollParams = new byte[rollCount];
        // Needs rollCount of at least 1, or this store is out of bounds.
        rollParams[0] = 100;
    }

    @Override
    public void initCompact() {
        staticParams = new byte[staticCount];
    }

    @Override
    public void applyParams() {
        // Unlike readParams, this has no null checks, so initParams and initCompact must run
        // first.
        for (int i = 0; i < rollCount; i++) {
            engine.setParameterByte(i, rollParams[i]);
        }
        for (int i = 0; i < staticCount; i++) {
            engine.setStaticParameter(i, staticParams[i]);
        }
    }

    @Override
    public void readParams() {
        if (rollParams != null) {
            for (int i = 0; i < rollCount; i++) {
                rollParams[i] = engine.getParameterByte(i);
            }
        }
        if (staticParams != null) {
            for (int i = 0; i < staticCount; i++) {
                staticParams[i] = engine.getFlagByte(i);
            }
        }
    }

    @Override
    public boolean hasActiveCell(int bars, int steps) {
        // Stops at the first active cell, so 4 bars by 16 steps checks at most 64 cells; bars and
        // steps must fit the cells grid.
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < steps; j++) {
                if (cells[i][j].active) return true;
            }
        }
        return false;
    }

    @Override
    public void resetPlayers(int bars, int steps) {
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < steps; j++) {
                // Only cells inside the first bars by steps area are cleared; the rest keep their
                // state.
                cells[i][j].clearCell();
            }
        }
    }

    /** Pausing stops the notes the source plays. */
    @Override
    public void onChange(boolean paused) {
        if (paused) {
            engine.resetPlayback();
        }
    }
}
