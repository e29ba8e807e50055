package unnamed;

import android.view.View;

/** One filter panel; collapsed, only its header shows. */
public class FilterPanel {
    public View body;

    public void setExpanded(boolean expanded) {
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
