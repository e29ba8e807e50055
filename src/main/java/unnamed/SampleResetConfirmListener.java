/*
 * Confirm step of the sample reset flow opened by the sample tab's copy button. On OK it consumes
 * editor.selectedItems: a null list returns at once, and an empty one closes the tabbed dialog
 * with a toast. Otherwise the picked names are listed for a second OK, which SampleResetOkListener
 * handles on the captured channel.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class SampleResetConfirmListener implements DialogInterface.OnClickListener {

    public final ParameterList parameters;
    public final ChannelBuffer channel;
    public final Resources resources;
    public final ParameterEditor editor;

    public SampleResetConfirmListener(ParameterEditor editor, ParameterList parameters, Resources resources, ChannelBuffer channel) {
        this.editor = editor;
        this.parameters = parameters;
        this.resources = resources;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ArrayList list = editor.selectedItems;
        editor.selectedItems = null;

        if(list == null) {
            return;
        }

        if(list.isEmpty()) {
            editor.dismissDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }

        // The int array is what the OK listener keeps, since the list itself is already detached
        // from the editor.
        final int[] sel = new int[list.size()];
        for(int i = 0; i < list.size(); i++) {
            sel[i] = (((Integer)list.get(i)).intValue());
        }
        StringBuffer paramBuf = new StringBuffer();
        for(int j = 0; j < sel.length; j++) {
            paramBuf.append('\n');
            paramBuf.append(parameters.names[sel[j]]);
        }
        String title = resources.getString(StringIds.sampleResetTitle);

        title = title + "?";
        String message = resources.getString(StringIds.sampleResetMessage, paramBuf.toString());

        (new DialogBuilder(editor.activity)).setTitle(title).setMessage(message).setPositiveButton(this.resources.getString(StringIds.ok), new SampleResetOkListener(this, sel)).setNegativeButton(this.resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }
}
