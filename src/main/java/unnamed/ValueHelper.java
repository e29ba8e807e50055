package unnamed;

import com.jalvilix.gstompercommon.GstBaseActivity;

/** Dialog helper of the value edits of a track. Only its construction is in the first commit. */
public class ValueHelper extends BaseDialogHelper {

    public ValueHelper(GstBaseActivity activity, ProgressSink progress, DialogHelper.Listener listener) {
        super(activity, progress, listener);
    }
}
