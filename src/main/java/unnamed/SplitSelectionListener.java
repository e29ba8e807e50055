/*
 * Confirm handler for the split-selection dialog. It takes the editor's selectedItems and, when
 * nothing was picked, ends the selection with a toast. Otherwise it shows a confirmation listing
 * each chosen label on its own line. OK creates SplitSelectionApplyListener, which reads the
 * buffers, instruments and splitIndex kept here to find the engine for each choice.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class SplitSelectionListener implements
		DialogInterface.OnClickListener {

	public final SelectionEditor editor;
	public final String[] labels;
	public final Resources resources;

	public SplitSelectionListener(SelectionEditor editor, String[] labels,
			Resources resources, ChannelBuffer[] buffers, Instrument[] instruments,
			int splitIndex) {
		this.editor = editor;
		this.labels = labels;
		this.resources = resources;
		this.buffers = buffers;
		this.instruments = instruments;
		this.splitIndex = splitIndex;
	}

	public final ChannelBuffer[] buffers;
	public final Instrument[] instruments;
	public final int splitIndex;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int[] indices;
		int size;
		StringBuffer sb;
		ArrayList selectedItems = this.editor.selectedItems;
		// Clearing first means only one click acts on a selection; a second sees null and returns
		// without finishing it.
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
			indices[i] = ((Integer) selectedItems.get(i)).intValue();
		}
		sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			sb.append('\n');
			// labels is indexed by the raw selected index, which the apply step reads as channel *
			// 3 + type, so it needs three entries per channel.
			sb.append(labels[indices[i]]);
		}
		new DialogBuilder(editor.context)
				.setTitle(
						resources.getString(StringIds.splitTitle) + "?")
				.setMessage(
						resources.getString(StringIds.splitMessage, sb.toString()))
				.setPositiveButton(resources.getString(StringIds.ok),
						new SplitSelectionApplyListener(this, indices))
				.setNegativeButton(resources.getString(StringIds.cancel),
						Listeners.cancel).show();
	}

}
