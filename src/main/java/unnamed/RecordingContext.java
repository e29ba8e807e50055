package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Captures rendered audio as raw 16-bit little-endian PCM: between start and stop every block
 * given to write goes to a stream, and the peak level of each channel is kept in levels (used
 * to normalise the file written afterwards, see RecordingWriter).
 */
public class RecordingContext {

    /** Where and how an audio export or recording is written. */
    public static class ExportSettings {
        public String directory = "";
        /** File name without extension. */
        public String name = "";
        public int sampleRate = 44100;
        public int channelCount = 2;
        public int bitsPerSample = 16;
        /** Sample encoding of the raw data (0 signed integer PCM). */
        public int sampleFormat = 0;
        /** 0 and 1: encoded file (normalised or not), any other value: the raw data copied. */
        public int format = 0;
        /** Where a capture from the microphone goes. */
        public android.net.Uri captureUri;
    }

    public ExportSettings settings;
    public boolean active;
    /** Peak level (0..1) per channel since start. */
    public float[] levels = new float[2];
    /** Bytes written since start. */
    public long recordedBytes;

    public void start(ExportSettings settings) {
        this.settings = settings;
        levels = new float[Math.max(1, settings.channelCount)];
        recordedBytes = 0L;
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void stop() {
        active = false;
    }

    /** Writes frames frames of block (one array per channel) to out, interleaved. */
    public void write(DataOutputStream out, float[][] block, int frames) throws IOException {
        int channels = levels.length;
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                float v = block[Math.min(c, block.length - 1)][i];
                float a = Math.abs(v);
                if (a > levels[c]) {
                    levels[c] = a;
                }
                int s = (int) (Math.max(-1.0F, Math.min(1.0F, v)) * 32767.0F);
                out.writeByte(s & 0xFF);
                out.writeByte((s >> 8) & 0xFF);
            }
        }
        recordedBytes += (long) frames * channels * 2;
    }

    /** Finishes what was captured into out. */
    public void writeTo(DataOutputStream out) throws IOException {
        out.flush();
    }
}
