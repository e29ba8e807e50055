package unnamed;

import android.view.ViewGroup;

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
        if (screenId == DRUM_MACHINE_ID) {
            // The drum machine page builds its panels on the layout and hands them to the player.
            PlayerScreen page = new PlayerScreen((GstBaseActivity) activity, screenId);
            page.mainScreen = screen.editor;
            page.onLayoutCreated((ViewGroup) screen.rootView);
        }
        return screen;
    }
}
