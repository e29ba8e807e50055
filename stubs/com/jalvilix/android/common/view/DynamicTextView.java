// Stand-in for the maker's shared Android library (not in this tree, not served): a text view that
// can flash a message over its text.
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicTextView extends TextView {

    /** How long a flashed message stays before the text it covered comes back. */
    public static final long FLASH_MILLIS = 1500;

    private CharSequence coveredText;
    private final Runnable restore = new Runnable() {
        @Override
        public void run() {
            setText(coveredText);
            coveredText = null;
        }
    };

    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows text for FLASH_MILLIS; a flash during a flash replaces it and restarts the time. */
    public void flash(String text) {
        removeCallbacks(restore);
        if (coveredText == null) {
            coveredText = getText();
        }
        setText(text);
        postDelayed(restore, FLASH_MILLIS);
    }
}
