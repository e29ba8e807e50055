package unnamed;

import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.Drawable;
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

    // PlayerScreen: the drum machine page's transport panel: the play-mode button with the look
    // and name of each touch mode (0 to 5: select and play, select, mute, solo, play, play held),
    // the stop button with its images, and the page's handler.
    public CustomButton playButton, stopButton;
    public Drawable muteBg, soloBg, onBg, onSelectedBg, playBg, playAltBg, stopBg, stopSelectedBg,
            stopHighlightBg;
    public String modeLabel0, modeLabel1, modeLabel2, modeLabel3, modeLabel4, modeLabel5;
    public Handler handler;

    /** The play-mode button is the mode button, the stop button the nature button (selected: instant). */
    public void join() {
        uiHandler = handler;
        modeButton = playButton;
        natureButton = stopButton;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, stopHighlightBg);
        states.addState(new int[]{android.R.attr.state_selected}, stopSelectedBg);
        states.addState(new int[]{}, stopBg);
        natureButton.setBackground(states);
    }

    /** The mode button shows touch mode mode (0 to 5): its name and its look. */
    public void showMode(int mode) {
        modeButton.setText(new String[]{modeLabel0, modeLabel1, modeLabel2, modeLabel3, modeLabel4, modeLabel5}[mode]);
        modeButton.setBackground(new Drawable[]{onBg, onSelectedBg, muteBg, soloBg, playBg, playAltBg}[mode]);
    }
}
