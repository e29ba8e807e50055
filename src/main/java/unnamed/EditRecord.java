package unnamed;

/**
 * One entry of the pattern chain, also used for the queued and the current pattern trigger: the
 * pattern index (-1 for none) and its two edit flags, start and terminal (a queued trigger cycles
 * none, start, start and terminal).
 */
public class EditRecord {
    public int index = -1;
    public boolean start;
    public boolean terminal;

    public void reset() {
        index = -1;
        start = false;
        terminal = false;
    }
}
