package unnamed;

/** Where the playhead is, as the position display shows it. */
public class PlaybackState {

    /** A bar of the pattern and a step in it, both from 0. */
    public static class Position {
        private final int bar;
        private final int step;

        public Position(int bar, int step) {
            this.bar = bar;
            this.step = step;
        }

        public int bar() {
            return bar;
        }

        public int step() {
            return step;
        }
    }
}
