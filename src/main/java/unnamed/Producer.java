package unnamed;

/** Makes a new element each time it is asked. */
public interface Producer {

    Object produce();
}
