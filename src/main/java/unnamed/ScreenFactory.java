package unnamed;

import com.jalvilix.gstompercommon.BaseActivity;

/** Builds the app's screens from their layouts. */
public class ScreenFactory extends ScreenFactoryBase {

    public ScreenFactory(BaseActivity activity) {
        super(activity);
    }

    @Override
    public CancelListener createScreen(int screenId) {
        return new CancelListener(activity.getLayoutInflater().inflate(screenId, null));
    }
}
