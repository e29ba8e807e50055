// Stand-in for the maker's audio-effect library (not in this tree, not served): an effect of a
// channel, which is bypassed while not enabled, and what an effect slot's views show of it: its
// name, the label and unit of its input and output level controls, its dry/wet mix (percent), the
// labels and titles of its parameters with their value texts, and the switches it takes. The
// library's tables of its effects are not here, so every effect names its parameters alike:
// parameter 0 is the pad's y and 1 its x, 3 and 4 the same on the alternate page, and a value
// (0 to 100) reads as a percentage.
package com.jalvilix.audio.efx;

public class Effect {

    public boolean enabled;
    public final String name;
    public final String inputLabel = "In";
    public final String outputLabel = "Out";
    public final String inputUnit = "dB";
    public final String outputUnit = "dB";
    public final boolean hasInput = true;
    public final boolean hasOutput = true;
    public int mixValue = 100;

    /** Short labels of the pad's axes: parameters 0 (y) and 1 (x), on the alternate page 3 and 4. */
    public final String yLabel = "Y";
    public final String xLabel = "X";
    public final String altYLabel = "Y2";
    public final String altXLabel = "X2";
    /** The titles of the same parameters on the page tabs. */
    public final String yTitle = "Param 1";
    public final String xTitle = "Param 2";
    public final String altYTitle = "Param 4";
    public final String altXTitle = "Param 5";
    /** The effect takes switch 0 (bypass) and switch 1 (side chain). */
    public final boolean bypassable = true;
    public final boolean sidechainable = true;
    /** Its option (switch 3): 0 none, 1 options, 2 options and the latch (switch 2). */
    public final int mode = 2;

    public Effect(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String formatY(int value) {
        return percent(value);
    }

    public String formatX(int value) {
        return percent(value);
    }

    public String formatAltY(int value) {
        return percent(value);
    }

    public String formatAltX(int value) {
        return percent(value);
    }

    private static String percent(int value) {
        return value + "%";
    }
}
