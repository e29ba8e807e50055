package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** The events of one track of a MIDI file. */
public class MidiTrack {
    private final ArrayList<TimedEvent> events = new ArrayList<TimedEvent>();

    /** Puts the events of a track in tick order, keeping the order of events on the same tick. */
    public static class Sorter {
        public static void sort(MidiTrack track) {
            Collections.sort(track.events, new Comparator<TimedEvent>() {
                @Override
                public int compare(TimedEvent a, TimedEvent b) {
                    return Long.compare(a.getTick(), b.getTick());
                }
            });
        }
    }

    public void add(TimedEvent event) {
        events.add(event);
    }

    public int size() {
        return events.size();
    }

    public TimedEvent get(int index) {
        return events.get(index);
    }
}
