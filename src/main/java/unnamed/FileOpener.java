package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Opens files as buffered data streams. */
public class FileOpener {

    public static DataOutputStream openOutput(String path, boolean append) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path, append)));
    }

    public static DataInputStream openInput(String path) throws IOException {
        return new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
    }
}
