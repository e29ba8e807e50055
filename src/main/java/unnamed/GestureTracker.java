package unnamed;

/** Tracks the touch gestures of the screens that a factory builds. */
public class GestureTracker {
}
