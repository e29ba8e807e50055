/*
 * Confirm step of the position action, reached from the list opened after the copy options dialog.
 * It takes editor.selectedItems once and handles null and empty lists as the other confirm
 * listeners do. It then builds the picked names into the message. On OK it hands the index array
 * and this listener's pad index to PositionActionOkListener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class PositionActionConfirmListener implements DialogInterface.OnClickListener {
    public final ParameterList parameters;
    public final ParameterEditor editor;
    public final Resources resources;
    public final int index;

    public PositionActionConfirmListener(ParameterEditor editor, ParameterList parameters, Resources resources, int index) {
        this.editor = editor;
        this.parameters = parameters;
        this.resources = resources;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList list = editor.selectedItems;
        // Nulled at once, so only this press uses the selection and a repeated press returns at
        // the null check.
        editor.selectedItems = null;
        if(list == null) {
            return;
        }
        if(list.isEmpty()) {
            editor.dismissDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // The indices are copied out, since the next OK listener keeps only this array and the
        // list field is already cleared.
        int[] sel = new int[list.size()];
        for(int i = 0; i < list.size(); i++) {
            sel[i] = (((Integer)list.get(i)).intValue());
        }
        StringBuffer paramBuf = new StringBuffer();
        for(int j = 0; j < sel.length; j++) {
            paramBuf.append('\n');
            paramBuf.append(parameters.names[sel[j]]);
        }
        String title = resources.getString(StringIds.positionActionTitle);
        title = title + "?";
        String message = resources.getString(StringIds.positionActionMessage, paramBuf.toString());
        (new DialogBuilder(editor.activity)).setTitle(title).setMessage(message).setPositiveButton(resources.getString(StringIds.ok), new PositionActionOkListener(this, sel)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }
}
