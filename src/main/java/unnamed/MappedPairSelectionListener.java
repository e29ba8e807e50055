/*
 * Confirm handler for a dialog whose choices the editor gathers in pendingRows. It clears that
 * field, and for an empty choice it calls finishMappedSelection and shows a toast. Otherwise it
 * shows a second dialog listing the chosen labels. That dialog's OK button hands the indices,
 * along with this listener's mode and index, to MappedPairSelectionApplyListener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class MappedPairSelectionListener implements DialogInterface.OnClickListener {

	public final SelectionEditor editor;
	public final String[] labels;
	public final Resources resources;

	public MappedPairSelectionListener(SelectionEditor editor, String[] labels,
			Resources resources, int mode, int index
			) {
		this.editor = editor;
		this.labels = labels;
		this.resources = resources;
		this.mode = mode;
		this.index = index;

	}

	public final int mode;
	public final int index;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int[] indices;
		int size;
		StringBuffer sb;
		ArrayList sourceForPooling = this.editor.pendingRows;

		// Clearing before the checks means a second click finds null and returns at once.
		this.editor.pendingRows = null;
		if (sourceForPooling == null) {
			return;
		}
		if (sourceForPooling.isEmpty()) {
			this.editor.finishMappedSelection();
			Toast.makeText(this.editor.context, "No Parameter selected",
					Toast.LENGTH_SHORT).show();

			return;
		}

		size = sourceForPooling.size();
		indices = new int[size];
		for (int i = 0; i < sourceForPooling.size(); i++) {
			indices[i] = ((Integer) sourceForPooling.get(i))
					.intValue();
		}
		sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			sb.append('\n');
			// labels must have an entry for each chosen index, or this lookup throws.
			sb.append(labels[indices[i]]);
		}
		// The title and message reuse the countedTitle and countedMessage strings.
		new DialogBuilder(editor.context)
				.setTitle(
						resources.getString(StringIds.countedTitle) + "?")
				.setMessage(
						resources.getString(StringIds.countedMessage, sb.toString()
						)).setPositiveButton(resources.getString(StringIds.ok),
						new MappedPairSelectionApplyListener(this, indices))
				.setNegativeButton(resources.getString(StringIds.cancel),
						Listeners.cancel).show();
	}

}
