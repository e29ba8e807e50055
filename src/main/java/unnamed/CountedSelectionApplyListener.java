/*
 * Applies a confirmed multi-selection built by CountedSelectionListener. Each selected index is
 * split into a type bit and a channel, and the type bit is mapped to a role constant. The role and
 * channel go to the host's bank with the current pattern and shared AppFlags values, and then the
 * view is refreshed. ConfigCheck's mode checks pick which bank call is used, and when neither mode
 * holds, splitIndex divides the channels into two groups.
 */
package unnamed;

import android.content.DialogInterface;

public class CountedSelectionApplyListener implements DialogInterface.OnClickListener {

	public final CountedSelectionListener outer;

	/**
	 * indices is the array copied from the editor's selection list when the confirmation dialog
	 * was built.
	 */
	public CountedSelectionApplyListener(CountedSelectionListener outer, int[] indices) {
		this.outer = outer;
		this.indices = indices;
	}

	public final int[] indices;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The editor's selection is finished once for the whole batch, before any item is applied.
		outer.editor.finishSelection();
		for (int i = 0; i < indices.length; i++) {
			int k = indices[i];
			// Each index encodes channel * 2 + type, so k = 5 gives typeIndex 1 and channel 2.
			int typeIndex = k % 2;
			int channel = k / 2;

			if (ConfigCheck.isModeA()) {
				int roleIndex = (typeIndex == 0) ? 27 : 2;
				this.outer.editor.host.getBank().processAuxC(
						roleIndex, channel,
						AppFlags.flagU, AppFlags.flagA, outer.editor.host.currentPattern(),
						AppFlags.flagC
						);
				outer.editor.host.refreshView();
			} else if (ConfigCheck.isModeB()) {
				int roleIndex = (typeIndex == 0) ? 1 : 2;

				outer.editor.host.getBank().processAuxParamB(roleIndex, channel,
						AppFlags.flagU, AppFlags.flagA, outer.editor.host.currentPattern(),
						AppFlags.flagC
						);

				outer.editor.host.refreshView();
			} else {
				// Channels at or past splitIndex belong to the second group and are rebased to
				// start at zero; with splitIndex 4, channel 5 becomes channel 1 for
				// processAuxParamB.
				if (channel > ((outer.splitIndex) - 1)) {
					int roleIndex = (typeIndex == 0) ? 1 : 2;
					channel -= (outer.splitIndex);
					this.outer.editor.host.getBank().processAuxParamB(
							roleIndex, channel,
							AppFlags.flagU, AppFlags.flagA, outer.editor.host.currentPattern(),
							AppFlags.flagC
							);
					outer.editor.host.refreshView();
				} else {
					int roleIndex = (typeIndex == 0) ? 27 : 2;
					this.outer.editor.host.getBank().processAuxC(
							roleIndex, channel,
							AppFlags.flagU, AppFlags.flagA, outer.editor.host.currentPattern(),
							AppFlags.flagC);
					outer.editor.host.refreshView();
				}

			}
		}
	}
}
