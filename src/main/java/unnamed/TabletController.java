package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvilix.gstompercommon.BaseActivity;

import java.util.ArrayList;

/**
 * The tablet layout: a main panel between two side panels. Overlay listeners put on top of the
 * panels get keys and back first.
 */
public class TabletController {
    public final LinearLayout rootView;
    public Listeners primaryListener;
    public Listeners leftListener;
    public Listeners rightListener;
    final FrameLayout leftPanel;
    final FrameLayout mainPanel;
    final FrameLayout rightPanel;
    final ScreenFactoryBase factory;
    final ArrayList<Listeners> overlays = new ArrayList<>();
    CancelListener activePanel;

    public TabletController(BaseActivity activity) {
        rootView = new LinearLayout(activity);
        leftPanel = new FrameLayout(activity);
        mainPanel = new FrameLayout(activity);
        rightPanel = new FrameLayout(activity);
        rootView.addView(leftPanel, new LinearLayout.LayoutParams(0, -1, 1));
        rootView.addView(mainPanel, new LinearLayout.LayoutParams(0, -1, 2));
        rootView.addView(rightPanel, new LinearLayout.LayoutParams(0, -1, 1));
        factory = new ScreenFactory(activity);
    }

    /** Shows the first screen in the main panel. */
    public void setup(int screenId) {
        activePanel = factory.createAndHideScreen(screenId);
        mainPanel.removeAllViews();
        mainPanel.addView(activePanel.rootView);
        activePanel.rootView.setVisibility(View.VISIBLE);
        primaryListener = new EditorResultListener(activePanel.editor);
    }

    public CancelListener getActivePanel() {
        return activePanel;
    }

    public void addOverlay(Listeners listener) {
        overlays.add(listener);
    }

    public void removeOverlay(Listeners listener) {
        overlays.remove(listener);
    }

    /** Puts the listener on top of the others, at the given position (0 = top). */
    public void setOverlay(int position, Listeners listener) {
        overlays.remove(listener);
        overlays.add(Math.max(0, overlays.size() - position), listener);
    }

    /** The top overlay gets the key; returns whether one was there to take it. */
    public boolean handleKey(int keyCode) {
        if (overlays.isEmpty()) {
            return false;
        }
        overlays.get(overlays.size() - 1).onKeyState(keyCode, true);
        return true;
    }

    /** Back closes the top overlay, then what is open in the main panel. */
    public boolean handleBack() {
        if (!overlays.isEmpty()) {
            overlays.remove(overlays.size() - 1);
            return true;
        }
        if (activePanel != null && activePanel.isActive()) {
            activePanel.dismiss();
            return true;
        }
        return false;
    }

    public void destroy() {
        overlays.clear();
        rootView.removeAllViews();
        primaryListener = leftListener = rightListener = null;
    }

    /**
     * The screens of the three panels, left to right as the editor counts them: the main panel
     * first. A side panel that holds no screen of its own answers with the main one.
     */
    public CancelListener getFirst() {
        return activePanel;
    }

    public CancelListener getSecond() {
        return leftScreen != null ? leftScreen : activePanel;
    }

    public CancelListener getThird() {
        return rightScreen != null ? rightScreen : activePanel;
    }

    /** The screens shown in the side panels, none until a screen is put there. */
    CancelListener leftScreen;
    CancelListener rightScreen;
}
