package unnamed;

/** Base of the classes that build sequences (ReactiveWrapper); it holds nothing of its own. */
public abstract class SequenceBuilderBase {
}
