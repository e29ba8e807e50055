/*
 * An empty public class, PadButton, with no fields, methods or constructors.
 */
package unnamed;

public class PadButton {
}
