/*
 * Holds a public name and value; toString prints the runtime class name, the name and the value's
 * own toString in the form "class -- name:value".
 */
package unnamed;

public abstract class NamedValue {

    public String name;
    public Object value;

    public NamedValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName2() {
        return this.name;
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.getClass().getName() + " -- " + this.getName2() + ":" + this.getValue().toString();
    }
}
