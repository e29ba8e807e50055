package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * The envelope panel: one toggle per envelope; refreshEnvelopes checks and enables them. Collapsed,
 * its body is hidden.
 */
public class EnvelopePanel {
    public CustomToggleButton[] toggles;
    public View body;

    public void setExpanded(boolean expanded) {
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
