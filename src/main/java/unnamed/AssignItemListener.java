/*
 * Applies a confirmed assign. For each chosen list position it looks up the parameter id and
 * assigns it in the current grid, using the primary, secondary or master variant picked by mode
 * (0, 1 or anything else). The target and merge options are read from AppFlags at click time.
 */
package unnamed;

import android.content.DialogInterface;

public class AssignItemListener implements DialogInterface.OnClickListener {
    public final AssignConfirmListener confirm;
    public final int[] indices;

    public AssignItemListener(AssignConfirmListener confirm, int[] indices) {
        this.confirm = confirm;
        this.indices = indices;
    }

    public void onClick(DialogInterface dialog, int which) {
        confirm.dialogs.dismissDialog();
        for (int i = 0; i < indices.length; i++) {
            int position = indices[i];
            int id = confirm.list.ids[position];
            // Only modes 0 and 1 pass index, the track slot; every other mode works on the grid's
            // master and needs no slot.
            switch (confirm.mode) {
                case 0:
                    confirm.dialogs.sequencer.getCurrentGrid().
                            assignPrimaryItem(id, confirm.index, confirm.chooser, AppFlags.targetOption, confirm.dialogs.sequencer.currentPattern(), AppFlags.mergeOption);
                    break;

                case 1:
                    confirm.dialogs.sequencer.getCurrentGrid().
                            assignSecondaryItem(id, confirm.index, confirm.chooser, AppFlags.targetOption, confirm.dialogs.sequencer.currentPattern(), AppFlags.mergeOption);
                    break;
                default:
                    confirm.dialogs.sequencer.getCurrentGrid().
                            assignMasterItem(id, confirm.chooser, AppFlags.targetOption, confirm.dialogs.sequencer.currentPattern(), AppFlags.mergeOption);
                    break;
            }
            // Views are refreshed after each parameter, inside the loop, rather than once at the
            // end.
            confirm.dialogs.sequencer.refreshViews();
        }
    }
}
