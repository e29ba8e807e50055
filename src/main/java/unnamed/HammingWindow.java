/*
 * Gives the Hamming window coefficient 0.54 - 0.46·cos(2π·index/(size-1)), which is 0.08 at both
 * ends and 1.0 at the centre.
 */
package unnamed;

public class HammingWindow extends WindowFunction {
    @Override
    public float windowValue(int size, int index) {
        float twoPi = 6.2831855F;  // 2 * (float) Math.PI
        return 0.54F - 0.46F * (float) WindowFunction.cos(index * twoPi / (size - 1));
    }

    @Override
    public String toString() {
        return "Hamming Window";
    }
}
