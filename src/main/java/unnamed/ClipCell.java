package unnamed;

/** One cell of the screen's clip grid (SequencerScreen.clipCells); the screen only holds it. */
public class ClipCell {
}
