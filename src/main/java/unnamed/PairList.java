package unnamed;

/**
 * int keys with an int value each, in the order they were put (a synth track's pairs, see
 * Instrument.pairs). put replaces the value of a key that is there.
 */
public class PairList {
    public int size;
    public int[] keys = new int[4];
    public int[] values = new int[4];

    public void put(int key, int value) {
        for (int i = 0; i < size; i++) {
            if (keys[i] == key) {
                values[i] = value;
                return;
            }
        }
        if (size == keys.length) {
            keys = java.util.Arrays.copyOf(keys, size * 2);
            values = java.util.Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size] = value;
        size++;
    }
}
