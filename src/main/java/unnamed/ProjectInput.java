package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file opened for reading by ProjectCodec. It can be read again from its start with rewind,
 * also after it was closed (a load reads a file twice: once to collect, once to load). It supports
 * mark and reset, which the codec uses to look at a root tag before taking it.
 */
public class ProjectInput extends DataInputStream {

    public final String path;

    public ProjectInput(String path) throws FileNotFoundException {
        super(open(path));
        this.path = path;
    }

    private static InputStream open(String path) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(path));
    }

    /** Closes the file if it is open and opens it again at its start. */
    public void rewind() {
        try {
            in.close();
        } catch (IOException e) {
        }
        try {
            in = open(path);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Unable to open " + path, e);
        }
    }
}
