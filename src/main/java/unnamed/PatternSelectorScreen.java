package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.view.ReleasableView;
import com.jalvilix.android.common.view.ReleaseButton;
import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The pattern selector page (PATTERN_SELECTOR_ID, the drum machine page's patterns button): the
 * pattern pads (the player's keyStates), a page of 16: a pad pressed plays its pattern, at once
 * while stopped and from the end of the bar while playing (handlePadNote); and the pattern row
 * that shows the pattern being edited.
 */
public class PatternSelectorScreen extends BaseActivity2 {

    public PatternSelectorScreen(GstBaseActivity activity, Integer layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void onLayoutCreated(ViewGroup layout) {
        super.onLayoutCreated(layout);
        ViewGroup pads = (ViewGroup) findView(R.id.patternPads);
        KeyState[] keys = new KeyState[16];
        for (int i = 0; i < keys.length; i++) {
            final int key = i;
            ReleaseButton pad = (ReleaseButton) activity.getLayoutInflater().inflate(R.layout.settings_pattern_pad, pads, false);
            pad.setText(String.valueOf(i + 1));
            // The pads of the page shown (pageIndex2) play patterns 16 * page + key.
            pad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sequencer.handlePadNote(sequencer.pageIndex2 * 16 + key, true);
                }
            });
            pad.setOnReleaseListener(new ReleasableView.OnReleaseListener() {
                @Override
                public void onRelease(View view) {
                    sequencer.releasePad(sequencer.pageIndex2 * 16 + key);
                }
            });
            ((ViewGroup) pads.getChildAt(i / 4)).addView(pad);
            keys[i] = new KeyState();
        }
        sequencer.keyStates = keys;
        sequencer.patternSelector = PatternSelector.in((ViewGroup) findView(R.id.editedPatterns), 16);
        sequencer.patternSelector.select(sequencer.bankIndex2, false, AppFlags.patternLabels);
    }
}
