package unnamed;

import android.view.View;

/** The hold timer button: activated while a hold timer runs. */
public class TimerButton {
    public View button;

    public void setActive(boolean active) {
        button.setActivated(active);
    }
}
