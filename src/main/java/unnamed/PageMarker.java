package unnamed;

/** A marker of the page start or end (SequencerScreen.pageMarkers). */
public class PageMarker {
}
