package unnamed;

/** Lookup tables for drawing levels. */
public class MathUtil2 {

    /**
     * Meter curve: entry i is the bar position (0 to 100) of the level i / 1000, on a decibel
     * scale from -60 dB (0) to 0 dB (100). Levels below -60 dB show as 0.
     */
    public static final float[] curve = new float[1001];

    /** A byte read as unsigned, 0..255. */
    public static float byteToUnit(byte b) {
        return b & 0xFF;
    }

    static {
        for (int i = 1; i <= 1000; i++) {
            float db = (float) (20.0 * Math.log10(i / 1000.0));
            curve[i] = db <= -60.0f ? 0.0f : (db + 60.0f) * 100.0f / 60.0f;
        }
    }

    /** The gain factor of a level change in decibels: 0 dB is 1, -6 dB about a half. */
    public static float dbToGain(float db) {
        return (float) Math.pow(10.0, db / 20.0);
    }
}
