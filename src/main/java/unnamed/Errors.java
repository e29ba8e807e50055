package unnamed;

/** Reports a state the code cannot go on from. */
public abstract class Errors {

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
