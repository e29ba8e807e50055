/*
 * Long-press handler on a channel row. It looks up the grid item for the row and kind, and if the
 * slot for this channel is enabled, asks for confirmation. The confirmation dialog's OK button
 * runs LongPressConfirmListener.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

public class LongPressEditListener implements View.OnLongClickListener {

	public LongPressEditListener(SelectionEditor editor,
			ChannelRow row, int kind, int channel,
			Resources resources) {
		this.editor = editor;
		this.row = row;
		this.kind = kind;
		this.channel = channel;
		this.resources = resources;
	}

	public final SelectionEditor editor;
	public final ChannelRow row;
	public final int kind;
	public final int channel;
	public final Resources resources;

	@Override
	public boolean onLongClick(View v) {
		String notePrefix;
		// A missing grid item or a disabled slot ends the handler without showing a dialog.
		GridBase grid = editor.host.findGridItem(row.index, kind);

		if (grid == null) {
			return true;
		}

		if ((grid.slots[channel]).isEnabled() == false) {
			return true;
		}
		
		// Only kinds 0 and 1 have a row label form; any other kind returns without a dialog.
		if (kind == 0) {
			notePrefix = ViewUtils.rowLabel(row.index);
		} else if (kind == 1) {
			notePrefix = ViewUtils.rowLabelShort(row.index);
		} else {
			return true;
		}
		new DialogBuilder(editor.context)
				.setTitle(
						resources.getString(StringIds.longPressTitle, notePrefix,
								editor.labelSource.labelFor(channel)))
				.setMessage(
						resources.getString(StringIds.longPressMessage,
								editor.labelSource.labelFor(channel)))
				.setPositiveButton(resources.getString(StringIds.ok),
						new LongPressConfirmListener(this))
				.setNegativeButton(resources.getString(StringIds.cancel),
						Listeners.cancel).show();

		// Every path returns true, so the long press is always reported as consumed.
		return true;
	}

}
