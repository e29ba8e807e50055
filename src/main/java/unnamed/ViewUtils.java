package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.CustomButton;

/** Labels and view state shared by the screens. */
public abstract class ViewUtils {
    /** The activity was started while the app played on in the background. */
    public static boolean startedInBackgroundMode = false;
    /** Stop playback once the screen locks while the app is in the background. */
    public static boolean lockWatchEnabled = true;

    /** Gives a dialog or page section the app's panel look. */
    public static void applyStyle(View section) {
        section.setBackgroundColor(0xff263238);
    }

    public static CustomButton findButton(View parent, int id) {
        return (CustomButton) parent.findViewById(id);
    }

    public static CustomButton setupButton(View parent, int id, boolean enabled) {
        CustomButton button = findButton(parent, id);
        button.setEnabled(enabled);
        return button;
    }

    public static void hideView(View parent, int id) {
        parent.findViewById(id).setVisibility(View.GONE);
    }

    /** A track's name: A, B, C ... */
    public static String trackName(int track) {
        return String.valueOf((char) ('A' + track));
    }

    public static String patternTrackLabel(int track) {
        return "Pattern Track " + trackName(track);
    }

    public static String sampleTrackLabel(int track) {
        return "Sample Track " + trackName(track);
    }

    public static String patternLabel(int index) {
        return "Pattern " + (index + 1);
    }

    public static String bankLabel(int index) {
        return "Bank " + (char) ('A' + index);
    }

    /** Paddings of the editor's page rows, in pixels. */
    public static int padTop = dp(4);
    public static int padStart = dp(8);
    public static int padEnd = dp(8);

    static int dp(int value) {
        return (int) Listeners.dpToPx(value);
    }

    public static void applyPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    /** A number as the value buttons show it. */
    public static String formatLabel(int value) {
        return String.valueOf(value);
    }

    /** The dialog shown last over the editor, and whether another app is open for a result. */
    public static android.app.Dialog activeDialog;
    public static boolean externalActivityStarted;
    public static boolean pendingResult;

    /** Margins and insets of the editor's panels, in pixels. */
    public static int verticalMargin = dp(4);
    public static int leftMargin = dp(8);
    public static int rightMargin = dp(8);
    public static float sideInset = dp(16);
    public static int topInset = dp(8);
    public static int bottomInset = dp(8);

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static <T extends View> T findViewEnabled(View parent, int id, boolean enabled) {
        T view = findView(parent, id);
        view.setEnabled(enabled);
        return view;
    }

    public static void applyMargins(View view, float left, float top, float right, float bottom) {
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins((int) left, (int) top, (int) right, (int) bottom);
        view.setLayoutParams(params);
    }

    public static void styleDialog(View view) {
        applyStyle(view);
    }

    public static void styleLabel(View view) {
        setBoldFont(view);
    }

    public static void styleSpacer(View view) {
        view.setBackgroundColor(0xff37474f);
    }

    public static void setBoldFont(View view) {
        ((android.widget.TextView) view).setTypeface(Fonts.typeface, Fonts.style);
    }

    /** A number as the user counts: one-based. */
    public static String formatIndex(int index) {
        return String.valueOf(index + 1);
    }

    /** A pattern slot: its bank's letter and place, A01..A16, B01... */
    public static String formatSlot(int index) {
        return TextUtil.format(index, 16);
    }

    public static String formatSlotTitle(int index) {
        return patternLabel(index);
    }

    public static String slotLabel(int index) {
        return patternLabel(index);
    }

    public static String pageLabel(int page) {
        return formatIndex(page);
    }

    public static String stepLabel(int step) {
        return formatIndex(step);
    }

    /** The export's status message id shown while an export runs. */
    public static int exportStatus = 5;
    /** Another app was opened for a result. */
    public static boolean externalActivityPending;

    public static void applyHeaderStyle(View header) {
        applyStyle(header);
    }

    /** A button that reports holds (long presses) when holdable. */
    public static CustomButton findHoldButton(View parent, int id, boolean holdable) {
        CustomButton button = findButton(parent, id);
        button.setLongClickable(holdable);
        return button;
    }

    public static String formatTrackName(int track) {
        return "T" + formatIndex(track);
    }

    public static String formatSampleName(int track) {
        return "S" + formatIndex(track);
    }

    public static String instrumentLabel(int track) {
        return StringRes.controllerLabel(track);
    }
}
