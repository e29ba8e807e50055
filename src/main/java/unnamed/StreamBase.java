package unnamed;

import java.io.InputStream;

/** A stream over source from offset start, with the parameters (owner) it was opened with. */
public abstract class StreamBase {
    public final InputStream source;
    public final BaseParams owner;
    public final long start;

    public StreamBase(InputStream source, BaseParams owner, long start) {
        this.source = source;
        this.owner = owner;
        this.start = start;
    }
}
