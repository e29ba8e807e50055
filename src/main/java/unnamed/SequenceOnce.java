/*
 * Wraps a sequence so that its iterator can be taken only once. The AtomicReference hands the
 * sequence out with getAndSet, so even racing callers get it a single time.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sequence that can be iterated only once.
 */
public final class SequenceOnce implements Sequence {

    public final AtomicReference source;

    public SequenceOnce(Sequence sequence) {
        source = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        // Later calls find null here and go to Errors.fail.
        Sequence sequence = (Sequence) source.getAndSet(null);

        if (sequence != null) {
            return sequence.iterator();
        }
        Errors.fail("This sequence can be consumed only once.");
        return null;
    }
}
