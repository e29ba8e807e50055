package unnamed;

import android.view.View;

/** The transport bar: its edit and follow buttons show the two modes as selected. */
public class TransportBar {
    public View editButton;
    public View followButton;

    public void showEditMode(boolean on) {
        editButton.setSelected(on);
    }

    public void showFollowMode(boolean on) {
        followButton.setSelected(on);
    }
}
