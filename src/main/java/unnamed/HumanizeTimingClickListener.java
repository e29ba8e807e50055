/*
 * Handles a click on a pad's humanize timing button. It asks the channel for the next humanize
 * value and applies it at once, or defers it behind a confirmation dialog. The dialog is used only
 * when the channel goes from off (0) to a non-zero value while the preference
 * "showHumanizeTimingConfirm" is still true. HumanizeTimingApplyCallback then applies the value
 * through the editor, channel, resources and button kept in this listener's fields.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

import com.jalvilix.android.common.view.CustomButton;

public class HumanizeTimingClickListener implements View.OnClickListener {
    public final ParameterEditor editor;
    public final Resources res;
    public final ChannelBuffer channel;
    public final CustomButton labelButton;
    public final int index;

    public HumanizeTimingClickListener(ParameterEditor editor, ChannelBuffer channel, int index, Resources resources, CustomButton labelButton) {
        this.editor = editor;
        this.channel = channel;
        this.index = index;
        this.res = resources;
        this.labelButton = labelButton;
    }

    @Override
    public void onClick(View v) {
        int timingValue = this.channel.computeHumanizeTiming();

        ThemeUtil.PrefsStore pc = ThemeUtil.getPrefs(editor.activity);
        boolean showConfirm = pc.getBoolean("showHumanizeTimingConfirm", true);
        // True only for the step from 0 to a non-zero value; moving between non-zero values, or
        // back to 0, never asks first.
        boolean changed = ((this.channel.humanizeTiming == 0) && (timingValue != 0));
        if(!showConfirm || !changed) {
            this.channel.humanizeTiming = timingValue;
            editor.sequencer.markChanged();
            // The direct path updates the clicked view, while the deferred callback uses
            // labelButton; both refer to the same button set up in bindToggleTab.
            CustomButton ctl = (CustomButton)v;
            ViewUtils.setButtonState(ctl, this.channel.humanizeTiming != 0, this.channel.humanizeTiming == 0 ? this.res.getString(StringIds.humanizeOff) : this.res.getString(StringIds.humanizeValue, GridBase.timingLabels[this.channel.humanizeTiming]));
        } else {
            Callback callback0 = new HumanizeTimingApplyCallback(this, timingValue);
            DialogHelper.showConfirm(this.editor.activity, this.res.getString(StringIds.humanizeConfirmTitle, new Object[]{ViewUtils.getPadName(this.index)}), this.res.getString(StringIds.humanizeConfirmMessage, new Object[]{ViewUtils.getPadName(this.index)}), "showHumanizeTimingConfirm", callback0, true);
        }
    }
}
