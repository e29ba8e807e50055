package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.jalvilix.gstompercommon.BaseActivity;
import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Base of the screen objects (pages and panels, not activities) that live inside the main
 * activity: it holds the host activity, a handler on the UI thread, the engine and the player, and
 * the id of the layout the screen shows (null for a screen without a layout of its own).
 */
public abstract class BaseActivity2 {

    /** The host activity. */
    public final GstBaseActivity activity;
    /** The same activity, where a Context (or a BaseActivity) is wanted. */
    public final BaseActivity context;
    /** Posts to the UI thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The engine the screen edits. */
    public Engine engine;
    /** The player whose patterns the screen edits. */
    public SequencerScreen sequencer;
    public final Integer layoutId;

    public BaseActivity2(GstBaseActivity activity, Integer layoutId) {
        this.activity = activity;
        this.context = activity;
        this.layoutId = layoutId;
        this.engine = Engine.current;
        this.sequencer = AppState.player;
    }

    /** The host activity's resources. */
    public Resources resources() {
        return activity.getResources();
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** The screen shows its state again; screens with state of their own override it. */
    public void refreshState() {
    }

    /** The scale of the screen's display, its dialogs and its buttons. */
    public float getDisplayScale() {
        return resources().getDisplayMetrics().density;
    }

    public float getDialogScale() {
        return 1f;
    }

    public float getButtonScale() {
        return 1f;
    }

    /** The view group the screen's dialogs belong to: none but the activity's own. */
    public android.view.ViewGroup currentContainer;

    /** Tells the user briefly what the string resource says. */
    public void showToast(int messageId) {
        android.widget.Toast.makeText(activity, messageId, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** The height of the screen's display in pixels, and one over its display scale. */
    public int getCurrentHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    public float getInverseScale() {
        return 1f / getDisplayScale();
    }

    /*
     * What the screen does when its host activity passes events on: the result of an activity it
     * started, its layout made, its helpers and open dialog to be let go. Screens that care
     * override these.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onLayoutCreated(android.view.ViewGroup layout) {
    }

    public void releaseHelpers() {
    }

    public void dismissCurrentDialog() {
    }

    /** Whether the screen's delete dialog is open. */
    public boolean isDeleteDialogShowing() {
        return false;
    }
}
