package unnamed;

/**
 * A sample of a file being loaded could not be loaded; the cause is the failure itself. The
 * loaders release what they built before passing it on (see ProjectCodec).
 */
public class LoadException extends RuntimeException {

    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
