package unnamed;

/** A state view the screen holds (stateView); no code of the build draws on it. */
public class StateView {
}
