package unnamed;

import com.jalvilix.android.common.view.CustomPaddingButton;
import android.graphics.drawable.Drawable;
import com.jalvilix.android.common.seekbar.CustomProgressBar;

/** The effect panel of the selected track: its level bar, with the peak setting as the second progress. */
public class EffectPanelState {
    public CustomProgressBar levelBar;

    public void setLevel(int level) {
        levelBar.setProgress(level);
    }

    public void setPeak(int peak) {
        levelBar.setSecondaryProgress(peak);
    }

    // PlayerScreen: the drum machine page's effect chain and effect buttons with the images of
    // each chain and effect (plain and selected).
    public CustomPaddingButton chainButton, effectButton;
    public Drawable chainOffBg, chain12Bg, chain23Bg, chain123Bg, noEffectBg, noEffectSelectedBg,
            effect1Bg, effect1SelectedBg, effect2Bg, effect2SelectedBg, effect3Bg,
            effect3SelectedBg;
}
