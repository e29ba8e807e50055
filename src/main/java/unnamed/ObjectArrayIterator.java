/*
 * Walks an array front to back through a raw Iterator, with index always pointing at the next
 * element to hand out.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates over the elements of an array. */
public class ObjectArrayIterator implements Iterator {
    final Object[] array;
    int index;

    public ObjectArrayIterator(Object[] array) {
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public Object next() {
        if (index >= array.length) {
            throw new NoSuchElementException();
        }
        // Post-increment returns the current element and moves on, so a two-element array gives
        // [0], then [1], then throws.
        return array[index++];
    }
}
