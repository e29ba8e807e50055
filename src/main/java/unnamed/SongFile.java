package unnamed;

/**
 * A synth preset as its file holds it: the synth track and, when its effects were loaded, the
 * global track, the bus effects, the send effects and the master (null otherwise).
 */
public class SongFile {
    public Instrument instrument;
    public SourceBuffer sourceBuffer;
    public Note[] busTracks;
    public ChannelArray[] auxTracks;
    public MasterBank master;
}
