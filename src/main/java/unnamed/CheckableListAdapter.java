package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/** Adapter of a multiple-choice list: each row is a checkable text row showing one item. */
public class CheckableListAdapter extends ArrayAdapter<String> {

    public CheckableListAdapter(Context context, int rowLayout, int textId, String[] items) {
        super(context, rowLayout, textId, items);
    }
}
