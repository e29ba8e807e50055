package unnamed;

/**
 * A failure, carried as the cause of a LoadException, that ends the load of a whole pattern set
 * instead of replacing only the pattern it happened in (see ProjectCodec.readProjectFile).
 */
public class FatalException extends RuntimeException {

    public FatalException(String message) {
        super(message);
    }
}
