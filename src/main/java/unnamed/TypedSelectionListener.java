/*
 * Confirm handler for the typed-selection dialog. It takes the editor's selectedItems and, if
 * nothing was picked, ends the selection with a toast. Otherwise it shows a confirmation listing
 * the chosen labels. Its OK button passes the indices to TypedSelectionApplyListener, which reads
 * the chooser and splitIndex stored here.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class TypedSelectionListener implements DialogInterface.OnClickListener {

	public final SelectionEditor editor;
	public final String[] labels;
	public final Resources resources;

	public TypedSelectionListener(SelectionEditor editor, String[] labels,
			Resources resources, PositionChooser chooser, int splitIndex) {
		this.editor = editor;
		this.labels = labels;
		this.resources = resources;
		this.chooser = chooser;
		this.splitIndex = splitIndex;
	}

	public final PositionChooser chooser;
	public final int splitIndex;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int[] indices;
		int size;
		StringBuffer sb;
		ArrayList selectedItems = this.editor.selectedItems;
		// The field is emptied before the checks, so a second click on the same dialog finds null
		// and returns without a toast.
		this.editor.selectedItems = null;
		if (selectedItems == null) {
			return;
		}
		if (selectedItems.isEmpty()) {
			this.editor.finishSelection();
			Toast.makeText(this.editor.context, "No Parameter selected",
					Toast.LENGTH_SHORT).show();

			return;
		}
		size = selectedItems.size();
		indices = new int[size];
		for (int i = 0; i < selectedItems.size(); i++) {
			indices[i] = ((Integer) selectedItems.get(i))
					.intValue();
		}
		sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			sb.append('\n');
			// labels must cover every selected index, or this lookup throws.
			sb.append(labels[indices[i]]);
		}
		new DialogBuilder(editor.context)
				.setTitle(
						resources.getString(StringIds.typedTitle) + "?")
				.setMessage(
						resources.getString(StringIds.typedMessage, sb.toString()))
				.setPositiveButton(resources.getString(StringIds.ok),
						new TypedSelectionApplyListener(this, indices))
				.setNegativeButton(resources.getString(StringIds.cancel),
						Listeners.cancel).show();
	}

}
