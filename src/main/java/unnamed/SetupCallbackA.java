package unnamed;

import com.jalvilix.rhythm.GstomperMain;

/** The phone layout of the main activity. */
public class SetupCallbackA extends PhoneController {

    public SetupCallbackA(GstomperMain activity) {
        super(activity);
    }
}
