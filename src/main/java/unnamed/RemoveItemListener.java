/*
 * Removes each confirmed parameter from the current grid after dismissing the menu dialog, mapping
 * every list position to an id through list.ids.
 */
package unnamed;

import android.content.DialogInterface;

public class RemoveItemListener implements DialogInterface.OnClickListener {
    public final RemoveConfirmListener confirm;
    public final int[] indices;

    public RemoveItemListener(RemoveConfirmListener confirm, int[] indices) {
        super();
        this.confirm = confirm;
        this.indices = indices;
    }

    public void onClick(DialogInterface dialog, int which) {
        confirm.dialogs.dismissDialog();
        for (int i = 0; i < indices.length; i++) {
            int position = indices[i];
            int id = confirm.list.ids[position];
            // Mode 0 calls removePrimaryItem and mode 1 calls removeSecondaryItem, both with
            // index; any other mode calls removeItem with the id alone, and views are refreshed
            // after each removal.
            switch (confirm.mode) {
                case 0:
                    confirm.dialogs.sequencer.getCurrentGrid().removePrimaryItem(id, confirm.index);
                    break;
                case 1:
                    confirm.dialogs.sequencer.getCurrentGrid().removeSecondaryItem(id, confirm.index);
                    break;
                default:
                    confirm.dialogs.sequencer.getCurrentGrid().removeItem(id);
                    break;
            }
            confirm.dialogs.sequencer.refreshViews();
        }

    }
}
