package unnamed;

/** Base of the MIDI file writers. */
public abstract class MidiWriterBase {
}
