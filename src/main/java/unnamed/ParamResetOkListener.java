/*
 * Resets each confirmed parameter through the parameter bank for the pad index held by the parent
 * listener, translating list positions into ids via parameters.ids; the tabbed dialog is closed
 * before the loop runs.
 */
package unnamed;

import android.content.DialogInterface;

public class ParamResetOkListener implements DialogInterface.OnClickListener {
    public final ParamResetConfirmListener parent;
    public final int[] selected;

    public ParamResetOkListener(ParamResetConfirmListener parent, int[] selected) {
        this.parent = parent;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.editor.dismissDialog();
        for(int l = 0; l < selected.length; l++) {
            int pos = selected[l];
            int paramDest = parent.parameters.ids[pos];
            parent.editor.sequencer.getParameterBank().resetParameter(paramDest, parent.index);
            parent.editor.sequencer.markChanged();
        }

    }
}
