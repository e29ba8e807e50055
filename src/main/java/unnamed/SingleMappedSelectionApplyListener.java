/*
 * Applies a batch of chosen indices, mapping each to a type and channel with the same tables as
 * the other mapped listeners. Depending on mode, it then calls owner or setAuxData on the bank
 * with the outer listener's index. No pattern, chooser or flags are passed.
 */
package unnamed;

import android.content.DialogInterface;

public class SingleMappedSelectionApplyListener implements DialogInterface.OnClickListener {

	public final SingleMappedSelectionListener outer;

	public SingleMappedSelectionApplyListener(SingleMappedSelectionListener outer, int[] indices) {
		this.outer = outer;
		this.indices = indices;
	}

	public final int[] indices;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		outer.editor.finishMappedSelection();
		for (int i = 0; i < indices.length; i++) {
			int k = indices[i];
			int type;
			switch (k) {
			case 0:
			case 1:
			case 2:
			case 3:
				type = 0;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				type = 1;
				break;
			default:
				type = -1;
				break;
			}
			int channel;
			switch (k) {
			case 1:
			case 5:
				channel = 1;
				break;
			case 2:
			case 6:
				channel = 3;
				break;
			case 3:
			case 7:
				channel = 4;
				break;
			default:
				channel = 0;
				break;
			}

			// Modes other than 0 and 1 leave the item unapplied.
			switch (outer.mode) {
			case 0:
				outer.editor.host.getBank().owner(channel,
						outer.index, type
				);

				outer.editor.host.refreshView();
				break;
			case 1:
				outer.editor.host.getBank().setAuxData(channel, outer.index, type
						);
				outer.editor.host.refreshView();
				break;
			}

		}
	}
}
