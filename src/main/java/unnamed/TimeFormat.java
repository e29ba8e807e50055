package unnamed;

import java.util.Locale;

/** Durations as the screens show them. */
public abstract class TimeFormat {

    /** e.g. 61500 gives "1:01.500". */
    public static String formatMillis(long millis) {
        return String.format(Locale.ROOT, "%d:%02d.%03d", millis / 60000, millis / 1000 % 60, millis % 1000);
    }
}
