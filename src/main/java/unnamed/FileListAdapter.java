/*
 * Shows a FileEntries list as rows: getCount reads entries.count, each item is the entry's path,
 * and getView puts the entry's name in the row's text view with a kind icon at its start. The
 * adapter holds a reference to entries, so each call reads the current values.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Shows the entries of a file browser, each with the icon of its kind. */
public class FileListAdapter extends BaseAdapter {
    final Context context;
    final int itemLayout;
    final int textId;
    final FileEntries entries;
    final Drawable fileIcon;
    final Drawable fileLoadedIcon;
    final Drawable filePackedIcon;
    final Drawable filePackedLoadedIcon;
    final Drawable folderIcon;

    public FileListAdapter(Context context, int itemLayout, int textId, FileEntries entries, Drawable fileIcon,
            Drawable fileLoadedIcon, Drawable filePackedIcon, Drawable filePackedLoadedIcon, Drawable folderIcon) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.textId = textId;
        this.entries = entries;
        this.fileIcon = fileIcon;
        this.fileLoadedIcon = fileLoadedIcon;
        this.filePackedIcon = filePackedIcon;
        this.filePackedLoadedIcon = filePackedLoadedIcon;
        this.folderIcon = folderIcon;
    }

    @Override
    public int getCount() {
        // Uses count rather than the array length, since the arrays are sized to capacity and
        // slots past count stay null or false.
        return entries.count;
    }

    @Override
    public Object getItem(int position) {
        return entries.paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one, else inflates itemLayout without
        // attaching it, since the list adds the row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        TextView text = (TextView) view.findViewById(textId);
        text.setText(entries.names[position]);
        // Folder wins over the flags; a file then picks by packed, then loaded, so packed but not
        // loaded gives filePackedIcon.
        Drawable icon = entries.isFolder[position] ? folderIcon
                : entries.packed[position] ? (entries.loaded[position] ? filePackedLoadedIcon : filePackedIcon)
                : entries.loaded[position] ? fileLoadedIcon : fileIcon;
        text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return view;
    }
}
