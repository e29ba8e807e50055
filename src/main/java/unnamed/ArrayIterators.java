/*
 * Wraps an object array in an iterator built by ObjectArrayIterator.
 */
package unnamed;

import java.util.Iterator;

public abstract class ArrayIterators {
    public final static Iterator iteratorOf(Object[] array) {
        return new ObjectArrayIterator(array);
    }
}
