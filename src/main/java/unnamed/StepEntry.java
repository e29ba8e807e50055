package unnamed;

import java.util.ArrayList;

/** One track of a parsed MIDI file: its events in file order. */
public class StepEntry {
    public final ArrayList<Event> events = new ArrayList<Event>();

    public int eventCount() {
        return events.size();
    }

    public Event eventAt(int index) {
        return events.get(index);
    }
}
