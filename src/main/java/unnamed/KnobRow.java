/*
 * Holds nothing: an empty class with no fields or methods.
 */
package unnamed;

public class KnobRow {
}
