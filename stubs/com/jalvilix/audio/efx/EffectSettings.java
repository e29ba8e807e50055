// Stand-in for the maker's audio library (not in this tree, not served): the effects' display switch.
package com.jalvilix.audio.efx;

public class EffectSettings {
    public static boolean displayEnabled = false;
}
