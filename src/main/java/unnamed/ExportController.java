package unnamed;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The editor that files from other apps are handed to: it tells the type of such a file by its
 * name, and opens it through the editor's load entries. It stays abstract until the rest of
 * PatternEditorBase (its other pieces) is merged, which supplies the editor's hooks.
 */
public abstract class ExportController extends PatternEditorBase {

    /** Returned when a name matches no file type. */
    public static final int UNKNOWN_TYPE = -999;
    /** The file types another app may hand over: MIDI, bank, kit, pattern set, sound set, preset, pattern. */
    static final int[] OPENABLE_TYPES = {17, 6, 7, 1, 2, 3, 0};

    public ExportController(GstBaseActivity activity, ProgressSink sink) {
        super(activity, sink);
    }

    /** The file type whose extension ends the name, or UNKNOWN_TYPE for none or a null name. */
    public int detectFolderTypeFromName(String name) {
        if (name == null) {
            return UNKNOWN_TYPE;
        }
        String lower = name.toLowerCase();
        for (int type : OPENABLE_TYPES) {
            String extension = FileNameUtils.extension(type);
            if (extension != null && lower.endsWith(extension.toLowerCase())) {
                return type;
            }
        }
        return UNKNOWN_TYPE;
    }

    /** The file type of the file a path (or a display name) ends with, or UNKNOWN_TYPE. */
    public int detectFolderTypeFromPath(String path) {
        if (path == null) {
            return UNKNOWN_TYPE;
        }
        return detectFolderTypeFromName(path.substring(path.lastIndexOf('/') + 1));
    }
}
