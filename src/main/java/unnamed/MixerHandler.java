package unnamed;

import android.os.Handler;

import com.jalvilix.android.common.view.CustomButton;

/**
 * The transport panel's pad buttons: the nature button (selected when the track pads play
 * instantly), the mode button, and the handler the panel redraws through.
 */
public class MixerHandler {
    public Handler uiHandler;
    public CustomButton natureButton;
    public CustomButton modeButton;

    public void setInstant(boolean instant) {
        natureButton.setSelected(instant);
    }
}
