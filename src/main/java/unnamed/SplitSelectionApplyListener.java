/*
 * Applies a confirmed split selection. Each index yields a channel and one of three parameter
 * types. These pick an engine from either the buffer or the instrument array, plus a mode constant
 * that is set on that engine. The host view is refreshed after each item.
 */
package unnamed;

import android.content.DialogInterface;

public class SplitSelectionApplyListener implements
		DialogInterface.OnClickListener {

	public final SplitSelectionListener outer;

	public SplitSelectionApplyListener(SplitSelectionListener outer, int[] indices) {
		this.outer = outer;
		this.indices = indices;
	}

	public final int[] indices;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		outer.editor.finishSelection();
		for (int i = 0; i < indices.length; i++) {
			// each selected item encodes channel * 3 + parameter type
			int k = indices[i];
			int typeIndex = k % 3;
			// For example, k = 7 gives channel 2 and typeIndex 1.
			int channel = k / 3;
			Engine2 engine;
			int mode;
			if (ConfigCheck.isModeA()) {
				engine = outer.buffers[channel];
				mode = (typeIndex == 0) ? 27
						: (typeIndex == 1) ? 2
								: (typeIndex == 2) ? 9
										: -1;
			} else if (ConfigCheck.isModeB()) {
				engine = outer.instruments[channel];
				mode = (typeIndex == 0) ? 1
						: (typeIndex == 1) ? 2
								: (typeIndex == 2) ? 3
										: -1;
			} else if (channel > ((outer.splitIndex) - 1)) {
				// Channels at or past splitIndex index the instruments array after subtracting
				// splitIndex; with splitIndex 3, channel 4 uses instruments[1].
				engine = outer.instruments[channel
						- (outer.splitIndex)];
				mode = (typeIndex == 0) ? 1
						: (typeIndex == 1) ? 2
								: (typeIndex == 2) ? 3
										: -1;
			} else {
				engine = outer.buffers[channel];
				mode = (typeIndex == 0) ? 27
						: (typeIndex == 1) ? 2
								: (typeIndex == 2) ? 9
										: -1;
			}

			engine.setMode(mode);
			outer.editor.host.refreshView();
		}
	}

}
