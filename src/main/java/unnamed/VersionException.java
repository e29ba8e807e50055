package unnamed;

/** The file was written by a newer version of the app than this one reads. */
public class VersionException extends RuntimeException {

    public VersionException(String message) {
        super(message);
    }
}
