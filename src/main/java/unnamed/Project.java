package unnamed;

/**
 * A pattern set as its file holds it: the patterns (null where none could be made), the pattern
 * chain and two set-wide flags. name is the name it was loaded under; hadErrors tells that a
 * pattern or the chain could not be read and was replaced by a default.
 */
public class Project {
    public String name;
    public boolean flagE;
    public boolean flagF;
    public ParameterBank[] songs;
    public EditRecord[] entries;
    public boolean hadErrors;

    /** The file the set was loaded from or saved to. */
    public String path;

    /** Takes the player's patterns (with the edits of the one it plays), chain and flags. */
    public void copyFrom(SequencerScreen player) {
        songs = new ParameterBank[player.tracks.length];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = player.getTrackOrCurrent(i, true);
        }
        entries = java.util.Arrays.copyOf(player.history.entries, player.history.count);
        flagE = player.chainMode;
        flagF = player.autoMode;
    }

    /** Gives the player these patterns, this chain and these flags; a pattern that is missing stays. */
    public void apply(SequencerScreen player, ProgressListener listener) {
        for (int i = 0; i < songs.length && i < player.tracks.length; i++) {
            if (songs[i] != null) {
                player.setBank(songs[i], i);
            }
        }
        player.history.reset();
        for (EditRecord entry : entries != null ? entries : new EditRecord[0]) {
            player.history.add(entry);
        }
        player.chainMode = flagE;
        player.autoMode = flagF;
        if (listener != null) {
            listener.onStep();
        }
    }
}
