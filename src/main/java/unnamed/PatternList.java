package unnamed;

/**
 * The pattern chain (song): entries in play order, count of them in use. Entries are made up
 * front so that recording into the chain does not allocate; an entry with index -1 is unused.
 */
public class PatternList {
    public static final int CAPACITY = 256;

    public final EditRecord[] entries = new EditRecord[CAPACITY];
    public int count;
    /** Raised on every change, so views can tell they are out of date. */
    public int version;

    public PatternList() {
        for (int i = 0; i < CAPACITY; i++) {
            entries[i] = new EditRecord();
        }
    }

    /** Appends a record; false when the chain is full. */
    public boolean add(EditRecord record) {
        if (count >= entries.length) {
            return false;
        }
        entries[count++] = record;
        notifyChanged();
        return true;
    }

    /** Whether an entry follows the one at index. */
    public boolean hasRoom(int index) {
        return index + 1 < entries.length;
    }

    /** Empties the chain. */
    public void reset() {
        for (EditRecord entry : entries) {
            entry.reset();
        }
        count = 0;
        notifyChanged();
    }

    /** Recounts the entries in use (those before the first unused one), after direct writes. */
    public void rebuild() {
        int n = 0;
        while (n < entries.length && entries[n].index >= 0) {
            n++;
        }
        count = n;
        notifyChanged();
    }

    public void notifyChanged() {
        version++;
    }
}
