package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's folders on the device.
 */
public abstract class StorageDirs {

    static Context context;

    /** Called once by the application, before any folder is asked for. */
    public static void init(Context appContext) {
        context = appContext;
    }

    /** The root folder of the user's files: the app's folder on external storage, or its private one. */
    public static File getDirectory() {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The app's private folder (autosave and other internal files). */
    public static File getAppDir(String packageName) {
        return context.getFilesDir();
    }

    /** Deletes the temporary files left in the app's cache. */
    public static void cleanup(String packageName) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** The factory content that ships with the app lies in the app's private folder. */
    public static File getFactorySamplesDir() {
        return new File(context.getFilesDir(), "Factory Samples");
    }

    public static File getFactorySoundSetsDir() {
        return new File(context.getFilesDir(), "Factory Sound Sets");
    }

    public static File getFactoryPresetsDir() {
        return new File(context.getFilesDir(), "Factory Presets");
    }

    /** Where older versions kept the factory sound sets: inside the user's sound set folder. */
    public static File getLegacyFactorySoundSetsDir() {
        return new File(FileNameUtils.getFolderId(2), "Factory");
    }

    /** The sample editor's working folder for a project (its markers, clipboard and recordings). */
    public static File getProjectDir(String projectName) {
        File dir = new File(context.getCacheDir(), "editor-" + projectName);
        dir.mkdirs();
        return dir;
    }

    /**
     * The name of a sample made of two files of the editor (the edited one and the one it came
     * from): the second's name, or null when both are the same file.
     */
    public static String combinedName(String projectName, String first, String second) {
        return first.equals(second) ? null : FileNameUtils.getBaseName(second);
    }

    /** The path the combined sample is saved to: beside the file it came from. */
    public static String combinedPath(String projectName, String first, String second) {
        return first.equals(second) ? null : second;
    }

    /** The folder the document provider serves: the storage root. */
    public static File getDocumentsDir() {
        return getDirectory();
    }

    /**
     * Where the recorder writes its takes: the sample editor's working folder, so a take held in
     * the editor is its current file (WaveformEditor.isCurrentFile) and recording again asks first.
     */
    public static File recordingDir(String packageName) {
        return getProjectDir(packageName);
    }

    /** Makes the folder of a file type. */
    public static void ensureDirectory(String packageName, int type) {
        FileNameUtils.getDefaultFolder(type);
    }

    /** The path of a sample the editor saves under name: in the samples folder. */
    public static String resolvePath(String packageName, String name) {
        return FileNameUtils.joinPath(FileNameUtils.getDefaultFolder(5), name + FileNameUtils.extension(16));
    }

    /** Deletes the recorder's temporary files (a null path is skipped). */
    public static void deleteTempFiles(String packageName, String recorded, String encoded) {
        for (String path : new String[]{recorded, encoded}) {
            if (path != null) {
                new File(path).delete();
            }
        }
    }
}
