// Stand-in for the maker's audio-effect library (not in this tree, not served): an effect of a
// channel, which is bypassed while not enabled, and what an effect slot's view shows of it: its
// name, the label and unit of its input and output level controls and its dry/wet mix (percent).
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

    public Effect(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
