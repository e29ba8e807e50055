package unnamed;

import android.widget.TextView;

/** Shows the controller's (or the project's) first value as a number. */
public class ValueDisplay {
    public TextView text;

    public void show(int value) {
        text.setText(String.valueOf(value));
    }
}
