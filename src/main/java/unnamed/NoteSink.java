/*
 * An empty public class, NoteSink, with no fields or methods.
 */
package unnamed;

public class NoteSink {
}
