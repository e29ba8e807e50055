/*
 * Holds a grid of step cells and two byte arrays of effect settings for one track, and keeps them
 * in step with a RhythmicFilterEffect engine. The cell editors (rotate, shift, transpose, mirror,
 * randomize, velocity mutation) rewrite cells in place through resetCell and copyCell. Those two
 * move a cell's params[14] and its selection, and also its active, accent, velocity, gate and
 * slide fields when asked. readParams pulls live engine values into rollParams and staticParams,
 * and applyParams pushes them back, with index 15 kept in savedTone instead of the engine.
 * onAttach installs midiState into the engine and applies the arrays; previewSpec swaps in a trial
 * state that restoreSpec undoes and commitSpec keeps.
 */
package unnamed;

public abstract class GridBase2 extends GridBase implements Playable2 {

    public boolean attached = false;                  // set by onAttach, cleared by onLoad

    public SampleInfo pendingSpec;                    // spec being previewed until restored or committed

    public MidiState midiState;

    /**
     * applyFlags (for flags 0 and 1) and reset both set these two back together, to 0 and true.
     */
    public int tickCount = 0;
    public boolean needsRefresh = true;

    public SampleInfo spec;                           // sample spec for this module
    public byte savedTone = 0;                        // value of param 15, kept here instead of in the engine

    public boolean reloadPending = false;             // set by onPause, consumed by flushReload

    /**
     * initParams writes roll indices up to 32 and initCompact writes static indices up to 13, so
     * rollCount must be at least 33 and staticCount at least 14 for them to run.
     */
    public GridBase2(int rows, int cols, Config config, ModifierArray[] modifiers) {
        super(rows, cols, 33, 14, config, modifiers);
    }

    /**
     * When allCells is true, only a selected cell is reset and an unselected one is left
     * untouched. A reset cell loses its params and its selection, and clearFields also runs when
     * keepPitch is true.
     */
    public static void resetCell(Cell cell, boolean keepPitch, boolean allCells) {
        if (allCells && !cell.selected) return;

        cell.clearParams();
        cell.selected = false;
        if (keepPitch) cell.clearFields();
    }

    /**
     * Resets only the first skip cells of the row, so skip must not exceed slots.length.
     */
    public static void resetRow(Cell[] slots, int skip, boolean keepPitch, boolean allCells) {
        for (int i = 0; i < skip; i++) {
            resetCell(slots[i], keepPitch, allCells);
        }
    }

    /**
     * Moves rather than copies: params[14] and the selection go to dst and are cleared in src.
     * dst's other params are cleared first, so only params[14] arrives. With allCells true, an
     * unselected source is skipped and dst keeps its old contents.
     */
    public static void copyCell(Cell src, Cell dst, boolean keepPitch, boolean allCells) {
        if (allCells && !src.selected) return;

        dst.clearParams();

        dst.params[14] = src.params[14];
        src.clearParams();

        dst.selected = src.selected;
        src.selected = false;

        // With keepPitch the per-step fields travel as well, and clearFields then runs on src.
        if (keepPitch) {
            dst.clearFields();

            dst.active = src.active;
            dst.accent = src.accent;
            dst.velocity = src.velocity;
            dst.gate = src.gate;
            dst.slide = src.slide;
            src.clearFields();
        }
    }

    /**
     * Neither this nor loadSpecWithOptions puts the state into the engine; onAttach does that from
     * midiState.
     */
    public void loadSpec(SampleInfo spec) {
        midiState = SampleValidator.buildState(this, spec, false, null);
        this.spec = spec;
    }

    public void loadSpecWithOptions(SampleInfo spec, ProgressListener listener) {
        midiState = SampleValidator.buildState(this, spec, true, listener);
        this.spec = spec;
    }

    @Override
    public void applyParams() {
        // The compact layout touches only the indices listed in COMPACT_PITCH and COMPACT_FLAG,
        // while the full layout walks every index. Both arrays must be non-null; onAttach
        // allocates them before calling this.
        if (Config.compactLayout) {
            for (int i : RhythmicFilterEffect.COMPACT_PITCH) {

                // Index 15 never reaches the engine: its value lives in savedTone, and readParams
                // copies it back into the array.
                if (i == 15) {
                    savedTone = rollParams[i];
                } else {
                    engine.setParameterByte(i, rollParams[i]);
                }
            }

            for (int i : RhythmicFilterEffect.COMPACT_FLAG) {
                engine.setStaticParameter(i, staticParams[i]);
            }
        } else {
            for (int i = 0; i < rollCount; i++) {
                if (i == 15) {
                    savedTone = rollParams[i];
                } else {
                    engine.setParameterByte(i, rollParams[i]);
                }
            }
            for (int i = 0; i < staticCount; i++) {
                engine.setStaticParameter(i, staticParams[i]);
            }
        }
    }

    @Override
    public void readParams() {
        // Mirror of applyParams. A null array is skipped, so calling this before initParams or
        // initCompact leaves nothing to fill.
        if (Config.compactLayout) {
            if (rollParams != null) {
                for (int i : RhythmicFilterEffect.COMPACT_PITCH) {
                    if (i == 15) {
                        rollParams[i] = savedTone;
                    } else {
                        rollParams[i] = engine.getParameterByte(i);
                    }
                }
            }
            if (staticParams != null) {
                for (int i : RhythmicFilterEffect.COMPACT_FLAG) {
                    staticParams[i] = engine.getFlagByte(i);
                }
            }
        } else {
            if (rollParams != null) {
                for (int i = 0; i < rollCount; i++) {
                    if (i == 15) {
                        rollParams[i] = savedTone;
                    } else {
                        rollParams[i] = engine.getParameterByte(i);
                    }
                }
            }
            if (staticParams != null) {
                for (int i = 0; i < staticCount; i++) {
                    staticParams[i] = engine.getFlagByte(i);
                }
            }
        }
    }

    @Override
    public void initParams() {
        // Allocates a new array on each call, so a reference to the old array, like the one
        // softReset holds, keeps the old values.
        rollParams = new byte[rollCount];

        rollParams[0] = 10;
        rollParams[4] = 100;
        rollParams[3] = 0;
        rollParams[1] = 85;
        rollParams[31] = 0;
        rollParams[27] = 85;
        rollParams[5] = 0;
        rollParams[32] = 0;
        rollParams[2] = 0;
        rollParams[6] = 0;
        rollParams[7] = 0;
        rollParams[8] = 0;
        rollParams[16] = 50;
        // Index 9 starts at -1, the low end of the -1..2 cycle that adjustParams uses for it.
        rollParams[9] = -1;
        rollParams[10] = 0;
        rollParams[11] = 50;
        rollParams[12] = 25;
        rollParams[13] = 0;
        rollParams[14] = 60;
        rollParams[15] = 0;
        rollParams[17] = 0;
        rollParams[18] = 0;
        rollParams[19] = 0;
        rollParams[20] = 50;
        rollParams[21] = 0;
        rollParams[22] = 0;
        rollParams[23] = 100;
        rollParams[24] = 0;
        rollParams[25] = 0;
        rollParams[26] = 0;
        rollParams[28] = 0;
        rollParams[29] = 30;
        rollParams[30] = 50;
    }

    @Override
    public void initCompact() {
        // Every flag starts at 0.
        staticParams = new byte[staticCount];

        staticParams[0] = 0;
        staticParams[1] = 0;
        staticParams[7] = 0;
        staticParams[12] = 0;
        staticParams[2] = 0;
        staticParams[3] = 0;
        staticParams[4] = 0;
        staticParams[5] = 0;
        staticParams[6] = 0;
        staticParams[13] = 0;
        staticParams[9] = 0;
        staticParams[8] = 0;
        staticParams[10] = 0;
        staticParams[11] = 0;
    }

    // restores the defaults but keeps params 0, 9, 15 and flag 7
    public void softReset() {
        // The engine is read first so that the kept values are the live ones, not stale array
        // contents. Both arrays must already exist: readParams skips nulls, but the next lines
        // index them.
        readParams();
        byte[] params = this.rollParams;
        byte param0 = params[0];
        byte param9 = params[9];
        byte param15 = params[15];
        byte flag7 = staticParams[7];
        // initParams replaces the array, so the old values survive only in the locals saved above.
        initParams();
        byte[] fresh = this.rollParams;
        // Params 1 and 27 become 100 rather than the 85 set by initParams. Nothing here reaches
        // the engine until applyParams runs.
        fresh[1] = 100;
        fresh[27] = 100;
        fresh[0] = param0;
        fresh[9] = param9;
        fresh[15] = param15;
        initCompact();
        staticParams[7] = flag7;
    }

    /**
     * Like softReset, but keeps nothing from the engine and forces param 0 to 0 instead of its
     * default 10. The engine is untouched until applyParams runs, as resetSettings does.
     */
    public void hardReset() {
        initParams();
        byte[] params = this.rollParams;
        params[1] = 100;
        params[27] = 100;
        params[0] = 0;
        initCompact();
    }

    @Override
    public void applyFlags(int flag, boolean dryWetMod, boolean filterMod, boolean delayMod, int[] modBehavior) {
        super.applyFlags(flag, dryWetMod, filterMod, delayMod, modBehavior);

        // reset the tick state for flags 0 and 1
        if (flag == 0 || flag == 1) {
            tickCount = 0;
            needsRefresh = true;
        }
    }

    @Override
    public void reset() {
        super.reset();
        tickCount = 0;
        needsRefresh = true;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        // The engine must be a RhythmicFilterEffect, or this cast throws ClassCastException.
        RhythmicFilterEffect effect = (RhythmicFilterEffect) engine;

        // capture flags 8 and 10 and the rate before the swap
        boolean hadStutter = effect.getFlagByte(8) == 1;
        boolean hadAccent = effect.getFlagByte(10) == 1;
        float oldRate = effect.getCurrentRate();

        // Allocated before applyParams runs, because it reads both arrays without null checks.
        if (rollParams == null) initParams();
        if (staticParams == null) initCompact();

        // AppFlags.legacySync chooses between swapping midiState into the engine's streams and
        // resetting the streams onto it.
        if (AppFlags.legacySync) {
            effect.swapStreamState(midiState);
        } else {
            effect.resetStreams(midiState);
        }

        applyParams();

        // flush the delay only if one of them changed
        boolean nowStutter = staticParams[8] == 1;
        // The stutter check reads the array value just applied, while the accent flag and the rate
        // are read back from the engine. Example: flag 8 going from 0 to 1, with accent and rate
        // unchanged, still flushes; if nothing changed, there is no flush.
        boolean nowAccent = effect.getFlagByte(10) == 1;
        float newRate = effect.getCurrentRate();

        if (nowStutter != hadStutter || nowAccent != hadAccent || newRate != oldRate) {
            effect.flushDelay();
        }

        // midiState has just replaced any previewed state in the engine, so the preview is
        // dropped; restoreSpec and commitSpec then do nothing.
        pendingSpec = null;

        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Missing arrays are allocated so that pushParams, which indexes both without checks, can
        // write them to the engine.
        if (rollParams == null) initParams();
        if (staticParams == null) initCompact();

        pushParams();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Adopts the state the engine currently holds as this track's own, then pulls the
        // settings. attached stays false until the next onAttach.
        midiState = ((RhythmicFilterEffect) engine).activeState.state;
        readParams();
        attached = false;
    }

    @Override
    public boolean hasActiveCell(int offset, int style) {
        Cell[][] grid = this.cells;
        // Scans the first offset rows and style columns; neither may exceed the grid's dimensions.
        for (int i = 0; i < offset; i++) {
            for (int j = 0; j < style; j++) {
                if (grid[i][j].active) return true;
            }
        }
        return false;
    }

    @Override
    public void resetPlayers(int rows, int cols) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                cells[i][j].clearCell();
            }
        }
    }

    /**
     * Returns the first params[14] in row edit, among its first style cells, that is not -128.
     * -128 is treated as unset, and it is also returned when edit lies outside the first offset
     * rows or the row holds no value.
     */
    public byte firstValue(int edit, int offset, int style) {
        if (edit > offset - 1) return -128;

        Cell[][] grid = this.cells;
        for (int i = 0; i < style; i++) {
            byte pitch = grid[edit][i].params[14];
            if (pitch == -128) continue;
            return pitch;
        }

        return -128;
    }

    /**
     * Unset cells never lower the result: while min is -128 any pitch replaces it, and afterwards
     * only smaller set pitches do. Example: -128, 60, 48 gives 60, then 48. With variation only
     * selected cells count; if no cell has a pitch, the engine's param 14 is returned.
     */
    public byte findMin(int offset, int style, boolean variation) {
        byte min = -128, pitch;

        for (int i = 0; i < offset; i++) {
            for (int j = 0; j < style; j++) {
                Cell cell = cells[i][j];
                if (variation && !cell.selected) continue;
                pitch = cell.params[14];
                if (min == -128) {
                    min = pitch;
                } else if (pitch != -128 && pitch < min) {
                    min = pitch;
                }
            }
        }

        if (min == -128) min = engine.getParameterByte(14);
        return min;
    }

    /**
     * Same scan as findMin with the comparison reversed: -128, 60, 72 yields 72. A grid with no
     * set pitch falls back to the engine's param 14.
     */
    public byte findMax(int offset, int style, boolean variation) {
        byte max = -128, pitch;

        for (int i = 0; i < offset; i++) {
            for (int j = 0; j < style; j++) {
                Cell cell = cells[i][j];
                if (variation && !cell.selected) continue;

                pitch = cell.params[14];
                if (max == -128) {
                    max = pitch;
                } else if (pitch != -128 && pitch > max) {
                    max = pitch;
                }
            }
        }

        if (max == -128) max = engine.getParameterByte(14);
        return max;
    }

    /**
     * Same block as hasActiveCell, but tests hasContent instead of active.
     */
    public boolean hasAnyCell(int offset, int style) {
        Cell[][] grid = this.cells;
        for (int i = 0; i < offset; i++) {
            for (int j = 0; j < style; j++) {
                if (grid[i][j].hasContent()) return true;
            }
        }
        return false;
    }

    /**
     * Walks the block backwards from [edit-1][style-1] and snapshots that last cell first. Each
     * other cell then moves one step later, and the saved cell lands in [0][0]. Example: one row A
     * B C D becomes D A B C. With variation, copyCell moves only selected cells. edit and style
     * must be at least 1.
     */
    public void rotateLeft(int edit, int style, boolean effect, boolean variation) {
        Cell first = null;
        for (int i = edit - 1; i >= 0; i--) {
            int stop = style - 1;

            for (int j = style - 1; j >= 0; j--) {
                // The first cell visited is the block's very last one. Every later cell at column
                // style-1 moves to column 0 of row i+1, which exists because the last cell of row
                // edit-1 went to the snapshot.
                if (first == null) {
                    first = cells[i][j].snapshot();
                    resetCell(cells[i][j], effect, variation);
                } else if (j < stop) {
                    copyCell(cells[i][j], cells[i][j + 1], effect, variation);
                } else copyCell(cells[i][j], cells[i + 1][0], effect, variation);
            }
        }
        // copyCell clears the snapshot, which is a separate object from the grid cell it was taken
        // from.
        copyCell(first, cells[0][0], effect, variation);
    }

    /**
     * Mirror of rotateLeft: saves [0][0], moves each cell one step earlier and puts the saved cell
     * into [edit-1][style-1]. Column 0 moves into the previous row's last column. Example: A B C D
     * becomes B C D A.
     */
    public void rotateRight(int edit, int style, boolean effect, boolean playing) {
        Cell tail = null;

        for (int i = 0; i < edit; i++) {
            for (int j = 0; j < style; j++) {
                if (tail == null) {
                    tail = cells[i][j].snapshot();
                    resetCell(cells[i][j], effect, playing);
                } else {
                    Cell[] grid = cells[i];
                    if (j > 0) {
                        copyCell(grid[j], grid[j - 1], effect, playing);
                    } else copyCell(cells[i][j], cells[i - 1][style - 1], effect, playing);
                }
            }
        }

        copyCell(tail, cells[edit - 1][style - 1], effect, playing);
    }

    /**
     * Saves and clears the last row, moves each row i to row i+1, then puts the saved row into row
     * 0: R0 R1 R2 becomes R2 R0 R1. fields and allCells pass through to resetRow and copyCell.
     */
    public void shiftUpRows(int rows, int cols, boolean fields, boolean allCells) {
        Cell[] first = null;

        for (int i = rows - 1; i >= 0; i--) {
            if (first == null) {
                first = copyRow(cells[i], cols);
                resetRow(cells[i], cols, fields, allCells);
            } else {
                for (int j = 0; j < cols; j++) {
                    copyCell(cells[i][j], cells[i + 1][j], fields, allCells);
                }
            }
        }

        for (int k = 0; k < cols; k++) {
            copyCell(first[k], cells[0][k], fields, allCells);
        }
    }

    /**
     * Saves and clears row 0, moves each row i to row i-1, then puts the saved row into the last
     * row: R0 R1 R2 becomes R1 R2 R0.
     */
    public void shiftDownRows(int rows, int cols, boolean fields, boolean allCells) {
        Cell[] first = null;

        for (int i = 0; i < rows; i++) {
            if (first == null) {
                first = copyRow(cells[i], cols);
                resetRow(cells[i], cols, fields, allCells);
            } else {
                for (int j = 0; j < cols; j++) {
                    copyCell(cells[i][j], cells[i - 1][j], fields, allCells);
                }
            }
        }

        for (int k = 0; k < cols; k++) {
            copyCell(first[k], cells[rows - 1][k], fields, allCells);
        }
    }

    /**
     * Only cells with a set pitch change, and with active only selected ones. The byte cast wraps
     * rather than clamps: 60 - 12 gives 48, but -120 - 12 gives 124.
     */
    public void transposeDown(int editLine, int style, boolean active, int interval) {
        for (int i = 0; i < editLine; i++) {
            for (int j = 0; j < style; j++) {
                Cell cell = cells[i][j];
                byte[] params = cell.params;
                byte pitch = params[14];

                if (pitch != -128 && (!active || cell.selected)) {

                    params[14] = (byte) (pitch - interval);
                }
            }
        }

        // The engine's param 14 moves only while it is above 12: 12 stays put, while 13 with an
        // interval of 12 drops to 1.
        byte pitch = engine.getParameterByte(14);
        if (pitch > 12) {
            engine.setParameterByte(14, (byte) (pitch - interval));
        }
    }

    public void transposeUp(int editLine, int style, boolean active, int interval) {
        for (int i = 0; i < editLine; i++) {
            for (int j = 0; j < style; j++) {
                Cell cell = cells[i][j];
                byte[] params = cell.params;
                byte pitch = params[14];

                if (pitch != -128 && (!active || cell.selected)) {

                    params[14] = (byte) (pitch + interval);
                }
            }
        }

        byte pitch = engine.getParameterByte(14);
        // The engine's param 14 moves only while it is below 108: 107 with an interval of 12 rises
        // to 119.
        if (pitch < 108) {
            engine.setParameterByte(14, (byte) (pitch + interval));
        }
    }

    /**
     * Swaps cell [i][j] with [k][stop], where k counts down from the last row and stop counts down
     * from the last column, so the block is mirrored end to end. params[14] always swaps; the
     * other fields swap only with variation.
     */
    public void rotate180(int edit, int style, boolean variation) {
        int k = edit - 1;

        for (int i = 0; i <= k; i++, k--) {
            int stop = style - 1;

            for (int j = 0; j < style; j++) {
                // On the middle row (k == i) the walk stops at the centre so that pairs are not
                // swapped back. With style 4, columns 0 and 3, then 1 and 2 swap, and j = 2
                // breaks.
                if (k == i && j >= stop) break;
                Cell cell1 = cells[i][j];
                Cell cell2 = cells[k][stop];
                byte pitch1 = cell1.params[14];
                boolean active1 = cell1.active;
                boolean accent1 = cell1.accent;
                byte velocity1 = cell1.velocity;
                byte gate1 = cell1.gate;
                byte slide1 = cell1.slide;

                byte pitch2 = cell2.params[14];
                boolean active2 = cell2.active;
                boolean accent2 = cell2.accent;
                byte velocity2 = cell2.velocity;
                byte gate2 = cell2.gate;
                byte slide2 = cell2.slide;

                cell1.params[14] = pitch2;
                cell2.params[14] = pitch1;

                if (variation) {
                    cell1.active = active2;
                    cell1.accent = accent2;
                    cell1.velocity = velocity2;
                    cell1.gate = gate2;
                    cell1.slide = slide2;

                    cell2.active = active1;
                    cell2.accent = accent1;
                    cell2.velocity = velocity1;
                    cell2.gate = gate1;
                    cell2.slide = slide1;
                }
                stop--;
            }
        }
    }

    public void randomizeCells(int rows, int offset, int style, boolean currentRow, boolean orbitSubset, boolean active, int index, boolean[] playing) {
        // With active, only the row at index is touched; otherwise rows 0 to rows-1 are. offset is
        // the column count here. orbitSubset writes a pitch of (style+1)*12 plus 0..11, so style 3
        // gives 48..59.
        int row = active ? 1 : rows, start = active ? index : 0, chord = 0, accentRun = 0;

        for (int i = start; i < start + row; i++) {
            for (int j = 0; j < offset; j++) {
                if (orbitSubset) {
                    byte pitch = (byte) ((style + 1) * 12 + Engine2.random.nextInt(12));
                    cells[i][j].params[14] = pitch;
                }

                // currentRow sets each cell's active state from a random draw. A false draw leaves
                // the cell inactive, runs resetState and clears accent. A true draw makes the cell
                // active, runs resetState, then picks its accent.
                if (currentRow) {
                    boolean pick = Engine2.random.nextBoolean();
                    boolean enter = pick;

                    while (true) {
                        if (!enter) {
                            chord++;
                            enter = true;
                            continue;
                        }
                        if (!pick && chord < 1) {
                            pick = Engine2.random.nextBoolean();

                            if (!pick) {
                                enter = false;
                                continue;
                            }
                        }

                        if (!pick) chord = 0;

                        Cell cell = cells[i][j];
                        cell.active = pick;
                        if (pick) {
                            cell.resetState();

                            // limit runs of accented cells
                            boolean accent = Engine2.random.nextBoolean();
                            // accentRun carries over between cells for the whole call. From 0, a
                            // first true draw counts 1 and forces a second draw: true again
                            // accents the cell and resets the count to 0, while false leaves the
                            // cell unaccented and the count at 1. At 1, the next cell's first true
                            // draw accents it at once. A first false draw never accents and leaves
                            // the count unchanged.
                            boolean enterAccent = !accent;

                            while (true) {
                                if (!enterAccent) {
                                    accentRun++;
                                    enterAccent = true;
                                    continue;
                                }
                                if (accent && accentRun < 2) {
                                    accent = Engine2.random.nextBoolean();

                                    if (accent) {
                                        enterAccent = false;
                                        continue;
                                    }
                                }

                                if (accent) accentRun = 0;
                                cells[i][j].accent = accent;
                                break;
                            }
                            break;
                        }
                        cell.resetState();
                        cells[i][j].accent = false;
                        break;
                    }
                }
            }
        }

        // refreshRange runs only in the single-row case.
        if (active) {
            refreshRange(index, rows, -1, playing);
        }
    }

    /**
     * Each active cell in the first edit rows and style columns gets a random offset from -step to
     * step. At a limit, a step outward is turned back at half size: velocity 127 with +6 becomes
     * -3, giving 124. The sum is then clamped to 1..127, so 5 - 9 gives 1. Returns true if any
     * active cell was visited, even when its offset was 0.
     */
    public boolean mutateVelocity(int edit, int style, int step) {
        boolean changed = false;
        byte velocity;
        int signed;
        for (int i = 0; i < edit; i++) {
            for (int j = 0; j < style; j++) {
                Cell cell = cells[i][j];
                if (cell.active) {
                    velocity = cell.velocity;
                    signed = Engine2.random.nextInt(step * 2 + 1) - step;

                    if (velocity == 127 && signed > 0 || velocity == 1 && signed < 0) {
                        signed = -signed / 2;
                    }
                    int sum = velocity + signed;

                    if (sum > 127) sum = 127;
                    else if (sum < 1) sum = 1;
                    cell.velocity = (byte) sum;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Writes the ids listed in ROLL_PARAM_IDS and STATIC_PARAM_IDS straight to the engine, with no
     * special handling of index 15 as applyParams has. Both arrays must be allocated.
     */
    public void pushParams() {
        RhythmicFilterEffect effect = (RhythmicFilterEffect) engine;

        for (int key : RhythmicFilterEffect.ROLL_PARAM_IDS) {
            effect.setParameterByte(key, rollParams[key]);
        }
        for (int key : RhythmicFilterEffect.STATIC_PARAM_IDS) {
            effect.setStaticParameter(key, staticParams[key]);
        }
    }

    /**
     * Inverse of pushParams over the same id lists; an unallocated array is skipped.
     */
    public void pullParams() {
        if (rollParams != null) {
            for (int i : RhythmicFilterEffect.ROLL_PARAM_IDS) {
                rollParams[i] = engine.getParameterByte(i);
            }
        }
        if (staticParams != null) {
            for (int i : RhythmicFilterEffect.STATIC_PARAM_IDS) {
                staticParams[i] = engine.getFlagByte(i);
            }
        }
    }

    /**
     * readParams runs first so that the live settings survive the swap. The preview state replaces
     * the engine's active state, while midiState keeps the committed one, and applyParams
     * reapplies the settings to the new state. Both arrays must be allocated.
     */
    public void previewSpec(SampleInfo spec, ProgressListener listener) {
        readParams();
        ((RhythmicFilterEffect) engine).activeState.state = SampleValidator.buildPreviewState(this, spec, false, true, listener);
        applyParams();
        pendingSpec = spec;
    }

    /**
     * Does nothing without a pending preview. Otherwise, if the preview shares the committed
     * spec's key, the state is rebuilt with buildStateFrom; if not, it is built afresh from spec.
     * It is then installed in the engine and given the live settings.
     */
    public void restoreSpec() {
        if (pendingSpec == null) return;

        readParams();

        SampleValidator.clearPending();

        MidiState restored;
        if (pendingSpec != null && spec != null && pendingSpec.key.equals(spec.key)) {
            restored = SampleValidator.buildStateFrom(this, spec, false, false, true, null);
        } else {
            restored = SampleValidator.buildState(this, spec, false, null);
        }

        ((RhythmicFilterEffect) engine).activeState.state = restored;
        applyParams();
        pendingSpec = null;
    }

    /**
     * Keeps the previewed state: the engine's current state becomes midiState. Then, depending on
     * isCached, the validator either reuses its cached data or drops its pending data.
     */
    public void commitSpec() {
        if (pendingSpec == null) return;
        spec = pendingSpec;
        pendingSpec = null;
        midiState = ((RhythmicFilterEffect) engine).activeState.state;

        if (SampleValidator.isCached(spec.key)) {
            SampleValidator.reuseCached();
        } else {
            SampleValidator.clearPending();
        }
    }

    @Override
    public void setState(MidiState state, SampleInfo spec) {
        // onAttach is what installs midiState into the engine, so a detached track only stores the
        // new state until its next attach.
        this.midiState = state;
        this.spec = spec;

        // re-run onAttach if attached
        if (attached) onAttach();
    }

    /**
     * readParams runs first so that onAttach reapplies the live settings, not stale array
     * contents, to the newly built state. Each note in slots is refreshed before that state is
     * built.
     */
    public void setSpecAndPush(SampleInfo spec, ProgressListener listener) {
        readParams(); // flush live effect values into arrays
        for (Note note : slots) note.refresh();
        midiState = SampleValidator.buildState(this, spec, false, listener);
        this.spec = spec;
        onAttach();
    }

    @Override
    public SampleInfo getSpec() {
        return spec;
    }

    @Override
    public String getLabel() {
        // Outside midiMode the label is spec.name, so spec must be set by then. The MIDI label is
        // padded with thin spaces.
        return midiMode ? "[\u2009MIDI\u2009]" : spec.name;
    }

    @Override
    public void release() {
        // midiState is cleared after the validator releases this track; spec is kept, so getSpec
        // still returns it.
        SampleValidator.releaseState(this);

        midiState = null;
    }

    @Override
    public void setVolume(float value) {
        super.setVolume(value);

        // apply the value to the engine and flush the delay
        RhythmicFilterEffect effect = (RhythmicFilterEffect) engine;
        effect.setSampleRate(value);
        effect.flushDelay();
    }

    @Override
    public void onPause() {
        super.onPause();

        // defer the flush until flushReload
        reloadPending = true;
    }

    @Override
    public void flushReload() {
        super.flushReload();
        // The flag is cleared on use, so several pauses before one flushReload still flush the
        // delay only once.
        if (reloadPending) {
            reloadPending = false;
            ((RhythmicFilterEffect) engine).flushDelay();
        }
    }

    @Override
    public void onChange(boolean paused) {
        ((RhythmicFilterEffect) engine).restartStreams();
    }

    /**
     * Steps every roll param by direction and wraps it by index: 7, 15 and 28 cycle through 0..7;
     * 6, 8 and 13 toggle between 0 and 1; 9 runs -1..2; 10 runs 0..8; all others stay within
     * 0..100. Nothing is sent to the engine.
     */
    @Override
    public void adjustParams(int direction) {
        if (rollParams == null) initParams();

        int i = 0;
        while (true) {
            if (i >= rollCount) return;

            byte current = rollParams[i];
            byte next = (byte) (current + direction);
            switch (i) {
                case 7:
                case 15:
                case 28:
                    if (next > 7) next = 0;
                    break;
                case 6:
                case 8:
                case 13:
                    if (next > 1) next = 0;
                    break;
                case 9:
                    if (next > 2) next = -1;
                    break;
                case 10:
                    if (next > 8) next = 0;
                    break;
                default:
                    // An overshoot above 100 reflects: 100 + 1 gives 101, so the value becomes 99.
                    // A byte wrap such as 127 + 1 = -128 is lifted to 0.
                    if (next > 100) next = (byte) (current - direction);
                    if (next < 0) next = 0;
            }

            rollParams[i] = next;
            i++;
        }
    }

    /**
     * Same scheme for the flags: 0 to 8, 11 and 12 toggle between 0 and 1; 10 cycles through 0..2;
     * 9 cycles through 0..6; 13 is forced to 0. Any higher index follows the 0..100 rule.
     */
    @Override
    public void adjustBytes(int direction) {
        if (staticParams == null) initCompact();

        for (int i = 0; i < staticCount; i++) {
            byte current = staticParams[i];
            byte next = (byte) (current + direction);
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                    if (next > 1) next = 0;
                    break;
                case 10:
                    if (next > 2) next = 0;
                    break;
                case 9:
                    if (next > 6) next = 0;
                    break;
                case 13:
                    next = 0;
                    break;
                default:
                    if (next > 100) next = (byte) (current - direction);
                    if (next < 0) next = 0;
            }
            staticParams[i] = next;
        }
    }

    // converts a param byte to a slider value from 0 to 127; -128 falls back to param 0
    public int toSliderValue(boolean amplitude, byte raw) {
        // A value whose sign matches amplitude (non-negative for true, negative for false) maps
        // straight to 127. Otherwise the scale comes from the engine: its stored amplitudeScale
        // for -128, computeAmplitudeScale(raw) for any other value. It is then rounded, so 0.5
        // gives 0.5 * 127 + 0.5 = 64.
        float slider;

        if (raw == -128) {
            byte onOff = engine.getParameterByte(0);
            if ((onOff >= 0) == amplitude) {
                return 127;
            }
            slider = ((RhythmicFilterEffect) engine).amplitudeScale;
        } else {
            if ((raw >= 0) == amplitude) {
                return 127;
            }
            slider = ((RhythmicFilterEffect) engine).computeAmplitudeScale(raw);
        }

        return (int) ((slider) * 127f + 0.5f);
    }

    /** Clears every step of the pattern: their values and their notes. */
    public void clearPattern() {
        // resetRow, with keepPitch true and allCells false, clears the params, selection and
        // fields of every cell whether selected or not; active is then cleared explicitly.
        for (Cell[] bar : cells) {
            resetRow(bar, bar.length, true, false);
            for (Cell cell : bar) {
                cell.active = false;
            }
        }
    }

    /** The track plays no sample any more. */
    public void clearSample() {
        // Goes through setSpecAndPush, so the empty spec is installed through onAttach at once.
        setSpecAndPush(SampleUtil.createEmpty(), null);
    }

    /** The track's sound settings go back to their defaults. */
    public void resetSettings() {
        // hardReset only fills the arrays; applyParams then sends them to the engine.
        hardReset();
        applyParams();
    }

    /** A load into the track is over: decoded samples that no track took are dropped. */
    public void finishLoad() {
        SampleValidator.finishLoad();
    }

    /** The track, now at index of its pattern, plays through the engine again. */
    public void assignTrack(int index) {
        // Re-running onAttach reinstalls midiState and the settings in the engine.
        onAttach();
    }
}
