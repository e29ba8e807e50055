/*
 * Holds five final flags, set once by the constructor, so a mask's choices cannot change after it
 * is made.
 */
package unnamed;

/** Which pattern settings a copy between patterns takes. */
public class ParamMask {
    public final boolean copyOffsets;
    public final boolean copyGain;
    public final boolean copyPan;
    public final boolean copyTranspose;
    public final boolean copyLength;

    /**
     * Arguments map to fields in order (offsets, gain, pan, transpose, length), so swapping two
     * booleans silently swaps the settings taken.
     */
    public ParamMask(boolean copyOffsets, boolean copyGain, boolean copyPan, boolean copyTranspose, boolean copyLength) {
        this.copyOffsets = copyOffsets;
        this.copyGain = copyGain;
        this.copyPan = copyPan;
        this.copyTranspose = copyTranspose;
        this.copyLength = copyLength;
    }
}
