/*
 * A checked exception that carries only a message string.
 */
package unnamed;

public class ProcessException extends Exception {

    public ProcessException(String msg) {
        super(msg);
    }
}
