package unnamed;

import com.jalvilix.android.common.view.CustomPaddingButton;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.view.View;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;

/**
 * One step row: its button (refreshBufferViews redraws it), which shows the step (selected while
 * on, activated while accented; in accent mode the other way round, so the flag being edited is
 * the selected one; bold while edited), or in note mode the octave of its key, and its slider,
 * which shows the step's velocity, pitch or length, or is hidden.
 */
public class SeekStepSet {
    public CustomButton view;
    public VerticalSeekBar seekBar;

    public void showStep(boolean active, boolean accent, boolean accentMode) {
        view.setSelected(accentMode ? accent : active);
        view.setActivated(accentMode ? active : accent);
        view.setVisibility(View.VISIBLE);
        view.setTypeface(null, Typeface.NORMAL);
    }

    public void showEditedStep(boolean active, boolean accent, boolean accentMode, boolean edited) {
        showStep(active, accent, accentMode);
        view.setTypeface(null, edited ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** A key of the note mode: activated on the start note, hidden past the highest note. */
    public void showNote(boolean highlight, boolean visible, int octave) {
        view.setActivated(highlight);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        view.setText(String.valueOf(octave));
    }

    public void setValueVisible(boolean visible) {
        seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showVelocity(int velocity) {
        showValue(velocity);
    }

    public void showPitch(int pitch) {
        showValue(pitch);
    }

    public void showLength(int length) {
        showValue(length);
    }

    private void showValue(int value) {
        seekBar.setProgress(value);
        seekBar.showValue(String.valueOf(value));
    }

    // PlayerScreen: the drum machine page's step row: its button, number and note name, and the
    // images of the step's states (masked, stepped, noted and halftone variants included).
    public CustomPaddingButton button;
    public String label, noteLabel;
    public Drawable offBg, offMaskedBg, disabledBg, onBg, onMaskedBg, accentBg, accentMaskedBg,
            onAccentBg, onAccentMaskedBg, steppedBg, steppedMaskedBg, notedBg, offHalftoneBg;

    /**
     * The row is complete: the button is the row's view, shows its number (and note name), and
     * takes the state images: on while selected, accent while activated, both on the accent image,
     * the disabled image while disabled.
     */
    public void finish() {
        view = button;
        view.setText(noteLabel == null ? label : label + " " + noteLabel);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, disabledBg);
        states.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_activated}, onAccentBg);
        states.addState(new int[]{android.R.attr.state_selected}, onBg);
        states.addState(new int[]{android.R.attr.state_activated}, accentBg);
        states.addState(new int[]{}, offBg);
        view.setBackground(states);
    }
}
