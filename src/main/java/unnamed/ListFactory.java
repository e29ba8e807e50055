package unnamed;

import android.content.res.Resources;

/**
 * The value lists the editor's list dialog shows: the drum tracks with the MIDI note each plays
 * (type 4) and the General MIDI programs (type 1).
 */
public abstract class ListFactory {

    /** A list's names and, by the same position, its values. */
    public static class ListInfo {
        final String[] names;
        final int[] values;

        ListInfo(String[] names, int[] values) {
            this.names = names;
            this.values = values;
        }

        public String[] getNames() {
            return names;
        }

        public int[] getValues() {
            return values;
        }

        /** The entry of a value: the position it stands at, -1 if it is not in the list. */
        public int getEntry(int value) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    return i;
                }
            }
            return -1;
        }
    }

    public static ListInfo getParameterList(int type) {
        int count = type == 4 ? AppFlags.trackCount : 128;
        String[] names = new String[count];
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            names[i] = type == 4 ? ViewUtils.formatTrackName(i) : "Program " + (i + 1);
            values[i] = type == 4 ? 36 + i : i;
        }
        return new ListInfo(names, values);
    }

    /** What a list row shows under its name: the note or program number of its entry. */
    public static String formatParameterValue(int entry, int type, Resources res) {
        return (type == 4 ? "Note " : "#") + (type == 4 ? 36 + entry : entry + 1);
    }

    // PlayerScreen: the drum machine page's settings menu (its menuListener): the dialog, and the
    // page's results, panel changes and release passed on to it.

    public abstract void openDialog();

    public abstract void onResultReceived(int requestCode, int resultCode, android.content.Intent data);

    public abstract void onPanelToggled(int panel, boolean active);

    public abstract void release();
}
