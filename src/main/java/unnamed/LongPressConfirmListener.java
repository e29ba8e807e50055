/*
 * OK handler of the long-press dialog; it passes the channel, kind and row saved by
 * LongPressEditListener to the editor's applyLongPress, with true as the last argument.
 */
package unnamed;

import android.content.DialogInterface;

public class LongPressConfirmListener implements DialogInterface.OnClickListener {

	public final LongPressEditListener outer;

	public LongPressConfirmListener(LongPressEditListener outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		outer.editor.applyLongPress(outer.channel, outer.kind, outer.row, true);
	}
}
