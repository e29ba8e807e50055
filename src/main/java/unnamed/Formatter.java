package unnamed;

/** Texts of the values the sliders show. */
public abstract class Formatter {

    /** A signed value (a pan, an offset): "+" before a value above 0. */
    public static String format(int value) {
        return value > 0 ? "+" + value : String.valueOf(value);
    }
}
