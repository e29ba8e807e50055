// Stand-in for the maker's composer library (not in this tree, not served): an event the
// sequencer hands to an engine source (targetId) with one block.
package com.jalvilix.audio.composer;

public class SequencerEvent {
    /** 0 note, 3 control change. */
    public int type;
    public int data1;
    public int data2;
    public int targetId;
    public boolean enabled;
    public int velocity;
    /** Frame of the block at which the event applies. */
    public int offset;
}
