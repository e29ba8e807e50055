/*
 * Applies a confirmed toggle selection. Each index is split into a type bit and a channel, and the
 * type bit is mapped to a role constant. These are passed to setTrackData or setAuxValue on the
 * bank, chosen by ConfigCheck mode and, in the mixed case, by splitIndex. No pattern or flags are
 * passed.
 */
package unnamed;

import android.content.DialogInterface;

public class ToggleSelectionApplyListener implements DialogInterface.OnClickListener {

	public final ToggleSelectionListener outer;

	public ToggleSelectionApplyListener(ToggleSelectionListener outer, int[] indices) {
		this.outer = outer;
		this.indices = indices;
	}

	public final int[] indices;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		outer.editor.finishSelection();
		for (int i = 0; i < indices.length; i++) {
			int k = indices[i];
			// k = 3 gives typeIndex 1 and channel 1.
			int typeIndex = k % 2;
			int channel = k / 2;

			if (ConfigCheck.isModeA()) {
				int roleIndex = (typeIndex == 0) ? 27 : 2;
				this.outer.editor.host.getBank().setTrackData(
						roleIndex, channel);
				outer.editor.host.refreshView();
			} else if (ConfigCheck.isModeB()) {
				int roleIndex = (typeIndex == 0) ? 1 : 2;

				outer.editor.host.getBank().setAuxValue(roleIndex, channel);

				outer.editor.host.refreshView();
			} else {
				// Channels from splitIndex up are rebased to zero for setAuxValue; with splitIndex
				// 2, channel 3 becomes 1.
				if (channel > ((outer.splitIndex) - 1)) {
					int roleIndex = (typeIndex == 0) ? 1 : 2;
					channel -= (outer.splitIndex);
					this.outer.editor.host.getBank().setAuxValue(roleIndex, channel);
					outer.editor.host.refreshView();
				} else {
					int roleIndex = (typeIndex == 0) ? 27 : 2;
					this.outer.editor.host.getBank()
							.setTrackData(
									roleIndex, channel);

					outer.editor.host.refreshView();
				}

			}
		}
	}
}
