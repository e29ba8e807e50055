package unnamed;

/** The armed indicator of one track (SequencerScreen.trackIndicators). */
public class TrackIndicator {
}
