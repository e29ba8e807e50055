package unnamed;

import java.util.Locale;

/**
 * How a part's sound source shows on the parameter panels: whether the panel's header value (the
 * source's output gain) can be edited, and the text of the EQ values on the sliders, on the
 * scales the Equalizer uses: slider A the band frequency, B the band gain, C the band width (one
 * method per band row 0-2), and the output gain (formatMaster).
 */
public class StepAdapter {
    /** A source with an EQ (RhythmicFilterEffect) has it. */
    public boolean enabled;

    public String formatSliderA0(int value) {
        return frequency(value);
    }

    public String formatSliderA1(int value) {
        return frequency(value);
    }

    public String formatSliderA2(int value) {
        return frequency(value);
    }

    public String formatSliderB0(int value) {
        return gain(value);
    }

    public String formatSliderB1(int value) {
        return gain(value);
    }

    public String formatSliderB2(int value) {
        return gain(value);
    }

    public String formatSliderC0(int value) {
        return width(value);
    }

    public String formatSliderC1(int value) {
        return width(value);
    }

    public String formatSliderC2(int value) {
        return width(value);
    }

    public String formatMaster(int value) {
        return gain(value);
    }

    /** 0..100: 20 Hz to 20 kHz on a log scale. */
    static String frequency(int value) {
        double f = 20.0 * Math.pow(1000.0, Math.max(0, Math.min(100, value)) / 100.0);
        return f < 1000.0 ? Math.round(f) + " Hz" : String.format(Locale.US, "%.1f kHz", f / 1000.0);
    }

    /** -100..100: -15 to +15 dB. */
    static String gain(int value) {
        return String.format(Locale.US, "%+.1f dB", Math.max(-100, Math.min(100, value)) * 0.15);
    }

    /** 0..100: 0.1 to 4 octaves. */
    static String width(int value) {
        return String.format(Locale.US, "%.1f oct", 0.1 + 3.9 * Math.max(0, Math.min(100, value)) / 100.0);
    }
}
