package unnamed;

/** The link view the screen holds (linkView); no code of the build draws on it. */
public class LinkView {
}
