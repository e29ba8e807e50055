/*
 * An empty type: it holds no state and declares no behaviour.
 */
package unnamed;

public class BankSlot {
}
