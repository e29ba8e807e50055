/*
 * Confirms deletion of the parameters ticked in the list opened by the sample tab's options
 * button. On OK it consumes editor.selectedItems once. When nothing is ticked it shows a toast and
 * closes the tabbed dialog; otherwise it lists the picked names in a second dialog. The OK of that
 * dialog goes to ParamDeleteOkListener with the same index array.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class ParamDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ParameterList parameters;
    public final ParameterEditor editor;
    public final Resources resources;
    public final ChannelBuffer channel;

    public ParamDeleteConfirmListener(ParameterEditor editor, ParameterList parameters, Resources resources, ChannelBuffer channel) {
        this.editor = editor;
        this.parameters = parameters;
        this.resources = resources;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ArrayList list = editor.selectedItems;
        // Taking the list and nulling the field means one selection feeds one confirmation; a
        // repeated press finds null and returns.
        editor.selectedItems = null;
        if(list == null) {
            return;
        }
        // Empty means no row is ticked, either never or after being unticked, since the item
        // listener rebuilds the list from the checked rows on every click.
        if(list.isEmpty()) {
            editor.dismissDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        int sel[] = new int[list.size()];
        for(int i = 0; i < list.size(); i++) {
            sel[i] = ((Integer)list.get(i)).intValue();
        }
        StringBuffer buf = new StringBuffer();
        for(int j = 0; j < sel.length; j++) {
            buf.append('\n');
            buf.append(parameters.names[sel[j]]);
        }
        String title = resources.getString(StringIds.paramDeleteConfirmTitle);
        title = title + "?";
        String message = resources.getString(StringIds.paramDeleteConfirmMessage, buf.toString());
        (new DialogBuilder(editor.activity)).setTitle(title).setMessage(message).setPositiveButton(resources.getString(StringIds.ok), new ParamDeleteOkListener(this, sel)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }
}
