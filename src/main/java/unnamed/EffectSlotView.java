package unnamed;

import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * One effect slot: the effect's name, its input and output (label with unit, and a toggle each,
 * hidden when the effect has none), the mix bar with its toggle, the slot's value bar and option
 * toggle, and its hints, shown or hidden together.
 */
public class EffectSlotView {
    public View root;
    public DynamicTextView nameText;
    public DynamicTextView inputText;
    public DynamicTextView outputText;
    public CustomToggleButton inputToggle;
    public CustomToggleButton outputToggle;
    public CustomToggleButton mixToggle;
    public CustomToggleButton optionToggle;
    public CustomProgressBar mixBar;
    public CustomProgressBar valueBar;
    public View[] hints;

    public void bind(String name, String inputLabel, String inputUnit, String outputLabel, String outputUnit,
            boolean hasInput, boolean inputOn, boolean hasOutput, boolean outputOn, int mix, boolean mixOn,
            int value, boolean optionOn, boolean enabled) {
        nameText.setText(name);
        showSide(inputText, inputToggle, inputLabel, inputUnit, hasInput, inputOn);
        showSide(outputText, outputToggle, outputLabel, outputUnit, hasOutput, outputOn);
        mixBar.setProgress(mix);
        mixToggle.setChecked(mixOn);
        valueBar.setProgress(value);
        optionToggle.setChecked(optionOn);
        root.setEnabled(enabled);
        root.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private static void showSide(DynamicTextView text, CustomToggleButton toggle, String label, String unit,
            boolean present, boolean on) {
        int visibility = present ? View.VISIBLE : View.INVISIBLE;
        text.setVisibility(visibility);
        toggle.setVisibility(visibility);
        text.setText(label == null ? "" : unit == null ? label : label + " " + unit);
        toggle.setChecked(on);
    }

    public void setHintsVisible(boolean visible) {
        for (View hint : hints) {
            hint.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
