package unnamed;

/** A folder on the storage could not be reached or made. */
public class StorageException extends RuntimeException {

    public StorageException(String message) {
        super(message);
    }
}
