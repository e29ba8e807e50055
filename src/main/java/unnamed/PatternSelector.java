package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A row of pattern buttons showing one page of patterns: select moves to the page of the given
 * pattern and selects its button; labels numbers the buttons (1-based), else they stay blank.
 */
public class PatternSelector {
    public TextView[] buttons;

    /** animate false changes the selection at once, without the state animation. */
    public void select(int pattern, boolean animate, boolean labels) {
        int count = buttons.length;
        int first = pattern - pattern % count;
        for (int i = 0; i < count; i++) {
            TextView button = buttons[i];
            button.setText(labels ? String.valueOf(first + i + 1) : "");
            button.setSelected(first + i == pattern);
            if (!animate) {
                button.jumpDrawablesToCurrentState();
            }
        }
    }

    /** A selector of count buttons, made in row (the settings pages' pattern rows). */
    public static PatternSelector in(ViewGroup row, int count) {
        PatternSelector selector = new PatternSelector();
        selector.buttons = new TextView[count];
        for (int i = 0; i < count; i++) {
            selector.buttons[i] = (TextView) LayoutInflater.from(row.getContext()).inflate(R.layout.settings_pattern_button, row, false);
            row.addView(selector.buttons[i]);
        }
        return selector;
    }
}
