package unnamed;

/** A view part the sequencer can ask to redraw. */
public interface ViewNode {
    void refresh();
}
