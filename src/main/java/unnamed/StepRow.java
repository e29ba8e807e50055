package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.view.ReleaseAwarePaddingButton;
import com.jalvilix.android.common.view.VerticalDynamicSolidTwWithToolTip;

/**
 * The row of step keys of one track, and the row's header: selected while the track is open; its
 * flags show the track's state (see setFlags). As a channel's pad row it shows the channel's state
 * (see setState), with a bold header while the channel has content.
 */
public class StepRow {
    public StepKey[] keys;
    public TextView header;
    public boolean playMode;
    /** The channel's output level, 0..100. */
    public android.widget.ProgressBar levelBar;

    public void setValue(boolean open) {
        header.setSelected(open);
    }

    /**
     * Hidden tracks hide the row; the current track's header is activated, a selected track's keys
     * are selected. playMode marks the pad modes (4 and 5) where the keys play.
     */
    public void setFlags(boolean selected, boolean visible, boolean current, boolean playMode) {
        this.playMode = playMode;
        header.setVisibility(visible ? View.VISIBLE : View.GONE);
        header.setActivated(current);
        for (StepKey key : keys) {
            key.view.setVisibility(visible ? View.VISIBLE : View.GONE);
            key.view.setSelected(selected);
        }
    }

    /** The active channel's header is activated, a locked one dimmed, the selected one selected. */
    public void setState(boolean active, boolean locked, boolean selected, boolean playMode) {
        this.playMode = playMode;
        header.setActivated(active);
        header.setAlpha(locked ? 0.5f : 1.0f);
        header.setSelected(selected);
    }

    public void setContent(boolean hasContent) {
        header.setTypeface(null, hasContent ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** The header is activated while the channel plays. */
    public void setActive(boolean playing) {
        header.setActivated(playing);
    }

    public void setLevel(int level) {
        levelBar.setProgress(level);
    }

    // MixerPage
    /*
     * A row as the step-row page (MixerPage.buildStepRows) builds it: its button (the header, which
     * names the track in at most titleLength characters), its number label, its step buttons (the
     * keys) and the images that MixerPage.applyRowDrawables chooses for the view mode. join hands
     * them to the names above.
     */
    public final int titleLength;
    public ReleaseAwarePaddingButton rowButton;
    public VerticalDynamicSolidTwWithToolTip rowLabel;
    public VerticalDynamicSolidTwWithToolTip labelToolTip;
    public Typeface labelTextStyle;
    public StepButtonState[] stepButtons;
    public Drawable playDrawable;
    public Drawable offDrawable;
    public Drawable onDrawable;
    public Drawable soloDrawable;
    public Drawable muteDrawable;
    public Drawable onAndSoloDrawable;
    public Drawable onAndMuteDrawable;
    public Drawable playOffDrawable;
    public Drawable playOnDrawable;
    public Drawable playSoloDrawable;
    public Drawable playMuteDrawable;
    public Drawable playOnAndSoloDrawable;
    public Drawable playOnAndMuteDrawable;

    public StepRow(int titleLength) {
        this.titleLength = titleLength;
    }

    /** The header shows the row's on image while activated, its off image otherwise. */
    public void join() {
        header = rowButton;
        keys = stepButtons;
        for (StepButtonState key : stepButtons) {
            key.view = key.button;
        }
        StateListDrawable images = new StateListDrawable();
        images.addState(new int[]{android.R.attr.state_activated}, onDrawable);
        images.addState(new int[]{}, offDrawable);
        rowButton.setBackground(images);
    }
}
