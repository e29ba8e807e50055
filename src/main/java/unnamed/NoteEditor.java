package unnamed;

/** One note editor of the screen (SequencerScreen.noteEditors). */
public class NoteEditor {
}
