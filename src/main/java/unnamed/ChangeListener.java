package unnamed;

/** Told when a timer fires or a value changes. */
public interface ChangeListener {
    void onChange();
}
