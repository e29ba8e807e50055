package unnamed;

/** Works out the time signature of a pattern from its step counts. */
public class TrackResolver {

    /** Two numbers: beats per bar and beat unit. */
    public static class Pair {
        public final int first;
        public final int second;

        public Pair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * The running sequencer's pattern as beats of a quarter: steps per bar over steps per beat,
     * or null when the bar is not a whole number of beats. compound is not used.
     */
    public static Pair find(ParameterBank track, boolean compound) {
        Sequencer sequencer = SequencerHolder.sequencer;
        if (sequencer == null) {
            return null;
        }
        int perBar = sequencer.getCurrentLength();
        int perBeat = sequencer.getTrackLength();
        if (perBeat <= 0 || perBar % perBeat != 0) {
            return null;
        }
        return new Pair(perBar / perBeat, 4);
    }
}
