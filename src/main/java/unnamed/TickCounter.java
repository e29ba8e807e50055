/*
 * Keeps an integer value per integer key in a HashMap; get returns the fallback for keys never
 * put.
 */
package unnamed;

import java.util.HashMap;

/** Counts per integer key. */
public class TickCounter {
    private final HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();

    public int get(int key, int fallback) {
        Integer v = counts.get(key);
        // For example, get(3, 0) gives 0 until put(3, ...) is called.
        return v == null ? fallback : v;
    }

    public void put(int key, int value) {
        counts.put(key, value);
    }
}
