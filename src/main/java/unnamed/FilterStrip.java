package unnamed;

/** One filter strip of the screen (SequencerScreen.filterStrips); its presence asks setBank to reset the track. */
public class FilterStrip {
}
