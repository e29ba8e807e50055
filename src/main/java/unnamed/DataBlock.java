package unnamed;

/** A block of data of a given length; flag is kept with it for its reader. */
public abstract class DataBlock {
    public final boolean flag;
    public final int length;

    public DataBlock(boolean flag, int length) {
        this.flag = flag;
        this.length = length;
    }
}
