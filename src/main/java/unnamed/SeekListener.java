package unnamed;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;

/** A listener for a vertical slider that needs only the progress; start and end of a touch do nothing unless overridden. */
public abstract class SeekListener implements VerticalSeekBar.OnSliderChangeListener {

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
    }
}
