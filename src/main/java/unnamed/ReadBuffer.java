/*
 * Holds a data block's bytes, read from a byte source when it is constructed.
 */
package unnamed;

public class ReadBuffer extends DataBlock {
    public byte[] buffer;

    public ReadBuffer(ByteSource source, int length, boolean flag) {
        super(flag, length);

        // When length is zero or negative, no array is made and buffer stays null.
        if (length > 0) {
            this.buffer = new byte[length];
            source.read(this.buffer, length);
        }
    }
}
