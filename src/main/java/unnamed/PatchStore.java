package unnamed;

/**
 * Where the init patch (the pattern every new pattern starts from) is kept, and loading it. The
 * kind of init patch is a file type code: 0 the normal one, 6 compact mode's, 7 plugin mode's.
 */
public class PatchStore {

    public static String join(String directory, String name) {
        return FileNameUtils.combine(directory, name);
    }

    /** Init patches are kept in the storage root. */
    public static String directoryFor(int type) {
        return StorageDirs.getDirectory().getAbsolutePath();
    }

    /** The pattern file extension for the kind; alternate is the packed form (samples included). */
    public static String extensionFor(int type, boolean alternate) {
        return FileNameUtils.extension(type == 0 ? 1 : type, alternate);
    }

    /** Reads the pattern file at path; the pattern keeps the name stored in it. */
    public static ParameterBank load(String path, ProgressListener listener) {
        return ProjectCodec.loadSongFile(FileNameUtils.openInput(path), path, null, listener);
    }
}
