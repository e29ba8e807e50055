/*
 * An empty interface, so an implementing class has no methods to provide.
 */
package unnamed;

public interface UiCallback {
}
