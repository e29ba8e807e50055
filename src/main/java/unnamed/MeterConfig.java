package unnamed;

import java.util.Locale;

import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * A position panel: back and forward buttons, the loop toggle and the info label that shows the
 * position and flashes what a button did. The latch buttons, when the panel has them, show the
 * latched column, and the tempo text the tempo.
 */
public class MeterConfig {
    public CustomButton backButton;
    public CustomButton forwardButton;
    public CustomToggleButton loopToggle;
    public DynamicTextView infoLabel;
    public View[] latchButtons;
    public boolean loopChecked;
    public boolean linked;
    public boolean fixedRate;
    public int displayMode;
    public TextView tempoText;

    public void setLatch(int latch) {
        if (latchButtons != null) {
            for (int i = 0; i < latchButtons.length; i++) {
                latchButtons[i].setSelected(i == latch);
            }
        }
    }

    /** A fixed rate disables the latch buttons. */
    public void setFixedRate(boolean fixed) {
        fixedRate = fixed;
        if (latchButtons != null) {
            for (View button : latchButtons) {
                button.setEnabled(!fixed);
            }
        }
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /** Linked edit and play positions show on the loop toggle. */
    public void linkPlayPos(boolean linked) {
        this.linked = linked;
        loopToggle.setActivated(linked);
    }

    public void setLoopActive(boolean active) {
        loopChecked = active;
        loopToggle.setChecked(active);
    }

    /** The position shows 1-based, with the count when it is known: "3/16". */
    public void setPosition(int position, boolean playing, int count) {
        infoLabel.setText((position + 1) + (count > 0 ? "/" + count : ""));
        infoLabel.setSelected(playing);
    }

    /**
     * Shows an octave as it is, or an edit position 1-based; labels put the name before the
     * number ("Octave: 4", "Edit-Pos: 3").
     */
    public void select(int value, boolean octave, boolean labels) {
        String number = String.valueOf(octave ? value : value + 1);
        infoLabel.setText(labels ? (octave ? "Octave: " : "Edit-Pos: ") + number : number);
    }

    public void setTempo(float tempo) {
        tempoText.setText(String.format(Locale.US, "%.1f", tempo));
    }
}
