package unnamed;

/** State that the editors share while the app runs. */
public class Registry {
}
