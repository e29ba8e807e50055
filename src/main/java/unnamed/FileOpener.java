/*
 * Turns file paths into streams. openOutput and openInput wrap a file in buffered data streams,
 * which the caller must close. write and readAll handle a whole file in one call and rethrow any
 * IOException as a RuntimeException whose message names the path.
 */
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

    /**
     * With append false an existing file is truncated, and written bytes reach the file only on
     * flush or close.
     */
    public static DataOutputStream openOutput(String path, boolean append) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path, append)));
    }

    public static DataInputStream openInput(String path) throws IOException {
        return new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
    }

    /** Writes the bytes as the whole file at path. */
    public static void write(byte[] bytes, String path) {
        // Creates or truncates the file, and try-with-resources closes it even when the write
        // fails.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException("Unable to write " + path, e);
        }
    }

    /** The whole file at path. */
    public static byte[] readAll(String path) {
        try {
            return java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (IOException e) {
            throw new RuntimeException("Unable to read " + path, e);
        }
    }
}
