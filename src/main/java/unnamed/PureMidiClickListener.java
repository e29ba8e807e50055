/*
 * Handles the pad's pure MIDI toggle. The button's new checked state is applied at once when
 * confirmation is off or MIDI mode is already on, which covers every switch-off. Turning it on
 * while "showPureMidiConfirm" is true shows a confirm dialog instead. Its accept callback applies
 * the state, and its cancel callback unchecks the button again.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;

import com.jalvilix.android.common.view.CustomToggleButton;

public class PureMidiClickListener implements View.OnClickListener {
    public final ParameterEditor editor;
    public final Resources res;
    public final ChannelBuffer channel;
    public final CustomToggleButton toggle;
    public final int index;

    public PureMidiClickListener(ParameterEditor editor, ChannelBuffer channel, int index, Resources resources, CustomToggleButton toggle) {
        this.editor = editor;
        this.channel = channel;
        this.index = index;
        this.res = resources;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        if(editor.activity == null) {
            return;
        }
        // Read inside onClick, after the toggle has flipped itself, so this is the state the user
        // asked for.
        boolean checked = ((CompoundButton)v).isChecked();

        ThemeUtil.PrefsStore pc = ThemeUtil.getPrefs(editor.activity);
        boolean showConfirm = pc.getBoolean("showPureMidiConfirm", true);
        if(!showConfirm || (channel.midiMode == true)) {
            channel.midiMode = checked;

            editor.sequencer.markChanged();
            editor.sequencer.refreshPadNames();
        } else {
            Callback callback0 = new PureMidiConfirmCallback(this, checked);
            Callback callback1 = new PureMidiCancelCallback(this);
            DialogHelper.showConfirmWithCancel(editor.activity, res.getString(StringIds.pureMidiConfirmTitle, new Object[]{
                    ViewUtils.getPadName(index)
            }), res.getString(StringIds.pureMidiConfirmMessage, new Object[]{
                    ViewUtils.getPadName(index)
            }), "showPureMidiConfirm", callback0, callback1);
        }
    }
}
