package unnamed;

import java.util.Locale;

/**
 * Formats a modulation rate for display, e.g. 2.5 gives "2.50 Hz".
 */
public class NoteFormatter {

    public static String format(float rate) {
        return String.format(Locale.US, "%.2f Hz", rate);
    }
}
