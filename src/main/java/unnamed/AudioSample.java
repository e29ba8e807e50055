package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sample file as packed files keep their samples: the bytes of one RIFF WAVE file. It is read
 * from a sample file or from inside a packed file and written as it was read (writeTo).
 */
public class AudioSample {

    private static final int RIFF = 0x46464952;
    private static final int WAVE = 0x45564157;
    private static final int FMT = 0x20746d66;
    private static final int DATA = 0x61746164;

    public final byte[] bytes;

    /** Reads the sample file in and closes it. */
    public AudioSample(ProjectInput in, ProgressListener listener) {
        this(in, true, listener);
    }

    /**
     * Reads one RIFF WAVE file from the current position of in, which is left just after it (and
     * closed, with close set).
     */
    public AudioSample(ProjectInput in, boolean close, ProgressListener listener) {
        try {
            try {
                if (listener != null) {
                    listener.onStep();
                }
                int tag = readInt(in);
                int size = readInt(in);
                if (tag != RIFF) {
                    throw new RuntimeException("Not a RIFF file");
                }
                bytes = new byte[8 + size];
                writeInt(bytes, 0, tag);
                writeInt(bytes, 4, size);
                in.readFully(bytes, 8, size);
            } finally {
                if (close) {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to read the sample", e);
        }
    }

    /** Writes the sample file's bytes. */
    public void writeTo(DataOutputStream out, ProgressListener listener) throws IOException {
        out.write(bytes, 0, bytes.length);
    }

    /** Whether in starts as a RIFF WAVE file does. */
    public static boolean isValidStream(DataInputStream in) throws IOException {
        return readInt(in) == RIFF && readInt(in) >= 4 && readInt(in) == WAVE;
    }

    /**
     * Reads the header of the RIFF WAVE file at the current position of in, up to the start of its
     * frames: its format, and as length the bytes of the file left after the header (skipping them
     * passes the file).
     */
    public static RecordingReader readHeader(DataInputStream in) throws IOException {
        if (readInt(in) != RIFF) {
            throw new RuntimeException("Not a RIFF file");
        }
        int left = readInt(in);
        if (readInt(in) != WAVE) {
            throw new RuntimeException("Not a WAVE file");
        }
        left -= 4;
        int format = 1, channels = 1, rate = 0, bits = 16;
        while (left >= 8) {
            int tag = readInt(in);
            int size = readInt(in);
            left -= 8;
            if (tag == DATA) {
                break;
            }
            int padded = size + (size & 1);
            if (tag == FMT && size >= 16) {
                format = readShort(in);
                channels = readShort(in);
                rate = readInt(in);
                readInt(in);
                readShort(in);
                bits = readShort(in);
                in.skipBytes(padded - 16);
            } else {
                in.skipBytes(padded);
            }
            left -= padded;
        }
        return new RecordingReader(rate, channels, bits, false, Math.max(left, 0), format == 3, format);
    }

    private static int readInt(DataInputStream in) throws IOException {
        int b0 = in.read(), b1 = in.read(), b2 = in.read(), b3 = in.read();
        if ((b0 | b1 | b2 | b3) < 0) throw new java.io.EOFException();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private static int readShort(DataInputStream in) throws IOException {
        int b0 = in.read(), b1 = in.read();
        if ((b0 | b1) < 0) throw new java.io.EOFException();
        return b0 | (b1 << 8);
    }

    private static void writeInt(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
        b[at + 2] = (byte) (value >> 16);
        b[at + 3] = (byte) (value >> 24);
    }

    /** The sample's format and length, from its header. */
    public RecordingReader getReader() {
        try {
            return readHeader(new DataInputStream(new java.io.ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new RuntimeException("Unable to read the sample", e);
        }
    }

    /** A copy of sample, whose bytes are its own. */
    public AudioSample(AudioSample sample) {
        bytes = sample.bytes.clone();
    }

    /** A sample of the bytes of a RIFF WAVE file. */
    public AudioSample(byte[] bytes) {
        this.bytes = bytes;
    }
}
