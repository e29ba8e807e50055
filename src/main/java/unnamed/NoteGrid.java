package unnamed;

/** The note grid of the screen (SequencerScreen.noteGrid). */
public class NoteGrid {
}
