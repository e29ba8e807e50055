package unnamed;

/** A window function: the weight of each sample index in a window of a given size. */
public abstract class WindowFunction {

    public abstract float windowValue(int size, int index);

    public static double cos(double x) {
        return Math.cos(x);
    }
}
