package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The rows of a list dialog: one label each, in the row layout's text view. */
public class LabelAdapter extends ArrayAdapter<String> {

    public LabelAdapter(Context context, int rowLayout, int textId, String[] labels) {
        super(context, rowLayout, textId, labels);
    }
}
