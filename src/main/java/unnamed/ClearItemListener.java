/*
 * Clears each confirmed parameter on the captured StatusItem after first dismissing the menu
 * dialog. The stored indices are list positions, not ids, so each one is mapped through list.ids.
 */
package unnamed;

import android.content.DialogInterface;

public class ClearItemListener implements DialogInterface.OnClickListener {
    public final ClearConfirmListener confirm;
    public final int[] indices;

    public ClearItemListener(ClearConfirmListener confirm, int[] indices) {
        super();
        this.confirm = confirm;
        this.indices = indices;
    }

    public void onClick(DialogInterface dialog, int which) {
        confirm.dialogs.dismissDialog();
        for (int i = 0; i < indices.length; i++) {
            int position = indices[i];
            int id = confirm.list.ids[position];
            // Views are refreshed after every cleared parameter.
            confirm.statusItem.clearParameter(id);
            confirm.dialogs.sequencer.refreshViews();
        }

    }
}
