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
}
