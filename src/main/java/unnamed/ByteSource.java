package unnamed;

/** Where bytes are read from: read fills the first length bytes of buffer. */
public interface ByteSource {

    void read(byte[] buffer, int length);
}
