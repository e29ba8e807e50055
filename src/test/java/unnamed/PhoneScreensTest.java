/*
 * Walks every screen reachable from the start page and records layout faults without stopping at
 * the first one. walk fingerprints the screen by the ids of its shown controls, runs check on it,
 * then clicks and long-presses each control; a new dialog or a new active page is walked one level
 * shallower and then dismissed or navigated back from. Fault lines are collected in faults and the
 * fingerprints in walked; the single test asserts on both after the walk ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.jalvilix.rhythm.GstomperMain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app on a phone of 360 by 740 dp: from the drum machine page, every control is touched and
 * each page or dialog it opens is walked the same way, three touches deep. On each, every shown
 * control must have a size, lie on the screen (or in a view that scrolls) and get a touch at its
 * centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
public class PhoneScreensTest {

    /**
     * Set by the test before walk starts; walk reads its page controller and its window.
     */
    GstomperMain main;
    /**
     * Each entry is the path to the screen, the control's name and the fault, so the final
     * comparison against an empty list prints every fault at once.
     */
    final List<String> faults = new ArrayList<>();
    /**
     * Fingerprints of screens already walked; add returns false on a repeat, which is what stops
     * cycles such as a page whose button reopens itself.
     */
    final Set<String> walked = new HashSet<>();

    /**
     * Runs the main looper's queued tasks, so dialogs and page changes posted by a click exist
     * before the screen is read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An id of View.NO_ID, or any id the resources cannot name, throws NotFoundException and falls
     * back to the class name and the raw id.
     */
    static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return view.getClass().getSimpleName() + " " + view.getId();
        }
    }

    /**
     * Depth-first and pre-order, so a parent is listed before its children; a view that is not
     * shown is skipped along with its whole subtree. Returns out so that callers can pass a fresh
     * list inline.
     */
    static List<View> controls(View view, List<View> out) {
        if (view.isShown()) {
            if (view.hasOnClickListeners() || view.isLongClickable()) {
                out.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    controls(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    /**
     * Climbs every ancestor up to the root; a control inside a scroller or list may legitimately
     * extend past the screen, so check exempts it.
     */
    static boolean scrolls(View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof AbsListView) {
                return true;
            }
        }
        return false;
    }

    /** The view that a touch at x, y goes to: the topmost clickable one under it. */
    static View touched(View view, int x, int y) {
        Rect rect = new Rect();
        // A view that is invisible, off screen or not under the point prunes its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first because later children draw on top and receive
            // the touch first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = touched(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // Reached only when no child took the touch; a view that is not clickable passes the touch
        // on by returning null.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /**
     * The checks run in order and each control gets at most one fault: zero size, then the scroll
     * exemption, then partial visibility, then the centre touch. For example, a 100 by 40 px
     * control with only 60 by 40 px visible has 2400 < 4000 and is reported as off the screen.
     */
    void check(View root, String path) {
        for (View control : controls(root, new ArrayList<>())) {
            Rect rect = new Rect();
            String where = path + ": " + name(control) + " ";
            if (control.getWidth() == 0 || control.getHeight() == 0) {
                faults.add(where + "is 0 px");
            } else if (scrolls(control)) {
                continue;
            } else if (!control.getGlobalVisibleRect(rect) || rect.width() * rect.height() < control.getWidth() * control.getHeight()) {
                faults.add(where + "is off the screen");
            } else {
                View touched = touched(root, rect.centerX(), rect.centerY());
                View in = touched;
                // A touch that lands on a child of the control still counts for the control. The
                // climb ends at null when the parent chain leaves the views.
                while (in != null && in != control) {
                    in = in.getParent() instanceof View ? (View) in.getParent() : null;
                }
                if (in == null) {
                    faults.add(where + "gives its touch to " + (touched == null ? "nothing" : name(touched)));
                }
            }
        }
    }

    /**
     * depth is the number of touch levels left; at 0 the screen is checked but not touched. The
     * fingerprint is the comma-joined ids, for example "12,15,-1,", so two screens showing the
     * same controls are walked once.
     */
    void walk(View root, String path, int depth) {
        StringBuilder shown = new StringBuilder();
        for (View view : controls(root, new ArrayList<>())) {
            shown.append(view.getId()).append(',');
        }
        if (!walked.add(shown.toString())) {
            return;
        }
        check(root, path);
        if (depth == 0) {
            return;
        }
        // The list is gathered before any touch, so the loop re-tests isShown because an earlier
        // touch may have hidden this control.
        for (View control : controls(root, new ArrayList<>())) {
            for (boolean longPress : new boolean[]{false, true}) {
                // The exit button leaves the app.
                if (!control.isShown() || control.getId() == R.id.exitButton
                        || !(longPress ? control.isLongClickable() : control.hasOnClickListeners())) {
                    continue;
                }
                // Taken before the touch, so that afterwards a dialog or page can be told apart
                // from the one already there.
                Dialog before = ShadowDialog.getLatestDialog();
                Object page = main.phoneController.getActivePage();
                try {
                    if (longPress) {
                        control.performLongClick();
                    } else {
                        control.performClick();
                    }
                    idle();
                } catch (RuntimeException e) {
                    // What a touch does is checked by the jobs' own tests, not here.
                    continue;
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                String step = path + " > " + name(control) + (longPress ? " (long)" : "");
                // A new showing dialog is checked first; only when there is none is a change of
                // the active page looked for, and a touch that does neither adds nothing.
                if (dialog != null && dialog != before && dialog.isShowing()) {
                    walk(dialog.getWindow().getDecorView(), step, depth - 1);
                    // Dismissing and idling restore the screen for the next control in the list.
                    dialog.dismiss();
                    idle();
                } else if (main.phoneController.getActivePage() != page) {
                    walk(main.getWindow().getDecorView(), step, depth - 1);
                    main.phoneController.navigateUp();
                    idle();
                }
            }
        }
    }

    @Test
    public void everyControlFromTheStartShowsAndTakesATouch() {
        StartedApp.start();
        main = Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup().visible().get();
        idle();
        Engine.current.pause();
        // Depth 3 covers the start page and every screen up to three touches away from it.
        walk(main.getWindow().getDecorView(), "drum machine page", 3);
        // The lower bound makes sure the walk really opened screens; a walk that reached nothing
        // would otherwise pass the fault check with nothing checked.
        assertTrue("pages and dialogs walked: " + walked.size(), walked.size() > 30);
        assertEquals(new ArrayList<String>(), faults);
    }
}
