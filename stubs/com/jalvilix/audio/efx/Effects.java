// Stand-in for the maker's audio-effect library (not in this tree, not served): it keeps no
// native effect instances, so there is nothing to release.
package com.jalvilix.audio.efx;

public abstract class Effects {

    public static void release() {
    }
}
