package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Records the engine's output while active: each block handed to record goes to the output of
 * the running session.
 */
public class Recorder extends RecordingContext {

    /** One recording: where it goes, its format and the stream it is written to. */
    public static class Session extends RecordingContext.ExportSettings {
        public DataOutputStream output;
        long recorded;

        /** Bytes recorded into output so far. */
        public long recordedSize() {
            return recorded;
        }
    }

    public Session session;

    public void start(Session session) {
        super.start(session);
        this.session = session;
    }

    /** Writes a block of the engine's output to the session, while active. */
    public void record(float[][] block, int frames) throws IOException {
        Session s = session;
        if (active && s != null && s.output != null) {
            long before = recordedBytes;
            write(s.output, block, frames);
            s.recorded += recordedBytes - before;
        }
    }
}
