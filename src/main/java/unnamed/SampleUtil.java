package unnamed;

import java.io.File;

/**
 * Makes SampleInfo objects.
 */
public class SampleUtil {

    /** The empty sample: no file, nothing to play. */
    public static SampleInfo createEmpty() {
        return new SampleInfo("", null);
    }

    /** The key a sample file is shared by (see SampleInfo.key). */
    public static String getSampleKey(String path) {
        return path;
    }

    /** The sample of the file at path, named after the file without its extension. */
    public static SampleInfo open(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new SampleInfo(name, path);
    }

    /**
     * The sample called name (as files name their samples): one kept in the packed file being
     * loaded (see SampleValidator.embedded), else the file of that name in the Samples folder or
     * in the app's own folder. A sample whose file is not found keeps its name, has no file and is
     * marked missing. The empty name is the empty sample.
     */
    public static SampleInfo find(String name) {
        if (name.length() == 0) {
            return createEmpty();
        }
        SampleInfo kept = SampleValidator.embedded(name);
        if (kept != null) {
            return kept;
        }
        String path = locate(name);
        if (path != null) {
            return open(path);
        }
        SampleInfo missing = new SampleInfo(name, null);
        missing.missing = true;
        return missing;
    }

    /**
     * The path of the sample file called name (its file name without the .wav extension) in the
     * Samples folder or the app's own folder, or null.
     */
    public static String locate(String name) {
        if (StorageDirs.context == null) {
            return null;
        }
        String path = locate(new File(FileNameUtils.getFolderId(5)), name);
        return path != null ? path : locate(StorageDirs.getAppDir(null), name);
    }

    private static String locate(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        String wanted = name + FileNameUtils.extension(8);
        for (File file : files) {
            if (file.isFile() && file.getName().equalsIgnoreCase(wanted)) {
                return file.getPath();
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String path = locate(file, name);
                if (path != null) {
                    return path;
                }
            }
        }
        return null;
    }

    /** Whether the folder at path is not there. */
    public static boolean isMissing(String path) {
        return path == null || !new File(path).isDirectory();
    }

    /** Whether a track has no sample: none at all, or the empty one (createEmpty). */
    public static boolean isEmpty(SampleInfo sample) {
        return sample == null || sample.path == null && sample.name.isEmpty();
    }
}
