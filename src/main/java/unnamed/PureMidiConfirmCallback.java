/*
 * Applies the requested pure MIDI state once the confirmation is accepted, then marks the sequence
 * changed and refreshes pad names, as the listener's direct path does.
 */
package unnamed;

public class PureMidiConfirmCallback implements Callback {
    public final PureMidiClickListener parent;
    public final boolean checked;

    public PureMidiConfirmCallback(PureMidiClickListener parent, boolean checked) {
        this.parent = parent;
        this.checked = checked;
    }

    @Override
    public void invoke() {
        parent.channel.midiMode = checked;
        parent.editor.sequencer.markChanged();
        parent.editor.sequencer.refreshPadNames();
    }
}
