package unnamed;

/** An autosave that could not be written. */
public class AutosaveException extends RuntimeException {
    public AutosaveException(String message) {
        super(message);
    }
}
