// Stand-in for the maker's audio-effect library (not in this tree, not served): the effect
// browser's position, which a restart starts over.
package com.jalvilix.audio.efx;

public abstract class Navigator {
    public static int position;

    public static void reset() {
        position = 0;
    }
}
