// Stand-in for the maker's composer library (not in this tree, not served): a pooled MIDI message
// the sequencer queues until its step (delay) and then sends.
package com.jalvilix.audio.composer;

import unnamed.Monitor;
import unnamed.PlayMode;

public class MidiEvent implements Monitor.Member {
    /** Position of the message within its step, as given by the sender. */
    public int frame;
    /** The step at which a queued message is sent; -1 sends it at once. */
    public int delay;
    public PlayMode port;
    public PlayMode fallbackPort;
    public int status;
    public int data1;
    public int data2;
    /** Note number of a note message (transposed while queued). */
    public int note;
    private boolean released;

    /** Gives the message back to its pool. */
    public void release() {
        released = true;
    }

    /** Reports a release once: the pool frees the message and it starts afresh when handed out again. */
    @Override
    public boolean isFinished() {
        if (released) {
            released = false;
            return true;
        }
        return false;
    }
}
