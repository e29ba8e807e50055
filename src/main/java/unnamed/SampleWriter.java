/*
 * Opens the file at path, signals one step to the listener if there is one, then lets the sample
 * write itself and its progress to the stream.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** Writes a sample to its file. */
public abstract class SampleWriter {

    public static void write(AudioSample sample, String path, ProgressListener listener) {
        try (DataOutputStream out = FileOpener.openOutput(path, false)) {
            if (listener != null) {
                listener.onStep();
            }
            sample.writeTo(out, listener);
        } catch (IOException e) {
            // Any IOException from opening, writing or closing is rethrown as the exception
            // wrapIOException returns.
            throw ProjectCodec.wrapIOException(e);
        }
    }
}
