package unnamed;

/** Numbers as the editor's dialogs show them. */
public abstract class Formatter {

    /** A number with its sign: "+3", "0", "-2". */
    public static String signed(int value) {
        return value > 0 ? "+" + value : String.valueOf(value);
    }
}
