package unnamed;

/** The bytes of one MIDI message (status byte first), as written to a file. */
public class MidiMessage {
    protected final byte[] bytes;

    public MidiMessage(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getLength() {
        return bytes.length;
    }
}
