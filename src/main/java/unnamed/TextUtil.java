package unnamed;

/** Small text tests and formats. */
public class TextUtil {

    /** Whether the text is null or has no characters. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * An index in banks of perBank items: the bank's letter and the two-digit place in it, e.g.
     * with 16 per bank, 0 is "A01", 15 "A16" and 16 "B01".
     */
    public static String format(int index, int perBank) {
        int place = index % perBank + 1;
        return String.valueOf((char) ('A' + index / perBank)) + (place < 10 ? "0" : "") + place;
    }

    /** The text cut to at most max characters, ending in ellipsis when cut. */
    public static String shorten(String text, int max, String ellipsis) {
        return text.length() <= max ? text : text.substring(0, max - ellipsis.length()) + ellipsis;
    }
}
