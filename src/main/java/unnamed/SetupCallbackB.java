package unnamed;

import com.jalvilix.rhythm.GstomperMain;

/** The tablet layout of the main activity. */
public class SetupCallbackB extends TabletController {

    public SetupCallbackB(GstomperMain activity) {
        super(activity);
    }
}
