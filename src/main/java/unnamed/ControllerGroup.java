package unnamed;

import java.util.ArrayList;

/** Several connected controllers that act as one (SequencerScreen.activeController). */
public class ControllerGroup extends ControllerDevice {
    private final ArrayList<ControllerDevice> devices = new ArrayList<ControllerDevice>();

    public void add(ControllerDevice device) {
        devices.add(device);
    }

    public void remove(ControllerDevice device) {
        devices.remove(device);
    }

    public int size() {
        return devices.size();
    }

    public ControllerDevice get(int index) {
        return devices.get(index);
    }

    /** Lets go of the members; the group is not used again. */
    public void dispose() {
        devices.clear();
    }
}
