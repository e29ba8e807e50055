package unnamed;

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
}
