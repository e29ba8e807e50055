/*
 * Confirm handler for a choice dialog whose picks the editor stores in pendingRows. An empty pick
 * shows a toast and ends the mapped selection. A non-empty one opens a typed-style confirmation
 * listing the chosen labels. Its OK button gives the indices to MappedSelectionApplyListener,
 * which reads this listener's mode, index and chooser.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class MappedSelectionListener implements DialogInterface.OnClickListener {

	public final SelectionEditor editor;
	public final String[] labels;
	public final Resources resources;

	public MappedSelectionListener(SelectionEditor editor, String[] labels,
			Resources resources, int mode, int index,
			PositionChooser chooser
			) {
		this.editor = editor;
		this.labels = labels;
		this.resources = resources;
		this.mode = mode;
		this.index = index;
		this.chooser = chooser;
		
	}

	public final int mode;
	public final int index;

	public final PositionChooser chooser;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int[] indices;
		int size;
		StringBuffer sb;
		ArrayList sourceForPooling = this.editor.pendingRows;
		
		// The field is cleared before the null check, so only the first click on a given selection
		// acts; later clicks see null and return.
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
			// Each entry must be an Integer, and indices keeps the order of the list.
			indices[i] = ((Integer) sourceForPooling.get(i))
					.intValue();
		}
		sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			sb.append('\n');
			sb.append(labels[indices[i]]);
		}
		
		new DialogBuilder(editor.context)
				.setTitle(
						resources.getString(StringIds.typedTitle) + "?")
				.setMessage(
						resources.getString(StringIds.typedMessage, sb.toString()))
				.setPositiveButton(resources.getString(StringIds.ok),
						new MappedSelectionApplyListener(this, indices))
				.setNegativeButton(resources.getString(StringIds.cancel),
						Listeners.cancel).show();
	}

}
