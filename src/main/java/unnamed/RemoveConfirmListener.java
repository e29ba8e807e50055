/*
 * Handles OK on the remove list dialog. It takes the positions checked in ParameterDialogs, clears
 * that shared field, and shows a toast when none were checked. Otherwise it shows a confirmation
 * listing the chosen names, whose OK passes the positions, mode and index to RemoveItemListener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class RemoveConfirmListener implements DialogInterface.OnClickListener {
    public final ParameterDialogs dialogs;
    public final ParameterList list;
    public final Resources resources;
    public final int mode;
    public final int index;

    public RemoveConfirmListener(ParameterDialogs activity, ParameterList list, Resources resources, int mode, int index) {
        super();
        dialogs = activity;
        this.list = list;
        this.resources = resources;
        this.mode = mode;
        this.index = index;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nulling the field at once means each selection serves a single click; a later click sees
        // null and returns.
        ArrayList selected = dialogs.selectedPositions;
        dialogs.selectedPositions = null;

        if (selected == null) {
            return;
        }
        if (selected.isEmpty()) {
            dialogs.dismissDialog();
            Toast.makeText(dialogs.context, "No Parameter selected", Toast.LENGTH_SHORT).show();
        } else {
            int indices[] = new int[selected.size()];
            for (int i = 0; i < selected.size(); i++) {
                // Each boxed Integer position is unboxed into a plain int array, which the item
                // listener keeps.
                indices[i] = ((Integer) selected.get(i)).intValue();
            }

            StringBuffer names = new StringBuffer();
            for (int j = 0; j < indices.length; j++) {
                // Positions [0, 2] over names A, B, C give "\nA\nC", one name per line in the
                // remove message.
                names.append('\n').append(list.names[indices[j]]);
            }

            (new DialogBuilder(dialogs.context))
                    .setTitle(resources.getString(StringIds.removeTitle) + "?")
                    .setMessage(resources.getString(StringIds.removeConfirmMessage, names.toString()))
                    .setPositiveButton(resources.getString(StringIds.ok), new RemoveItemListener(this, indices))
                    .setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
        }
    }
}
