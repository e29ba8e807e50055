package unnamed;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Dialog helper of the list tool of a track (the editor's tools page).
 * The dialog it opens is not in the first commit: show() only keeps what the editor asked for.
 */
public class ListHelper extends BaseDialogHelper {

    /** The track of the last request, -1 before any. */
    public int track = -1;
    /** Told when the dialog of the last request closes. */
    public DialogHelper.Listener closeListener;

    public ListHelper(GstBaseActivity activity, ProgressSink progress, DialogHelper.Listener listener) {
        super(activity, progress, listener);
    }

    /** Asks for the tool of a track. */
    public void show(int track, DialogHelper.Listener closeListener) {
        this.track = track;
        this.closeListener = closeListener;
    }
}
