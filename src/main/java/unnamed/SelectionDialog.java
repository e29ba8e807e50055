package unnamed;

/** A selection dialog the screen holds (selectionDialog); no code of the build opens it. */
public class SelectionDialog {
}
