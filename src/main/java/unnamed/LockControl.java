/*
 * Declares a public class, LockControl, with no fields, methods or constructors of its own.
 */
package unnamed;

public class LockControl {
}
