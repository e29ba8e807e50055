package unnamed;

import android.media.midi.MidiReceiver;

/**
 * Where a MIDI message of the sequencer goes: a channel on the MIDI output the app is connected
 * to. NONE sends nothing; DEFAULT is channel 1 of that output.
 */
public class PlayMode {
    public static final PlayMode NONE = new PlayMode(-1);
    public static final PlayMode DEFAULT = new PlayMode(0);

    /** The MIDI output the app sends to; null while none is connected. */
    public static MidiReceiver port;

    /** MIDI channel 0..15, or -1 for no target. */
    public final int channel;

    public PlayMode(int channel) {
        this.channel = channel;
    }

    /** True when messages for this target are sent at all. */
    public boolean isActive() {
        return channel >= 0;
    }

    public MidiReceiver getDevice() {
        return port;
    }

    public boolean isSameTarget(PlayMode other) {
        return other != null && other.channel == channel && other.getDevice() == getDevice();
    }

    /** Whether MIDI input on channel channel reaches the sequencer: the input port's channel (AppFlags.inputMode). */
    public static boolean acceptsChannel(int channel) {
        return AppFlags.inputMode.channel == channel;
    }

    /** True when a MIDI output is connected. */
    public static boolean isAvailable() {
        return port != null;
    }
}
