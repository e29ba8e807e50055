/*
 * Second step of the modulation apply flow, run when OK is pressed in the sample-only parameter
 * list. It takes the indices gathered in editor.selectedItems, copies them into an int array and
 * shows a confirmation that names each picked parameter. Accepting that dialog hands the array,
 * with this listener's pad index and chooser, to ModulationApplyOkListener, which does the work.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class ModulationApplyConfirmListener implements DialogInterface.OnClickListener {
    public final ParameterList parameters;
    public final ParameterEditor editor;
    public final Resources resources;
    public final int index;
    public final PositionChooser chooser;

    public ModulationApplyConfirmListener(ParameterEditor editor, ParameterList parameters, Resources resources, int index, PositionChooser chooser) {
        this.editor = editor;
        this.parameters = parameters;
        this.resources = resources;
        this.index = index;
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ArrayList list = editor.selectedItems;
        // The field is nulled before any check, so the selection is used by one press only; a null
        // list means it was already taken and the method just returns.
        editor.selectedItems = null;
        if(list == null) {
            return;
        }
        if(list.isEmpty()) {
            editor.dismissDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        int[] sel = new int[list.size()];
        for(int i = 0; i < list.size(); i++) {
            sel[i] = (((Integer)list.get(i)).intValue());
        }
        StringBuffer paramBuf = new StringBuffer();
        for(int j = 0; j < sel.length; j++) {
            // Each name is preceded by a newline, so picking two parameters puts two lines into
            // the message's format argument.
            paramBuf.append('\n');
            paramBuf.append(parameters.names[sel[j]]);
        }
        final String channel = resources.getString(StringIds.modulationApplyTitle);
        String title = channel + "?";
        String message = resources.getString(StringIds.modulationApplyMessage, paramBuf.toString());
        (new DialogBuilder(editor.activity)).setTitle(title).setMessage(message).setPositiveButton(this.resources.getString(StringIds.ok), new ModulationApplyOkListener(this, sel)).setNegativeButton(this.resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }
}
