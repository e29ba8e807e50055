package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;

/**
 * The fader panel of the track pads: the fader, its fine, mode, group, zoom and input buttons, and
 * the handler the pads redraw through. The fine button shows fine mode, and lights while the state
 * the fader follows is on. The LEDs show one of six displays, named by label1 to label6 on the mode
 * button: the selection, the selection inverted, a meter of the fader's position, a running
 * light, the idle dot, or nothing.
 */
public class LedDriver {
    public Handler uiHandler;
    public VerticalSeekBar seekBar;
    public CustomButton fineButton;
    public CustomButton modeButton;
    public CustomButton groupButton;
    public CustomButton zoomButton;
    public CustomButton inputButton;
    public View[] leds;
    public String label1;
    public String label2;
    public String label3;
    public String label4;
    public String label5;
    public String label6;
    /** How long each LED of the running light stays lit. */
    public static final long CHASE_MILLIS = 125;

    private int chasePosition;
    private final Runnable chaseStep = new Runnable() {
        @Override
        public void run() {
            light(chasePosition, false);
            chasePosition = (chasePosition + 1) % leds.length;
            leds[0].postDelayed(this, CHASE_MILLIS);
        }
    };

    public void update(boolean fine, boolean lit) {
        fineButton.setSelected(fine);
        fineButton.setActivated(lit);
    }

    /** The stored value of the fader's parameter; alternate marks the parameter's other mode. */
    public void setValue(int value, boolean alternate) {
        seekBar.showValue(alternate ? "~" + value : String.valueOf(value));
    }

    /** Marks the stored position on the fader, behind the thumb. */
    public void setPosition(int position) {
        seekBar.setSecondaryProgress(position);
    }

    public void setZoom(int zoom) {
        zoomButton.setText("x" + zoom);
    }

    /** Lights the LED of index (counted over the LEDs), the others off. */
    public void showSelection(int index) {
        stopChase();
        light(index % leds.length, false);
    }

    /** Lights every LED but the one of index. */
    public void showSelectionInverted(int index) {
        stopChase();
        light(index % leds.length, true);
    }

    /** Lights the LEDs from the first up to the fader's position. */
    public void showMeter() {
        stopChase();
        int max = seekBar.getMax();
        int lit = max > 0 ? Math.round((float) seekBar.getProgress() * leds.length / max) : 0;
        for (int i = 0; i < leds.length; i++) {
            leds[i].setActivated(i < lit);
        }
    }

    /** A light that runs along the LEDs until another display is chosen. */
    public void showChase() {
        stopChase();
        chasePosition = 0;
        chaseStep.run();
    }

    /** Only the first LED lit. */
    public void showIdle() {
        stopChase();
        light(0, false);
    }

    public void turnOff() {
        stopChase();
        for (View led : leds) {
            led.setActivated(false);
        }
    }

    private void light(int index, boolean inverted) {
        for (int i = 0; i < leds.length; i++) {
            leds[i].setActivated((i == index) != inverted);
        }
    }

    private void stopChase() {
        leds[0].removeCallbacks(chaseStep);
    }

    // AbstractMixerScreen
    /**
     * The channel page's names for the fader panel: fader, fine (main), mode (toggle), group
     * (secondary), input (tertiary) and zoom (expand) buttons and the handler; join() hands them
     * to the player's names. The images and texts are the buttons' looks by state.
     */
    public VerticalSeekBar fader;
    public CustomButton mainButton;
    public CustomButton toggleButton;
    public CustomButton secondaryButton;
    public CustomButton tertiaryButton;
    public CustomPaddingButton expandButton;
    public Handler handler;
    public Drawable smallBg, smallOnBg, soloBg, muteBg, onBg, onSelBg, playSoundBg, playSoundAltBg;
    public Drawable offBg0, offSelBg0, onBg1, onSelBg1, onBg2, onSelBg2, onBg3, onSelBg3;
    public String mainText, subLabel, bottomText1, bottomText2, bottomText3;

    public void join() {
        seekBar = fader;
        fineButton = mainButton;
        modeButton = toggleButton;
        groupButton = secondaryButton;
        inputButton = tertiaryButton;
        zoomButton = expandButton;
        uiHandler = handler;
    }
}
