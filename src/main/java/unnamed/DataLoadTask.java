package unnamed;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Dialog helper of the first two tools of a track (the editor's tools page, modes 0 and 2).
 * The dialog it opens is not in the first commit: show() only keeps what the editor asked for.
 */
public class DataLoadTask extends BaseDialogHelper {

    /** The track of the last request, -1 before any. */
    public int track = -1;
    /** The mode of the last request. */
    public int mode;
    /** Told when the dialog of the last request closes. */
    public DialogHelper.Listener closeListener;

    public DataLoadTask(GstBaseActivity activity, ProgressSink progress, DialogHelper.Listener listener) {
        super(activity, progress, listener);
    }

    /** Asks for the tool of a track in a mode (0 or 2 from the tools page). */
    public void show(int track, int mode, DialogHelper.Listener closeListener) {
        this.track = track;
        this.mode = mode;
        this.closeListener = closeListener;
    }
}
