package unnamed;

import android.content.Context;
import android.view.View;

/** A knob of a sound panel: the value it shows, whether it is lit, and its track. */
public class Knob extends View {
    public int trackIndex;
    public int value;
    public boolean active;

    public Knob(Context context) {
        super(context);
    }
}
