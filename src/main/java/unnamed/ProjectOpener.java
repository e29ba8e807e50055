package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;

/** Opens a project file for writing; without append, its old content is dropped. */
public abstract class ProjectOpener {

    public static void open(String path, boolean append) {
        try {
            new FileOutputStream(path, append).close();
        } catch (IOException e) {
            throw new RuntimeException("Unable to open " + path, e);
        }
    }
}
