package unnamed;

import java.util.Arrays;

/**
 * Pending per-parameter byte values of one part (knob moves recorded while playing): immediate
 * values to write at the next step, deferred ones for the step after, suppressed markers, the
 * value last written and the one displaced from the following step. -128 means no value.
 */
public class ModifierArray {
    public final byte[] immediate;
    public final byte[] suppressed;
    public final byte[] deferred;
    public final byte[] written;
    public final byte[] displaced;

    public ModifierArray(int size) {
        immediate = new byte[size];
        suppressed = new byte[size];
        deferred = new byte[size];
        written = new byte[size];
        displaced = new byte[size];
        reset();
    }

    /** Drops every pending value. */
    public void reset() {
        Arrays.fill(immediate, (byte) -128);
        Arrays.fill(suppressed, (byte) -128);
        Arrays.fill(deferred, (byte) -128);
        Arrays.fill(written, (byte) -128);
        Arrays.fill(displaced, (byte) -128);
    }
}
