/*
 * Holds a sequence's timing and its tracks in creation order; newTrack makes and appends an empty
 * track that callers then fill, and both the parser and the file writer go through it.
 */
package unnamed;

import java.util.ArrayList;

/** A MIDI sequence: its timing (divisionType 0 for ticks per quarter note) and its tracks. */
public class MidiData {
    private final float divisionType;
    private final int resolution;
    private final ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();

    public MidiData(float divisionType, int resolution) {
        this.divisionType = divisionType;
        this.resolution = resolution;
    }

    public MidiTrack newTrack() {
        MidiTrack track = new MidiTrack();
        tracks.add(track);
        return track;
    }

    public MidiTrack[] getTracks() {
        // toArray builds a new array on each call, so changing that array does not add or drop
        // tracks.
        return tracks.toArray(new MidiTrack[0]);
    }

    public float getDivisionType() {
        return divisionType;
    }

    public int getResolution() {
        return resolution;
    }
}
