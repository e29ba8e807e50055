/*
 * Applies a confirmed selection from MappedSelectionListener, turning each index into a type and
 * channel through fixed tables. These go to a bank call picked by mode, along with the listener's
 * index, its PositionChooser, the current pattern and AppFlags values. finishMappedSelection runs
 * first, once for the whole batch.
 */
package unnamed;

import android.content.DialogInterface;

public class MappedSelectionApplyListener implements DialogInterface.OnClickListener {

	public final MappedSelectionListener outer;

	public MappedSelectionApplyListener(MappedSelectionListener outer, int[] indices) {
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
			// For example, index 5 gives type 1 and channel 1, while an index of 8 or more gives
			// type -1 and channel 0.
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

			// Modes other than 0 and 1 apply nothing for the item.
			switch (outer.mode) {
			case 0:
				outer.editor.host.getBank().
						processTrackAtIndex(channel, outer.index, type, outer.chooser,
								AppFlags.flagA, outer.editor.host.currentPattern(),
								AppFlags.flagC);
				outer.editor.host.refreshView();
				break;
			case 1:
				outer.editor.host.getBank().
						processBusTrackB(channel, outer.index, type,
								outer.chooser, AppFlags.flagA,
								outer.editor.host.currentPattern(),
								AppFlags.flagC);
				outer.editor.host.refreshView();
				break;
			}

		}
	}
}
