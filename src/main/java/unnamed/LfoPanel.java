package unnamed;

import android.view.View;

/** One LFO panel; collapsed, only its header shows. */
public class LfoPanel {
    public View body;

    public void setExpanded(boolean expanded) {
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
