package unnamed;

/**
 * Tempo values: rounding for display, and the fixed-point form (tenths of a beat per minute, in a
 * short) that tempo automation and hi-res tempo control use.
 */
public class TimeFormatter {

    /** value rounded to one decimal. */
    public static float format(float value) {
        return Math.round(value * 10.0F) / 10.0F;
    }

    /** A tempo as stored in a pattern: rounded to two decimals. */
    public static float tempoValue(float bpm) {
        return Math.round(bpm * 100.0F) / 100.0F;
    }

    /** bpm in tenths. */
    public static short encode(float bpm) {
        return (short) Math.round(bpm * 10.0F);
    }

    public static float decode(int tenths) {
        return tenths / 10.0F;
    }
}
