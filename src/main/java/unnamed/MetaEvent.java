package unnamed;

/** A MIDI file meta event: 0xFF, its type, a variable-length size and the data. */
public class MetaEvent extends MidiMessage {
    private final int type;

    public MetaEvent(int type, byte[] data) {
        super(encode(type, data));
        this.type = type;
    }

    public int getMetaType() {
        return type;
    }

    private static byte[] encode(int type, byte[] data) {
        // The length as a MIDI variable-length number: 7-bit groups, high group first, every byte
        // but the last with bit 0x80 set.
        int len = data.length;
        byte[] groups = new byte[5];
        int n = 0;
        int v = len;
        do {
            groups[n++] = (byte) (v & 0x7F);
            v >>>= 7;
        } while (v != 0);
        byte[] b = new byte[2 + n + len];
        b[0] = (byte) 0xFF;
        b[1] = (byte) type;
        for (int i = 0; i < n; i++) {
            b[2 + i] = (byte) (groups[n - 1 - i] | (i < n - 1 ? 0x80 : 0));
        }
        System.arraycopy(data, 0, b, 2 + n, len);
        return b;
    }
}
