package unnamed;

/** The entries of a file browser list: names, paths, and what each one is. */
public class FileEntries {
    public int count;
    public final String[] names;
    public final String[] paths;
    public final boolean[] isFolder;
    /** A file that carries its samples. */
    public final boolean[] packed;
    /** A sample that is decoded and held already. */
    public final boolean[] loaded;

    public FileEntries(int capacity) {
        names = new String[capacity];
        paths = new String[capacity];
        isFolder = new boolean[capacity];
        packed = new boolean[capacity];
        loaded = new boolean[capacity];
    }

    public void add(String name, String path, boolean folder) {
        addDetailed(name, path, folder, false, false);
    }

    public void addDetailed(String name, String path, boolean folder, boolean isPacked, boolean isLoaded) {
        names[count] = name;
        paths[count] = path;
        isFolder[count] = folder;
        packed[count] = isPacked;
        loaded[count] = isLoaded;
        count++;
    }
}
