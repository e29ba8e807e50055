// Stand-in for the maker's audio view library (not in this tree, not served): the decoded
// sample frames its waveform views draw.
package com.jalvilix.audio.view;

public interface FloatBufferCursor {

    int getFrameCount();

    int getChannelCount();

    /** The value (-1..1) of a channel at a frame. */
    float getSample(int channel, int frame);
}
