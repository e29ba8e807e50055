package unnamed;

import android.widget.TextView;

/** The play position display of the screen: bar and step, 1-based ("3.4"). */
public class PositionDisplay {
    public TextView text;

    public void show(int bar, int step) {
        text.setText((bar + 1) + "." + (step + 1));
    }
}
