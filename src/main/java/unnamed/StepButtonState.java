package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.view.CustomButton;

/**
 * A step button of the step-row page (MixerPage): the key of a track's step row that shows the
 * step at the edit position off, on, accented or both; on every other beat (shaded) in the masked
 * images, and past the pattern's length in the disabled image.
 */
public class StepButtonState extends StepKey {
    public CustomButton button;
    public Drawable offDrawable;
    public Drawable offMaskedDrawable;
    public Drawable disabledDrawable;
    public Drawable onDrawable;
    public Drawable onMaskedDrawable;
    public Drawable accentDrawable;
    public Drawable accentMaskedDrawable;
    public Drawable onAndAccentDrawable;
    public Drawable onAndAccentMaskedDrawable;
    /** The player and the track and step whose state the button shows. */
    public SequencerScreen player;
    public int track;
    public int step;
    public boolean on;
    public boolean accent;
    public boolean shaded;
    public boolean inRange = true;

    public void bind(SequencerScreen player, int track, int step) {
        this.player = player;
        this.track = track;
        this.step = step;
    }

    /** The player's step changed: the button shows it as it is now. */
    @Override
    public void update(int value, int mode, boolean enabled) {
        super.update(value, mode, enabled);
        Cell cell = player.currentTrack.tracks[track].cells[player.bankIndex2][step];
        on = cell.active;
        accent = cell.accent;
        refresh();
    }

    @Override
    public void setInRange(boolean inRange) {
        super.setInRange(inRange);
        this.inRange = inRange;
        refresh();
    }

    @Override
    public void setShaded(boolean shaded) {
        super.setShaded(shaded);
        this.shaded = shaded;
        refresh();
    }

    public void refresh() {
        Drawable image;
        if (!inRange) {
            image = disabledDrawable;
        } else if (on && accent) {
            image = shaded ? onAndAccentMaskedDrawable : onAndAccentDrawable;
        } else if (on) {
            image = shaded ? onMaskedDrawable : onDrawable;
        } else if (accent) {
            image = shaded ? accentMaskedDrawable : accentDrawable;
        } else {
            image = shaded ? offMaskedDrawable : offDrawable;
        }
        button.setBackground(image);
    }
}
