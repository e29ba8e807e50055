package unnamed;

import java.util.Arrays;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;

/**
 * One strip of the mixer: a stereo block buffer that a source renders into, a gain, and whether
 * it is a master strip and of which kind (0 master, 1 aux send, 2 track output). The strip has no
 * effect of its own; what is put into its buffer goes to the mix as it is, times the gain.
 * <p>
 * The screen's channel buttons stand under the same name: padButton (a ReleaseButton) shows the
 * channel's state, and sideButton beside it, which is selected while the channel is open and lit
 * while its track is on. The engine's strips leave the views null, the
 * buttons leave the buffer empty.
 */
public class Channel {
    public float[][] buffer = new float[2][0];
    public float gain = 1.0F;
    public boolean master;
    public int kind;
    public CustomButton padButton;
    public CustomButton sideButton;
    public boolean soloed;
    public boolean muted;
    public boolean playMode;
    private final Runnable endFlash = new Runnable() {
        @Override
        public void run() {
            padButton.setPressed(false);
        }
    };

    /** Sizes the buffer for the device's block. */
    public void init(InitParams params, boolean master, int kind) {
        this.master = master;
        this.kind = kind;
        this.buffer = new float[2][params.getBufferSize()];
    }

    public void clear(int frames) {
        for (float[] channel : buffer) {
            Arrays.fill(channel, 0, Math.min(frames, channel.length), 0.0F);
        }
    }

    /**
     * Shows a channel button's state: selected for the selected channel, dimmed when muted and not
     * soloed. playMode marks the pad modes (4 and 5) where the button plays the channel.
     */
    public void setState(boolean soloed, boolean muted, boolean selected, boolean playMode) {
        this.soloed = soloed;
        this.muted = muted;
        this.playMode = playMode;
        padButton.setSelected(selected);
        padButton.setAlpha(muted && !soloed ? 0.5f : 1.0f);
        Drawable image = stateImage(selected, playMode);
        if (image != null) {
            padButton.setBackground(image);
        }
    }

    /** The page's image for the state (the play-sound one in the pad modes that play), if it set one. */
    private Drawable stateImage(boolean on, boolean play) {
        if (play) {
            Drawable[] images = {playSoundOffBg != null ? playSoundOffBg : playOffBg, playSoundOnBg != null ? playSoundOnBg : playOnBg,
                    playSoundSoloBg != null ? playSoundSoloBg : playSoloBg, playSoundMuteBg != null ? playSoundMuteBg : playMuteBg,
                    playSoundOnAndSoloBg != null ? playSoundOnAndSoloBg : playOnSoloBg, playSoundOnAndMuteBg != null ? playSoundOnAndMuteBg : playOnMuteBg};
            return images[stateIndex(on)];
        }
        Drawable[] images = {offBg, onBg, soloBg, muteBg, onAndSoloBg != null ? onAndSoloBg : onSoloBg, onAndMuteBg != null ? onAndMuteBg : onMuteBg};
        return images[stateIndex(on)];
    }

    /** 0 off, 1 on, 2 solo, 3 mute, 4 on and solo, 5 on and mute. */
    private int stateIndex(boolean on) {
        return soloed ? (on ? 4 : 2) : muted ? (on ? 5 : 3) : on ? 1 : 0;
    }

    /** Activated while the channel plays. */
    public void setActive(boolean playing) {
        padButton.setActivated(playing);
    }

    /** Lights the button for a moment, as on a triggered step. */
    public void flash() {
        padButton.removeCallbacks(endFlash);
        padButton.setPressed(true);
        padButton.postDelayed(endFlash, 100);
    }

    /** The side button does what a long press on the pad does. */
    public void onSideClick() {
        padButton.performLongClick();
    }

    /**
     * Hidden channels hide the button; the selected channel is selected, the current one activated.
     */
    public void setFlags(boolean selected, boolean visible, boolean current, boolean playMode) {
        this.playMode = playMode;
        padButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        padButton.setSelected(selected);
        padButton.setActivated(current);
    }

    public void setValue(boolean open) {
        sideButton.setSelected(open);
    }

    public void turnOn() {
        sideButton.setActivated(true);
    }

    public void turnOff() {
        sideButton.setActivated(false);
    }

    /** The channel's level shows on the button's background (a level-list drawable). */
    public void setLevel(int level) {
        padButton.getBackground().setLevel(level);
    }

    /** The channel's name on the button. */
    public void setLabel(String label) {
        padButton.setText(label);
    }

    /** Shows the state of the track's voice (AudioSource.getState): lit while it is set up (1). */
    public void update(int state) {
        setActive(state == 1);
    }

    // AbstractMixerScreen
    /**
     * The channel page's names for its views: its button (padButton), the tip beside it
     * (sideButton) and the tip's background; join() hands them to the player's names.
     */
    public CustomButton button;
    public DynamicSolidTwWithToolTip tip;
    public Drawable toolTipHelper;
    /** The corner radius of the button (by the buttons per page) and the screen's button scale. */
    public int radius;
    public float scale;
    /** The button's images by state; the play-sound ones while a tap plays the channel. */
    public Drawable playSoundBg, disabledBg, offBg, onBg, soloBg, muteBg, onAndSoloBg, onAndMuteBg;
    public Drawable playSoundOffBg, playSoundOnBg, playSoundSoloBg, playSoundMuteBg, playSoundOnAndSoloBg, playSoundOnAndMuteBg;
    // PlayerScreen: the drum machine page's channel button, its tooltip below it, and the
    // images of its states (plain and with the play-sound overlay); join hands the two views to
    // the binder's names.
    public DynamicSolidTwWithToolTip tooltip;
    public Drawable tooltipBg, baseBg, playBg, onSoloBg, onMuteBg, playOffBg, playOnBg, playSoloBg, playMuteBg,
            playOnSoloBg, playOnMuteBg;

    public Channel() {
    }

    public Channel(int radius) {
        this.radius = radius;
    }

    /** The pad is the channel button, the side button the tip beside it (the tooltip below it). */
    public void join() {
        padButton = button;
        sideButton = tip != null ? tip : tooltip;
    }
}
