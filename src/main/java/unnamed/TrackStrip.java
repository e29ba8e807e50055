package unnamed;

/** A track strip the screen holds (trackStrips); no code of the build draws on it. */
public class TrackStrip {
}
