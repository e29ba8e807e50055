/*
 * Handles the confirm press of a multi-choice dialog. It takes the indices the editor collected
 * and reports an empty choice with a toast. Otherwise it shows a second dialog listing the chosen
 * labels, whose OK button passes the indices to CountedSelectionApplyListener. splitIndex is kept
 * here only for that apply step.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class CountedSelectionListener implements DialogInterface.OnClickListener {

	public final SelectionEditor editor;
	public final String[] labels;
	public final Resources resources;

	public CountedSelectionListener(SelectionEditor editor, String[] labels,
			Resources resources, int splitIndex) {
		this.editor = editor;
		this.labels = labels;
		this.resources = resources;
		this.splitIndex = splitIndex;
	}

	public final int splitIndex;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int[] indices;
		int size;
		StringBuffer sb;
		ArrayList selectedItems = this.editor.selectedItems;
		// The list is taken and the field cleared at once, so a repeated click finds null and
		// returns without finishing the selection again.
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
			// Items must be Integer values that index into labels; anything else throws here or in
			// the label loop.
			indices[i] = ((Integer) selectedItems.get(i))
					.intValue();
		}
		sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			// Each label goes on its own line, so picks labelled A and B give "\nA\nB" as the
			// message argument.
			sb.append('\n');
			sb.append(labels[indices[i]]);
		}
		new DialogBuilder(editor.context)
				.setTitle(
						resources.getString(StringIds.countedTitle) + "?")
				.setMessage(
						resources.getString(StringIds.countedMessage, sb.toString()))
				.setPositiveButton(resources.getString(StringIds.ok),
						new CountedSelectionApplyListener(this, indices))
				.setNegativeButton(resources.getString(StringIds.cancel),
						Listeners.cancel).show();
	}

}
