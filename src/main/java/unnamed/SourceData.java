package unnamed;

/**
 * Decoded sample frames as the streams read them: one float array per channel (a mono sample has
 * one) and the frame count.
 */
public class SourceData {

    public final float[][] channels;

    public final int length;

    public SourceData(float[][] channels, int length) {
        this.channels = channels;
        this.length = length;
    }
}
