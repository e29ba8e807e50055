package unnamed;

/**
 * A MIDI input that messages come from: a port of a connected device or a controller surface.
 * The screen's input callbacks (MessageHandler, StepListener) name it; two messages from the same
 * input carry the same object.
 */
public class EffectSlot {
    /** The name the device gives itself. */
    public final String name;

    public EffectSlot(String name) {
        this.name = name;
    }
}
