package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * A sequence whose first element comes from first and each next one from next applied to the one
 * before; it ends at the first null.
 */
public class GeneratedSequence implements Sequence {

    public final Producer first;
    public final Function next;

    public GeneratedSequence(Producer first, Function next) {
        this.first = first;
        this.next = next;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            Object element;
            boolean started;

            @Override
            public boolean hasNext() {
                if (!started) {
                    element = first.produce();
                    started = true;
                }
                return element != null;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Object result = element;
                element = next.apply(result);
                return result;
            }
        };
    }
}
