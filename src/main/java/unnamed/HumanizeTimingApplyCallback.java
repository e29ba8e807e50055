/*
 * Applies a humanize timing value that was held back behind a confirmation dialog, marks the
 * sequence changed and relabels the parent listener's button.
 */
package unnamed;

import com.jalvilix.android.common.view.CustomButton;

public class HumanizeTimingApplyCallback implements Callback {
    public final HumanizeTimingClickListener parent;
    public final int humanize;

    public HumanizeTimingApplyCallback(HumanizeTimingClickListener parent, int value) {
        this.parent = parent;
        humanize = value;
    }

    @Override
    public void invoke() {
        parent.channel.humanizeTiming = humanize;
        parent.editor.sequencer.markChanged();
        CustomButton ctl = parent.labelButton;
        // A value of 0 shows the off text and the button's off state; any other value is used as
        // an index into GridBase.timingLabels.
        ViewUtils.setButtonState(ctl, parent.channel.humanizeTiming != 0, parent.channel.humanizeTiming == 0 ? parent.res.getString(StringIds.humanizeOff) : parent.res.getString(StringIds.humanizeValue, GridBase.timingLabels[parent.channel.humanizeTiming]));
    }
}
