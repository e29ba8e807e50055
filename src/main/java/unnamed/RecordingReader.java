package unnamed;

/** Describes raw recorded PCM data: its format and its length in bytes. */
public class RecordingReader {
    public final int sampleRate;
    public final int channelCount;
    public final int bitsPerSample;
    public final boolean bigEndian;
    public final int length;
    public final boolean floating;
    public final int sampleFormat;

    public RecordingReader(int sampleRate, int channelCount, int bitsPerSample, boolean bigEndian, int length, boolean floating, int sampleFormat) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitsPerSample = bitsPerSample;
        this.bigEndian = bigEndian;
        this.length = length;
        this.floating = floating;
        this.sampleFormat = sampleFormat;
    }

    /** The number of frames: length bytes of frames of channelCount samples. */
    public int getLength() {
        return length / Math.max(1, channelCount * (bitsPerSample / 8));
    }
}
