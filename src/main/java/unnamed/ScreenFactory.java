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
        if (screenId == TRACK_SEQUENCER_ID) {
            // The step-row page: a row of 16 steps a drum track.
            MixerPage page = new MixerPage((GstBaseActivity) activity, screenId) {
            };
            page.mainScreen = screen.editor;
            page.onLayoutCreated((android.view.ViewGroup) screen.rootView);
        }
        return screen;
    }
}
