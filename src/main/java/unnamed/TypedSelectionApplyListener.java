/*
 * Applies a confirmed typed selection, splitting each index into a type bit and a channel. The
 * type constant, channel, outer PositionChooser, current pattern and AppFlags values go to
 * processTrackK or processAuxParam on the bank. ConfigCheck picks the call, and when neither mode
 * holds, splitIndex divides the channels between the two.
 */
package unnamed;

import android.content.DialogInterface;

public class TypedSelectionApplyListener implements DialogInterface.OnClickListener {

	public final TypedSelectionListener outer;

	public TypedSelectionApplyListener(TypedSelectionListener outer, int[] indices) {
		this.outer = outer;
		this.indices = indices;
	}

	public final int[] indices;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		outer.editor.finishSelection();
		for (int i = 0; i < indices.length; i++) {
			int k = indices[i];
			// Index k encodes channel * 2 + type; k = 4 gives type 0 and channel 2.
			int typeIndex = k % 2;
			int channel = k / 2;

			if (ConfigCheck.isModeA()) {
				int type = (typeIndex == 0) ? 27 : 2;
				this.outer.editor.host.getBank().
						processTrackK(type, channel,
								outer.chooser,
								AppFlags.flagA,
								outer.editor.host.currentPattern(),
								AppFlags.flagC
								);
				outer.editor.host.refreshView();
			} else if (ConfigCheck.isModeB()) {
				int type = (typeIndex == 0) ? 1 : 2;
				this.outer.editor.host.getBank()
				.processAuxParam(
						type,
						channel,
								outer.chooser,
								AppFlags.flagA,
								outer.editor.host.currentPattern(),
								AppFlags.flagC
								);
				outer.editor.host.refreshView();
			} else {

				// channel > splitIndex - 1 means channel >= splitIndex; such channels are rebased,
				// so with splitIndex 3, channel 3 becomes channel 0.
				if (channel > ((outer.splitIndex) - 1)) {
					int type = (typeIndex == 0) ? 1 : 2;
					channel -= (outer.splitIndex);
					this.outer.editor.host.getBank()
							.processAuxParam(
									type, channel, outer.chooser, 
									AppFlags.flagA, outer.editor.host.currentPattern(), AppFlags.flagC
									);
					outer.editor.host.refreshView();
				} else {
					int type = (typeIndex == 0) ? 27 : 2;
					this.outer.editor.host.getBank().
							processTrackK(type, channel,
									
									outer.chooser, AppFlags.flagA, outer.editor.host.currentPattern(), AppFlags.flagC);
					outer.editor.host.refreshView();
				}

			}
		}
	}
}
