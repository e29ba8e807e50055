package unnamed;

/** The MIDI control output: sends what was queued for it since the last block. */
public interface ControlOutput {
    void flush();
}
