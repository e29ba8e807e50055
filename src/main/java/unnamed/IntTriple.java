package unnamed;

/** Three ints kept together in a ProjectHeader. */
public class IntTriple {
    public int first;
    public int second;
    public int third;
}
