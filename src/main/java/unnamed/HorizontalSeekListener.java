/*
 * Adapts the platform seek-bar callbacks to HorizontalSeekBar ones: each of the three overrides
 * casts the bar and forwards it. A subclass therefore implements only the typed onProgressChanged
 * and may override the empty start and end hooks.
 */
package unnamed;

import android.widget.SeekBar;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;

/** A listener of a horizontal seek bar: its moves, and where a drag starts and ends. */
public abstract class HorizontalSeekListener implements SeekBar.OnSeekBarChangeListener {

    public abstract void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser);

    public void onSeekStart(HorizontalSeekBar seekBar) {
    }

    public void onSeekEnd(HorizontalSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The cast throws ClassCastException if this listener is attached to a bar that is not a
        // HorizontalSeekBar.
        onProgressChanged((HorizontalSeekBar) seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        onSeekStart((HorizontalSeekBar) seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onSeekEnd((HorizontalSeekBar) seekBar);
    }
}
