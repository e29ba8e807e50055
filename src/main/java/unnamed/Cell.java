package unnamed;

/**
 * One step of a pattern part (cells[bar][step]): the note fields, the notes of a synth step, the
 * per-step parameter values (params[i] = -128 means the step keeps the part's own value of
 * parameter i; params[14] is the pitch) and the selection. lit, pending, queued and mode are the
 * live state of the step's pad while it is pressed and are not saved.
 */
public class Cell {

    /** Value of a per-step parameter that is not set. */
    public static final byte NONE = -128;

    public static final byte DEFAULT_VELOCITY = 127;

    /** Value of a 14-bit per-step control that is not set (two unset bytes). */
    public static final short NONE_HIRES = -32640;

    /** Notes a synth step can hold. */
    public static final int MAX_NOTES = 12;

    public boolean active;
    public boolean accent;
    public byte velocity = DEFAULT_VELOCITY;
    public byte gate;
    public byte slide;

    /** Start offset within the step, in 1/32 of a step (0..31). */
    public byte microTiming;
    /** Trig condition: 0 always plays, other codes are read by the MIDI export. */
    public byte condition;
    /** How the export combines the step velocity with the track level (see Engine2.resolveVelocity). */
    public byte velocityMode;

    /** The notes of a synth step, noteCount of them. */
    public int noteCount;
    public final short[] noteLengths = new short[MAX_NOTES];
    public final byte[] notePitches = new byte[MAX_NOTES];
    public final byte[] noteVelocities = new byte[MAX_NOTES];
    public final byte[] noteOffsets = new byte[MAX_NOTES];
    /** A mark per note that the piano roll reads along with the note. */
    public final boolean[] noteFlags = new boolean[MAX_NOTES];

    public boolean selected;

    public byte[] params;

    /** Drawn lit while its pad is held. */
    public boolean lit;
    /** Changed while its pad was held; commit makes the change final. */
    public boolean pending;
    /** A key was applied with applyMode and waits for commit. */
    public boolean queued;
    /** The key applied by the last applyMode, -1 for none. */
    public byte mode = -1;

    public Cell(int paramCount) {
        params = new byte[paramCount];
        clearParams();
    }

    /** Unsets every per-step parameter. */
    public void clearParams() {
        for (int i = 0; i < params.length; i++) {
            params[i] = NONE;
        }
    }

    /** Turns the step off, removes its notes and puts its note fields back to their defaults. */
    public void clearFields() {
        active = false;
        accent = false;
        noteCount = 0;
        resetState();
    }

    /** Puts velocity, gate, slide, timing and condition back to their defaults; on/off is kept. */
    public void resetState() {
        velocity = DEFAULT_VELOCITY;
        gate = 0;
        slide = 0;
        microTiming = 0;
        condition = 0;
        velocityMode = 0;
    }

    /**
     * Adds a note to the step: its length in steps, pitch, velocity and start offset (1/32 of a
     * step). A full step keeps its notes.
     */
    public void set(short length, byte pitch, byte velocity, byte offset) {
        if (noteCount < MAX_NOTES) {
            noteLengths[noteCount] = length;
            notePitches[noteCount] = pitch;
            noteVelocities[noteCount] = velocity;
            noteOffsets[noteCount] = offset;
            noteCount++;
        }
    }

    /** The 14-bit control stored in params[control] (high byte) and params[control + 1]. */
    public short hiresValue(int control) {
        return (short) ((params[control] << 8) | (params[control + 1] & 0xFF));
    }

    public void setControl(int control, short value) {
        params[control] = (byte) (value >> 8);
        params[control + 1] = (byte) value;
    }

    /** Empties the step completely, selection included. */
    public void clearCell() {
        clearParams();
        clearFields();
        selected = false;
    }

    /** True when the step is on, holds notes or sets any parameter. */
    public boolean hasContent() {
        if (active || noteCount > 0) return true;
        for (byte value : params) {
            if (value != NONE) return true;
        }
        return false;
    }

    /** A separate copy of this step (live pad state excluded). */
    public Cell snapshot() {
        Cell copy = new Cell(params.length);
        copy.copyFrom(this, true, true);
        copy.selected = selected;
        return copy;
    }

    /**
     * Copies the note fields (notes) and/or the per-step parameters (values) of src into this
     * step. Parameters beyond the shorter of the two arrays are left as they are.
     */
    public void copyFrom(Cell src, boolean notes, boolean values) {
        if (notes) {
            active = src.active;
            accent = src.accent;
            velocity = src.velocity;
            gate = src.gate;
            slide = src.slide;
            microTiming = src.microTiming;
            condition = src.condition;
            velocityMode = src.velocityMode;
            noteCount = src.noteCount;
            System.arraycopy(src.noteLengths, 0, noteLengths, 0, MAX_NOTES);
            System.arraycopy(src.notePitches, 0, notePitches, 0, MAX_NOTES);
            System.arraycopy(src.noteVelocities, 0, noteVelocities, 0, MAX_NOTES);
            System.arraycopy(src.noteOffsets, 0, noteOffsets, 0, MAX_NOTES);
            System.arraycopy(src.noteFlags, 0, noteFlags, 0, MAX_NOTES);
        }
        if (values) {
            System.arraycopy(src.params, 0, params, 0, Math.min(params.length, src.params.length));
        }
    }

    /** Marks the step as changed; the change is final after commit. */
    public void update() {
        pending = true;
    }

    /** Makes the pending change and the queued key final. */
    public void commit() {
        pending = false;
        queued = false;
    }

    public boolean hasPending() {
        return pending || queued;
    }

    /** Applies a tapped key to the step; it is queued until commit. */
    public void applyMode(byte key) {
        mode = key;
        queued = true;
    }

    /** Releases the key if it is the one applied last. */
    public void releaseMode(byte key) {
        if (mode == key) {
            mode = -1;
        }
    }
}
