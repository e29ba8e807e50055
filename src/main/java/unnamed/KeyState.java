package unnamed;

/** One of the 16 keys of the screen's key page: whether it is shown pressed. */
public class KeyState {
    public boolean pressed;

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
