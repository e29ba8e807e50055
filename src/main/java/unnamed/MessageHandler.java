package unnamed;

/** Takes the MIDI messages that arrive from an input (EffectSlot). */
public interface MessageHandler {
    /** A one-byte system realtime message (clock, start, continue, stop); timestamp in ns, 0 when none. */
    void onMidiMessage(EffectSlot source, int channel, int status, long timestamp);

    void onControlChange(EffectSlot source, int device, int channel, int control, int value);

    void onProgramChange(EffectSlot source, int device, int channel, int program);

    /** Any other short message. */
    void onShortMessage(EffectSlot source, int channel, int status, int data1, int data2);

    void onSysex(EffectSlot source, int channel, byte[] data);

    void onValueReceived(EffectSlot source, int index, int first, int second);

    void onControllerRemoved(ControllerDevice device);

    /** An event of a remote controller: what happened (what) to slot of track, with value. */
    void dispatchEvent(EffectSlot source, int track, int slot, int what, int value);
}
