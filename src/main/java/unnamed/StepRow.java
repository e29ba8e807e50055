package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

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
}
