package unnamed;

import java.lang.reflect.Array;

/**
 * A fixed array of events of one class filled from the front: items holds them, count tells how
 * many are in use. The owner reads and empties it by resetting count.
 */
public class EventQueue {
    public Object[] items;
    public int count;

    public EventQueue(Class<?> type, int capacity) {
        items = (Object[]) Array.newInstance(type, capacity);
    }

    /** Appends the event; returns false when the array is full. */
    public boolean add(Object event) {
        if (count >= items.length) {
            return false;
        }
        items[count++] = event;
        return true;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }
}
