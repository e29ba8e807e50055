package unnamed;

/**
 * What a copy between patterns (GridOps.merge) takes. useA, useB and useC choose the channel
 * groups whose parts are copied whole (sound, flags, inserts and steps): A the drum tracks, B the
 * synth tracks, C the mix (buses, sends, master and the global track). includeNotes,
 * includeVelocity and includeTiming choose step fields that are copied for the tracks of the
 * groups not chosen: the notes (on/off, accent, gate, slide, condition, the notes of a synth
 * step and the pitch), the velocities and the start offsets (microTiming).
 */
public class NoteMask {
    public boolean useA;
    public boolean useB;
    public boolean useC;

    public boolean includeNotes;
    public boolean includeVelocity;
    public boolean includeTiming;

    public NoteMask(boolean all) {
        useA = all;
        useB = all;
        useC = all;
    }

    /** A separate mask with the same choices. */
    public NoteMask copy() {
        NoteMask mask = new NoteMask(false);
        mask.useA = useA;
        mask.useB = useB;
        mask.useC = useC;
        mask.includeNotes = includeNotes;
        mask.includeVelocity = includeVelocity;
        mask.includeTiming = includeTiming;
        return mask;
    }

    /** True when the mask chooses nothing: no group and no step field. */
    public boolean isEmpty() {
        return !useA && !useB && !useC && !includeNotes && !includeVelocity && !includeTiming;
    }

    /** Chooses nothing. */
    public void clear() {
        useA = false;
        useB = false;
        useC = false;
        includeNotes = false;
        includeVelocity = false;
        includeTiming = false;
    }
}
