// Stand-in for the maker's audio-effect library (not in this tree, not served): an effect of a
// channel, which is bypassed while not enabled.
package com.jalvilix.audio.efx;

public class Effect {

    public boolean enabled;
}
