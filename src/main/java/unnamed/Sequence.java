package unnamed;

import java.util.Iterator;

/** A sequence of elements, read through an iterator (SequenceOnce, GeneratedSequence). */
public interface Sequence {

    Iterator iterator();
}
