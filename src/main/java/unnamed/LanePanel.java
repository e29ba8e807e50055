package unnamed;

/** The lane panel of the screen (SequencerScreen.lanePanel). */
public class LanePanel {
}
