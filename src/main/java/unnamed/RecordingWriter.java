/*
 * Turns raw 16-bit little-endian PCM into an output stream. encode writes a 44-byte WAV header,
 * then scales each sample by one gain and clamps it to 16 bits. copy streams reader.length bytes
 * through a buffer of 8 KiB. Recorder also uses writeWavHeader, with a data length of 0 that it
 * patches later.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Turns raw recorded PCM (16-bit little-endian, as RecordingContext writes it) into the final
 * file: encode writes a WAV file, normalised to the peak in levels when asked; copy passes the
 * raw data through unchanged.
 */
public class RecordingWriter {

    public static void encode(DataInputStream in, DataOutputStream out, RecordingReader reader, float[] levels, boolean normalize, ProgressListener listener) throws IOException {
        float peak = 0.0F;
        if (levels != null) {
            for (float l : levels) {
                peak = Math.max(peak, l);
            }
        }
        // With normalize and a peak of 0.5 the gain is 2, so the sample 16384 becomes 32768 and is
        // clamped to 32767. With no normalize, or a peak of 0, the gain is 1.
        float gain = normalize && peak > 0.0F ? 1.0F / peak : 1.0F;
        // Rounds down to whole samples: for 1001 bytes, 1000 are read and the odd last byte is
        // left unread.
        int length = reader.length & ~1;
        writeWavHeader(out, reader, length);
        for (int i = 0; i < length; i += 2) {
            int lo = in.readUnsignedByte();
            // The high byte is read signed so that the sign carries: the bytes 0x00 and 0xFF give
            // -256.
            int hi = in.readByte();
            int s = (int) (((hi << 8) | lo) * gain);
            s = Math.max(-32768, Math.min(32767, s));
            out.writeByte(s & 0xFF);
            out.writeByte((s >> 8) & 0xFF);
        }
        out.flush();
    }

    public static void copy(DataInputStream in, DataOutputStream out, RecordingReader reader, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        int left = reader.length;
        while (left > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, left));
            // At the end of the stream, copy stops early, so fewer than reader.length bytes may be
            // written.
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            left -= n;
        }
        out.flush();
    }

    static void writeWavHeader(DataOutputStream out, RecordingReader reader, int dataLength) throws IOException {
        int channels = reader.channelCount;
        int byteRate = reader.sampleRate * channels * 2;
        out.writeBytes("RIFF");
        // The RIFF size counts what follows it: the 36 header bytes after this field, plus the
        // data.
        writeIntLE(out, 36 + dataLength);
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        writeIntLE(out, 16);
        writeShortLE(out, 1);
        writeShortLE(out, channels);
        writeIntLE(out, reader.sampleRate);
        writeIntLE(out, byteRate);
        writeShortLE(out, channels * 2);
        writeShortLE(out, 16);
        out.writeBytes("data");
        writeIntLE(out, dataLength);
    }

    static void writeIntLE(DataOutputStream out, int v) throws IOException {
        out.writeByte(v & 0xFF);
        out.writeByte((v >> 8) & 0xFF);
        out.writeByte((v >> 16) & 0xFF);
        out.writeByte((v >> 24) & 0xFF);
    }

    static void writeShortLE(DataOutputStream out, int v) throws IOException {
        out.writeByte(v & 0xFF);
        out.writeByte((v >> 8) & 0xFF);
    }
}
