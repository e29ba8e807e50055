package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.jalvilix.gstompercommon.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone layout: one screen at a time in the content view. Selecting a tab shows its screen
 * and remembers the way back.
 */
public class PhoneController {
    public final FrameLayout contentView;
    public Listeners activeListener;
    final ScreenFactoryBase factory;
    final Map<Integer, CancelListener> screens = new HashMap<>();
    final ArrayList<Integer> backStack = new ArrayList<>();

    public PhoneController(BaseActivity activity) {
        contentView = new FrameLayout(activity);
        factory = new ScreenFactory(activity);
    }

    /** Shows the first screen. */
    public void initialize(int screenId) {
        backStack.clear();
        selectTab(screenId);
    }

    public void selectTab(int screenId) {
        if (!backStack.isEmpty() && backStack.get(backStack.size() - 1) == screenId) {
            return;
        }
        backStack.add(screenId);
        show(screenId);
    }

    void show(int screenId) {
        CancelListener screen = screens.get(screenId);
        if (screen == null) {
            screen = factory.createAndHideScreen(screenId);
            screens.put(screenId, screen);
            contentView.addView(screen.rootView);
        } else if (screen.onShow != null) {
            screen.onShow.run();
        }
        // The activity's results go to the editor of the screen on show.
        activeListener = new EditorResultListener(screen.editor);
        for (CancelListener other : screens.values()) {
            other.rootView.setVisibility(other == screen ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public CancelListener getActivePage() {
        return screens.get(backStack.get(backStack.size() - 1));
    }

    /** Back closes what is open on the screen first. */
    public boolean consumeBack() {
        CancelListener screen = getActivePage();
        if (screen.isActive()) {
            screen.dismiss();
            return true;
        }
        return false;
    }

    public boolean isAtRoot() {
        return backStack.size() <= 1;
    }

    /** Goes back to the screen shown before this one. */
    public void navigateUp() {
        backStack.remove(backStack.size() - 1);
        show(backStack.get(backStack.size() - 1));
    }

    public void release() {
        contentView.removeAllViews();
        screens.clear();
        backStack.clear();
        activeListener = null;
    }
}
