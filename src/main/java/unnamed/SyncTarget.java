package unnamed;

/** Something that mirrors the step edits of the screen (a sync client or a group of them). */
public interface SyncTarget {
    /** Step step of track track on page page was switched; labels: the pattern labels are shown. */
    void sendStep(int page, int track, int step, boolean labels);
}
