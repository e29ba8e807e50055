package unnamed;

import android.widget.TextView;

/** The views of a two-line list row, kept as the row's tag. */
public class RowHolder {
    public TextView title;
    public TextView detail;
}
