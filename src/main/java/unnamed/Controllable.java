package unnamed;

/** A parameter holder that can be set from outside (MIDI control, automation). */
public interface Controllable {

    void setParam(int index, byte value);

    /** Sets a parameter that needs more than a byte of resolution. */
    void setHiresParameter(int index, short value);
}
