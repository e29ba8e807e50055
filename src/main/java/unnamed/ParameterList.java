package unnamed;

/**
 * The parameters a list dialog offers, in the order shown: the name of each row and the id of
 * the parameter it stands for (the confirm listeners map the checked rows back through ids).
 */
public class ParameterList {

    public String[] names;
    public int[] ids;
    public int count;

    /** A list for size rows. */
    public ParameterList(int size) {
        names = new String[size];
        ids = new int[size];
    }

    /** Adds the row for parameter id, named name; the list grows when it is full. */
    public void add(int id, String name) {
        if (count == names.length) {
            names = java.util.Arrays.copyOf(names, count + 1);
            ids = java.util.Arrays.copyOf(ids, count + 1);
        }
        names[count] = name;
        ids[count] = id;
        count++;
    }
}
