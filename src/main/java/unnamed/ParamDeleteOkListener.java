/*
 * Deletes each confirmed parameter from the captured channel after the tabbed dialog is closed.
 * Each list index is mapped to its parameter id through parameters.ids, and the sequence is marked
 * changed once per deleted item.
 */
package unnamed;

import android.content.DialogInterface;

public class ParamDeleteOkListener implements DialogInterface.OnClickListener {
    public final ParamDeleteConfirmListener parent;
    public final int[] selected;

    public ParamDeleteOkListener(ParamDeleteConfirmListener parent, int[] selected) {
        this.parent = parent;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.editor.dismissDialog();
        for(int l = 0; l < selected.length; l++) {
            int pos = selected[l];
            int paramDest = parent.parameters.ids[pos];
            parent.channel.deleteParameter(paramDest);
            parent.editor.sequencer.markChanged();
        }
    }
}
