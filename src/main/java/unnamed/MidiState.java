package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A decoded sample as a drum voice plays it (VoiceState.state): the sample it came from and its
 * frames.
 */
public class MidiState {

    public final SampleInfo sample;
    public final SourceData data;

    public MidiState(SampleInfo sample, SourceData data) {
        this.sample = sample;
        this.data = data;
    }

    /** The frames the streams read. */
    public SourceData current() {
        return data;
    }

    /**
     * Decodes the sample stored at the current position of in (one RIFF WAVE file, as packed files
     * keep their samples) and leaves in just after it; with close set, in is closed then. The
     * state has no SampleInfo.
     */
    public MidiState(DataInputStream in, boolean close, ProgressListener listener) throws IOException {
        this(null, decodeOrClose(in, close, listener));
        if (close) {
            in.close();
        }
    }

    private static SourceData decodeOrClose(DataInputStream in, boolean close, ProgressListener listener)
            throws IOException {
        try {
            return SampleValidator.decode(in, listener);
        } catch (Throwable t) {
            if (close) {
                try {
                    in.close();
                } catch (IOException e) {
                    t.addSuppressed(e);
                }
            }
            throw t;
        }
    }
}
