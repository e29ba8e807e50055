/*
 * Runs when the modulation confirmation is accepted. It closes the editor's tabbed dialog, then
 * maps each selected list index to a parameter id through parameters.ids. Each id goes to the
 * parameter bank's processTrackK with the pad index, the chosen PositionChooser, the current
 * pattern and the AppFlags scope and mode read at click time.
 */
package unnamed;

import android.content.DialogInterface;

public class ModulationApplyOkListener implements DialogInterface.OnClickListener {
    public final ModulationApplyConfirmListener parent;
    public final int[] selected;

    public ModulationApplyOkListener(ModulationApplyConfirmListener parent, int[] v) {
        this.parent = parent;
        selected = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.editor.dismissDialog();
        for(int l = 0; l < selected.length; l++) {
            int pos = selected[l];
            int paramDest = parent.parameters.ids[pos];

            parent.editor.sequencer.getParameterBank().processTrackK(paramDest, parent.index, parent.chooser, AppFlags.scopeOption, parent.editor.sequencer.currentPattern(), AppFlags.modeOption);
            parent.editor.sequencer.markChanged();
        }
    }
}
