package unnamed;

/** A view panel the sequencer can ask to redraw. */
public interface ViewPanel {
    void refresh();
}
