/*
 * Applies a confirmed copy for each chosen position. The position is mapped to a parameter id and
 * copied in the current grid. Mode 0 uses the primary variant at index, mode 1 uses the secondary
 * variant at index, and any other mode uses the master variant.
 */
package unnamed;

import android.content.DialogInterface;

public class CopyItemListener implements DialogInterface.OnClickListener {
    public final CopyConfirmListener confirm;
    public final int[] indices;

    public CopyItemListener(CopyConfirmListener confirm, int[] indices) {
        super();
        this.confirm = confirm;
        this.indices = indices;
    }

    public void onClick(DialogInterface dialog, int which) {
        confirm.dialogs.dismissDialog();
        for (int i = 0; i < indices.length; i++) {
            int position = indices[i];
            int id = confirm.list.ids[position];
            switch (confirm.mode) {
                case 0:
                    // copyOption holds whatever the copy options view last stored in AppFlags; the
                    // target and merge options are likewise read here at click time.
                    confirm.dialogs.sequencer.getCurrentGrid().copyPrimaryItem(id, confirm.index, AppFlags.copyOption, AppFlags.targetOption, confirm.dialogs.sequencer.currentPattern(), AppFlags.mergeOption);
                    break;

                case 1:
                    confirm.dialogs.sequencer.getCurrentGrid().copySecondaryItem(id, confirm.index, AppFlags.copyOption, AppFlags.targetOption, confirm.dialogs.sequencer.currentPattern(), AppFlags.mergeOption);
                    break;
                default:
                    confirm.dialogs.sequencer.getCurrentGrid().copyMasterItem(id, AppFlags.copyOption, AppFlags.targetOption, confirm.dialogs.sequencer.currentPattern(), AppFlags.mergeOption);
                    break;
            }
            confirm.dialogs.sequencer.refreshViews();
        }
    }
}
