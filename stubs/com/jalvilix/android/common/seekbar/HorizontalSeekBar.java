// Stand-in for the maker's shared Android library (not in this tree, not served): its horizontal
// seek bar, a plain SeekBar.
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HorizontalSeekBar extends SeekBar {

    public HorizontalSeekBar(Context context) {
        super(context);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    OnSeekBarChangeListener listener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    public OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return listener;
    }
}
