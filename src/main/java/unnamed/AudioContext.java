package unnamed;

/**
 * What an audio source gets from the engine when it is set up: the device parameters and a
 * block of silence to read from.
 */
public class AudioContext extends InitParams {
    public final float[] zeroBuffer;

    public AudioContext(int sampleRate, int bufferSize) {
        super(sampleRate, bufferSize);
        zeroBuffer = new float[bufferSize];
    }
}
