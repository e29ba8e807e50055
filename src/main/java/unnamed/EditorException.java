package unnamed;

/** An edit of the sample editor that cannot be done on the sample as it is (see EffectOps). */
public class EditorException extends RuntimeException {
    public EditorException(String message) {
        super(message);
    }
}
