package unnamed;

/** A row view the screen holds (rowViews); no code of the build draws on it. */
public class RowView {
}
