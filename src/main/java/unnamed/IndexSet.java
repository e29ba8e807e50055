/*
 * Appends ints to values and grows the array when it is full.
 */
package unnamed;

/**
 * A growing list of int indices: values[0..size-1].
 */
public class IndexSet {

    public int[] values;
    public int size;

    public IndexSet(int capacity) {
        values = new int[capacity];
    }

    public void add(int value) {
        if (size == values.length) {
            // Doubling plus one also lets a zero capacity grow: 0 becomes 1, then 3, then 7.
            int[] grown = new int[values.length * 2 + 1];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        values[size++] = value;
    }

    public void clear() {
        // Keeps the array, and entries past size are ignored.
        size = 0;
    }

    public int[] toArray() {
        int[] copy = new int[size];
        System.arraycopy(values, 0, copy, 0, size);
        return copy;
    }
}
