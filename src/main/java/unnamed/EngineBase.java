package unnamed;

/**
 * The engine as the editors see it: its run state, the licence status it was given, and the edits
 * that the editors and their dialog helpers ask of it. The running engine supplies the edits.
 */
public abstract class EngineBase {

    /** Set while the loaded work may not be changed. */
    public boolean readOnly;
    /** Set while the sequencer does not play. */
    public boolean stopped = true;
    /** Set while the sequencer records. */
    public boolean recording;
    /** The licence status, or null while none has been given. */
    public UsageLimits.Status limitStatus;

    public UsageLimits.Status getLimitStatus() {
        return limitStatus;
    }

    /** Stops playback. */
    public abstract void stop();

    /** The sound set of a track; with create, one is made when the track has none yet. */
    public abstract SoundSet getSoundSet(int track, boolean create);

    /** The sound set of the track being edited. */
    public abstract SoundSet getCurrentSoundSet();

    /** Makes a new pattern for the track, with the editor's three option flags. */
    public abstract void createPattern(int track, boolean first, boolean second, boolean third);

    /** Adds one more pattern after the track's last one, with the editor's two option flags. */
    public abstract void appendPattern(int track, boolean first, boolean second);

    /** The parameter bank being edited. */
    public abstract ParameterBank getParameterBank();

    /** The pattern at an index. */
    public abstract ParameterBank getPattern(int index);

    /** Opens an undoable change; the edits that follow belong to it. */
    public abstract void beginChange();

    /**
     * Takes a copy of a track to paste later: copyMode 0 notes and automation, 1 notes, 2
     * automation, -1 neither; the flags choose sample, sequence, effects and envelope; positions
     * null means all.
     */
    public abstract void copyTrack(int track, int copyMode, boolean sample, boolean sequence, boolean fx, boolean envelope, int[] positions);

    /** Writes the copied track into the patterns listed, or into every pattern when null. */
    public abstract void copyToPatterns(int track, int[] patterns);

    /** Copies a track into the same track of every pattern, with the options of copyTrack. */
    public abstract void copyTrackToAll(int track, int copyMode, boolean sample, boolean sequence, boolean fx, boolean envelope);

    /** Copies the sequence of a drum track to the synth track of the same number. */
    public abstract void copySequenceToSynthTrack(int track);

    /** Redraws the patterns after they were changed. */
    public abstract void refreshPatterns();

    /**
     * Clears parts of a track: copyMode as in copyTrack, then sequence, effects and envelope. The
     * sample is cleared apart, by the dialog helper.
     */
    public abstract void resetTrack(int track, int copyMode, boolean sequence, boolean fx, boolean envelope);

    /** Redraws the track being edited after it was changed. */
    public abstract void refreshTrack();
}
