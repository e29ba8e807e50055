/*
 * Applies the position action to each confirmed parameter after closing the tabbed dialog. Every
 * list index is mapped to a parameter id and passed to processAuxC. The call gets the pad index,
 * the AppFlags target, scope and mode read at click time, and the current pattern.
 */
package unnamed;

import android.content.DialogInterface;

public class PositionActionOkListener implements DialogInterface.OnClickListener {
    public final PositionActionConfirmListener parent;
    public final int[] selected;

    public PositionActionOkListener(PositionActionConfirmListener parent, int[] aint) {
        this.parent = parent;
        selected = aint;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.editor.dismissDialog();
        for(int l = 0; l < selected.length; l++) {
            int pos = selected[l];
            int paramDest = parent.parameters.ids[pos];

            parent.editor.sequencer.getParameterBank().processAuxC(paramDest, parent.index, AppFlags.positionTarget, AppFlags.scopeOption, parent.editor.sequencer.currentPattern(), AppFlags.modeOption);

            parent.editor.sequencer.markChanged();
        }
    }
}
