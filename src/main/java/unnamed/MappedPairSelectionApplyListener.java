/*
 * Applies a confirmed selection from MappedPairSelectionListener. Each index is turned into a type
 * and a channel through two fixed tables. These are sent to one of two bank calls, chosen by the
 * listener's mode, together with its index, the current pattern and AppFlags values.
 */
package unnamed;

import android.content.DialogInterface;

public class MappedPairSelectionApplyListener implements DialogInterface.OnClickListener {

	public final MappedPairSelectionListener outer;

	public MappedPairSelectionApplyListener(MappedPairSelectionListener outer, int[] indices) {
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
			// Indices 0 to 3 give type 0, 4 to 7 give type 1, and any other index gives -1.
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
			// Both halves share the channel table, so 6 becomes channel 3 and 3 becomes channel 4;
			// channel 2 is never produced.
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

			// A mode other than 0 or 1 skips the item with no refresh.
			switch (outer.mode) {
			case 0:
				outer.editor.host.getBank().processTrackAux2(channel,
						outer.index, type, AppFlags.flagU, AppFlags.flagA, outer.editor.host.currentPattern(),
						AppFlags.flagC);

				outer.editor.host.refreshView();
				break;
			case 1:
				outer.editor.host.getBank().processAuxTrack(channel, outer.index, type, AppFlags.flagU,
						AppFlags.flagA, outer.editor.host.currentPattern(),
						AppFlags.flagC);
				outer.editor.host.refreshView();
				break;
			}

		}
	}
}
