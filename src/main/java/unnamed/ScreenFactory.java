package unnamed;

import com.jalvilix.gstompercommon.BaseActivity;
import com.jalvilix.gstompercommon.GstBaseActivity;

/** Builds the app's screens from their layouts. */
public class ScreenFactory extends ScreenFactoryBase {

    public ScreenFactory(BaseActivity activity) {
        super(activity);
    }

    @Override
    public CancelListener createScreen(int screenId) {
        CancelListener screen = new CancelListener(activity.getLayoutInflater().inflate(screenId, null));
        // Each screen has its own editor, which shows its progress over the activity.
        screen.editor = new ExportController((GstBaseActivity) activity, new EditorProgress(activity));
        return screen;
    }
}
