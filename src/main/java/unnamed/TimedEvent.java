package unnamed;

/** A MIDI message at a tick of its track. */
public class TimedEvent {
    private final MidiMessage message;
    private final long tick;

    public TimedEvent(MidiMessage message, long tick) {
        this.message = message;
        this.tick = tick;
    }

    public MidiMessage getMessage() {
        return message;
    }

    public long getTick() {
        return tick;
    }
}
