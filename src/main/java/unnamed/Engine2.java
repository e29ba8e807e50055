package unnamed;

import java.util.Random;

/**
 * One part of a pattern: a drum or synth track, an effect slot, a bus, the global track or the
 * master. It holds the part's byte parameters (rollParams) and flag parameters (staticParams), a
 * grid of step cells cells[bar][step] whose per-step values override the byte parameters while
 * the step plays, and the modifier array the sequencer records live parameter changes into.
 * The subclasses move the parameters between the arrays and their sound engine (applyParams,
 * readParams). Most edit methods work on the area in use: bars 0..bars-1, steps 0..steps-1.
 */
public abstract class Engine2 implements StatusItem {

    /** Shared random source of the pattern edits (randomize, humanize). */
    public static final Random random = new Random();

    /** Bars and steps per bar the cell grid has room for. */
    public final int rows;
    public final int cols;
    public final Cell[][] cells;

    public final int rollCount;
    public final int staticCount;
    /** Created by initParams and initCompact; null until then. */
    public byte[] rollParams;
    public byte[] staticParams;

    /** Live parameter changes recorded by the sequencer, one entry per byte parameter. */
    public ModifierArray envelope;

    /** Bars in use, as last told by setRevision. */
    public int barCount = 1;
    /** Output factor set by setGain. */
    public float gain = 1.0f;
    /** Steps per beat, as last told by changeMode. */
    public int rate = 4;

    /** Values kept by resetValues / resetFlags until restoreValues / restoreFlags. */
    public byte[] savedRoll;
    public byte[] savedStatic;

    public Engine2(int rows, int cols, int rollCount, int staticCount) {
        this.rows = rows;
        this.cols = cols;
        this.rollCount = rollCount;
        this.staticCount = staticCount;
        cells = new Cell[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                cells[i][j] = new Cell(rollCount);
            }
        }
    }

    /** Creates rollParams with the part's default byte parameters. */
    public abstract void initParams();

    /** Creates staticParams with the part's default flag parameters. */
    public abstract void initCompact();

    /** Sends the arrays to the sound engine. */
    public abstract void applyParams();

    /** Reads the sound engine's values into the arrays that exist. */
    public abstract void readParams();

    /** Sends one byte parameter to the sound engine (used while steps play). */
    public abstract void sendParam(int index, byte value);

    public void resetDefaults() {
        initParams();
        initCompact();
    }

    /** Sends the stored values to the sound engine. */
    public void commit() {
        ensureParams();
        applyParams();
    }

    /** Reads the live values back from the sound engine. */
    public void refresh() {
        readParams();
    }

    /** Default parameters and no steps. */
    public void reset() {
        resetDefaults();
        reset(0);
    }

    /** Empties every step of the bars from fromBar on. */
    public void reset(int fromBar) {
        for (int i = fromBar; i < rows; i++) {
            for (Cell cell : cells[i]) {
                cell.clearCell();
            }
        }
    }

    /** Empties every step; the parameters stay. */
    public void finish() {
        reset(0);
    }

    /** Puts the note fields of every step back to their defaults (see Cell.resetState). */
    public void resetState() {
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                cell.resetState();
            }
        }
    }

    public void resetFirstLevel() {
        barCount = 1;
    }

    public void setRevision(int bars) {
        barCount = bars;
    }

    public void setGain(float factor) {
        gain = factor;
    }

    /** Keeps the new step rate; the other values of the rate change are not used by a part. */
    public void changeMode(int oldRate, int newRate, int rand, int smooth, float soft, int morph,
        int stability, float variance) {
        rate = newRate;
    }

    /** Sends the values again, for example after a tempo change. */
    public void refreshScale() {
        commit();
    }

    /**
     * Copies bar from onto bar to: mode 1 copies the note fields only, mode 2 the per-step values
     * only, any other mode both.
     */
    public void applyRoute(int from, int to, int mode) {
        for (int j = 0; j < cols; j++) {
            cells[to][j].copyFrom(cells[from][j], mode != 2, mode != 1);
        }
    }

    /** Unsets the per-step value of param in the area. */
    public void setValue(int param, int bars, int steps) {
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < steps; j++) {
                cells[i][j].params[param] = Cell.NONE;
            }
        }
    }

    /** Writes the part's own value of param into every step of the area. */
    public void applyLevel(int param, int bars, int steps) {
        ensureParams();
        byte value = rollParams[param];
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < steps; j++) {
                cells[i][j].params[param] = value;
            }
        }
    }

    /** Gives every unset step of param the last value set before it in the area. */
    public void applyBlend(int param, int bars, int steps) {
        byte last = Cell.NONE;
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < steps; j++) {
                byte[] params = cells[i][j].params;
                if (params[param] != Cell.NONE) {
                    last = params[param];
                } else {
                    params[param] = last;
                }
            }
        }
    }

    /** The first per-step value of the level parameter (0) in bar, or -128 if none is set. */
    public byte getLevel(int bar, int bars, int steps) {
        if (bar > bars - 1) return Cell.NONE;
        for (int j = 0; j < steps; j++) {
            byte value = cells[bar][j].params[0];
            if (value != Cell.NONE) return value;
        }
        return Cell.NONE;
    }

    /**
     * The value of param in effect at (bar, step): the nearest value set at or before it, going
     * back through the area and wrapping to its end; -128 if the area sets none.
     */
    public byte valueAt(int param, int bar, int step, int bars, int steps) {
        int total = bars * steps;
        int pos = bar * steps + step;
        for (int k = 0; k < total; k++) {
            int p = ((pos - k) % total + total) % total;
            byte value = cells[p / steps][p % steps].params[param];
            if (value != Cell.NONE) return value;
        }
        return Cell.NONE;
    }

    /** As valueAt, for the 14-bit control at params[control] and params[control + 1]. */
    public short findValue(int control, int bar, int step, int bars, int steps) {
        int total = bars * steps;
        int pos = bar * steps + step;
        for (int k = 0; k < total; k++) {
            int p = ((pos - k) % total + total) % total;
            short value = cells[p / steps][p % steps].hiresValue(control);
            if (value != Cell.NONE_HIRES) return value;
        }
        return Cell.NONE_HIRES;
    }

    /** The part's own value of the 14-bit control at rollParams[control] and [control + 1]. */
    public short defaultValue(int control) {
        ensureParams();
        return (short) ((rollParams[control] << 8) | (rollParams[control + 1] & 0xFF));
    }

    /**
     * Copies the value of param at (bar, step) to the same step of other bars in use: mode 1 to
     * the bars after bar only, any other mode to every other bar.
     */
    public void propagate(int bar, int bars, int step, int param, int mode) {
        byte value = cells[bar][step].params[param];
        for (int i = mode == 1 ? bar + 1 : 0; i < bars; i++) {
            if (i != bar) {
                cells[i][step].params[param] = value;
            }
        }
    }

    /** Time a step's start offset (microTiming, 1/32 of a step) adds, for a step that long. */
    public long delayFor(byte microTiming, long stepDuration) {
        return stepDuration * microTiming / 32;
    }

    /**
     * The track velocity a step plays with: with velocityMode 0 the level value given (the part's
     * own level parameter 0 when it is -128), with any other mode full velocity (127).
     */
    public int resolveVelocity(byte velocityMode, byte level) {
        if (velocityMode != 0) return 127;
        if (level != Cell.NONE) return level;
        ensureParams();
        return rollParams[0];
    }

    /**
     * Writes param into the steps of the area, each step getting the chooser's value (0..127)
     * mapped onto min..max. With oneBar only bar is written; a non-null stepMask limits the steps
     * to those whose entry is set.
     */
    public void applyParameter(int param, int bars, int steps, PositionChooser chooser, byte min,
        byte max, boolean oneBar, int bar, boolean[] stepMask) {
        int first = oneBar ? bar : 0;
        int last = oneBar ? bar + 1 : bars;
        int count = (last - first) * steps;
        for (int i = first; i < last; i++) {
            for (int j = 0; j < steps; j++) {
                if (stepMask == null || stepMask[j]) {
                    int value = chooser.choose((i - first) * steps + j, count);
                    cells[i][j].params[param] = scale(value, min, max);
                }
            }
        }
    }

    /** As applyParameter, with the one value (0..127) for every step. */
    public void applyParameterAt(int param, int bars, int steps, int value, byte min, byte max,
        boolean oneBar, int bar, boolean[] stepMask) {
        byte scaled = scale(value, min, max);
        int first = oneBar ? bar : 0;
        int last = oneBar ? bar + 1 : bars;
        for (int i = first; i < last; i++) {
            for (int j = 0; j < steps; j++) {
                if (stepMask == null || stepMask[j]) {
                    cells[i][j].params[param] = scaled;
                }
            }
        }
    }

    /** Steps every byte parameter by direction, kept within 0..100. */
    public void adjustParams(int direction) {
        ensureParams();
        for (int i = 0; i < rollCount; i++) {
            rollParams[i] = (byte) Math.max(0, Math.min(100, rollParams[i] + direction));
        }
    }

    /** Steps every flag parameter by direction, kept within 0..1. */
    public void adjustBytes(int direction) {
        ensureParams();
        for (int i = 0; i < staticCount; i++) {
            staticParams[i] = (byte) Math.max(0, Math.min(1, staticParams[i] + direction));
        }
    }

    /** Keeps the byte parameters for restoreValues and sets the defaults. */
    public void resetValues() {
        ensureParams();
        savedRoll = rollParams.clone();
        initParams();
    }

    public void restoreValues() {
        if (savedRoll != null) {
            rollParams = savedRoll;
            savedRoll = null;
        }
    }

    /** Keeps the flag parameters for restoreFlags and sets the defaults. */
    public void resetFlags() {
        ensureParams();
        savedStatic = staticParams.clone();
        initCompact();
    }

    public void restoreFlags() {
        if (savedStatic != null) {
            staticParams = savedStatic;
            savedStatic = null;
        }
    }

    /** Makes this part a copy of src (same kind of part): parameters, steps and settings. */
    public void copyFrom(Engine2 src) {
        rollParams = src.rollParams != null ? src.rollParams.clone() : null;
        staticParams = src.staticParams != null ? src.staticParams.clone() : null;
        int bars = Math.min(rows, src.rows);
        int steps = Math.min(cols, src.cols);
        for (int i = 0; i < bars; i++) {
            for (int j = 0; j < steps; j++) {
                Cell cell = cells[i][j];
                cell.copyFrom(src.cells[i][j], true, true);
                cell.selected = src.cells[i][j].selected;
            }
        }
        barCount = src.barCount;
        gain = src.gain;
        rate = src.rate;
    }

    /** Creates the arrays that do not exist yet. */
    protected void ensureParams() {
        if (rollParams == null) initParams();
        if (staticParams == null) initCompact();
    }

    /**
     * Sends every byte parameter as it stands at (bar, step): the step's own value, else the
     * part's value.
     */
    protected void sendStep(int bar, int step) {
        ensureParams();
        byte[] values = cells[bar][step].params;
        for (int i = 0; i < rollCount; i++) {
            sendParam(i, values[i] != Cell.NONE ? values[i] : rollParams[i]);
        }
    }

    /** Clears the live pad state of every step. */
    protected void clearLiveState() {
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                cell.commit();
                cell.lit = false;
                cell.mode = -1;
            }
        }
    }

    /** Separate copies of the first count steps of row. */
    public static Cell[] copyRow(Cell[] row, int count) {
        Cell[] copy = new Cell[count];
        for (int j = 0; j < count; j++) {
            copy[j] = row[j].snapshot();
        }
        return copy;
    }

    /** Maps a controller value 0..127 onto min..max. */
    public static byte scale(int value, byte min, byte max) {
        return (byte) (min + (max - min) * value / 127);
    }

    @Override
    public void clearParameter(int param) {
        setValue(param, rows, cols);
    }

    @Override
    public void resetParameter(int param) {
        ensureParams();
        byte[] values = rollParams;
        initParams();
        byte value = rollParams[param];
        rollParams = values;
        rollParams[param] = value;
    }

    // Selection lists
    /** The split selection list's edit of one parameter of the part: it is reset (resetParameter). */
    public void setMode(int param) {
        resetParameter(param);
    }
}
