package unnamed;

/** An element that an ItemHolder holds; it has nothing of its own that the holder uses. */
public class Item {
}
