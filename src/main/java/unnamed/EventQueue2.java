package unnamed;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue of pending objects (queued pattern records, MIDI events waiting for
 * their step). getLast and removeFirst throw NoSuchElementException when it is empty.
 */
public class EventQueue2 extends ArrayDeque<Object> {

    public EventQueue2(int capacity) {
        super(capacity);
    }
}
