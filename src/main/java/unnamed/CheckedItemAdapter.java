package unnamed;

import android.content.Context;

/** The multiple-choice list adapter (CheckableListAdapter) of the track dialogs. */
public class CheckedItemAdapter extends CheckableListAdapter {

    public CheckedItemAdapter(Context context, int rowLayout, int textId, String[] items) {
        super(context, rowLayout, textId, items);
    }
}
