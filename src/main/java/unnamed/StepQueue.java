package unnamed;

import java.util.ArrayList;

/**
 * Recorded notes still held, oldest first, each under its note number as key. When full, the
 * oldest entry is dropped to make room.
 */
public class StepQueue {
    private final int capacity;
    private final ArrayList<Byte> keys = new ArrayList<Byte>();
    private final ArrayList<Object> values = new ArrayList<Object>();

    public StepQueue(int capacity) {
        this.capacity = capacity;
    }

    public void put(byte key, Object value) {
        if (values.size() >= capacity) {
            remove(0);
        }
        keys.add(key);
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    public Object get(int index) {
        return values.get(index);
    }

    public void remove(int index) {
        keys.remove(index);
        values.remove(index);
    }

    /** Position of the oldest entry under key, or -1. */
    public int indexOf(byte key) {
        return keys.indexOf(key);
    }

    public void clear() {
        keys.clear();
        values.clear();
    }
}
