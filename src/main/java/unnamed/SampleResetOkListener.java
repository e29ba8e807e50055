/*
 * Resets each confirmed parameter on the captured channel itself rather than through the parameter
 * bank, mapping list indices to ids via parameters.ids; the tabbed dialog is closed first.
 */
package unnamed;

import android.content.DialogInterface;

public class SampleResetOkListener implements DialogInterface.OnClickListener {
    public final SampleResetConfirmListener parent;
    public final int[] selected;

    public SampleResetOkListener(SampleResetConfirmListener parent, int[] aint) {
        this.parent = parent;
        selected = aint;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.editor.dismissDialog();
        for(int l = 0; l < selected.length; l++) {
            int pos = selected[l];
            int paramDest = parent.parameters.ids[pos];
            parent.channel.resetSampleParameter(paramDest);
            parent.editor.sequencer.markChanged();
        }

    }
}
