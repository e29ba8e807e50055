package unnamed;

import android.view.View;

/**
 * The knob group of one track (SequencerScreen.controlGroups, envelopeGroups, filterGroups); the
 * active group is selected.
 */
public class KnobControl {
    public View view;

    public void setSelected(boolean selected) {
        view.setSelected(selected);
    }
}
