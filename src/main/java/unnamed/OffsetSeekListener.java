package unnamed;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;

/**
 * The detail panel's offset bar (0..200, 100 in the middle): a move by the user sets the speed
 * offset of the tempo (-100..100 percent), refreshes the tempo display unless it is frozen, and
 * labels the bar "offset / tempo".
 */
public class OffsetSeekListener extends HorizontalSeekListener {
    private final SequencerScreen screen;

    public OffsetSeekListener(SequencerScreen screen, HorizontalSeekBar bar, StepLayout layout) {
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int offset = progress - 100;
            screen.setSpeedPercent(offset, true);
            if (!screen.frozen2) {
                screen.refreshTempoDisplay();
            }
            seekBar.setLabel((offset > 0 ? "+" : "") + offset + "\u200a/\u200a" + TimeFormatter.format(screen.getClampedTempo()));
        }
    }
}
