/*
 * Wraps a sequence in SequenceOnce unless it already is one, so wrapping does not nest.
 * fromSupplier builds a generated sequence whose function ignores its argument and returns
 * supplier.produce().
 */
package unnamed;

public abstract class ReactiveWrapper extends SequenceBuilderBase {
	
	public static final Sequence wrapIfNeeded(final Sequence sequence) {
		return sequence instanceof SequenceOnce ? sequence : new SequenceOnce(sequence);
	}

	public static Sequence fromSupplier(final Producer supplier) {
		return wrapIfNeeded(new GeneratedSequence(supplier, i -> applySupplier(supplier, i)));
	}

	public static final Object applySupplier(Producer supplier, Object obj) {
		return supplier.produce();
	}
}
