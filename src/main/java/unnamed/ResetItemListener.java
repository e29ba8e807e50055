/*
 * Resets each confirmed parameter on the captured StatusItem after dismissing the menu dialog.
 * Positions are mapped to ids through list.ids.
 */
package unnamed;

import android.content.DialogInterface;

public class ResetItemListener implements DialogInterface.OnClickListener {
    public final ResetConfirmListener confirm;
    public final int[] indices;

    public ResetItemListener(ResetConfirmListener confirm, int[] indices) {
        super();
        this.confirm = confirm;
        this.indices = indices;
    }

    public void onClick(DialogInterface dialog, int which) {
        confirm.dialogs.dismissDialog();
        for (int i = 0; i < indices.length; i++) {
            int position = indices[i];
            int id = confirm.list.ids[position];
            confirm.statusItem.resetParameter(id);
            // Views are refreshed after every reset, inside the loop.
            confirm.dialogs.sequencer.refreshViews();
        }

    }
}
