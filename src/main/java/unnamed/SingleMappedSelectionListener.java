package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * OK handler for the single mapped selection: the mapped list's form of the toggle selection (a
 * slot parameter of one track is set, with no options), so it reads pendingRows and uses the
 * toggle dialog's strings before SingleMappedSelectionApplyListener applies the rows.
 */
public class SingleMappedSelectionListener implements DialogInterface.OnClickListener {

    public final SelectionEditor editor;
    public final String[] labels;
    public final Resources resources;
    public final int mode;
    public final int index;

    public SingleMappedSelectionListener(SelectionEditor editor, String[] labels,
            Resources resources, int mode, int index) {
        this.editor = editor;
        this.labels = labels;
        this.resources = resources;
        this.mode = mode;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList rows = editor.pendingRows;
        editor.pendingRows = null;
        if (rows == null) {
            return;
        }
        if (rows.isEmpty()) {
            editor.finishMappedSelection();
            Toast.makeText(editor.context, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        int[] indices = new int[rows.size()];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indices.length; i++) {
            indices[i] = ((Integer) rows.get(i)).intValue();
            sb.append('\n');
            sb.append(labels[indices[i]]);
        }
        new DialogBuilder(editor.context)
                .setTitle(resources.getString(StringIds.toggleTitle) + "?")
                .setMessage(resources.getString(StringIds.toggleMessage, sb.toString()))
                .setPositiveButton(resources.getString(StringIds.ok),
                        new SingleMappedSelectionApplyListener(this, indices))
                .setNegativeButton(resources.getString(StringIds.cancel), Listeners.cancel).show();
    }
}
