/*
 * Holds an Item array; getItems returns that same array, not a copy.
 */
package unnamed;

public abstract class ItemHolder{

    public Item items[];

    public final Item[] getItems() {
        return items;
    }
}
