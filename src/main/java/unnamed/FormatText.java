package unnamed;

import java.util.Locale;

/** How the sample editor describes a sample: its length and its format. */
public abstract class FormatText {

    /** frames at sampleRate as seconds, e.g. "1.500 s"; "0 s" without a rate. */
    public static String describeLength(long frames, int sampleRate) {
        if (sampleRate <= 0) {
            return "0 s";
        }
        return String.format(Locale.ROOT, "%.3f s", frames / (double) sampleRate);
    }

    /** e.g. "44100 Hz, 16 bit, stereo". */
    public static String describeFormat(int sampleRate, int bits, int channels) {
        return sampleRate + " Hz, " + bits + " bit, " + (channels == 1 ? "mono" : channels == 2 ? "stereo" : channels + " channels");
    }
}
