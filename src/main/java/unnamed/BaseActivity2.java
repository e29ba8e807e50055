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

    /** The scale of the screen's display and its buttons. */
    public float getDisplayScale() {
        return resources().getDisplayMetrics().density;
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
     * started, its layout made, the screen let go. Screens that care override these and call the
     * base first.
     */
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
    }

    /** The screen's layout is made: the screen's views are looked up in it (findView). */
    public void onLayoutCreated(android.view.ViewGroup layout) {
        this.layout = layout;
    }

    /** The screen is let go: its helpers, its views and what it holds of the player. */
    public void release() {
    }

    /* The screen is attached to the group it shows in, shown and hidden. */
    public void onAttach(android.view.ViewGroup parent) {
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    /** Back closes what the screen has open over it first; true when it took the press. */
    public boolean onBackPressed() {
        if (isOpen()) {
            close();
            return true;
        }
        return false;
    }

    /** The screen's layout, once made (onLayoutCreated); null before. */
    public android.view.ViewGroup layout;

    /** A view of the screen's layout. */
    public android.view.View findView(int id) {
        return layout.findViewById(id);
    }

    /** The editor of the screen's page (the ExportController the screen factory gives it). */
    public PatternEditorBase mainScreen;

    /** Whether the screen has its dialog open over it (see close). */
    public boolean isOpen() {
        return isDeleteDialogShowing();
    }

    public void close() {
        dismissCurrentDialog();
    }

    public static boolean captureEnabled = false;

    /**
     * Unlocked exactly when capture is off.
     */
    public boolean isUnlocked() {
        return !captureEnabled;
    }

    public void dismissCurrentDialog() {
    }

    /** Whether the screen's delete dialog is open. */
    public boolean isDeleteDialogShowing() {
        return false;
    }

    // MixerPage
    /** The page's channel strips were made: a page that shows strips hands them to the player. */
    public void onSequenceChanged(ChannelStrip[] strips, SequenceInfo info) {
    }

    // AbstractMixerScreen
    /*
     * A screen's layout hook builds its panels after setupViews and ends with finishSetup;
     * screens with views to prepare first or to finish last override them.
     */
    public void setupViews() {
    }

    public void finishSetup() {
    }

    // PlayerScreen

    /** The UI thread's handler, as the page's widgets take it for their redraws. */
    public Handler getHandler() {
        return handler;
    }

    /** The first call after the layout hook: screens with styles of their own set them up here. */
    public void initStyles() {
    }

    public void hideView(int id) {
        findView(id).setVisibility(android.view.View.GONE);
    }

    public void setViewEnabled(int id, boolean enabled) {
        findView(id).setEnabled(enabled);
    }

    /** A checkable view is checked, any other selected. */
    public void setViewChecked(int id, boolean checked) {
        android.view.View view = findView(id);
        if (view instanceof android.widget.Checkable) {
            ((android.widget.Checkable) view).setChecked(checked);
        } else {
            view.setSelected(checked);
        }
    }

    /**
     * The rows of a channel strip area are its child views; the binder gets them now (the area
     * holds one row per step, so no lane selector comes with them).
     */
    public void attachListener(android.view.View area, ViewUtils.ChannelRowBinder binder) {
        android.view.ViewGroup group = (android.view.ViewGroup) area;
        ChannelStrip[] rows = new ChannelStrip[group.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ChannelStrip();
            rows[i].view = rows[i].button = group.getChildAt(i);
        }
        binder.bindRows(rows, null);
    }

    /** The channel-row hook: the rows are the player's primary rows. */
    public void bindPatternClicks(ChannelStrip[] rows, SequenceInfo info) {
        sequencer.setPrimaryRows(rows, info);
    }

    /** What a tap on the screen's extra panel does: none unless the screen sets one. */
    public android.view.View.OnClickListener clickListener;

    public void bindListener(android.view.View view, android.view.View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /** A panel of the screen is shown or hidden: the screen is activated or deactivated. */
    public void onPanelToggled(int panel, boolean active) {
        if (active) {
            onActivate();
        } else {
            onDeactivate();
        }
    }

    /**
     * The position panel of the screen (back, forward, loop and the position text), its
     * controls enabled or not, for the player's bindDetail.
     */
    public MeterConfig createParameterPanel(android.view.View panel, boolean enabled, SequencerScreen player) {
        MeterConfig config = new MeterConfig();
        config.backButton = (com.jalvilix.android.common.view.CustomButton) panel.findViewById(ViewIds.positionBackButton);
        config.forwardButton = (com.jalvilix.android.common.view.CustomButton) panel.findViewById(ViewIds.positionForwardButton);
        config.loopToggle = (com.jalvilix.android.common.view.CustomToggleButton) panel.findViewById(ViewIds.positionLoopToggle);
        config.infoLabel = (com.jalvilix.android.common.view.DynamicTextView) panel.findViewById(ViewIds.positionText);
        config.backButton.setEnabled(enabled);
        config.forwardButton.setEnabled(enabled);
        config.loopToggle.setEnabled(enabled);
        return config;
    }
}
