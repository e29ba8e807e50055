/*
 * Confirm step for resetting parameters of one pad, reached from the list opened by the sample
 * tab's assign button. It consumes editor.selectedItems once, and an empty pick becomes a toast
 * plus closing the tabbed dialog. Otherwise it shows the picked names for confirmation, and
 * ParamResetOkListener performs the reset with the index array and this listener's pad index.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class ParamResetConfirmListener implements DialogInterface.OnClickListener {
    public final ParameterList parameters;
    public final int index;
    public final ParameterEditor editor;
    public final Resources resources;

    public ParamResetConfirmListener(ParameterEditor editor, ParameterList parameters, Resources resources, int index) {
        this.editor = editor;
        this.parameters = parameters;
        this.resources = resources;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList list = editor.selectedItems;
        editor.selectedItems = null;
        if(list == null) {
            return;
        }
        if(list.isEmpty()) {
            editor.dismissDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // The picks are copied into an int array because editor.selectedItems is already nulled
        // here, and the next list dialog assigns a new list to it.
        int sel[] = new int[list.size()];
        for(int i = 0; i < list.size(); i++) {
            sel[i] = ((Integer)list.get(i)).intValue();
        }
        StringBuffer buf = new StringBuffer();
        for(int k = 0; k < sel.length; k++) {
            buf.append('\n');
            buf.append(parameters.names[sel[k]]);
        }
        String title = resources.getString(StringIds.paramResetConfirmTitle);
        title = title + "?";
        String message = resources.getString(StringIds.paramResetConfirmMessage, buf.toString());
        (new DialogBuilder(editor.activity)).setTitle(title).setMessage(message).setPositiveButton(resources.getString(StringIds.ok), new ParamResetOkListener(this, sel)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }
}
