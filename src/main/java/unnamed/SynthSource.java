package unnamed;

/**
 * Render state shared by the pattern parts: offline is set while a pattern is rendered to a file
 * instead of played (the sends and the master are then rendered by the export).
 */
public class SynthSource {

    public static boolean offline = false;
}
