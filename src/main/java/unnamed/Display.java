package unnamed;

/** Global display state: whether the sequencer's tracks are shown muted. */
public class Display {
    public static boolean muted;
}
