package unnamed;

import java.io.File;
import java.util.Random;

/**
 * File type codes: their folders under the storage root and their file extensions.
 */
public abstract class FileNameUtils {

    /** The folder name of a file type. */
    public static String getFolderName(int type) {
        switch (type) {
            case 5: return "Samples";
            case 7: return "Projects";
            case 8: return "Recordings";
            case 14: return "MIDI";
            default: throw new IllegalArgumentException("Unknown file type " + type);
        }
    }

    /** The absolute path of a file type's folder. */
    public static String getFolderId(int type) {
        return StorageDirs.getDirectory().getAbsolutePath() + "/" + getFolderName(type);
    }

    static final Random random = new Random();
    /** Whether a save asks no question before it overwrites. */
    public static boolean autoConfirm = false;

    /** The extension, with its dot, of a file type; null where a type takes several. */
    public static String extension(int type) {
        switch (type) {
            case 1: return ".rys";
            case 6: return ".ryb";
            case 7: return ".ryp";
            case 8: return ".wav";
            case 14: return ".mid";
            default: return null;
        }
    }

    /** The extension of a file type; a packed file, which carries its samples, ends in 'e'. */
    public static String extension(int type, boolean packed) {
        return packed ? extension(type) + "e" : extension(type);
    }

    public static String combine(String dir, String name) {
        return dir + "/" + name;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Whether a file with content is there. */
    public static boolean exists(String path) {
        return new File(path).length() > 0;
    }

    /** Letters and digits, for names that must not clash. */
    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }

    public static String randomSuffix(int length) {
        return "-" + randomString(length);
    }

    /** The name of a file type for titles; a packed file carries its samples. */
    public static String getTypeName(int type, boolean packed) {
        String name;
        switch (type) {
            case 0: case 6: name = "Pattern"; break;
            case 1: name = "Pattern Set"; break;
            case 2: name = "Sound Set"; break;
            case 3: name = "Preset"; break;
            case 5: name = "Sample"; break;
            case 7: name = "Project"; break;
            case 8: name = "Recording"; break;
            case 14: case 17: name = "MIDI File"; break;
            default: name = "File"; break;
        }
        return packed ? name + " (with Samples)" : name;
    }

    /** Opens the file at path for ProjectCodec. */
    public static ProjectInput openInput(String path) {
        try {
            return new ProjectInput(path);
        } catch (java.io.FileNotFoundException e) {
            throw new RuntimeException("Unable to open " + path, e);
        }
    }

    /** A new pattern with the given name, as every new pattern starts. */
    public static ParameterBank createParameterBank(String name, ProgressListener listener) {
        ParameterBank bank = Sequencer.createDefaultPatch();
        bank.titleA = name;
        return bank;
    }
}
