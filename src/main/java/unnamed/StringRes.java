package unnamed;

/** Names the sequencer writes into files (pattern names, MIDI track names). */
public class StringRes {

    /** Label of the pattern bank number bank: A1 .. A16, B1 .. (16 patterns per letter). */
    public static String bankLabel(int bank) {
        return String.valueOf((char) ('A' + bank / 16)) + (bank % 16 + 1);
    }

    public static String primaryMapName(int config) {
        return Keys.primaryMap.name;
    }

    public static String secondaryMapName(int config) {
        return Keys.secondaryMap.name;
    }

    public static String channelLabel(int track) {
        return "Track " + (track + 1);
    }

    public static String controllerLabel(int track) {
        return "Synth " + (track + 1);
    }

    /** The row that stands for all count items. */
    public static String count(int count) {
        return "All " + count;
    }

    /** The name of a MIDI channel: channel 9 carries drums. */
    public static String nameOf(int channel) {
        return channel == 9 ? "Drums" : "Channel " + (channel + 1);
    }
}
