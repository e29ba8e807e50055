package unnamed;

/** A text shown in a list or a title within a width: a longer text keeps its end, after "...". */
public class ListItem {
    public final String text;
    public final int width;

    public ListItem(String text, int width) {
        this.text = text;
        this.width = width;
    }

    @Override
    public String toString() {
        return text.length() <= width ? text : "..." + text.substring(text.length() - width + 3);
    }
}
