package unnamed;

/**
 * Maps a 0..100 control position onto 0..100 along a square curve, so the low end of a slider
 * gets finer steps: 50 gives 25, 100 gives 100.
 */
public class ValueCurve {

    public static float map(int position) {
        float x = position / 100.0f;
        return 100.0f * x * x;
    }
}
