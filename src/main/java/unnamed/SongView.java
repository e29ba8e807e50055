package unnamed;

/** The song view of the screen (SequencerScreen.songView); the screen only holds it. */
public class SongView {
}
