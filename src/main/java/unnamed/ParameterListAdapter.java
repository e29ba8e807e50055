package unnamed;

import android.content.Context;

/** The multiple-choice list adapter (CheckableListAdapter) of the parameter menu's lists. */
public class ParameterListAdapter extends CheckableListAdapter {

    public ParameterListAdapter(Context context, int rowLayout, int textId, String[] items) {
        super(context, rowLayout, textId, items);
    }
}
