package unnamed;

import android.view.View;

/** A screen of the app: its root view and the editor that works on it. */
public class CancelListener {
    public View rootView;
    public PatternEditorBase editor;
    /** Something is open on the screen that back closes first. */
    public boolean active;
    /** Run as the kept screen is shown again: its page binds to the track selected now. */
    public Runnable onShow;

    public CancelListener(View rootView) {
        this.rootView = rootView;
    }

    public boolean isActive() {
        return active;
    }

    public void dismiss() {
        active = false;
    }
}
