package unnamed;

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

    /** The extension, with its dot, of a file type; null where a type takes several. */
    public static String extension(int type) {
        switch (type) {
            case 7: return ".ryp";
            case 8: return ".wav";
            case 14: return ".mid";
            default: return null;
        }
    }
}
