package unnamed;

/** A file could not be written because the device storage is full. */
public class StorageFullException extends RuntimeException {

    public StorageFullException(String message, Throwable cause) {
        super(message, cause);
    }
}
