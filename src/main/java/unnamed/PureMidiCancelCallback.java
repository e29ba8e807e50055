/*
 * Undoes the toggle after the pure MIDI confirmation is declined, setting both the channel flag
 * and the button back to unchecked.
 */
package unnamed;

public class PureMidiCancelCallback implements Callback {
    public final PureMidiClickListener parent;

    public PureMidiCancelCallback(PureMidiClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void invoke() {
        parent.channel.midiMode = false;
        parent.toggle.setChecked(false);
    }
}
